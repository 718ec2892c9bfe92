/*
 * Tests that HomeSupport.onStartup picks a client home and publishes its library locations as
 * system properties. Before each test, launch builds a temporary layout and points the launcher
 * properties at it: a product home nested inside an "installed" folder, a conf folder whose
 * version.properties gives version 1.2.3, and an empty user dir. configure writes the user's
 * one-line key=path config file, and startAndExpect runs the hook and checks the four published
 * values. Tests change java.library.path, which is put back after each test.
 */
package oracle.dbtools.raptor.startup;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HomeSupportTest {
	/**
	 * Captured once when the class loads, so restoreLibraryPath can undo each test's change.
	 */
	private static final String LIBRARY_PATH = System.getProperty(HomeUtils.JAVA_LIBRARY_PATH);

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private File m_installed;
	private File m_product;
	private File m_userDir;

	/** The launcher's properties: the product home inside an installed home, ide.conf and the user dir. */
	@Before
	public void launch() throws IOException {
		m_installed = m_temp.newFolder("installed");
		// The product home sits inside installed; the second phase of
		// homeIsPickedByTheRulesInOrder makes installed itself a home.
		m_product = makeHome(new File(m_installed, "product"));
		File confDir = m_temp.newFolder("conf");
		// Only ide.conf's path is set and that file is never created; the version file lives in
		// the same folder.
		write(new File(confDir, "version.properties"), "VER_FULL=1.2.3");
		m_userDir = m_temp.newFolder("user");
		System.setProperty("oracle.product.home", m_product.getPath());
		System.setProperty("ide.conf", new File(confDir, "ide.conf").getPath());
		System.setProperty("ide.user.dir", m_userDir.getPath());
	}

	@After
	public void restoreLibraryPath() {
		System.setProperty(HomeUtils.JAVA_LIBRARY_PATH, LIBRARY_PATH);
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (Writer w = new FileWriter(file)) {
			w.write(text);
		}
	}

	private static File makeHome(File home) throws IOException {
		new File(home, "jlib").mkdirs();
		write(new File(home, "jdbc/lib/ojdbc8.jar"), "");
		write(new File(home, "rdbms/jlib/xdb.jar"), "");
		return home;
	}

	private void configure(String key, File dir) throws IOException {
		// The file name depends on the 1.2.3 version from launch, and Windows separators are
		// written as forward slashes.
		write(new File(m_userDir, HomeSupport.getConfigFileName("1.2.3")), key + "=" + dir.getPath().replace('\\', '/'));
	}

	private static void startAndExpect(File nls, File jdbc, File xdb, boolean oci) {
		// Runs the hook with no arguments; every expected path is compared in absolute form.
		new HomeSupport().onStartup(new String[0]);
		assertEquals(nls.getAbsolutePath(), System.getProperty("orai18n.library.dir"));
		assertEquals(jdbc.getAbsolutePath(), System.getProperty("jdbc.library"));
		assertEquals(xdb.getAbsolutePath(), System.getProperty("xdb.library"));
		assertEquals(Boolean.toString(oci), System.getProperty(HomeSupport.OCI_AVAILABLE));
	}

	@Test
	public void configuredFullHomeIsPublished() throws IOException {
		File home = makeHome(m_temp.newFolder("full"));
		// This platform library folder of the configured home goes on java.library.path, and with
		// it the test expects OCI to be reported available.
		File lib = new File(home, HomeUtils.getPlatformLibraryDirectory());
		lib.mkdirs();
		configure(HomeSupport.HOME_LOCATION, home);
		System.setProperty(HomeUtils.JAVA_LIBRARY_PATH, lib.getPath());
		startAndExpect(new File(home, "jlib"), new File(home, "jdbc/lib/ojdbc8.jar"),
				new File(home, "rdbms/jlib/xdb.jar"), true);
		// The asm library still comes from the product home, whatever home is configured.
		assertEquals(new File(m_product, "sqldeveloper/lib/asm.jar").getAbsolutePath(),
				System.getProperty("objectweb-asm.library"));
	}

	@Test
	public void homeIsPickedByTheRulesInOrder() throws IOException {
		// The phases run in order on shared state, so each phase's files and properties are still
		// present in the next.
		File client = m_temp.newFolder("instantclient");
		write(new File(client, "ojdbc8.jar"), "");
		// An instant client holds only the driver, so the expected nls and xdb paths fall back to
		// the product home.
		configure(HomeSupport.INSTANT_CLIENT_LOCATION, client);
		System.setProperty(HomeUtils.JAVA_LIBRARY_PATH, client.getPath());
		startAndExpect(new File(m_product, "jlib"), new File(client, "ojdbc8.jar"),
				new File(m_product, "rdbms/jlib/xdb.jar"), true);

		// With no config file, the installed folder, once made a full home, is expected to win,
		// and OCI is expected false.
		new File(m_userDir, HomeSupport.getConfigFileName("1.2.3")).delete();
		makeHome(m_installed);
		startAndExpect(new File(m_installed, "jlib"), new File(m_installed, "jdbc/lib/ojdbc8.jar"),
				new File(m_installed, "rdbms/jlib/xdb.jar"), false);

		// A configured home that does not exist is expected to fall back to the product home, even
		// though installed is now a home.
		configure(HomeSupport.HOME_LOCATION, new File(m_temp.getRoot(), "missing"));
		System.setProperty(HomeUtils.JAVA_LIBRARY_PATH, new File(m_product, "lib").getPath());
		startAndExpect(new File(m_product, "jlib"), new File(m_product, "jdbc/lib/ojdbc8.jar"),
				new File(m_product, "rdbms/jlib/xdb.jar"), false);
	}
}
