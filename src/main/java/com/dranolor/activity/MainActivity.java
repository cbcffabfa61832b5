/*
 * Serves as the home screen. It titles the toolbar with the upper-cased app name and hides the
 * left icon. Four entries either open other activities (ScannerActivity for validation,
 * DetailActivity for products) or open fixed web pages through openInChrome.
 */
package com.dranolor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.ScannerEngine;

import base.BaseActivity;

import com.dranolor.R;

import util.ActivityStyler;

public class MainActivity extends BaseActivity {
	public ScannerEngine scanEngine;

	public void startScan() {
		startActivity(new Intent(this, ScannerActivity.class));
	}

	public static void openInChrome(MainActivity mainActivity, String url) {
		Uri uri;
		if (url.startsWith("http://") || url.startsWith("https://"))
			uri = Uri.parse(url);
		else
			uri = Uri.parse("http://" + url);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.android.chrome");
		if (null != intent.resolveActivity(mainActivity.getPackageManager()))
			mainActivity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_main);
		((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.app_name).toUpperCase());
		View leftIcon = findViewById(R.id.ivLeft);
		ActivityStyler.applyStyle(this, 130);
		// GONE rather than INVISIBLE, so the icon takes no space in the toolbar, unlike
		// DetailActivity, where the same icon is shown as a back control.
		leftIcon.setVisibility(View.GONE);
		findViewById(R.id.tv_validate).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, ScannerActivity.class));
			}
		});
		findViewById(R.id.tv_products).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, DetailActivity.class));
			}
		});
		findViewById(R.id.tv_security).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openInChrome(MainActivity.this, "https://www.vendor.example/authentication");
			}
		});
		findViewById(R.id.tv_offical_web).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openInChrome(MainActivity.this, "http://www.vendor.example");
			}
		});
	}
}
