/*
 * Opens the back camera while the activity is resumed, shows its preview full screen, and hands
 * preview frames one at a time to ZXing until one decodes. The camera is opened in onResume and
 * released in onPause, while the surface arrives through surfaceCreated and surfaceDestroyed.
 * These two can become ready in either order, so each side checks the other, and preview starts
 * once both exist. A decoded barcode goes back to the caller as result code 20, with its format
 * and text as extras, and then the activity finishes.
 */
package com.torreren.activity;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torreren.utils.DebugLog;

/**
 * 二维码扫描：摄像头预览，逐帧解码，识别成功后返回结果(resultCode 20，extras format、result)
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	/** 扫描成功的返回码 */
	private static final int RESULT_CODE = 20;

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to know whether preview
	 * can start at once.
	 */
	private boolean hasSurface;
	/**
	 * One reader is reused for every frame; decoding runs inside onPreviewFrame, on the thread
	 * that opened the camera.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or cannot be reached,
			// and returns null when there is no back camera; both cases end in finish below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			DebugLog.printError(TAG, "摄像头打开失败" + e.getMessage());
		}
		if (camera == null) {
			finish();
			return;
		}
		// This turns only what the surface shows; frames passed to onPreviewFrame keep the
		// sensor's orientation, and decode reads them as they are.
		camera.setDisplayOrientation(90);
		// 每次只取一帧，解码失败后再取下一帧
		camera.setOneShotPreviewCallback(this);
		// A surface that survived the pause gets no new surfaceCreated, so preview has to start
		// here.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing the camera, and the field is
			// nulled so surfaceCreated will not start preview on a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			DebugLog.printError(TAG, "摄像头预览失败" + e.getMessage());
			// Without a preview display, preview is never started, so no frame is delivered.
			return;
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Uses the camera passed in rather than the field, and reads the preview size again for
		// every frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result = decode(data, size.width, size.height);
		if (result == null) {
			// A one-shot callback is removed after each delivery, so it is re-armed only when this
			// frame failed; frames therefore arrive at most one per decode.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("format", result.getBarcodeFormat().toString());
		intent.putExtra("result", result.getText());
		setResult(RESULT_CODE, intent);
		finish();
	}

	/**
	 * 解码一帧预览画面(NV21，取其亮度部分)
	 * 
	 * @return 识别结果，没有找到条码时为null
	 */
	private Result decode(byte[] data, int width, int height) {
		// NV21 stores width*height luminance bytes first, so a full-size rectangle from 0,0 reads
		// only the Y plane; for example, 640x480 uses the first 307200 bytes. The final false asks
		// for no horizontal mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return null;
		}
	}
}
