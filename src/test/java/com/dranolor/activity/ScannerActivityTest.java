/*
 * Runs ScannerActivity against a LabelServer on loopback. Each scan resumes the activity and waits
 * for its camera to open. It then feeds one preview frame holding a QR code built by Phone.frame,
 * waits for the screen the answer opens, and pauses. Camera and network threads post their results
 * to the main looper, so waitFor keeps idling that looper until those results have run. A fresh
 * server for each test starts every label's count at zero.
 */
package com.dranolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import java.nio.file.Paths;

import labelserver.LabelServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import phone.Phone;

import util.SecurityChecker;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
	private LabelServer labelServer;
	private ActivityController<ScannerActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port. The URL is written to the setting before any
		// activity is built, because SecurityChecker reads the setting only in its constructor.
		labelServer = new LabelServer(0, Paths.get("stubs/run/labelserver/labels.csv"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SecurityChecker.URL_SETTING, labelServer.clientUrl()).commit();
		// Camera 0 faces front and cameras 1 and 2 face back, so a test can tell the first back
		// camera apart from both the front one and the last one.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(1, back);
		ShadowCamera.addCameraInfo(2, back);
	}

	@After
	public void tearDown() {
		labelServer.stop();
	}

	private interface Condition {
		boolean holds();
	}

	private static void waitFor(Condition condition) throws InterruptedException {
		// Checks the condition first, then every 10 ms idles the main looper so posted callbacks
		// can run. It fails after about 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	private ScannerActivity resumedScanner() throws InterruptedException {
		// The first call builds and sets up the activity. Later calls resume the same controller
		// that scan paused, which is expected to open the camera again.
		if (controller == null)
			controller = Robolectric.buildActivity(ScannerActivity.class).setup();
		else
			controller.resume();
		final ScannerActivity scanner = controller.get();
		waitFor(new Condition() {
			public boolean holds() {
				return scanner.scannerView.cameraWrapper != null;
			}
		});
		return scanner;
	}

	/** Shows the code to the camera and returns the screen that the scanner opens. */
	private Intent scan(String code) throws Exception {
		final ScannerActivity scanner = resumedScanner();
		Camera camera = scanner.scannerView.cameraWrapper.camera;
		shadowOf(camera).invokePreviewCallback(Phone.frame(code, camera));
		// A one-element array lets the anonymous condition hand the started intent back out.
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				return (next[0] = shadowOf(scanner).getNextStartedActivity()) != null;
			}
		});
		// Pausing leaves the activity ready for the resume in the next resumedScanner call.
		controller.pause();
		return next[0];
	}

	@Test
	public void resumeOpensBackCameraAndPauseReleasesIt() throws Exception {
		ScannerActivity scanner = resumedScanner();
		Camera camera = scanner.scannerView.cameraWrapper.camera;
		// Id 1 is the first back-facing camera registered in setUp.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isPreviewing());
		assertNotNull(shadowOf(camera).getPreviewDisplay());
		HandlerThread thread = scanner.scannerView.cameraHandlerThread;
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(scanner.scannerView.cameraWrapper);
		assertNull(scanner.scannerView.cameraHandlerThread);
		// Pause must also end the camera thread. join waits up to 5 s for it to stop.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void knownLabelOpensValidWithItsCount() throws Exception {
		Intent first = scan("LBL-1001");
		assertEquals(ValidActivity.class.getName(), first.getComponent().getClassName());
		JSONObject data = new JSONObject(first.getStringExtra("data"));
		assertEquals(1, data.getInt("count"));
		assertEquals("Vitamin B12 Injection", data.getString("product_name"));
		assertEquals("10 ml", data.getString("quantity"));
		assertEquals("B12-2501", data.getString("batch_no"));
		assertEquals("2027-06-30", data.getString("expiry_date"));
		// The same server counts every check of a code, so a second scan of the same label reports
		// 2.
		assertEquals(2, new JSONObject(scan("LBL-1001").getStringExtra("data")).getInt("count"));
	}

	@Test
	public void unknownCodeOpensUnvalid() throws Exception {
		assertEquals(UnvalidActivity.class.getName(), scan("NOT-A-LABEL").getComponent().getClassName());
	}

	@Test
	public void noServerAnswerOpensUnvalid() throws Exception {
		// With the server stopped the request fails and the checker answers null, which is
		// expected to open UnvalidActivity.
		labelServer.stop();
		assertEquals(UnvalidActivity.class.getName(), scan("LBL-1001").getComponent().getClassName());
	}
}
