/*
 * Implements a container whose first child fills it and whose second child is a menu, sized to a
 * percent of the width, that slides in from the right edge. position is the menu's left edge: the
 * container width when closed and leftBound when open. onInterceptTouchEvent claims horizontal
 * drags and touches left of the menu, and onTouchEvent then drags position or closes the menu. On
 * release, smoothScroll starts a Scroller that computeScroll steps until it snaps to an end and
 * calls the listener. slidingState is shared by all of these and picks the drag limits and the
 * animation target.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlidingMenu extends ViewGroup {

	protected int position = 0;
	/**
	 * Menu width as a percent of the container; 75 on 1080 px gives an 810 px menu and leftBound
	 * 270.
	 */
	protected int menuWidthPercentage = 75;
	private View mainView, menuView;
	private int lastPosition;// onTouch开始时的位置
	private int leftBound;// 当菜单打开时，菜单左边缘的位置
	private float firstX, firstY;// onTouch下手指的X,Y坐标
	private boolean slideDistanceCheckFlag;
	private Scroller scroller;
	private ViewConfiguration viewConfiguration;
	private SlidingStateListener listener;
	/**
	 * Set when the menu is not closed-idle and the touch is left of the menu; onTouchEvent then
	 * closes the menu on such events instead of dragging.
	 */
	private boolean blockChildTouchEvent;
	private int animationDuration = 400;
	/**
	 * While set and the menu is closed at rest, the container neither intercepts nor handles
	 * touches, but openMenu still works.
	 */
	private boolean disableSlide;
	/**
	 * When true, a closed menu can be dragged open only by a gesture that starts near the left or
	 * right edge.
	 */
	private boolean trigerFromEdge;
	private boolean startFromEdge;
	private OnTouchOutOfMenuListener onTouchOutOfMenuListener;

	private final int STATE_MENU_CLOSE_IDLE = 3;
	private final int STATE_MENU_OPENING = 4;
	private final int STATE_MENU_OPEN_IDLE = 1;
	private final int STATE_MENU_CLOSING = 5;
	private int slidingState = STATE_MENU_CLOSE_IDLE;

	public SlidingMenu(final Context c) {
		super(c);
		init(c);
	}

	public SlidingMenu(final Context c, final AttributeSet attrs) {
		super(c, attrs);
		init(c);
	}

	private void init(final Context c) {
		scroller = new Scroller(c);
		viewConfiguration = ViewConfiguration.get(c);
	}

	public void disapbleSlide() {
		this.disableSlide = true;
	}

	public boolean isMenuOpened() {
		// Closed means position equals the width, so a partly visible menu counts as open.
		return position != getMeasuredWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// A disabled slide only matters while closed and idle; once the menu is open, touches
		// still close or drag it.
		if (disableSlide && slidingState == STATE_MENU_CLOSE_IDLE) {
			return false;
		}

		if (STATE_MENU_OPENING == slidingState || STATE_MENU_OPEN_IDLE == slidingState || STATE_MENU_CLOSING == slidingState) {
			if (ev.getX() < position) {// 在菜单开起状态或者关闭中，点击左边区域
				blockChildTouchEvent = true;
			} else {
				blockChildTouchEvent = false;
			}
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			trigerTouchOutOfMenuBound(ev);
			firstX = ev.getX();
			firstY = ev.getY();
			lastPosition = position;
			slideDistanceCheckFlag = false;
			// The edge zone is twice the scaled edge slop on each side.
			startFromEdge = firstX < viewConfiguration.getScaledEdgeSlop() * 2 || firstX > getMeasuredWidth() - viewConfiguration.getScaledEdgeSlop() * 2;
			break;

		case MotionEvent.ACTION_MOVE:
			// With edge triggering on, drags from the middle on a closed menu are not intercepted
			// and stay with the children.
			if (slidingState ==STATE_MENU_CLOSE_IDLE && trigerFromEdge && !startFromEdge) {
				return false;
			}
			if (!slideDistanceCheckFlag) {
				final float deltaX = ev.getX() - firstX;
				final float deltaY = ev.getY() - firstY;
				// Intercepts once the summed movement passes the touch slop and is mostly
				// horizontal, so vertical gestures stay with the children.
				if (Math.abs(deltaX) + Math.abs(deltaY) > viewConfiguration.getScaledTouchSlop()) {
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						slideDistanceCheckFlag = true;
					}
				}

			}
			break;
		default:
			break;
		}
		if (blockChildTouchEvent || slideDistanceCheckFlag) {
			return true;
		} else {
			return false;
		}
	}

	private void trigerTouchOutOfMenuBound(final MotionEvent ev) {
		// Only an open menu at rest reports touches left of leftBound, which is the uncovered part
		// of the main view.
		if (slidingState == STATE_MENU_OPEN_IDLE) {
			if (ev.getX() < leftBound) {
				if (onTouchOutOfMenuListener != null) {
					onTouchOutOfMenuListener.onTouchOutOfMenuBound();
				}
			}
		}
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		drawChild(canvas, mainView, 0);
		// Dim alpha is 200 when fully open and 0 when closed.
		final int alpha = (int) (200 * (1 - (position * 1.0f - leftBound) / menuView.getMeasuredWidth()));
		// E.g. leftBound 270, a menu width of 810 and position 675 give 200 × (1 - 405/810) = 100.
		canvas.drawColor(Color.argb(alpha, 0, 0, 0));

		drawChild(canvas, menuView, 0);

	}
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		layoutChildren();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (disableSlide && slidingState == STATE_MENU_CLOSE_IDLE) {
			return false;
		}
		// Touches on the area left of the menu are not dragged; each event that reaches here
		// restarts the closing animation.
		if (blockChildTouchEvent) {
			closeMenu();
			return true;
		}
		
		boolean consumed = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With edge triggering on, a closed menu accepts ACTION_DOWN only from an edge;
			// returning false otherwise means the rest of the gesture is not delivered here.
			if ((slidingState==STATE_MENU_CLOSE_IDLE) && trigerFromEdge) {
				if (startFromEdge) {
					if (!scroller.isFinished()) {
						scroller.forceFinished(true);
					}
					firstX = ev.getX();
					consumed = true;
				}
				break;
			}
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
			final int new_x = (int) (lastPosition + deltaX);
			// lag is position minus the finger-derived target, and a lag under one pixel is
			// ignored.
			final float lag = position - lastPosition - deltaX;
			if (lag > -1 & lag < 1) {
			} else {
				// When open and at rest, a further leftward drag is swallowed.
				if (STATE_MENU_OPEN_IDLE == slidingState && deltaX < 0) {
					consumed = true;
					break;
				}

				position = new_x;
				// Clamps to [leftBound, width]. A positive lag means the finger is left of the
				// current position, so the menu is opening; e.g. position 1080, lastPosition 1080
				// and deltaX -100 give lag 100 and OPENING.
				if (position < leftBound) {
					position = leftBound;
					slidingState = STATE_MENU_OPEN_IDLE;
				} else if (position > getMeasuredWidth()) {
					position = getMeasuredWidth();
					slidingState = STATE_MENU_CLOSE_IDLE;
				} else {
					if (lag > 0) {// 向左滑动。
						slidingState = STATE_MENU_OPENING;
					} else {
						slidingState = STATE_MENU_CLOSING;
					}
				}

				layoutChildren();
				postInvalidate();
				consumed = true;
			}
			
			break;

		case MotionEvent.ACTION_UP:
			smoothScroll();
			break;

		}
		return consumed;
	}
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize puts the menu back to closed, just off the right edge.
		position = w;
		slidingState = STATE_MENU_CLOSE_IDLE;
		blockChildTouchEvent = false;
	}

	@Override
	public void computeScroll() {

		final int interval = 2;
		if (scroller.computeScrollOffset()) {
			position = scroller.getCurrX();
			// Snaps when within 2 px of either end, fixes the state and calls the listener; the
			// scroll targets here are the exact ends.
			if ((STATE_MENU_OPENING == slidingState) && (position <= leftBound + interval)) {
				position = leftBound;
				scroller.forceFinished(true);
				slidingState = STATE_MENU_OPEN_IDLE;
				if (listener != null) {
					listener.onMenuOpen();
				}
			}
			if ((STATE_MENU_CLOSING == slidingState) && (position > getMeasuredWidth() - interval)) {
				scroller.forceFinished(true);
				position = getMeasuredWidth();
				slidingState = STATE_MENU_CLOSE_IDLE;
				blockChildTouchEvent = false;
				if (listener != null) {
					listener.onMenuClose();
				}
			}
			layoutChildren();
			postInvalidate();
		} else {
			if (position == 0) {
				blockChildTouchEvent = false;
				slidingState = STATE_MENU_CLOSE_IDLE;
			}

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mainView = getChildAt(0);
		menuView = getChildAt(1);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		final int w_child_MeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		final int h_child_MeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mainView.measure(w_child_MeasureSpec, h_child_MeasureSpec);
		setMeasuredDimension(w, h);
		// The menu is measured at its percent width and full height.
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidthPercentage * w / 100, MeasureSpec.EXACTLY), h_child_MeasureSpec);
		// The menu's left edge when open.
		leftBound = w - menuWidthPercentage * w / 100;
	}

	@SuppressLint("NewApi")
	protected void layoutChildren() {
		mainView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		menuView.layout(position, 0, menuView.getMeasuredWidth() + position, getMeasuredHeight());
	}

	public void closeMenu() {
		// Starts a closing animation only when some of the menu is on screen.
		if (position < getMeasuredWidth()) {
			scroller.forceFinished(true);
			slidingState = STATE_MENU_CLOSING;
			smoothScroll();
		}
	}

	private void smoothScroll() {
		switch (slidingState) {
		case STATE_MENU_OPENING:
			scroller.startScroll(position, 0, leftBound - position, 0, animationDuration);
			break;
		case STATE_MENU_CLOSING:
			// The duration is the same at any distance, so short moves animate more slowly.
			scroller.startScroll(position, 0, getMeasuredWidth() - position, 0, animationDuration);
			break;
		default:
			break;
		}
		postInvalidate();
	}

	public void openMenu() {
		scroller.forceFinished(true);
		slidingState = STATE_MENU_OPENING;
		smoothScroll();
	}

	public void setAnimationDuration(final int animationDuration) {
		this.animationDuration = animationDuration;
	}

	public void setSlidingStateListener(final SlidingStateListener listener) {
		this.listener = listener;
	}

	public void setTrigerFromEdge(final boolean trigerFromEdge) {
		this.trigerFromEdge = trigerFromEdge;
	}

	/**
	 * Takes effect on the next measure pass; values outside 0 to 100 throw IllegalAccessError.
	 */
	public void setWidthPercentage(final int percentage) {
		menuWidthPercentage = percentage;
		if (menuWidthPercentage > 100 || menuWidthPercentage < 0) {
			throw new IllegalAccessError("percentage 范围 1~100");
		}
	}

	public interface OnTouchOutOfMenuListener {
		public void onTouchOutOfMenuBound();
	}

	public interface SlidingStateListener {
		void onMenuOpen();

		void onMenuClose();
	}

}
