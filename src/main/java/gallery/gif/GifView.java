package gallery.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;

/**
 * Shows a GIF fitted to the view: the cover is the first frame, the animation loops the frames by
 * their delays. showCover and showAnimation may come before or after setGifImage.
 */
public class GifView extends View implements GifAction {
	private Handler handler = new Handler(Looper.getMainLooper());
	private GifDecoder decoder;
	private GifFrame firstFrame;
	private GifFrame currentFrame;
	private int currentIndex;
	/**
	 * Frames decoded so far, and whether decoding is over; both change only on the main thread.
	 */
	private int frameCount;
	private boolean decodeFinished;
	private boolean animate;
	private Rect rect = new Rect();

	/**
	 * Moves on only when the next frame is decoded; at the last frame it wraps once decoding is
	 * over, otherwise it repeats the current frame and tries again after its delay.
	 */
	private Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (currentIndex + 1 < frameCount) {
				currentFrame = currentFrame.nextFrame;
				currentIndex++;
			} else if (decodeFinished) {
				currentFrame = firstFrame;
				currentIndex = 0;
			}
			invalidate();
			scheduleNext();
		}
	};

	public GifView(Context context) {
		super(context);
	}

	/**
	 * Decodes the stream on a worker thread and closes it afterwards.
	 */
	public void setGifImage(InputStream is) {
		decoder = new GifDecoder(is, this);
		decoder.start();
	}

	public void showCover() {
		animate = false;
		handler.removeCallbacks(nextFrame);
		invalidate();
	}

	public void showAnimation() {
		animate = true;
		scheduleNext();
		invalidate();
	}

	@Override
	public void parseOk(boolean parseStatus, final int frameIndex) {
		// Posted so frameCount, decodeFinished and firstFrame are only touched on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// -1 marks the end both on success and on failure; after a failure firstFrame
				// stays null and nothing is drawn.
				if (frameIndex < 0) {
					decodeFinished = true;
				} else {
					frameCount = frameIndex;
				}
				if (firstFrame == null && frameCount > 0) {
					firstFrame = decoder.getFrame();
					currentFrame = firstFrame;
					currentIndex = 0;
					invalidate();
					scheduleNext();
				}
			}
		});
	}

	private void scheduleNext() {
		handler.removeCallbacks(nextFrame);
		// A finished single-frame GIF is not scheduled, so it does not redraw in a loop.
		if (animate && currentFrame != null && !(decodeFinished && frameCount == 1)) {
			handler.postDelayed(nextFrame, currentFrame.delay);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the frame loop so no frame callback runs after detaching.
		handler.removeCallbacks(nextFrame);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		GifFrame frame = animate ? currentFrame : firstFrame;
		if (frame == null) {
			return;
		}
		Bitmap bitmap = frame.image;
		// Fits the frame inside the view and centres it: 200x100 in a 400x400 view scales by 2 to
		// 400x200 at top 100.
		float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		int w = (int) (bitmap.getWidth() * scale);
		int h = (int) (bitmap.getHeight() * scale);
		rect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		canvas.drawBitmap(bitmap, null, rect, null);
	}
}
