/*
 * Robolectric tests of the product screen. Each test gets a freshly set-up DetailActivity, clicks
 * its views or calls DetailLinkClickListener directly, and reads the started intent off the
 * activity's shadow.
 */
package com.dranolor.activity;

import static com.dranolor.activity.MainActivityTest.assertChromeView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.ui.DetailLinkClickListener;

import com.dranolor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	private DetailActivity detail;

	@Before
	public void open() {
		detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
	}

	@Test
	public void titledProductsAndBackFinishes() {
		assertEquals("PRODUCTS", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
		detail.findViewById(R.id.ivLeft).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void productLinksOpenInChrome() throws Exception {
		// Registers a handler for http and https VIEW intents before any link is clicked, so the
		// intent each click starts has an activity to resolve to.
		Phone.installChrome(detail);
		detail.findViewById(R.id.tv_inject).performClick();
		// getNextStartedActivity removes the intent it returns, so each assertion sees only the
		// intent from the click just before it.
		assertChromeView("https://www.vendor.example/injectables", shadowOf(detail).getNextStartedActivity());
		detail.findViewById(R.id.tv_orl_product).performClick();
		assertChromeView("https://www.vendor.example/oralproducts", shadowOf(detail).getNextStartedActivity());
		detail.findViewById(R.id.tv_hgh).performClick();
		assertChromeView("https://www.vendor.example/hgh-medictropin", shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void detailLinkClickListenerOpensEachLink() {
		// The listener is given a null view, so it is expected to use only its activity and link
		// index. Only the URL is checked here, not the action or the package.
		new DetailLinkClickListener(detail, 0).onClick(null);
		assertEquals("https://www.vendor.example/injectables", shadowOf(detail).getNextStartedActivity().getDataString());
		new DetailLinkClickListener(detail, 1).onClick(null);
		assertEquals("https://www.vendor.example/orals", shadowOf(detail).getNextStartedActivity().getDataString());
		new DetailLinkClickListener(detail, 2).onClick(null);
		assertEquals("https://www.vendor.example/hgh-medictropin", shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
