// Stand-in for the support library's permission check, which is not in this repository.
package compat;

import android.content.Context;
import android.os.Process;

public class PermissionCompat {

	/** PackageManager.PERMISSION_GRANTED (0) when this process holds the permission. */
	public static int checkPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
