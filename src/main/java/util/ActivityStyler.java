/*
 * Tints the status bar black with the given alpha (0 to 255). The system-bar-backgrounds flag is
 * needed for the window to draw that color.
 */
package util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class ActivityStyler {

	public static void applyStyle(Activity activity, int alpha) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
	}
}
