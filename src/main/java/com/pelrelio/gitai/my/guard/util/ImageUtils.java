package com.pelrelio.gitai.my.guard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageUtils {

	/**
	 * Returns a mutable copy with the text drawn on it. The bitmap passed in is left unchanged.
	 */
	public static Bitmap drawTextToBitmap(Context gContext, 
			Bitmap bitmap, 
			String gText) {

		float scale = gContext.getResources().getDisplayMetrics().density;

		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if(bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable, 
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);
		// new antialiased Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// text color
		paint.setColor(Color.rgb(255, 255, 255));
		// text size in pixels
		paint.setTextSize((int) (12 * scale));
		paint.setShadowLayer(2f, 0f, 2f, Color.WHITE);

		// draw text near the top-left corner of the Canvas
		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);

		// The y coordinate is the text baseline, so glyphs rise above 10 * scale. At density 2.0
		// the baseline is at (20, 20).
		canvas.drawText(gText, 10 * scale, 10 * scale, paint);
		
		return bitmap;
	}
}
