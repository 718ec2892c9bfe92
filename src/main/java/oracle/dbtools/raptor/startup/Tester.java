/*
 * Base for the command-line testers. doTest runs the directory check, driver load, version check
 * and connection test in that order and stops at the first failure. Each step prints a start
 * message and then a pass or failure line with indented details. Subclasses supply the jar
 * location, the native directory and the label.
 */
package oracle.dbtools.raptor.startup;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

abstract class Tester {
    private File m_home;

    /**
     * Prints without a newline, so the pass or failure text lands on the same line.
     */
    protected final static void testStepStart(String step) {
        System.out.print(MessageFormat.format(HomeUtils.getResourceString("LOG_MESSAGE_TEST_START"), step));
    }

    /**
     * Returns true so that a step can return its pass result directly.
     */
    protected final static boolean testStepPass(String... details) {
        System.out.println(HomeUtils.getResourceString("LOG_MESSAGE_TEST_PASS"));

        for ( String detail : details ) {
            outputDetail(detail);
        }

        return true;
    }

    protected final static boolean testStepFailed(String... details) {
        System.out.println(HomeUtils.getResourceString("LOG_MESSAGE_TEST_FAILURE"));

        for ( String detail : details ) {
            outputDetail(detail);
        }

        return false;
    }

    private static void outputDetail(String detail) {
        System.out.println("  " + detail);
    }

	/**
	 * Only the first argument is used, as the home directory. The rest are ignored.
	 */
	protected Tester(String[] args) {
	    if ((args == null) || (args.length == 0)) {
	        throw new IllegalArgumentException("Client directory not specified");
	    }

	    m_home = new File(args[0]);
	}
	
	protected abstract File getDriverJar();

	protected abstract File getNativeDir();
	
	protected final File getHomeDirectory() {
	    return m_home;
	}
	
	protected abstract String getHomeType();

	protected final void doTest() {
        System.out.println(MessageFormat.format(HomeUtils.getResourceString("LOG_START"), getHomeType(),
                getHomeDirectory().getPath()));

		// Each nested check runs only if the previous one passed. Only a failed connection prints
		// the library-path advice.
		if (checkPath()) {
			Driver driver = loadDriver();

			if (driver != null) {
			    if (checkVersion(driver)) {
	                if (!testConnection(driver)) {

	                    String message = MessageFormat.format(HomeUtils.getResourceString("MESSAGE_FAILURE_PATH_DETAILS"),
	                            HomeUtils.JAVA_LIBRARY_PATH, HomeUtils.getOSPathVariable(),
	                            getNativeDir().getAbsolutePath(), System.getProperty(HomeUtils.JAVA_LIBRARY_PATH));

	                    // The resource message may span several lines, and each line is printed
	                    // indented as its own detail.
	                    String[] lines = message.split("\n");

	                    for ( String s : lines ) {
	                        outputDetail(s);
	                    }
	                } else {
	                    System.out.println(HomeUtils.getResourceString("LOG_SUCCESS"));
	                }
			    }
			}
		}
	}
	
	private boolean checkPath() {
		testStepStart(HomeUtils.getResourceString("MESSAGE_START_DIRECTORY_CHECK"));

		File dir = getHomeDirectory();
		
		if (dir.exists()) {
			if (dir.isDirectory()) {
				return testStepPass();
			} else {
				return testStepFailed(MessageFormat.format(HomeUtils.getResourceString("MESSAGE_FAILURE_NON_DIRECTORY"), dir.getPath()));
			}
		}
		
		return testStepFailed(MessageFormat.format(HomeUtils.getResourceString("MESSAGE_FAILURE_DIRECTORY_NON_EXIST"), dir.getPath()));
	}

