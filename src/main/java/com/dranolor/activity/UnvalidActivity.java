/*
 * Shows the invalid-result screen that ScannerActivity opens when the check returns no data. Its
 * back button only finishes this activity, returning to the scanner beneath it.
 */
package com.dranolor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;

import com.dranolor.R;

import util.ActivityStyler;

public class UnvalidActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.unvalid_voucher);
		ActivityStyler.applyStyle(this, 130);
		Button backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
