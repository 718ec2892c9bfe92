/*
 * Runs each tester's main reflectively and checks its captured standard output against HomeUtils
 * resource messages. Client folders are built in a temporary folder from two driver jars in the
 * folder named by the ojdbc.dir property. nativeReady puts a file with the OCI library's platform
 * name into a folder and makes that folder the whole java.library.path, which is restored after
 * each test. The tests cover the label of each home type, a passing full home and a passing
 * instant client, and the order in which failing steps are reported.
 */
package oracle.dbtools.raptor.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TesterTest {
	private static final File DRIVER_JAR = new File(System.getProperty("ojdbc.dir"), "ojdbc8.jar");
	/**
	 * The older jar is expected to report 18.3.0.0.0, which is below the minimum version.
	 */
	private static final File OLD_DRIVER_JAR = new File(System.getProperty("ojdbc.dir"), "old/ojdbc8.jar");
	private static final String LIBRARY_PATH = System.getProperty(HomeUtils.JAVA_LIBRARY_PATH);

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@After
	public void restoreLibraryPath() {
		System.setProperty(HomeUtils.JAVA_LIBRARY_PATH, LIBRARY_PATH);
	}

	private static void copy(File source, File target) throws IOException {
		target.getParentFile().mkdirs();
		// Replacing is needed because testerReportsTheStepThatFails copies the current jar over
		// the old one at the same path.
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static String runMain(String testerClass, String... args) throws Exception {
		Method main = Class.forName(testerClass).getMethod("main", String[].class);
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Auto-flush keeps each println in the buffer even if main throws.
		System.setOut(new PrintStream(captured, true));
		try {
			// The cast passes the array as main's single argument instead of spreading it as
			// varargs.
			main.invoke(null, (Object) args);
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	private static String message(String key, Object... args) {
		return MessageFormat.format(HomeUtils.getResourceString(key), args);
	}

	/** Puts the OCI library file in the native directory and that directory on java.library.path. */
	private static void nativeReady(File nativeDir) throws IOException {
		nativeDir.mkdirs();
		// An empty file is enough, because OracleDriver.isNativeLibraryFound only checks that a
		// file with this mapped name exists in a path entry.
		new File(nativeDir, System.mapLibraryName("ocijdbc19")).createNewFile();
		System.setProperty(HomeUtils.JAVA_LIBRARY_PATH, nativeDir.getPath());
	}

	private static void assertAllStepsPass(String output) {
		assertFalse(output, output.contains(HomeUtils.getResourceString("LOG_MESSAGE_TEST_FAILURE")));
		// The current driver jar is expected to report 19.3.0.0.0.
		assertTrue(output, output.contains(message("MESSAGE_SUCCESS_VERSION_CHECK", "19.3.0.0.0")));
		assertTrue(output, output.trim().endsWith(HomeUtils.getResourceString("LOG_SUCCESS")));
	}

	@Test
	public void eachHomeTypeNamesATesterThatReportsItsLabel() throws Exception {
		String dir = new File(m_temp.getRoot(), "missing").getPath();
		for (OracleHomeType type : OracleHomeType.values()) {
			// The pattern \R splits on any line break, so only the first logged line is checked.
			String firstLine = runMain(type.getTesterClass(), dir).split("\\R")[0];
			// The label must be resolved text, not the raw HOME_TYPE_ resource key.
			assertFalse(type.toString().startsWith("HOME_TYPE_"));
			assertTrue(firstLine, firstLine.contains(type.toString()) && firstLine.contains(dir));
		}
	}

	@Test
	public void homeTesterPassesAFullHome() throws Exception {
		File home = m_temp.newFolder("home");
		copy(DRIVER_JAR, new File(home, "jdbc/lib/ojdbc8.jar"));
		nativeReady(new File(home, HomeUtils.getPlatformLibraryDirectory()));
		assertAllStepsPass(runMain(HomeTester.class.getName(), home.getPath()));
	}

	@Test
	public void instantClientTesterPassesAnInstantClientDirectory() throws Exception {
		File dir = m_temp.newFolder("instantclient");
		copy(DRIVER_JAR, new File(dir, "ojdbc8.jar"));
		nativeReady(dir);
		assertAllStepsPass(runMain(InstantClientTester.class.getName(), dir.getPath()));
	}

	@Test
	public void testerReportsTheStepThatFails() throws Exception {
		String tester = HomeTester.class.getName();
		// With no argument, the output is exactly this fixed text.
		assertEquals("Client directory not specified", runMain(tester).trim());

		File missing = new File(m_temp.getRoot(), "missing");
		assertTrue(runMain(tester, missing.getPath())
				.contains(message("MESSAGE_FAILURE_DIRECTORY_NON_EXIST", missing.getPath())));

		File file = m_temp.newFile("file");
		assertTrue(runMain(tester, file.getPath()).contains(message("MESSAGE_FAILURE_NON_DIRECTORY", file.getPath())));

		File home = m_temp.newFolder("home");
		File jdbcDir = new File(home, "jdbc/lib");
		// An empty home fails on its jdbc/lib folder, which holds no driver jar.
		assertTrue(runMain(tester, home.getPath()).contains(message("MESSAGE_FAILURE_BAD_FILE", jdbcDir.getPath())));

		copy(OLD_DRIVER_JAR, new File(jdbcDir, "ojdbc8.jar"));
		// The message takes the minimum first and the version found second.
		assertTrue(runMain(tester, home.getPath())
				.contains(message("MESSAGE_FAILURE_VERSION_CHECK", HomeUtils.MIN_VERSION_STRING, "18.3.0.0.0")));

		copy(DRIVER_JAR, new File(jdbcDir, "ojdbc8.jar"));
		File nativeDir = new File(home, HomeUtils.getPlatformLibraryDirectory());
		nativeReady(nativeDir);
		// The library file exists but its folder is no longer on the path. The connection test is
		// then expected to fail, naming that folder and the OS path variable.
		System.setProperty(HomeUtils.JAVA_LIBRARY_PATH, m_temp.getRoot().getPath());
		String output = runMain(tester, home.getPath());
		assertTrue(output, output.contains(HomeUtils.getResourceString("MESSAGE_FAILURE_CONNECTION_TEST")));
		assertTrue(output, output.contains(nativeDir.getAbsolutePath()) && output.contains(HomeUtils.getOSPathVariable()));
		assertFalse(output.contains(HomeUtils.getResourceString("LOG_SUCCESS")));
	}
}
