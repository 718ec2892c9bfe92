/*
 * Constants and helpers shared by HomeSupport and the testers: the relative home layout, the
 * choice of JDBC jar, the driver version check, the OS-specific native directory and path
 * variable, and resource string lookup.
 */
package oracle.dbtools.raptor.startup;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class HomeUtils {
	private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("oracle.dbtools.raptor.startup.HomeSupportResources");

	static final String DEFAULT_NLS_DIR = "jlib";
	
	private static final String[] NONDEBUG_JDBC_LIBRARY = { "ojdbc8.jar" };
    private static final String[] DEBUG_JDBC_LIBRARY = { "ojdbc8_g.jar", "ojdbc8.jar" };
    /**
     * Chosen once when the class loads. When the system property oracle.dbtools.jdbc.logging is
     * "true", the debug jar is tried first and the plain jar second.
     */
    static final String[] JDBC_LIBRARY = Boolean.getBoolean("oracle.dbtools.jdbc.logging") ? DEBUG_JDBC_LIBRARY
			: NONDEBUG_JDBC_LIBRARY;
	
	static final String DEFAULT_JDBC_DIR = "jdbc/lib";

	static final String XDB_LIBRARY = "xdb.jar";
	static final String DEFAULT_XDB_DIR = "rdbms/jlib";
	static final String JAVA_LIBRARY_PATH = "java.library.path";
	
	static final String MIN_VERSION_STRING = "19.3";
	/**
	 * Must agree with MIN_VERSION_STRING, which is the value shown in the failure message.
	 */
	static final int[] MIN_VERSION = { 19, 3 };

	static final String TEST_CONNECTION_URL = "jdbc:oracle:oci:@localhost";
	static final String TEST_CONNECTION_USER = "sqldev";

	static final String DEFAULT_BIN_DIR = "bin";
	static final String DEFAULT_LIB_DIR = "lib";

	static final String WINDOWS_PATH = "PATH";
	static final String LINUX_PATH = "LD_LIBRARY_PATH";
	static final String MAC_PATH = "DYLD_LIBRARY_PATH";
	
	/**
	 * Converts the forward slashes in constants such as "jdbc/lib" to the platform separator, for
	 * example "jdbc\lib" on Windows.
	 */
	static File getPath(File parentDir, String relativePath) {
		if (File.separatorChar == '/') {
			return new File(parentDir, relativePath);
		} else {
			return new File(parentDir, relativePath.replace('/', File.separatorChar));
		}
	}
	
	/**
	 * Returns the first name in order that exists as a file, and otherwise returns parentDir
	 * itself, never null.
	 */
	static File getPath(File parentDir, String[] filesToMatch) {
		for (String f : filesToMatch) {
			File candidate = new File(parentDir, f);
			
			if (candidate.exists() && candidate.isFile()) {
				return candidate;
			}
		}
		
		return parentDir;
	}

	static boolean checkVersion(String[] digits) throws NumberFormatException {
		if (digits == null) {
			throw new IllegalArgumentException();
		}

		boolean match = false;
		
		for (int i = 0; i < digits.length; i++) {
			int testDigit = Integer.parseInt(digits[i]);
			int minDigit = MIN_VERSION[i];
			
			if (testDigit > minDigit) {
				match = true;
				break;
			} else if (testDigit < minDigit) {
				match = false;
				break;
			} else if (i == (MIN_VERSION.length - 1)) {
				match = true;
				break;
			}
		}
		
		return match;
	}
	
	/**
	 * An os.name starting with "windows", ignoring case, gives bin. Anything else, including no
	 * os.name, gives lib.
	 */
	static String getPlatformLibraryDirectory() {
        boolean isWindows = false;
        String osName = System.getProperty("os.name");

        if ((osName != null) && osName.toLowerCase().startsWith("windows")) {
        	isWindows = true;
        }
        
        return isWindows ? HomeUtils.DEFAULT_BIN_DIR : HomeUtils.DEFAULT_LIB_DIR;
	}
	
	/**
	 * A missing key returns the key itself, so messages still print something readable.
	 */
	static String getResourceString(String key) {
		String value;
		
		try {
			value = RESOURCES.getString(key);
		} catch(MissingResourceException e) {
			value = key;
		}
		
		return value;
	}
	
	/**
	 * Any OS that is not Windows or Mac OS X, or an unset os.name, gets LD_LIBRARY_PATH.
	 */
	static String getOSPathVariable() {
		String osName = System.getProperty("os.name");

		if (osName != null) {
			osName = osName.toLowerCase();
			
			if (osName.startsWith("windows")) {
				return WINDOWS_PATH;
			} else if (osName.startsWith("mac os x")) {
				return MAC_PATH;
			}
		}
		
		
		return LINUX_PATH;
	}
}
