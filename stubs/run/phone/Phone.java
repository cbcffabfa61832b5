// The phone's stand-in: Robolectric runs the app from its launcher, with a back camera, a Chrome
// that takes web pages, and the label server stand-in on this machine; it plays the user's
// actions given in -Dactions and prints each screen. Not one of the tests: the README's start
// command runs it. Actions: deny (first: deny the permissions the splash asks for), tap:<view id>,
// show:<code> (a QR code in a camera frame), back.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranolor.activity.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import labelserver.LabelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import util.SecurityChecker;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	private final Deque<ActivityController<? extends Activity>> screens = new LinkedList<>();
	private Application app;

	/** Lets web pages open: a Chrome that takes http and https VIEW intents. */
	public static void installChrome(Context context) throws PackageManager.NameNotFoundException {
		ComponentName chrome = new ComponentName("com.android.chrome", "com.android.chrome.Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(chrome);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(chrome, filter);
	}

	/** A preview frame (YUV, the camera's preview size) showing the code as a QR code. */
	public static byte[] frame(String code, Camera camera) throws WriterException {
		// The QR square is drawn into the top-left corner of the luminance plane, sized to the
		// shorter side so it fits: a 640x480 preview gives a 480x480 code in a 460800-byte buffer
		// whose first 307200 bytes are luminance.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height);
		BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
		// The buffer is width*height luminance bytes followed by half as many chroma bytes;
		// filling everything with 0xFF leaves a white background, and only the first width*height
		// bytes are ever written to.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		// Rows are width bytes apart, so module (x, y) sits at y*width+x, and each dark module
		// becomes luminance 0.
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				if (matrix.get(x, y))
					frame[y * size.width + x] = 0;
		return frame;
	}

	@Test
	public void run() throws Exception {
		// Port 0 lets the server take any free port, and the data path is resolved from the
		// working directory, so this has to run from the project root.
		LabelServer labelServer = new LabelServer(0, Paths.get("stubs/run/labelserver/labels.csv"));
		try {
			app = RuntimeEnvironment.getApplication();
			// commit() writes synchronously, so the URL is stored before any SecurityChecker reads
			// the setting.
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(SecurityChecker.URL_SETTING, labelServer.clientUrl()).commit();
			// Camera 0 is registered as back-facing so that the app has a camera it can open.
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			ShadowCamera.addCameraInfo(0, back);
			installChrome(app);
			// An unset property splits into one empty string, which the loop below skips; remove()
			// takes out only the first "deny" and reports whether there was one.
			List<String> actions = new ArrayList<>(Arrays.asList(System.getProperty("actions", "").trim().split("\\s+")));
			boolean deny = actions.remove("deny");
			System.out.println("> start");
			launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			// A permission request made by the launched screen is answered here, before anything
			// is printed.
			ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
			if (request != null) {
				// This takes the permission screen's intent off the queue so that print() does not
				// list it as sent out.
				shadowOf(app).getNextStartedActivity(); // the system's permission screen
				System.out.println("   asks for " + Arrays.toString(request.requestedPermissions) + (deny ? ": denied" : ": granted"));
				int[] results = new int[request.requestedPermissions.length];
				Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
				// The grant is recorded in the shadow before the result is delivered, so that
				// later permission checks agree with the result.
				if (!deny)
					shadowOf(app).grantPermissions(request.requestedPermissions);
				top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			}
			print();
			for (String action : actions) {
				// Once every screen has closed, the remaining actions are skipped.
				if (action.isEmpty() || screens.isEmpty())
					continue;
				System.out.println("> " + action);
				if (action.equals("back"))
					top().onBackPressed();
				else if (action.startsWith("tap:"))
					tap(action.substring(4));
				else if (action.startsWith("show:")) {
					// A show: action only works while the top screen is a ScannerActivity whose
					// camera is open; the frame goes to the preview callback, which is the scanner
					// view's onPreviewFrame.
					Camera camera = ((ScannerActivity) top()).scannerView.cameraWrapper.camera;
					shadowOf(camera).invokePreviewCallback(frame(action.substring(5), camera));
				}
				print();
			}
		} finally {
			labelServer.stop();
		}
	}

	/**
	 * The head of the deque is the most recently launched screen that is still open.
	 */
	private Activity top() {
		return screens.peek().get();
	}

	private void launch(Intent intent) throws ClassNotFoundException {
		// As on a device, the covered screen is paused and stopped; setup() then takes the new one
		// through to resumed and visible.
		if (!screens.isEmpty())
			screens.peek().pause().stop();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		screens.push(Robolectric.buildActivity(screen, intent).setup());
	}

	private void tap(String idName) {
		// A dialog that is showing takes the tap instead of the screen underneath it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		// An identifier of 0 means the app has no such id, so the framework's ids, such as those
		// of the buttons in an AlertDialog, are tried next.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0)
			id = app.getResources().getIdentifier(idName, "id", "android");
		View view = root.findViewById(id);
		if (view == null)
			System.out.println("   (no view " + idName + " on this screen)");
		else
			view.performClick();
	}

	/** Time moves on; started screens open, finished ones close; then the screen is printed. */
	private void print() throws Exception {
		// Advancing the looper clock by 5 seconds lets delayed posts run, such as a splash
		// screen's timer.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		// The loop keeps going while screens open or close, and also while the scanner is waiting
		// on work from other threads, but no longer than 5 seconds of wall-clock time in total.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			ShadowLooper.idleMainLooper();
			boolean changed = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
					launch(intent);
					changed = true;
				} else
					System.out.println("   sent out: " + intent.getAction() + " " + intent.getData() + " to "
							+ (intent.getPackage() != null ? intent.getPackage() : "any app"));
			}
			// The loop runs over a copy, because closed screens are removed from the stack as it
			// goes.
			for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
				if (!screen.get().isFinishing())
					continue;
				boolean wasTop = screen == screens.peek();
				screens.remove(screen);
				(wasTop ? screen.pause().stop() : screen).destroy();
				if (wasTop && !screens.isEmpty())
					screens.peek().restart().resume();
				changed = true;
			}
			// The scanner waits for its camera, and for the server's answer once it has handed a code on
			boolean waiting = !screens.isEmpty() && top() instanceof ScannerActivity
					&& (((ScannerActivity) top()).scannerView.cameraWrapper == null || ((ScannerActivity) top()).scannerView.resultHandler == null);
			if (!changed && (!waiting || System.currentTimeMillis() > end))
				break;
			// The sleep gives the camera thread and the server request time to post their results
			// to the main looper.
			Thread.sleep(20);
		}
		if (screens.isEmpty()) {
			System.out.println("   (the app has closed)");
			return;
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(top().getWindow().getDecorView(), texts);
		System.out.println("   " + top().getClass().getSimpleName() + ":" + texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder dialogTexts = new StringBuilder();
			collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
			System.out.println("   dialog:" + dialogTexts);
		}
	}

	/**
	 * A view that is not visible hides its whole subtree, and newlines are flattened so that each
	 * screen prints on a single line.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
