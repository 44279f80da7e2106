/*
 * Implements a two-child container in which the first child is a menu drawn behind and the second
 * child is a centre view that slides right by position pixels, from 0 (closed) to leftBound
 * (open). onInterceptTouchEvent decides when a gesture belongs to the container, and onTouchEvent
 * then drags position with the finger. On release, smoothScroll starts a Scroller that
 * computeScroll advances frame by frame until it snaps to an end and reports to the listener.
 * slidingState is shared by all of these and selects both the drawing effects and the animation
 * target. Both children must come from inflation, because onFinishInflate is where they are
 * assigned.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlidingFrameQQ extends ViewGroup {

	/**
	 * Left offset of the centre view in pixels: 0 is closed and leftBound is fully open. Layout,
	 * drawing and the tap hit test all derive from it.
	 */
	protected int position = 0;
	/**
	 * Open width as a percent of the container width, turned into leftBound in onMeasure; e.g. 60
	 * on a 1080 px wide view gives 648.
	 */
	protected int slideBoundPositionPercentage = 60;
	private View menuView, centreView;
	private int lastPosition;// onTouch开始时的位置
	private int leftBound;// 当菜单打开时，菜单的宽度
	private float firstX, firstY;// onTouch下手指的X,Y坐标
	/**
	 * Set once a drag from an allowed start passes the touch slop mostly horizontally. It stays
	 * set until the next ACTION_DOWN, so the later moves keep going to onTouchEvent.
	 */
	private boolean interceptFlag;
	private Scroller scroller;
	private ViewConfiguration viewConfiguration;
	private long fingerDownTime;// 记录手指按下的时间
	private SlidingStateListener listener;
	/**
	 * Set while the menu is not closed-idle and the touch lands right of position, on the shifted
	 * centre view, so the container takes the event instead of the centre view's children.
	 */
	private boolean blockTouchEvent;
	private int animationDuration = 400;
	private boolean startFromEdge;
	/**
	 * When false, startFromEdge is forced true in onInterceptTouchEvent, so drags may start
	 * anywhere.
	 */
	private boolean slideFromEdge = true;

	/**
	 * The two idle states are ends at rest; OPENING and CLOSING mean moving toward open or closed,
	 * either under the finger or under the scroller.
	 */
	private final int STATE_MENU_CLOSE_IDLE = 3;
	private final int STATE_MENU_OPENING = 4;
	private final int STATE_MENU_OPEN_IDLE = 1;
	private final int STATE_MENU_CLOSING = 5;
	private int slidingState = STATE_MENU_CLOSE_IDLE;

	public SlidingFrameQQ(final Context c) {
		super(c);
		init(c);
	}

	public SlidingFrameQQ(final Context c, final AttributeSet attrs) {
		super(c, attrs);
		init(c);
	}

	private void init(final Context c) {
		scroller = new Scroller(c);
		viewConfiguration = ViewConfiguration.get(c);
	}

	public void closeMenu() {
		scroller.forceFinished(true);
		slidingState = STATE_MENU_CLOSING;
		smoothScroll();
	}

	/**
	 * Any nonzero offset counts, so a half-dragged or still-animating menu reports open.
	 */
	public boolean isLeftMenuOpened() {
		return position > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// In the closed-idle state blockTouchEvent keeps its last value; computeScroll clears it
		// when a close finishes.
		if (STATE_MENU_OPENING == slidingState || STATE_MENU_OPEN_IDLE == slidingState || STATE_MENU_CLOSING == slidingState) {
			if (ev.getX() > position) {// 在菜单开起状态下，点击右边区域
				blockTouchEvent = true;
			} else {
				blockTouchEvent = false;
			}
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fingerDownTime = System.currentTimeMillis();
			firstX = ev.getX();
			firstY = ev.getY();
			lastPosition = position;
			interceptFlag = false;

			// True only when the touch is within the edge slop of either side; the OR below makes
			// every start qualify when edge-only sliding is off.
			if (firstX > getLeft() + viewConfiguration.getScaledEdgeSlop() && (firstX + viewConfiguration.getScaledEdgeSlop() < getRight())) {
				startFromEdge = false;
			} else {
				startFromEdge = true;
			}
			startFromEdge = startFromEdge | !slideFromEdge;
			break;

		case MotionEvent.ACTION_MOVE:
			if (!interceptFlag) {
				final float deltaX = ev.getX() - firstX;
				final float deltaY = ev.getY() - firstY;
				// The summed movement is checked against the touch slop, and only a mostly
				// horizontal move intercepts, so vertical scrolling stays with the children. With
				// slop 16, dx 20 and dy 5 intercepts; dx 5 and dy 20 does not.
				if (startFromEdge && Math.abs(deltaX) + Math.abs(deltaY) > viewConfiguration.getScaledTouchSlop()) {
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						interceptFlag = true;
					}
				}

			}
			break;
		default:
			break;
		}
		return interceptFlag || blockTouchEvent;
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {

		// When closed and at rest, only the centre view is drawn, unscaled.
		if (STATE_MENU_CLOSE_IDLE != slidingState) {
			// Menu scale goes from 0.8 at position 0 to 1.0 at leftBound.
			final float menuScale = 0.8f + 0.2f * position / leftBound;
			canvas.save();
			canvas.scale(menuScale, menuScale, 0, getMeasuredHeight() / 2);
			drawChild(canvas, menuView, 0);
			canvas.restore();
			// Dim overlay fades from alpha 230 when closed to 0 when fully open.
			final int alpha = (int) ((1 - position * 1.0f / leftBound) * 230);
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));

			// Centre view shrinks by position over three widths, pivoting on the right edge. The
			// ACTION_UP hit test repeats this formula.
			final float scale = 1 - position * 1.0f / (getMeasuredWidth() * 3);
			// This scale is left on the canvas so that it applies to the centre view drawn next.
			// E.g. width 1080 and position 648 give 1 - 648/3240 = 0.8.
			canvas.scale(scale, scale, getMeasuredWidth(), getMeasuredHeight() / 2);
		}
		drawChild(canvas, centreView, 0);

	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		layoutChildren();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean consumed = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touching during an animation stops it where it is, so the drag continues from the
			// current position.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			firstX = ev.getX();
			consumed = true;
			break;

		case MotionEvent.ACTION_MOVE:
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}

			final float deltaX = ev.getX() - firstX;
			// Position follows the finger relative to lastPosition from ACTION_DOWN, not
			// incrementally per move event.
			final int new_x = (int) (lastPosition + deltaX);
			// How far the current position lags behind the finger; under one pixel the move is
			// ignored.
			final float lag = position - lastPosition - deltaX;
			if (lag > -1 & lag < 1) {
			} else {
				// When open and at rest, a further rightward drag is swallowed without moving
				// anything.
				if (STATE_MENU_OPEN_IDLE == slidingState && deltaX > 0) {
					consumed = true;
					break;
				}

				position = new_x;
				// Clamps to [0, leftBound], and reaching either end sets that idle state;
				// otherwise the sign of lag gives the direction. E.g. position 100, lastPosition
				// 100 and deltaX 50 give lag -50, so OPENING.
				if (position > leftBound) {
					position = leftBound;
					slidingState = STATE_MENU_OPEN_IDLE;
				} else if (position < 0) {
					position = 0;
					slidingState = STATE_MENU_CLOSE_IDLE;
				} else {
					if (lag < 0) {// 向右滑动。
						slidingState = STATE_MENU_OPENING;
					} else {
						slidingState = STATE_MENU_CLOSING;
					}
				}

				// Layout moves the centre view and updates the menu alpha; the invalidate redraws
				// the scaling and the dim layer.
				layoutChildren();
				postInvalidate();
				consumed = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// 菜单打开时，在缩小后的中间视图上轻点视为点击
			if (STATE_MENU_OPEN_IDLE == slidingState
					&& Math.abs(ev.getX() - firstX) + Math.abs(ev.getY() - firstY) < viewConfiguration.getScaledEdgeSlop() * 4
					&& System.currentTimeMillis() < fingerDownTime + 500) {
				// Rebuilds the scaled centre view's rectangle, pivoting at the right edge and the
				// vertical middle. Width 1080, height 1920 and position 648 give scale 0.8, left
				// 1080 - 432*0.8 = 734.4, top 192 and bottom 1728. The down point and the up point
				// must both lie inside, and firstY comes from onInterceptTouchEvent.
				final float scale = 1 - 1.0f * position / (getMeasuredWidth() * 3);
				final float left = getMeasuredWidth() - (getMeasuredWidth() - position) * scale;
				final float top = (getMeasuredHeight() - getMeasuredHeight() * scale) / 2;
				final float bottom = getMeasuredHeight() - top;
				final RectF rectF = new RectF(left, top, getMeasuredWidth(), bottom);
				if (rectF.contains(firstX, firstY) && rectF.contains(ev.getX(), ev.getY()) && listener != null) {
					listener.onCenterViewClickWhenMenuOpenedIdle();
				}
			}
			// Animates toward the end chosen by the last move direction; in an idle state it only
			// invalidates.
			smoothScroll();
			break;

		}

		return consumed;
	}

	@Override
	public void computeScroll() {

		// smoothScroll aims 3 px past each end, so these 2 px thresholds are crossed and the snap,
		// state change and listener call happen before the scroller ends.
		final int interval = 2;
		if (scroller.computeScrollOffset()) {
			position = scroller.getCurrX();
			if ((STATE_MENU_OPENING == slidingState) && (position >= leftBound - interval)) {
				position = leftBound;
				scroller.forceFinished(true);
				slidingState = STATE_MENU_OPEN_IDLE;
				if (listener != null) {
					listener.onMenuOpen();
				}
			}
			if ((STATE_MENU_CLOSING == slidingState) && (position < interval)) {
				scroller.forceFinished(true);
				position = 0;
				slidingState = STATE_MENU_CLOSE_IDLE;
				blockTouchEvent = false;
				if (listener != null) {
					listener.onMenuClose();
				}
			}
			layoutChildren();
			postInvalidate();
		} else {
			// Once the scroller has finished, a zero offset resets to closed-idle and stops
			// blocking touches.
			if (position == 0) {
				blockTouchEvent = false;
				slidingState = STATE_MENU_CLOSE_IDLE;
			}

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menuView = getChildAt(0);
		centreView = getChildAt(1);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		final int w_child_MeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		final int h_child_MeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		menuView.measure(w_child_MeasureSpec, h_child_MeasureSpec);
		centreView.measure(w_child_MeasureSpec, h_child_MeasureSpec);
		setMeasuredDimension(w, h);
		// Open width as a share of the container.
		leftBound = slideBoundPositionPercentage * w / 100;
	}

	@SuppressLint("NewApi")
	protected void layoutChildren() {
		// View.setAlpha needs API 11, so older platforms skip the menu fade.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Menu alpha goes from 0.5 closed to 1.0 open.
			menuView.setAlpha(0.5f + position / 2.0f / leftBound);
		}
		menuView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		centreView.layout(position, 0, getMeasuredWidth() + position, getMeasuredHeight());
	}

	/**
	 * Starts the Scroller from position toward the end named by slidingState; the invalidate below
	 * drives computeScroll.
	 */
	private void smoothScroll() {
		switch (slidingState) {
		case STATE_MENU_OPENING:
			scroller.startScroll(position, 0, leftBound + 3 - position, 0, animationDuration);
			break;
		case STATE_MENU_CLOSING:
			scroller.startScroll(position, 0, -3 - position, 0, animationDuration);
			break;
		default:
			break;
		}
		postInvalidate();
	}

	/**
	 * onMenuOpen fires from computeScroll when the animation reaches leftBound, not here.
	 */
	public void openMenu() {
		scroller.forceFinished(true);
		slidingState = STATE_MENU_OPENING;
		smoothScroll();
	}

	public void setAnimationDuration(final int animationDuration) {
		this.animationDuration = animationDuration;
	}

	/**
	 * Only the percentage changes here, and leftBound is recomputed on the next measure pass.
	 * Values above 100 or below 0 throw IllegalAccessError.
	 */
	public void setLeftBound(final int percentage) {
		slideBoundPositionPercentage = percentage;
		if (slideBoundPositionPercentage > 100 || slideBoundPositionPercentage < 0) {
			throw new IllegalAccessError("percentage 范围 1~100");
		}
	}

	public void setSlideFromEdge(final boolean slideFromEdge) {
		this.slideFromEdge = slideFromEdge;
	}

	public void setSlidingStateListener(final SlidingStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Called from computeScroll at each end of an animation, and from ACTION_UP for a quick tap on
	 * the shrunken centre view while the menu is open.
	 */
	public interface SlidingStateListener {
		public void onMenuOpen();

		public void onMenuClose();

		public void onCenterViewClickWhenMenuOpenedIdle();
	}

}
