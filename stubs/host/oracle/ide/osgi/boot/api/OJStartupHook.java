/*
 * Stand-in for the host IDE's boot API: the startup-hook interface that the host calls at start.
 */
package oracle.ide.osgi.boot.api;

public interface OJStartupHook {
	void onStartup(String[] args);
}
