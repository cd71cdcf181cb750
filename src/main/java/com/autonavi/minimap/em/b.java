package com.autonavi.minimap.em;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Box blur.
 */
public class b {

	/**
	 * Returns a new bitmap of src's size whose pixels inside r are a box blur of the given radius,
	 * rows first, then columns; each average covers the part of the window inside r. Pixels
	 * outside r are copied, and src is left as it is.
	 */
	public static Bitmap a(Bitmap src, Rect r, int radius) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, 0, 0, null);
		int[] pixels = new int[w * h];
		out.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] line = new int[Math.max(r.width(), r.height())];
		for (int y = r.top; y < r.bottom; y++) {
			blurLine(pixels, y * w + r.left, 1, r.width(), radius, line);
		}
		for (int x = r.left; x < r.right; x++) {
			blurLine(pixels, r.top * w + x, w, r.height(), radius, line);
		}
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Averages each channel of the n pixels at start, start + step, ... over the window of the
	 * given radius, in place; line holds the originals.
	 */
	private static void blurLine(int[] pixels, int start, int step, int n, int radius, int[] line) {
		for (int i = 0; i < n; i++) {
			line[i] = pixels[start + i * step];
		}
		for (int i = 0; i < n; i++) {
			int from = Math.max(0, i - radius);
			int to = Math.min(n - 1, i + radius);
			int a = 0, red = 0, green = 0, blue = 0;
			for (int k = from; k <= to; k++) {
				int p = line[k];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			int count = to - from + 1;
			pixels[start + i * step] = (a / count) << 24 | (red / count) << 16
					| (green / count) << 8 | (blue / count);
		}
	}
}
