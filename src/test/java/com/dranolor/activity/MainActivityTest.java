/*
 * Robolectric tests of the main screen: the toolbar and status bar, which screen or web page each
 * option starts, and MainClickListener called directly by index. A fresh MainActivity is set up
 * before each test, and each started intent is read back off its shadow.
 */
package com.dranolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.ui.MainClickListener;
import app.ui.ScannerEngine;

import com.dranolor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the intent the click started, or null when the click started nothing.
	 */
	private Intent click(int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Shared with DetailActivityTest. A web link must be a VIEW intent for exactly this URL,
	 * addressed to the package com.android.chrome rather than to any browser.
	 */
	static void assertChromeView(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		assertEquals("com.android.chrome", intent.getPackage());
	}

	@Test
	public void showsAppNameWithoutBackIcon() {
		assertEquals("LABEL CHECK", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.ivLeft).getVisibility());
		assertEquals(130, Color.alpha(main.getWindow().getStatusBarColor()));
	}

	@Test
	public void validateAndProductsOpenTheirScreens() {
		assertEquals(ScannerActivity.class.getName(), click(R.id.tv_validate).getComponent().getClassName());
		assertEquals(DetailActivity.class.getName(), click(R.id.tv_products).getComponent().getClassName());
	}

	@Test
	public void webPagesOpenInChromeOnlyWhenInstalled() throws Exception {
		// Until Phone.installChrome registers a handler, both web options are expected to start
		// nothing.
		assertNull(click(R.id.tv_security));
		assertNull(click(R.id.tv_offical_web));
		Phone.installChrome(main);
		assertChromeView("https://www.vendor.example/authentication", click(R.id.tv_security));
		assertChromeView("http://www.vendor.example", click(R.id.tv_offical_web));
	}

	@Test
	public void mainClickListenerOpensEachOption() {
		// Index 0 is expected to record the scan engine on the activity as well as start the
		// scanner. No browser is installed in this test, yet indexes 2 and 3 are still expected to
		// start their VIEW intents.
		new MainClickListener(main, 0).onClick(null);
		assertEquals(ScannerEngine.MLKIT, main.scanEngine);
		assertEquals(ScannerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		new MainClickListener(main, 1).onClick(null);
		assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		new MainClickListener(main, 2).onClick(null);
		assertEquals("https://www.vendor.example/authentication", shadowOf(main).getNextStartedActivity().getDataString());
		new MainClickListener(main, 3).onClick(null);
		assertEquals("https://www.vendor.example", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
