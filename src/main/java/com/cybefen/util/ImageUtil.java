/*
 * Turns any Drawable into an ARGB_8888 Bitmap by drawing it onto a canvas that wraps the bitmap.
 */
package com.cybefen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageUtil {

	/**
	 * Draws the drawable on a bitmap of its intrinsic size (1x1 when that size is not set).
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables with no intrinsic size report -1, which becomes 1 here, because a bitmap
		// cannot be created with zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
