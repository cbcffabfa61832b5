/*
 * Runnable that starts MainActivity and then finishes the splash, so pressing back on the main
 * screen does not return to it.
 */
package splash;

import android.content.Intent;

import com.dranolor.activity.MainActivity;
import com.dranolor.activity.SplashActivity;

public class SplashNavigator implements Runnable {
	public final SplashActivity activity;

	public SplashNavigator(SplashActivity splashActivity) {
		this.activity = splashActivity;
	}

	@Override
	public void run() {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
