package com.pelrelio.gitai.my.guard.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of the front or the back camera, with the torch on when asked. The camera
 * opens with the view, so getCamera() answers at once, and is released when the view is removed.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraSurfaceView";
	private Camera m_camera;

	public CameraSurfaceView(Context context, boolean flashOn, boolean useFrontCamera) {
		super(context);
		m_camera = Camera.open(findCamera(useFrontCamera));
		if (flashOn) {
			Camera.Parameters parameters = m_camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			m_camera.setParameters(parameters);
		}
		getHolder().addCallback(this);
	}

	/**
	 * The first camera that faces the wanted way, or the first camera when none does.
	 */
	private static int findCamera(boolean useFrontCamera) {
		int facing = useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return i;
		}
		return 0;
	}

	public Camera getCamera() {
		return m_camera;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			m_camera.setPreviewDisplay(holder);
			// the guarding screen is portrait
			m_camera.setDisplayOrientation(90);
			m_camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "surfaceCreated", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.i(TAG, "release camera");
		m_camera.stopPreview();
		m_camera.release();
		m_camera = null;
	}
}
