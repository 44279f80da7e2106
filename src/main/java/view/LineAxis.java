/*
 * The drawing scales with screen density: the stroke width and dot radius are set in dp and
 * converted to pixels, so the lines look equally thin on every screen.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * @description 绘制一条竖直中线、一条从中心向右的水平线和中心圆点
 */

public class LineAxis extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineAxis(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setColor(Color.WHITE);
		// The stroke is 1 dp; on a screen with density 2 it is 2 px.
		paint.setStrokeWidth(getPx(1f));
	}

	public LineAxis(Context context) {
		this(context, null);
	}

	public LineAxis(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Converts dp to px by multiplying by the display density; density 3 with 1.5 dp gives 4.5 px.
	 */
	private float getPx(float dp) {
		return getResources().getDisplayMetrics().density * dp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(getMeasuredWidth() / 2f, 0, getMeasuredWidth() / 2f, getMeasuredHeight(), paint);
		// The y position uses integer division, so a height of 101 puts the horizontal line at 50.
		// The vertical line's x uses float halves.
		canvas.drawLine(getMeasuredWidth() / 2f, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2,
				paint);
		// The Paint keeps its default fill style, so this is a solid dot of radius 1.5 dp.
		canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getPx(1.5f), paint);
	}
}