	private Driver loadDriver() {
		testStepStart(HomeUtils.getResourceString("MESSAGE_START_DRIVER_LOAD"));

		File jar = getDriverJar();
		Driver driver = null;

		if (jar.exists() && jar.isFile()) {
			try {
				URL jarURL = jar.toURI().toURL();
				// The child loader delegates to Tester's own loader first, so an OracleDriver
				// class already visible there is used in place of the jar's copy.
				ClassLoader cl = new URLClassLoader(new URL[] { jarURL }, getClass().getClassLoader());

				try {
					Class<? extends Driver> cls = 
					    cl.loadClass("oracle.jdbc.OracleDriver").asSubclass(Driver.class);
					driver = cls.newInstance();
					testStepPass();
				} catch (ClassNotFoundException e) {
					testStepFailed(MessageFormat.format(HomeUtils.getResourceString("MESSAGE_FAILURE_LOAD_DRIVER"),
							jar.getPath()));
				} catch (InstantiationException e) {
					testStepFailed(MessageFormat.format(
							HomeUtils.getResourceString("MESSAGE_FAILURE_INSTANTIATE_DRIVER"), "oracle.jdbc.OracleDriver"));
				} catch (IllegalAccessException e) {
					testStepFailed(
                            MessageFormat.format(HomeUtils.getResourceString("MESSAGE_FAILURE_ACCESS_DRIVER"),
                                    "oracle.jdbc.OracleDriver"));
				}
			} catch (MalformedURLException e) {
				testStepFailed(
						MessageFormat.format(HomeUtils.getResourceString("MESSAGE_FAILURE_UNKNOWN"), jar.getPath()));
			}
		} else {
			testStepFailed(MessageFormat.format(HomeUtils.getResourceString("MESSAGE_FAILURE_BAD_FILE"), jar.getPath()));
		}

		return driver;
	}
	
	private boolean checkVersion(Driver driver) {
		testStepStart(HomeUtils.getResourceString("MESSAGE_START_VERSION_CHECK"));
		
		try {
			Method m = driver.getClass().getMethod("getDriverVersion");
			// The method is invoked with a null receiver, so getDriverVersion must be static. A
			// missing method, null result or non-numeric part all lands in the catch below.
			String ver = (String)m.invoke(null);
			String[] digits = ver.split("\\.");
			
			if (HomeUtils.checkVersion(digits)) {
				testStepPass(MessageFormat.format(HomeUtils.getResourceString("MESSAGE_SUCCESS_VERSION_CHECK"), ver));
				return true;
			} else {
				testStepFailed(MessageFormat.format(HomeUtils.getResourceString("MESSAGE_FAILURE_VERSION_CHECK"), HomeUtils.MIN_VERSION_STRING, ver));
			}
		} catch (Exception e) {
		    testStepFailed(HomeUtils.getResourceString("MESSAGE_FAILURE_BAD_VERSION"));
		}
		
		return false;
	}
	
	/**
	 * Connects through the OCI URL to localhost with fixed credentials. The goal is only to prove
	 * that the native library loads, so any SQLException counts as a pass. Other throwables, such
	 * as link errors, fail the step, except ThreadDeath, which is rethrown.
	 */
	private boolean testConnection(Driver d) {
		boolean success = false;

		testStepStart(HomeUtils.getResourceString("MESSAGE_START_CONNECTION_TEST"));

		Properties props = new Properties();
		props.put("user", HomeUtils.TEST_CONNECTION_USER);
		props.put("password", HomeUtils.TEST_CONNECTION_USER);

		try {
			Connection conn = d.connect(HomeUtils.TEST_CONNECTION_URL, props);

			try {
				// A failure while closing is ignored, because the connection itself already proved
				// the library loaded.
				conn.close();
			} catch (Exception e) {
				// Nothing to do since a successful connection was made.
			}

			success = testStepPass();
        } catch (SQLException ex) {
            // A SQL error still shows that the shared library was loaded.
            success = testStepPass();
        } catch (Throwable t) {
		    if (t instanceof ThreadDeath) {
		        throw (ThreadDeath) t;
		    } else {
		        testStepFailed(HomeUtils.getResourceString("MESSAGE_FAILURE_CONNECTION_TEST"));
	        }
		}

		return success;
	}
}
