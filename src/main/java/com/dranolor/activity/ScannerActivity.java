package com.dranolor.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MenuItem;
import android.view.ViewGroup;

import base.BaseActivity;

import camera.CameraHandlerThread;
import camera.CameraPreviewStarter;
import camera.CameraPreviewView;
import camera.ScannerViewBase;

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
		ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
		scannerView = new ZXingScannerView(this);
		contentFrame.addView(scannerView);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Release the camera and stop its handler thread
		ScannerViewBase view = scannerView;
		if (view.cameraWrapper != null) {
			view.preview.stopCameraPreview();
			CameraPreviewView preview = view.preview;
			preview.cameraWrapper = null;
			preview.previewCallback = null;
			view.cameraWrapper.camera.release();
			view.cameraWrapper = null;
		}
		HandlerThread handlerThread = view.cameraHandlerThread;
		if (handlerThread != null) {
			handlerThread.quit();
			view.cameraHandlerThread = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		scannerView.setResultHandler(this);
		ScannerViewBase view = scannerView;
		// Prefer the first back-facing camera, else the last camera found
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraId = -1;
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			cameraId = i;
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				break;
		}
		if (view.cameraHandlerThread == null)
			view.cameraHandlerThread = new CameraHandlerThread(view);
		CameraHandlerThread handlerThread = view.cameraHandlerThread;
		new Handler(handlerThread.getLooper()).post(new CameraPreviewStarter(handlerThread, cameraId));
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
