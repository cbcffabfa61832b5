/*
 * Shows the products screen opened from MainActivity: a toolbar titled with the upper-cased
 * products string, a visible left icon that closes the screen, and three entries that each pass a
 * fixed page address to openInChrome. Both the left icon and the toolbar home item close the
 * screen.
 */
package com.dranolor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.dranolor.R;

import util.ActivityStyler;

public class DetailActivity extends BaseActivity {
	public ImageView backButton;
	public TextView titleView;

	public static void openInChrome(DetailActivity detailActivity, String url) {
		Uri uri;
		if (url.startsWith("http://") || url.startsWith("https://"))
			uri = Uri.parse(url);
		else
			uri = Uri.parse("http://" + url);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.android.chrome");
		// resolveActivity returns null when no activity in the Chrome package can handle the
		// intent; then nothing is launched and no message is shown.
		if (null != intent.resolveActivity(detailActivity.getPackageManager()))
			detailActivity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_detail);
		titleView = findViewById(R.id.toolbar_title);
		titleView.setText(getString(R.string.products).toUpperCase());
		ActivityStyler.applyStyle(this, 130);
		backButton = findViewById(R.id.ivLeft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.tv_inject).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openInChrome(DetailActivity.this, "https://www.vendor.example/injectables");
			}
		});
		findViewById(R.id.tv_orl_product).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openInChrome(DetailActivity.this, "https://www.vendor.example/oralproducts");
			}
		});
		findViewById(R.id.tv_hgh).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openInChrome(DetailActivity.this, "https://www.vendor.example/hgh-medictropin");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		if (menuitem.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(menuitem);
		}
	}
}
