/*
 * Runs the camera scan and turns each decoded code into a verdict screen. onResume picks a camera,
 * makes sure a handler thread exists and posts the preview start onto that thread's looper.
 * onPause undoes this, so the camera is held only between onResume and onPause. A decoded result's
 * text goes to the SecurityChecker built in onCreate. Its callback opens UnvalidActivity when the
 * answer is null, or ValidActivity with the returned string as the "data" extra.
 */
package com.dranolor.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.ViewGroup;

import base.BaseActivity;

import camera.CameraHandlerThread;
import camera.CameraPreviewStarter;

import com.dranolor.R;
import com.google.zxing.Result;

import scanner.ZXingScannerView;

import util.ActivityStyler;
import util.SecurityChecker;

public class ScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
	public ZXingScannerView scannerView;
	public SecurityChecker securityChecker;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_scanner);
		ActivityStyler.applyStyle(this, 130);
		securityChecker = new SecurityChecker(getApplicationContext(), "https://labels.example/client/");
		ViewGroup contentFrame = findViewById(R.id.content_frame);
		scannerView = new ZXingScannerView(this);
		contentFrame.addView(scannerView);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Release the camera and stop its handler thread
		if (scannerView.cameraWrapper != null) {
			scannerView.preview.stopCameraPreview();
			scannerView.preview.cameraWrapper = null;
			scannerView.preview.previewCallback = null;
			scannerView.cameraWrapper.camera.release();
			scannerView.cameraWrapper = null;
		}
		if (scannerView.cameraHandlerThread != null) {
			scannerView.cameraHandlerThread.quit();
			scannerView.cameraHandlerThread = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		scannerView.setResultHandler(this);
		// Prefer the first back-facing camera, else the last camera found
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraId = -1;
		// cameraId ends at the first back-facing index, or else at the last index. For example,
		// front camera 0 and back camera 1 give 1, a single front camera gives 0, and no cameras
		// leave -1.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			cameraId = i;
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				break;
		}
		if (scannerView.cameraHandlerThread == null)
			scannerView.cameraHandlerThread = new CameraHandlerThread(scannerView);
		// Posting to a Handler built on the thread's looper runs CameraPreviewStarter on that
		// thread rather than on the main thread.
		new Handler(scannerView.cameraHandlerThread.getLooper()).post(new CameraPreviewStarter(scannerView.cameraHandlerThread, cameraId));
		scannerView.setAspectTolerance(0.5F);
	}

	@Override
	public void handleResult(Result result) {
		securityChecker.check(result.getText(), new SecurityChecker.Callback() {
			@Override
			public void onAnswer(String data) {
				if (data == null) {
					startActivity(new Intent(ScannerActivity.this, UnvalidActivity.class));
					return;
				}
				Intent intent = new Intent(ScannerActivity.this, ValidActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		if (menuitem.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(menuitem);
	}
}
