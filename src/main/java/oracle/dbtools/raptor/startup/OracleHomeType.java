/*
 * Pairs each home kind with a localized label and the class name of its tester. toString gives the
 * label for display, and getTesterClass gives the class to run. Labels are looked up once, when
 * the enum initializes.
 */
package oracle.dbtools.raptor.startup;

public enum OracleHomeType {
	FULL_HOME(HomeUtils.getResourceString("HOME_TYPE_FULL"), HomeTester.class.getName()),
	INSTANT_CLIENT(HomeUtils.getResourceString("HOME_TYPE_INSTANT_CLIENT"), InstantClientTester.class.getName());
	
	private String m_label;
	private String m_tester;
	
	OracleHomeType(String label, String testerClass) {
		m_label = label;
		m_tester = testerClass;
	}

	@Override
	public String toString()
	{
		return m_label;
	}
	
	public String getTesterClass()
	{
		return m_tester;
	}
}
