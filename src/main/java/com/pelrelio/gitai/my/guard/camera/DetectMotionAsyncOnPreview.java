package com.pelrelio.gitai.my.guard.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelrelio.gitai.my.guard.GuardingActivityOnPreview;
import com.pelrelio.gitai.my.guard.util.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Analyses one preview frame off the UI thread. The frame, in the camera's default NV21 format and
 * of the size that the camera's parameters give, becomes a picture. Motion is found when the
 * percentage of pixels whose brightness changed since the previous frame passes the settings'
 * percentage; the first frame has nothing to compare with. A motion frame is written to the external cache as out_last.jpg,
 * the file that the alert mail attaches.
 */
public class DetectMotionAsyncOnPreview extends AsyncTask<Camera.Parameters, Void, Boolean> {

	private static final String TAG = "DetectMotionAsyncOnPreview";
	/** A pixel has changed when its brightness (0 to 255) moved by more than this. */
	private static final int PIXEL_THRESHOLD = 32;

	private final GuardingActivityOnPreview m_activity;
	private final byte[] m_prevPic;
	private final Settings m_settings;
	private final byte[] m_data;
	private final Handler m_handler;
	private Bitmap m_curr;
	private byte[] m_currPic;
	private String m_errorMsg = "";

	public DetectMotionAsyncOnPreview(GuardingActivityOnPreview activity, byte[] prevPic, Settings settings,
			byte[] data, Handler handler) {
		m_activity = activity;
		m_prevPic = prevPic;
		m_settings = settings;
		m_data = data;
		m_handler = handler;
	}

	@Override
	protected Boolean doInBackground(Camera.Parameters... params) {
		try {
			Camera.Size size = params[0].getPreviewSize();
			m_curr = toBitmap(m_data, size.width, size.height);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			m_curr.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			m_currPic = jpeg.toByteArray();

			if (m_prevPic == null)
				return false;

			// the first width * height bytes of an NV21 frame are the brightness of each pixel
			int pixels = size.width * size.height;
			int changed = 0;
			for (int i = 0; i < pixels; i++) {
				if (Math.abs((m_data[i] & 0xff) - (m_prevPic[i] & 0xff)) > PIXEL_THRESHOLD)
					changed++;
			}
			int changedPrecentage = (int) (100L * changed / pixels);
			int diffPrecentage = m_settings.getDiffPrecentage();
			Log.i(TAG, "changed " + changedPrecentage + "% of the pixels, motion above " + diffPrecentage + "%");
			if (m_settings.shouldShowProgress())
				m_handler.obtainMessage(0, changedPrecentage, diffPrecentage).sendToTarget();

			boolean motionDetected = changedPrecentage > diffPrecentage;
			if (motionDetected) {
				FileOutputStream out = new FileOutputStream(new File(m_activity.getExternalCacheDir(), "out_last.jpg"));
				out.write(m_currPic);
				out.close();
			}
			return motionDetected;
		} catch (Exception e) {
			Log.e(TAG, "doInBackground", e);
			m_errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
			return false;
		}
	}

	/**
	 * An NV21 frame: the brightness of each pixel, then a V and a U byte for each 2x2 block.
	 */
	private static Bitmap toBitmap(byte[] nv21, int width, int height) {
		int[] colors = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = nv21[y * width + x] & 0xff;
				int chroma = width * height + (y / 2) * width + (x & ~1);
				int v = (nv21[chroma] & 0xff) - 128;
				int u = (nv21[chroma + 1] & 0xff) - 128;
				colors[y * width + x] = Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v),
						clamp(luma + 1.772 * u));
			}
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}

	@Override
	protected void onPostExecute(Boolean motionDetected) {
		m_activity.handledNewPictureCallBack(m_curr, m_data, m_currPic, motionDetected, isCancelled(), m_errorMsg);
	}
}
