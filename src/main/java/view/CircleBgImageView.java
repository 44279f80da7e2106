/*
 * ImageView that draws a faint translucent disc behind its image, then lets the normal image
 * drawing paint over it.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleBgImageView extends ImageView {

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// An alpha of 0x1E is 30 of 255, about 12% black.
		paint.setColor(0x1E000000);
	}

	public CircleBgImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The disc is centered, with a radius of half the height, so it fits the height. Integer
		// division rounds odd sizes down, for example 49 to 24.
		canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredHeight() / 2, paint);
		super.onDraw(canvas);
	}

}
