/*
 * When the IDE starts, this hook picks an Oracle client home and publishes its library locations
 * as system properties. onStartup reads the product home and then initializeMacros tries three
 * sources in order: an Oracle home or instant client named in a per-version properties file in the
 * user directory, then the parent of the product home, then fixed directories under the product
 * home if the chosen home fails isValid. HomeState holds the resolved NLS directory, JDBC jar, XDB
 * jar and native directory. configureEnvironment writes these out, and isBinConfigured reports
 * whether the native directory is on java.library.path.
 */
package oracle.dbtools.raptor.startup;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.ide.osgi.boot.api.OJStartupHook;

public class HomeSupport implements OJStartupHook {
	private static final String VER_FULL = "VER_FULL";
	private static final String VERSION_PROPERTIES_FILENAME = "version.properties";
	private static final String IDE_USER_DIR = "ide.user.dir";
	private static final String IDE_CONF = "ide.conf";
	/**
	 * These are property names. HOME_LOCATION and INSTANT_CLIENT_LOCATION are keys looked up in
	 * the home config file. OCI_AVAILABLE is set to "true" or "false" by configureEnvironment.
	 */
	public static String OCI_AVAILABLE = "sqldeveloper.oci.available";
	public static String HOME_LOCATION = "sqldeveloper.oracle.home";
	public static String INSTANT_CLIENT_LOCATION = "sqldeveloper.instantclient.home";
	private static final String PRODUCT_HOME = "oracle.product.home";
	/**
	 * MessageFormat pattern filled with the VER_FULL value, so a version of 1.2 gives
	 * home_1.2.properties.
	 */
	private static final String CONFIG_FILE_FORMAT = "home_{0}.properties";
	
    private static Logger LOG = Logger.getLogger( HomeSupport.class.getName() );
 	
    /**
     * Set in onStartup before initializeMacros runs, because the instant client, installed and
     * default branches all resolve paths against it.
     */
    private File m_productHome;
  
	/**
	 * Resolved locations for one candidate home. The jdbc and xdb fields hold jar files when one
	 * was found, otherwise the directory that was searched.
	 */
	private static final class HomeState {
		protected static final String NLS_MACRO = "orai18n.library.dir";
		protected static final String JDBC_MACRO = "jdbc.library";
		protected static final String XDB_MACRO = "xdb.library";

		private File m_nls;
		private File m_jdbc;
		private File m_xdb;
		private File m_bin;
		
		/**
		 * The native directory is bin on Windows and lib elsewhere. This never returns null, so
		 * the caller's later null checks only catch the case where no config property was set.
		 */
		static HomeState createFullHome(File homeDir) {
			File jdbcDir = new File(homeDir, HomeUtils.DEFAULT_JDBC_DIR);
			File xdbDir = new File(homeDir, HomeUtils.DEFAULT_XDB_DIR);
			File nlsDir = new File(homeDir, HomeUtils.DEFAULT_NLS_DIR);
			File binDir = new File(homeDir, HomeUtils.getPlatformLibraryDirectory());
			
			return new HomeState(nlsDir, jdbcDir, xdbDir, binDir);
		}

		/**
		 * If no listed jar exists, getPath returns the directory itself, which checkFile in
		 * isValid then rejects. binDir may be null, as in the default state.
		 */
		HomeState(File nlsDirectory, File jdbcDir, File xdbDir, File binDir) {
			m_nls = nlsDirectory;
			m_jdbc = HomeUtils.getPath(jdbcDir, HomeUtils.JDBC_LIBRARY);
			m_xdb = HomeUtils.getPath(xdbDir, HomeUtils.XDB_LIBRARY);
			m_bin = binDir;
		}
		
		/**
		 * Expects m_nls, m_jdbc and m_xdb to be non-null; every caller in this class supplies
		 * them. The asm.jar path always comes from the product home, whichever home was picked.
		 */
		public final void configureEnvironment(File productHome) {
			System.setProperty(NLS_MACRO, m_nls.getAbsolutePath());
			System.setProperty(JDBC_MACRO, m_jdbc.getAbsolutePath());
			System.setProperty(XDB_MACRO, m_xdb.getAbsolutePath());
			System.setProperty(HomeSupport.OCI_AVAILABLE, Boolean.toString(isBinConfigured()));
			System.setProperty("objectweb-asm.library",
					HomeUtils.getPath(productHome, "sqldeveloper/lib/asm.jar").getAbsolutePath());
		}
		
		/**
		 * Both sides are canonicalized so that relative entries or links still match. If the bin
		 * directory cannot be canonicalized, its raw path is compared instead. A null bin, or an
		 * unset library path, gives false.
		 */
		public boolean isBinConfigured() {
			if (m_bin != null) {
				File binFile = m_bin;
				
				try {
					binFile = m_bin.getCanonicalFile();
				} catch (IOException ex) {
					LOG.severe(ex.getLocalizedMessage());
				}
				
				String libPath = System.getProperty(HomeUtils.JAVA_LIBRARY_PATH);
				
				if (libPath != null) {
					// The path separator is ";" on Windows and ":" elsewhere; both are literal
					// characters in the split pattern.
					String[] entries = libPath.split(File.pathSeparator);
					for (String entry: entries) {
						File fileEntry = new File(entry);
						
						try {
							if (fileEntry.getCanonicalFile().equals(binFile)) {
								return true;
							}
						} catch (IOException ex) {
							LOG.severe(ex.getLocalizedMessage());
						}
					}
				}
			}
			
			return false;
		}
		
