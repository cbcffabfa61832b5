/*
 * Robolectric tests of the result screens. ValidActivity is started with a JSON data extra shaped
 * like LabelServer's answer, so no server is needed. assertShown checks how the image, the count
 * text and the layout change with the check count.
 */
package com.dranolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	private static ValidActivity valid(int count) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidActivity.class).putExtra("data", "{\"count\":" + count
				+ ",\"product_name\":\"Vitamin B12 Injection\",\"quantity\":\"10 ml\",\"batch_no\":\"B12-2501\",\"expiry_date\":\"2027-06-30\"}");
		return Robolectric.buildActivity(ValidActivity.class, intent).setup().get();
	}

	private static void assertShown(ValidActivity valid, int image, String count, float textSizeSp, int topMargin) {
		// Compares the resource id the drawable was created from, not the picture itself.
		assertEquals(image, shadowOf(((ImageView) valid.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
		TextView validated = (TextView) valid.findViewById(R.id.tvValideted);
		assertEquals(count, validated.getText().toString());
		// getTextSize reports pixels, so the expected size in sp is converted with the screen's
		// metrics. The 0.01 tolerance allows for float rounding.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, valid.getResources().getDisplayMetrics()),
				validated.getTextSize(), 0.01f);
		// The top margin is compared in pixels, as the layout params hold it.
		assertEquals(topMargin, ((ViewGroup.MarginLayoutParams) valid.findViewById(R.id.ll).getLayoutParams()).topMargin);
		assertEquals("Vitamin B12 Injection", ((TextView) valid.findViewById(R.id.tvProductName)).getText().toString());
		assertEquals("10 ml", ((TextView) valid.findViewById(R.id.tvProductQuantity)).getText().toString());
		assertEquals("Batch : B12-2501", ((TextView) valid.findViewById(R.id.tvBatchNumber)).getText().toString());
		assertEquals("Expiration Date : 2027-06-30", ((TextView) valid.findViewById(R.id.tvExp)).getText().toString());
	}

	@Test
	public void firstCheckShowsGenuineLabel() {
		// Count 1 expects the ok image, 19 sp text and a top margin of 40.
		assertShown(valid(1), R.mipmap.ok, "1", 19F, 40);
	}

	@Test
	public void repeatedCheckShowsWarning() {
		// Count 2 expects the other image, larger 35 sp text and a top margin of only 8.
		assertShown(valid(2), R.mipmap.exla, "2", 35F, 8);
	}

	@Test
	public void unvalidBackButtonFinishes() {
		UnvalidActivity unvalid = Robolectric.buildActivity(UnvalidActivity.class).setup().get();
		unvalid.findViewById(R.id.back_button).performClick();
		assertTrue(unvalid.isFinishing());
	}
}
