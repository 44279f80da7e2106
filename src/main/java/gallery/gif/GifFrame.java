/*
 * Holds one bitmap frame and its delay, chained to the next frame through nextFrame; a zero delay
 * becomes 100.
 */
package gallery.gif;

import android.graphics.Bitmap;

/**
 * 
 * @category 用于Gif格式图片的解析
 *
 */
public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
		if (delay == 0) {
			delay = 100;
		}
	}

	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
