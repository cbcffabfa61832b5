/*
 * Shows the verdict for a code the checker accepted by parsing the "data" extra from
 * ScannerActivity as a JSON object. The integer count picks one of two looks. Product name,
 * quantity, batch and expiry fill the text views, and optString gives an empty string for absent
 * keys.
 */
package com.dranolor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.dranolor.R;

import org.json.JSONObject;

import util.ActivityStyler;

public class ValidActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.valid_voucher);
		ActivityStyler.applyStyle(this, 130);
		TextView tvProductName = findViewById(R.id.tvProductName);
		TextView tvBatchNumber = findViewById(R.id.tvBatchNumber);
		TextView tvExp = findViewById(R.id.tvExp);
		TextView tvValideted = findViewById(R.id.tvValideted);
		TextView tvProductQuantity = findViewById(R.id.tvProductQuantity);
		LinearLayout linearlayout = findViewById(R.id.ll);
		ImageView imageview = findViewById(R.id.iv);
		try {
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("data")) {
				JSONObject jsonobject = new JSONObject(intent.getStringExtra("data"));
				// A count of exactly 1 gets the ok image, 19 sp text and a 40 top margin. Any
				// other count, such as 0 or 3, gets the exla image, 35 sp text and an 8 top
				// margin.
				if (jsonobject.getInt("count") == 1) {
					imageview.setImageResource(R.mipmap.ok);
					tvValideted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
					ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams) linearlayout
							.getLayoutParams();
					tvValideted.setText(String.valueOf(jsonobject.getInt("count")));
					marginlayoutparams.topMargin = 40;
				} else {
					imageview.setImageResource(R.mipmap.exla);
					tvValideted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35F);
					ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams) linearlayout
							.getLayoutParams();
					tvValideted.setText(String.valueOf(jsonobject.getInt("count")));
					marginlayoutparams.topMargin = 8;
				}
				tvProductName.setText(jsonobject.optString("product_name"));
				tvProductQuantity.setText(jsonobject.optString("quantity"));
				tvBatchNumber.setText("Batch : " + jsonobject.optString("batch_no"));
				tvExp.setText("Expiration Date : " + jsonobject.optString("expiry_date"));
			}

		} catch (Exception exception) {
			// A malformed extra or a missing count throws before the text fields are filled, so
			// they keep their layout defaults.
			exception.printStackTrace();
		}
	}
}
