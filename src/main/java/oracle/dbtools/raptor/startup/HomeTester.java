/*
 * Command-line check of a full Oracle home. It finds the JDBC jar under jdbc/lib and native
 * libraries under bin or lib, and lets Tester.doTest run the shared checks.
 */
package oracle.dbtools.raptor.startup;

import java.io.File;

public class HomeTester extends Tester {
	
    protected HomeTester(String[] args) {
        super(args);
    }

    /**
     * A missing directory argument makes the Tester constructor throw, and only its message is
     * printed.
     */
    public static void main(String[] args) {
        try {
            HomeTester tester = new HomeTester(args);
            tester.doTest();
        } catch (IllegalArgumentException ex) {
            System.out.println(ex.getLocalizedMessage());
        }
    }

    @Override
    protected File getDriverJar() {
        // If neither jar name exists, the jdbc/lib directory comes back, and loadDriver then
        // reports it as a bad file.
        File libDir = HomeUtils.getPath(getHomeDirectory(), HomeUtils.DEFAULT_JDBC_DIR);
        return HomeUtils.getPath(libDir, HomeUtils.JDBC_LIBRARY);
    }

    @Override
    protected File getNativeDir() {
        return HomeUtils.getPath(getHomeDirectory(), HomeUtils.getPlatformLibraryDirectory());
    }

    @Override
    protected String getHomeType() {
        return HomeUtils.getResourceString("HOME_TYPE_FULL");
    }
}
