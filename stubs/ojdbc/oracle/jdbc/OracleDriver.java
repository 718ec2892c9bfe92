/*
 * Stand-in for the vendor's JDBC driver, its native OCI library and a database, none of which can
 * be had here. Packed by the build as ojdbc8.jar; its version is the jar's Implementation-Version.
 */
package oracle.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {
	private static final String URL_PREFIX = "jdbc:oracle:";
	private static final String OCI_LIBRARY = "ocijdbc19";

	public OracleDriver() {
	}

	public static String getDriverVersion() {
		return OracleDriver.class.getPackage().getImplementationVersion();
	}

	@Override
	public boolean acceptsURL(String url) {
		return (url != null) && url.startsWith(URL_PREFIX);
	}

	/**
	 * An OCI URL needs the native library on java.library.path; when it is there, the connection
	 * still fails because no database runs here.
	 */
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}

		if (url.startsWith(URL_PREFIX + "oci:") && !isNativeLibraryFound()) {
			throw new UnsatisfiedLinkError("no " + OCI_LIBRARY + " in java.library.path");
		}

		throw new SQLException("No database listens at " + url);
	}

	private static boolean isNativeLibraryFound() {
		String libPath = System.getProperty("java.library.path", "");
		String libName = System.mapLibraryName(OCI_LIBRARY);

		for (String dir : libPath.split(File.pathSeparator)) {
			if (!dir.isEmpty() && new File(dir, libName).isFile()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		// This throws when the class is not loaded from a jar carrying an Implementation-Version,
		// whereas the real driver reports a built-in number.
		return Integer.parseInt(getDriverVersion().split("\\.")[0]);
	}

	@Override
	public int getMinorVersion() {
		return Integer.parseInt(getDriverVersion().split("\\.")[1]);
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
