/*
 * Draws a circular progress indicator behind the view's text: a gray disc, a colored pie slice of
 * the current sweep, and a black inner disc that leaves only a ring visible. onMeasure stores the
 * measured size in fields, onSizeChanged builds the outer and inner bounds from those fields, and
 * onDraw paints the three shapes before the text. Callers drive progress through setSweep, which
 * stores the angle and asks for a redraw.
 */
package gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class SectorProgressView extends TextView {

	private Paint paintCircle;

	private Paint paintSector;

	private Paint paintCircleSmall;

	private int width;

	private int height;

	private RectF oval;

	private RectF innerOval;

	private int sweepAngle;

	public SectorProgressView(Context context) {
		this(context, null);
		init();
	}

	public SectorProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	private void init() {
		paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintCircle.setColor(Color.GRAY);
		paintCircle.setStyle(Paint.Style.FILL);

		paintCircleSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintCircleSmall.setColor(Color.BLACK);
		paintCircleSmall.setStyle(Paint.Style.FILL);

		paintSector = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintSector.setColor(Color.argb(220, 90, 200, 250));
		paintSector.setStyle(Paint.Style.FILL);

	}

	public SectorProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The sweep is in degrees, measured clockwise from the 3 o'clock position; postInvalidate lets
	 * this be called off the UI thread.
	 */
	public void setSweep(int sweep) {
		sweepAngle = sweep;
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bounds come from the fields set in onMeasure, not from w and h; with a 70 by 70 view
		// the outer oval is 0..70 and the inner oval is 10..60.
		oval = new RectF(0, 0, width, height);
		// Inset by a seventh on each side.
		innerOval = new RectF(width / 7, height / 7, width * 6 / 7, height * 6 / 7);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The sector is painted first so the text drawn by super appears on top of it.
		drawSector(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec mode is ignored, so the view takes the full size it is offered.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private void drawSector(Canvas canvas) {
		canvas.drawArc(oval, 0, 360, true, paintCircle);
		canvas.drawArc(oval, 0, sweepAngle, true, paintSector);
		canvas.drawArc(innerOval, 0, 360, true, paintCircleSmall);
	}

}
