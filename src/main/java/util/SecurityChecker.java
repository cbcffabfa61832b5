package util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Client of the label server: asks it about a scanned code off the main thread and answers on
 * the main thread. The server's base URL is the setting "label_server_url", by default the URL
 * given by the caller.
 */
public class SecurityChecker {
	public static final String URL_SETTING = "label_server_url";

	public interface Callback {
		/** The server's JSON for a label it knows, or null for an unknown code or no answer. */
		void onAnswer(String data);
	}

	public final String baseUrl;

	public SecurityChecker(Context context, String url) {
		baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(URL_SETTING, url);
	}

	public void check(final String code, final Callback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String data = fetch(code);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onAnswer(data);
					}
				});
			}
		}).start();
	}

	private String fetch(String code) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + Uri.encode(code)).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = connection.getInputStream();
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : null;
			} finally {
				connection.disconnect();
			}
		} catch (IOException exception) {
			return null;
		}
	}
}
