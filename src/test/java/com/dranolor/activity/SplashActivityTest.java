/*
 * Robolectric tests of the splash screen's permission flow. They check whether it asks for the
 * camera and storage permissions and how it reacts to a grant or a denial. They also check that
 * MainActivity opens after a four-second delay, measured by advancing the main looper's clock.
 */
package com.dranolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * The request is compared as a list, so the splash must ask for these two permissions in this
	 * order.
	 */
	private static final String[] PERMISSIONS = { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" };

	/** The splash after it has asked for both permissions, with the system's request screen taken off. */
	private SplashActivity askingSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		// The tests below pass this same code back into onRequestPermissionsResult.
		assertEquals(11, request.requestCode);
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
		// Draining that intent keeps later checks from mistaking it for MainActivity or for some
		// other started screen.
		shadowOf(splash).getNextStartedActivity();
		return splash;
	}

	/**
	 * The two idle steps bracket the delay. Nothing may start within 3900 ms, and 100 ms later
	 * MainActivity must have started and the splash must be finishing.
	 */
	private static void assertOpensMainAfterFourSeconds(SplashActivity splash) {
		// Starting the screen takes a few milliseconds of the clock before the 4 s begin
		ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void grantedPermissionsOpenMainAfterFourSeconds() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With both permissions already granted, the splash must not ask at all.
		assertNull(shadowOf(splash).getLastRequestedPermission());
		assertOpensMainAfterFourSeconds(splash);
	}

	@Test
	public void grantAfterAskingOpensMainAfterFourSeconds() {
		SplashActivity splash = askingSplash();
		splash.onRequestPermissionsResult(11, PERMISSIONS, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertOpensMainAfterFourSeconds(splash);
	}

	@Test
	public void denialShowsDialogWhoseOkFinishes() {
		SplashActivity splash = askingSplash();
		// Only the second permission is denied, so the dialog is expected to name that one.
		splash.onRequestPermissionsResult(11, PERMISSIONS, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("android.permission.WRITE_EXTERNAL_STORAGE Permission Required"));
		// Five seconds outlast the four-second delay. This shows that a denial starts no timer for
		// MainActivity and that the splash stays open until OK is pressed.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(splash.isFinishing());
	}

	@Test(expected = IllegalArgumentException.class)
	public void requestCodeOver16BitsIsRejected() {
		// 0x10000 is 65536, the lowest value with bit 16 set, so masking it with 0xFFFF0000 leaves
		// a nonzero result.
		askingSplash().validateRequestCode(0x10000);
	}
}