		/**
		 * Only the NLS directory and the two jars are checked. A missing native directory does not
		 * make a home invalid; it only turns OCI_AVAILABLE to false.
		 */
		public boolean isValid() {
			return checkDirectory(m_nls) && checkFile(m_jdbc) && checkFile(m_xdb);
		}
		
		private static boolean checkFile(File f) {
			return (f != null) && f.exists() && f.isFile();
		}
		
		private static boolean checkDirectory(File dir) {
			return (dir != null) && dir.exists() && dir.isDirectory();
		}
	}

	/**
	 * oracle.product.home must be set, because new File(null) throws NullPointerException.
	 */
	public void onStartup(String[] args) {
		m_productHome = new File(System.getProperty(PRODUCT_HOME));
		initializeMacros();
	}
	
	private void initializeMacros() {
		HomeState home = null;

		Properties config = getHomeConfig();

		if (config != null) {
			String oracleHome = config.getProperty(HOME_LOCATION);
			
			if (oracleHome != null) {
				File homeDir = new File(oracleHome);
				// Once HOME_LOCATION is present, neither the instant client nor the installed home
				// is consulted. If this home then fails isValid, the default state is used
				// instead.
				home = HomeState.createFullHome(homeDir);
			}
			
			// If the Oracle home values were not set check for a valid instant client location.
			if (home == null) {
				String instantClient = config.getProperty(INSTANT_CLIENT_LOCATION);
				
				if (instantClient != null) {
					File jdbcDir = new File(instantClient);
										
					// Check for xdb.jar to determine if the XDB library is in the instant client.
					File xdbLib = HomeUtils.getPath(jdbcDir, HomeUtils.XDB_LIBRARY);
					// Uses xdb.jar from the instant client when it is present there, and otherwise
					// falls back to rdbms/jlib under the product home.
					File xdbDir = (xdbLib.exists()) ? jdbcDir : HomeUtils.getPath(m_productHome, HomeUtils.DEFAULT_XDB_DIR);
					
					// Instant Client does not have a library directory and thus NLS will always be in a fixed location.
					home = new HomeState(HomeUtils.getPath(m_productHome, HomeUtils.DEFAULT_NLS_DIR), jdbcDir, xdbDir, jdbcDir);
				}
			}
		}
		
		// Check for an installed  home.
		if (home == null) {
			home = getInstalledHomeState();
		}
		
		// Check for a valid home.
		if (!home.isValid()) {
			// The default state is not validated, and its null native directory always yields
			// OCI_AVAILABLE false.
			home = getDefaultHomeState();
		}

		home.configureEnvironment(m_productHome);

		if (home.isBinConfigured()) {
			LOG.info("Valid OCI bin directory located at: " + home.m_bin);
		} else {
			LOG.warning("Invalid OCI bin directory located at: " + home.m_bin);
		}
	}
	
	/**
	 * For a product home such as <root>/sqldeveloper, this treats <root> as a full Oracle home.
	 */
	private HomeState getInstalledHomeState() {
		File oracleHome = m_productHome.getParentFile();
		
		return HomeState.createFullHome(oracleHome);
	}

	/**
	 * Reads version.properties from the directory that holds the ide.conf file and takes its
	 * VER_FULL value. It then loads home_<ver>.properties from ide.user.dir. It returns null if a
	 * property or file is missing or if reading fails, and null sends the caller to the installed
	 * home.
	 */
	private Properties getHomeConfig() {
		Properties config = null;
		
		String conf = System.getProperty(IDE_CONF);
		
		if (conf == null) {
			LOG.severe(IDE_CONF + " not defined");
			return null;
		}
		
		String userDirPath = System.getProperty(IDE_USER_DIR);
		
		if (userDirPath == null) {
			LOG.severe(IDE_USER_DIR + " not defined");
			return null;
		}
		
		File confFile = new File(conf);
		File binDir = confFile.getParentFile();
		File versionFile = new File(binDir, VERSION_PROPERTIES_FILENAME);
		
		if (versionFile.exists()) {
			Properties verProps = new Properties();
			
			try {
				try (FileReader reader = new FileReader(versionFile)) {
					verProps.load(reader);
				}
				
				String verNum = verProps.getProperty(VER_FULL);
				
				if (verNum != null) {
					File userDir = new File(userDirPath);
					
					if (userDir.exists() && userDir.isDirectory()) {
						File configFile = new File(userDir, getConfigFileName(verNum));
						
						if (configFile.exists()) {
							config = new Properties();
							try (FileReader reader = new FileReader(configFile)) {
								config.load(reader);
							}
						}
					}
				}
			} catch (IOException e) {
				LOG.severe(e.getLocalizedMessage());
				// A read error discards any partly loaded config, so a half-read file is never
				// used.
				config = null;
			}
		}
		
		return config;
	}
	
	public static String getConfigFileName(String verNum) {
		return MessageFormat.format(CONFIG_FILE_FORMAT, verNum);
	}

	/**
	 * The last fallback: every library path is fixed under the product home and there is no native
	 * directory.
	 */
	private HomeState getDefaultHomeState() {
		return new HomeState(HomeUtils.getPath(m_productHome, HomeUtils.DEFAULT_NLS_DIR), 
				HomeUtils.getPath(m_productHome, HomeUtils.DEFAULT_JDBC_DIR),
				HomeUtils.getPath(m_productHome, HomeUtils.DEFAULT_XDB_DIR), null);
	}
}
