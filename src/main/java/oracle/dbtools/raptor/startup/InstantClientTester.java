/*
 * Command-line check of an instant client, where the JDBC jar and the native libraries both sit
 * directly in the given directory; the shared checks come from Tester.doTest.
 */
package oracle.dbtools.raptor.startup;

import java.io.File;

public class InstantClientTester extends Tester {
	
	 public static void main(String[] args) {
		 try {
			 InstantClientTester tester = new InstantClientTester(args);
			 tester.doTest();
		 } catch (IllegalArgumentException ex) {
			 System.out.println(ex.getLocalizedMessage());
		 }
	 }
	 
     private InstantClientTester(String[] args) {
         super(args);
     }

	@Override
	protected File getDriverJar() {
		  // If no jar is found, the directory itself comes back and fails loadDriver's file check.
		  return HomeUtils.getPath(getHomeDirectory(), HomeUtils.JDBC_LIBRARY);
	}

	@Override
	protected File getNativeDir() {
		return getHomeDirectory();
	}
	
	@Override
    protected String getHomeType() {
        return HomeUtils.getResourceString("HOME_TYPE_INSTANT_CLIENT");
    }
}
