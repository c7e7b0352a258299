package com.welmerel.bizcal.util;

import android.graphics.Bitmap;

/**
 * Software blur for small bitmaps (icons, shadows).
 */
public final class BitmapBlurUtil {

	private BitmapBlurUtil() {
	}

	/**
	 * Box blur of all four channels (so transparent edges fade out too), three passes for a
	 * near-Gaussian result.
	 *
	 * @param scale  the bitmap is scaled by this factor first (1 keeps its size)
	 * @param radius blur radius in pixels; below 1 the (scaled) bitmap is returned as it is
	 * @return a new bitmap
	 */
	public static Bitmap fastAlphaBlur(Bitmap source, float scale, int radius) {
		int width = Math.max(1, Math.round(source.getWidth() * scale));
		int height = Math.max(1, Math.round(source.getHeight() * scale));
		Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, width, height, radius, true);
			boxBlur(buffer, pixels, width, height, radius, false);
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/** One box blur pass along rows (horizontal) or columns, from src into dst. */
	private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			long a = 0, r = 0, g = 0, b = 0;
			// window around position 0, edges repeated
			for (int i = -radius; i <= radius; i++) {
				int p = src[index(line, clamp(i, length), width, horizontal)];
				a += p >>> 24;
				r += (p >> 16) & 0xFF;
				g += (p >> 8) & 0xFF;
				b += p & 0xFF;
			}
			for (int pos = 0; pos < length; pos++) {
				dst[index(line, pos, width, horizontal)] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
				int out = src[index(line, clamp(pos - radius, length), width, horizontal)];
				int in = src[index(line, clamp(pos + radius + 1, length), width, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
				g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
				b += (in & 0xFF) - (out & 0xFF);
			}
		}
	}

	private static int clamp(int position, int length) {
		return position < 0 ? 0 : Math.min(position, length - 1);
	}

	private static int index(int line, int position, int width, boolean horizontal) {
		return horizontal ? line * width + position : position * width + line;
	}
}
