/*
 * Checks that HomeUtils.checkVersion accepts dotted parts for 19.3 or later and rejects earlier
 * ones.
 */
package oracle.dbtools.raptor.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomeUtilsTest {
	@Test
	public void checkVersionAcceptsTheMinimumAndLaterOnly() {
		assertTrue(HomeUtils.checkVersion("19.3".split("\\.")));
		assertTrue(HomeUtils.checkVersion("19.3.0.0.0".split("\\.")));
		assertTrue(HomeUtils.checkVersion(new String[] { "20" }));
		assertFalse(HomeUtils.checkVersion("19.2".split("\\.")));
		assertFalse(HomeUtils.checkVersion("18.9".split("\\.")));
		// A lone "19" fails although "20" passes, so a missing minor part does not meet 19.3.
		assertFalse(HomeUtils.checkVersion(new String[] { "19" }));
	}

	/**
	 * Any part that is not a number is expected to throw rather than return false.
	 */
	@Test(expected = NumberFormatException.class)
	public void checkVersionRejectsAPartThatIsNotANumber() {
		HomeUtils.checkVersion("19.x".split("\\."));
	}
}
