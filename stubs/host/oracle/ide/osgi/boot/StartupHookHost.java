/*
 * Stand-in for the host IDE's boot: creates the startup hook named by the first argument, calls
 * onStartup with the remaining arguments, and prints the library properties the hook publishes.
 * The launcher's system properties (oracle.product.home, ide.conf, ide.user.dir) are set with -D.
 */
package oracle.ide.osgi.boot;

import java.util.Arrays;

import oracle.ide.osgi.boot.api.OJStartupHook;

public final class StartupHookHost {
	private static final String[] PUBLISHED = { "orai18n.library.dir", "jdbc.library", "xdb.library",
			"sqldeveloper.oci.available", "objectweb-asm.library" };

	public static void main(String[] args) throws ReflectiveOperationException {
		OJStartupHook hook = Class.forName(args[0]).asSubclass(OJStartupHook.class).getDeclaredConstructor()
				.newInstance();
		hook.onStartup(Arrays.copyOfRange(args, 1, args.length));

		for (String name : PUBLISHED) {
			System.out.println(name + "=" + System.getProperty(name));
		}
	}
}
