// Stand-in for lohan.SmaliHook (outside code, not served): passes the package lookup through to the PackageManager.
package lohan;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SmaliHook {

	private SmaliHook() {
	}

	public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		return packageManager.getPackageInfo(packageName, flags);
	}
}
