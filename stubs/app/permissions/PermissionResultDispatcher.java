// Stand-in for the support library's result dispatch before API 23, which is not in this
// repository: hands each permission's current grant state to onRequestPermissionsResult.
package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionResultDispatcher implements Runnable {
	public final String[] permissions;
	public final Activity activity;
	public final int requestCode;

	public PermissionResultDispatcher(String[] permissions, Activity activity, int requestCode) {
		this.permissions = permissions;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void run() {
		PackageManager packageManager = activity.getPackageManager();
		int[] grantResults = new int[permissions.length];
		for (int i = 0; i < permissions.length; i++)
			grantResults[i] = packageManager.checkPermission(permissions[i], activity.getPackageName());
		activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
