package util;

import android.graphics.Bitmap;

/**
 * Stack blur in plain Java: each row, then each column, is convolved with a triangle of the given
 * radius.
 */
public class FastBlur {

	/**
	 * When canReuseInBitmap is true sentBitmap itself is written, so it must be mutable.
	 */
	public static Bitmap doBlurJniArray(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		if (radius < 1) {
			// A radius below 1 returns the bitmap untouched, a copy unless reuse was allowed.
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// One buffer sized for the longer side serves every row and column.
		int[] line = new int[Math.max(w, h)];
		for (int y = 0; y < h; y++) {
			blurLine(pix, y * w, 1, w, radius, line);
		}
		for (int x = 0; x < w; x++) {
			blurLine(pix, x, w, h, radius, line);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs len pixels starting at start, step apart. sum is the weighted window at x; out holds
	 * the pixels x-r..x whose weight drops by one on the next step, and in the pixels x+1..x+r+1 whose
	 * weight rises by one.
	 */
	private static void blurLine(int[] pix, int start, int step, int len, int r, int[] line) {
		for (int i = 0; i < len; i++) {
			// Reads come from this copy while results go to pix, so later pixels see unblurred
			// neighbours.
			line[i] = pix[start + i * step];
		}
		// Triangle weights 1..r+1..1 add up to (r+1)^2: r = 2 gives 1+2+3+2+1 = 9.
		int div = (r + 1) * (r + 1);
		int[] sum = new int[3];
		int[] out = new int[3];
		int[] in = new int[3];
		for (int i = -r; i <= r + 1; i++) {
			// Indexes outside the line repeat the edge pixel.
			int p = line[clamp(i, len)];
			for (int c = 0; c < 3; c++) {
				int v = channel(p, c);
				if (i <= r) {
					sum[c] += (r + 1 - Math.abs(i)) * v;
				}
				if (i <= 0) {
					out[c] += v;
				} else {
					in[c] += v;
				}
			}
		}
		for (int x = 0; x < len; x++) {
			// Alpha is kept as it was; only red, green and blue are blurred.
			pix[start + x * step] = (line[x] & 0xff000000) | (sum[0] / div << 16) | (sum[1] / div << 8) | (sum[2] / div);
			int pOut = line[clamp(x - r, len)];
			int pNext = line[clamp(x + 1, len)];
			int pIn = line[clamp(x + r + 2, len)];
			for (int c = 0; c < 3; c++) {
				sum[c] += in[c] - out[c];
				out[c] += channel(pNext, c) - channel(pOut, c);
				in[c] += channel(pIn, c) - channel(pNext, c);
			}
		}
	}

	private static int channel(int p, int c) {
		// c = 0 is red, 1 green, 2 blue.
		return (p >> (16 - 8 * c)) & 0xff;
	}

	private static int clamp(int i, int len) {
		return Math.min(Math.max(i, 0), len - 1);
	}
}
