/*
 * Drag container that moves its single child vertically between downViewHeight (collapsed) and
 * upViewHeight + downViewHeight (expanded), which default to 35 dp and 50 dp. It takes every touch
 * and sets position from the finger's offset since ACTION_DOWN. It then lays out the child,
 * notifies the ScrollListener, and passes the event on in the child's coordinates. Letting go
 * between the limits animates the child back to the expanded limit. setScrollListener must be
 * called before the first drag that moves the child.
 */
package view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class MyScrollView extends ViewGroup {
	private int downViewHeight = 100;
	private int upViewHeight = 100;
	/**
	 * This initial value is replaced in the constructor by setOffset.
	 */
	private int position = upViewHeight;
	private final int mTouchSlop;
	float firstFingerY;
	float lastPosition;
	private int prePosition;

	private ScrollListener scrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOffset((int) (50 * context.getResources().getDisplayMetrics().density),
				(int) (35 * context.getResources().getDisplayMetrics().density));
	}

	private void setOffset(int upViewHeight, int downViewHeight) {
		this.upViewHeight = upViewHeight;
		this.downViewHeight = downViewHeight;
		position = upViewHeight + downViewHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Returning true sends every event, ACTION_DOWN included, to onTouchEvent, which forwards
		// each one to the child itself.
		return true;// 欺骗底层view，我拦截

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getChildAt(0).layout(0, position, getMeasuredWidth(),
				position + getChildAt(0).getMeasuredHeight());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPosition = prePosition = position;
			firstFingerY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example at density 2, with limits 70 and 170: the drag starts at position 170 with
			// the finger at y=200. Moving to y=150 gives 120, which is kept. Moving to y=50 gives
			// 20, which is clamped to 70.
			position = (int) (lastPosition + event.getY() - firstFingerY);
			if (position <= downViewHeight) {
				position = downViewHeight;
			} else if (position >= upViewHeight + downViewHeight) {
				position = upViewHeight + downViewHeight;
			}
			break;
		case MotionEvent.ACTION_UP:

			// Only a release strictly between the limits animates, and always toward the expanded
			// limit. The child then receives ACTION_CANCEL instead of ACTION_UP.
			if (position != downViewHeight + upViewHeight
					&& position != downViewHeight) {
				event.setAction(MotionEvent.ACTION_CANCEL);
				ValueAnimator animator = ValueAnimator.ofInt(position,
						downViewHeight + upViewHeight);
				animator.setDuration(250);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						position = (Integer) animation.getAnimatedValue();
						getChildAt(0).layout(
								0,
								position,
								getMeasuredWidth(),
								position + getChildAt(0).getMeasuredHeight());
						scrollListener.onScroll(position, upViewHeight);
					}
				});
				animator.start();
			}

			break;
		}
		// prePosition holds the last laid-out position, so the relayout and the listener call run
		// only when the child actually moved.
		if (prePosition != position) {
			getChildAt(0).layout(0, position, getMeasuredWidth(),
					position + getChildAt(0).getMeasuredHeight());
			scrollListener.onScroll(position, upViewHeight);
		}
		// Shift into the child's coordinates.
		event.setLocation(event.getX(), event.getY() - position);

		getChildAt(0).dispatchTouchEvent(event);
		prePosition = position;
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Children get the full height minus downViewHeight, so at the collapsed position the
		// child's bottom meets this view's bottom.
		measureChildren(widthMeasureSpec,MeasureSpec.makeMeasureSpec(height - downViewHeight, MeasureSpec.EXACTLY));
	}

	public void setPosition(int p) {
		position = p;
		// The child is moved in a later message on the calling thread's Looper. onLayout reads the
		// same position field, so the requestLayout keeps later passes consistent.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				getChildAt(0).layout(0, position, getMeasuredWidth(), position + getChildAt(0).getMeasuredHeight()); requestLayout();
			}
		});
	}

	public interface ScrollListener {
		void onScroll(int position, int upViewHeight);
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}
}
