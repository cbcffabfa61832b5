/*
 * Shows a full-screen splash, locks phones to portrait, and checks that camera and storage
 * permissions are granted before SplashNavigator is posted with a 4000 ms delay. When both are
 * already granted, the delay starts at once. Otherwise the request uses code 11, and navigation
 * waits for onRequestPermissionsResult, where any refusal shows a dialog whose OK button finishes
 * this activity.
 */
package com.dranolor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import base.BaseActivity;

import com.dranolor.R;

import compat.PermissionCompat;

import permissions.PermissionResultDispatcher;

import splash.SplashNavigator;

public class SplashActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		// Screen-size bits at or above LARGE count as a tablet, which keeps free rotation; normal
		// and small screens are held in portrait.
		boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (!isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if ((PermissionCompat.checkPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED)
				&& (PermissionCompat.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED))
			(new Handler()).postDelayed(new SplashNavigator(this), 4000L);
		else {
			String[] permissions = new String[] { "android.permission.CAMERA",
					"android.permission.WRITE_EXTERNAL_STORAGE" };
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				validateRequestCode(11);
				requestPermissions(permissions, 11);
			} else {
				// Older platforms get the result posted on the main thread
				new Handler(Looper.getMainLooper()).post(new PermissionResultDispatcher(permissions, this, 11));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Starting as true covers an empty result array, which the platform delivers when the
		// request is interrupted, so no navigation is posted in that case.
		boolean denied = grantResults.length == 0;
		if (requestCode == 11) {
			for (int i = 0; i < permissions.length; i++) {
				// Only the first refused permission is reported. For example, grants {GRANTED,
				// DENIED} stop at index 1, show a dialog naming the storage permission and skip
				// navigation.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(permissions[i]
							+ " Permission Required for run app successfully.\nGo to your device setting, click on apps,\nselect your app and enable required permission for App");
					builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							finish();
						}
					});
					builder.show();
					break;
				}
			}
		}
		if (!denied) {
			(new Handler()).postDelayed(new SplashNavigator(this), 4000L);
		}
	}
}
