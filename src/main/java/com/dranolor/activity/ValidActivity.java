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
			Intent i = getIntent();
			if (i != null && i.hasExtra("data")) {
				JSONObject jsonobject = new JSONObject(i.getStringExtra("data"));
				if (jsonobject.getInt("count") == 1) {
					imageview.setImageResource(R.mipmap.ok);
					tvValideted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
					ViewGroup.MarginLayoutParams marginlayoutparams = (android.view.ViewGroup.MarginLayoutParams) linearlayout
							.getLayoutParams();
					tvValideted.setText((new StringBuilder()).append(jsonobject.getInt("count")).append("").toString());
					marginlayoutparams.topMargin = 40;
				} else {
					imageview.setImageResource(R.mipmap.exla);
					tvValideted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35F);
					ViewGroup.MarginLayoutParams marginlayoutparams1 = (android.view.ViewGroup.MarginLayoutParams) linearlayout
							.getLayoutParams();
					tvValideted.setText((new StringBuilder()).append(jsonobject.getInt("count")).append("").toString());
					marginlayoutparams1.topMargin = 8;
				}
				tvProductName.setText(jsonobject.optString("product_name"));
				tvProductQuantity.setText(jsonobject.optString("quantity"));
				tvBatchNumber.setText((new StringBuilder()).append("Batch : ")
						.append(jsonobject.optString("batch_no")).toString());
				tvExp.setText((new StringBuilder()).append("Expiration Date : ")
						.append(jsonobject.optString("expiry_date")).toString());
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
