/*
 * A container that wraps an AbsListView with a refresh header laid out just above its top edge and
 * a load footer just below its bottom edge. Pulling is done by scrolling the container itself: a
 * negative scrollY reveals the header and a positive one reveals the footer. onInterceptTouchEvent
 * claims a vertical drag when ListViewStateUtil reports that the list is at an edge. onTouchEvent
 * then follows the finger and reports percentages, and on release starts a Scroller either to hold
 * the header or footer fully in view (firing refresh or load callbacks) or to spring back to zero.
 * computeScroll drives the Scroller, and touch stays blocked until scrollY returns to 0. The list,
 * both views and the listener must be set before a drag reaches onTouchEvent.
 */
package com.lanmetor.proabslist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Scroller;

/**
 * 支持列表下拉刷新和上拉加载的控件
 *
 */
public class ProAbsListView extends ViewGroup {

	/**
	 * freshView / loadView slipping animation duration in milliseconds
	 */
	private int animationDuration = 600;

    /**
     * Added as a child, then measured and laid out to fill the padded area.
     */
    private AbsListView absListView;

	enum FreshState {
		FRESHING, FRESH_CANCELING, FRESH_INVOKE, FRESH_READY, FRESH_VIEW_VISIBLE,
	}

	/**
	 * Guards startFresh, which runs only from FRESH_READY, and cancelFreshing, which runs only
	 * from FRESHING; computeScroll resets it once scrollY reaches 0.
	 */
	private FreshState freshState = FreshState.FRESH_READY;

	enum LoadState {
		LOADING, LOAD_CANCELING, LOAD_READY, LOAD_VIEW_VISIBLE
	}

	private boolean isFreshable = true;

	private boolean isLoadable = true;

	private LoadState loadState = LoadState.LOAD_READY;

	private ListStateListener stateListener;

	/**
	 * Set whenever an animation or a refresh/load starts. While true, interception takes every
	 * event and onTouchEvent ignores it. Only computeScroll clears it, on reaching scrollY 0.
	 */
	private boolean blockTouchEvent;

	private Scroller scroller;

	/**
	 * Set on ACTION_DOWN; lastFingerY then follows moves of more than 1 px to tell direction.
	 */
	float firstFingerY;
	float firstFingerX;
	float lastFingerY;
	/**
	 * Lock a gesture to the direction it first moved in; both are reset on ACTION_DOWN.
	 */
	private boolean isPullingUp;
	private boolean isPullingDown;
    private int mTouchSlop = 10;


	public ProAbsListView(Context context) {
		this(context, null);
	}

	public ProAbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public ProAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context, new DecelerateInterpolator());
        // Replaces the default of 10 with the platform's scaled slop for this display.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * cancel freshing invoke by user
	 */
	public void cancelFreshing() {
		if (freshState == FreshState.FRESHING) {
			// Animates scrollY back to 0 and blocks touch until computeScroll resets both states.
			freshState = FreshState.FRESH_CANCELING;
			blockTouchEvent = true;
			freshView.onFreshCompleted();
			scroller.startScroll(0, getScrollY(), 0, -getScrollY(),
					animationDuration);
			postInvalidate();
		}

	}

	/**
	 * cancel loading invoke by user
	 */
	public void cancelLoading() {
		if (loadState == LoadState.LOADING) {
			loadState = LoadState.LOAD_CANCELING;
			blockTouchEvent = true;
			loadView.onLoadCompleted();
			// The duration is scaled by the footer-to-header height ratio, e.g. a 60 px footer and
			// a 120 px header give 300 ms.
			scroller.startScroll(0, getScrollY(), 0, -getScrollY(),
					animationDuration
							* loadView.getLoadView().getMeasuredHeight()
							/ freshView.getFreshView().getMeasuredHeight());
			postInvalidate();
		}
	}

	public AbsListView getAbsListView() {
		return absListView;
	}

	@SuppressLint("NewApi")
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
		// setOverScrollMode exists only from API 9, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			this.absListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		addView(this.absListView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting during an animation sends events to onTouchEvent, which rejects them while
        // blocked.
        if (blockTouchEvent) {
            return true;
        }
        boolean isIntercept = false;
        boolean isValideMove;
        boolean isHorizontalSlide;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下位置并重置拖动状态
                isPullingUp = false;
                isPullingDown = false;
                lastFingerY = firstFingerY = ev.getY();
                firstFingerX = ev.getX();
                passTouchEvnent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!passTouchEvnent) {
                    // A move counts only once the summed x and y distance from the down point
                    // exceeds the slop, e.g. slop 8 with dx 3 and dy 6 gives 9, which is valid and
                    // vertical.
                    isValideMove = Math.abs(ev.getY() - firstFingerY) + Math.abs(ev.getX() - firstFingerX) > mTouchSlop;
                    // A gesture judged horizontal sets passTouchEvnent, which stays set until the
                    // next ACTION_DOWN, so every later move of that gesture is left to the list.
                    isHorizontalSlide = Math.abs(ev.getY() - firstFingerY) < Math.abs(ev.getX() - firstFingerX);
                    if (isValideMove && isHorizontalSlide) {
                        //水平滑动交给子view处理
                        passTouchEvnent = true;
                    } else if (isValideMove && !isHorizontalSlide) {
                        // A 1 px dead zone against the last recorded Y sets the direction; a
                        // downward move while the list is at the top marks the header visible.
                        if (ev.getY() > lastFingerY + 1) {
                            lastFingerY = ev.getY();
                            if (isFreshable
                                    && ListViewStateUtil.isToTop(absListView)
                                    && !isHorizontalSlide) {
                                //向下滑动准备刷新
                                freshState = FreshState.FRESH_VIEW_VISIBLE;
                                isIntercept = true;
                            }
                        } else if (ev.getY() < lastFingerY - 1) {
                            lastFingerY = ev.getY();
                            // An upward move claims the drag only when a footer is set and the
                            // list is at its bottom.
                            if (isLoadable && loadView != null
                                    && ListViewStateUtil.isToBottom(absListView)
                                    && !isHorizontalSlide) {
                                loadState = LoadState.LOAD_VIEW_VISIBLE;
                                isIntercept = true;
                            }
                        }
                    }

                }
                break;

            default:
                break;
        }

        // Once true, the rest of the gesture is delivered to onTouchEvent.
        return isIntercept;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (isInEditMode()) {
			return;
		}
		// The header occupies the band from minus its height to 0, just above the visible area.
		if (freshView != null) {
			freshView
					.getFreshView()
					.layout(0,
							-freshView.getFreshView().getMeasuredHeight(),
							getMeasuredWidth(),
							0);
		}
		if (loadView != null) {
			// The footer starts exactly at the container's bottom edge.
			loadView.getLoadView().layout(
					0,
					getMeasuredHeight(),
					getMeasuredWidth(),
					getMeasuredHeight()
							+ loadView.getLoadView().getMeasuredHeight());
		}

        absListView.layout(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());

    }


    /**
     * Set when a gesture is judged horizontal; reset on ACTION_DOWN.
     */
    private boolean passTouchEvnent;

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		if (blockTouchEvent) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Skips moves that change the offset by 1 px or less from the last applied scroll.
			if (Math.abs(firstFingerY - event.getY() - lastScrollY) > 1) {
				// The offset is measured from the down point, not incrementally: a down at 500 and
				// a move to 620 give -120, which reveals 120 px of header.
				int currentOffOfY = (int) (firstFingerY - event.getY());
				lastScrollY = getScrollY();
				int percent;
				if (currentOffOfY < 0) {
					// A gesture that started upward ignores later downward offsets.
					if (isPullingUp) {
						return false;
					} else {
						isPullingDown = true;
					}
					// Percent of the header height, e.g. -120 over a 200 px header gives 60.
					percent = -currentOffOfY * 100
							/ freshView.getFreshView()
									.getMeasuredHeight();
					freshView.onScrollWhileFreshViewVisible(percent);
					stateListener.onScrollWhileFreshViewVisible(percent);
				} else if (currentOffOfY > 0) {
					if (isPullingDown) {
						return false;
					} else {
						isPullingUp = true;
					}
					// The footer percent is divided by the footer height, so 100 is where a
					// release starts loading.
					percent = currentOffOfY * 100
							/ loadView.getLoadView()
									.getMeasuredHeight();
					loadView.onScrollWhileLoadViewVisible(percent);
					stateListener.onScrollWhileLoadViewVisible(percent);
				}
				scrollTo(0, currentOffOfY);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 根据松手时的滚动位置决定刷新、加载或回弹
			if (getScrollY() < freshView.getFreshView().getTop()) {
				// The header top equals minus its height, so being past it means the header was
				// pulled fully into view. E.g. header 200 and a release at -250 scroll +50 to -200
				// in 600*50/200 = 150 ms.
				freshState = FreshState.FRESHING;
				// Duration is proportional to the distance still to travel, capped at
				// animationDuration.
				int duration = animationDuration
						* (freshView.getFreshView().getTop() - getScrollY())
						/ freshView.getFreshView()
								.getMeasuredHeight();
				duration = Math.min(duration, animationDuration);
				scroller.startScroll(
						0,
						getScrollY(),
						0,
						freshView.getFreshView().getTop()
								- getScrollY(), duration);
				// scrollY stays non-zero while refreshing, so touch stays blocked until
				// cancelFreshing returns it to 0.
				blockTouchEvent = true;
				freshView.onFreshing();
				stateListener.onStartFreshing();
				postInvalidate();
			} else if (getScrollY() <= 0) {
				// Partly revealed header springs back, e.g. -100 with a 200 px header takes 300
				// ms.
				freshState = FreshState.FRESH_CANCELING;
				int duration = animationDuration * -getScrollY()
						/ freshView.getFreshView()
								.getMeasuredHeight();
				duration = Math.min(duration, animationDuration);
				scroller.startScroll(0, getScrollY(), 0, -getScrollY(), duration);
				blockTouchEvent = true;
				postInvalidate();
			} else if (getScrollY() + getMeasuredHeight() <= loadView
					.getLoadView().getBottom()) {
				// The footer bottom is the container height plus the footer height, so this branch
				// means scrollY is at most the footer height, and the footer springs back.
				loadState = LoadState.LOAD_CANCELING;
				int duration = animationDuration * getScrollY()
						/ loadView.getLoadView().getMeasuredHeight();
				duration = Math.min(duration, animationDuration);
				scroller.startScroll(0, getScrollY(), 0, -getScrollY(), duration);
				blockTouchEvent = true;
				postInvalidate();
			} else if (getScrollY() + getMeasuredHeight() > loadView
					.getLoadView().getBottom()) {
				// E.g. container 1000 and footer 100 give a bottom of 1100; a release at scrollY
				// 130 scrolls -30 to hold at 100, in 600*30/100 = 180 ms.
				loadState = LoadState.LOADING;
				int duration = animationDuration
						* (getScrollY() + getMeasuredHeight() - loadView
								.getLoadView().getBottom())
						/ loadView.getLoadView().getMeasuredHeight();
				duration = Math.min(duration, animationDuration);
				scroller.startScroll(
						0,
						getScrollY(),
						0,
						loadView.getLoadView().getBottom()
								- getScrollY() - getMeasuredHeight(),
						duration);

				blockTouchEvent = true;
				loadView.onLoading();
				stateListener.onStartLoading();
				postInvalidate();

			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture always returns to 0 over the full duration.
			scroller.startScroll(0, getScrollY(), 0, -getScrollY(), animationDuration);
			blockTouchEvent = true;
			postInvalidate();
			break;

		default:
			break;
		}
		// Consumes every event while not blocked.
		return true;
	}

	/**
	 * scrollY just before the last applied move, used to filter small moves.
	 */
	private int lastScrollY;

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame applies the Scroller's current Y and asks for another frame while the
		// animation runs.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			if (getScrollY() == 0) {
				// Reaching 0 from either side resets both states and unblocks touch; an animation
				// that ends at the header or footer position leaves touch blocked.
				freshState = FreshState.FRESH_READY;
				loadState = LoadState.LOAD_READY;
				scroller.forceFinished(true);
				blockTouchEvent = false;
			} else if (freshView.getFreshView().getTop() == getScrollY()) {
			} else if (loadView.getLoadView().getBottom() == getScrollY()
					+ getMeasuredHeight()) {
			}
			postInvalidate();
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// When inflated from XML, the first child must be the AbsListView.
		absListView = (AbsListView) getChildAt(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && absListView != null) {
			absListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the spec sizes as its own regardless of spec mode.
		setMeasuredDimension(widthSize, heightSize);

		if (freshView != null) {
			// The header and footer get the parent width spec, with their heights set by
			// measureFreshViewOrFootView.
			measureFreshViewOrFootView(freshView.getFreshView(), widthMeasureSpec);
		}

		if (loadView != null) {
			measureFreshViewOrFootView(loadView.getLoadView(), widthMeasureSpec);
		}
        widthSize = widthSize - getPaddingLeft() - getPaddingRight();
        heightSize = heightSize - getPaddingTop() - getPaddingBottom();
		absListView.measure(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
	}
	
	private void measureFreshViewOrFootView(View view, int wSpec){
        LayoutParams layoutParams = view.getLayoutParams();
        // A positive explicit height is measured exactly; anything else is UNSPECIFIED, so the
        // view picks its own height.
        int hSpec = (layoutParams != null
                && layoutParams.height > 0) ? MeasureSpec.makeMeasureSpec(
                        layoutParams.height, MeasureSpec.EXACTLY) : MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	        view.measure(wSpec, hSpec);
	}

    private AbsFreshView freshView;

	public void setFreshView(AbsFreshView freshView) {
		this.freshView = freshView;
		// The view is added as a child; onLayout positions it explicitly, so the order of children
		// does not matter.
		addView(freshView.getFreshView());
	}

	public void setFreshable(boolean freshable) {
		isFreshable = freshable;
	}

	public void setListStateListener(ListStateListener stateListener) {
		this.stateListener = stateListener;
	}

    private AbsLoadView loadView;

	/**
	 * 设置加载更多View,添加为最后一个子View
	 *
	 * @param loadView
	 */
	public void setLoadView(AbsLoadView loadView) {
		this.loadView = loadView;
		addView(loadView.getLoadView());
	}

	public void setLoadable(boolean loadable) {
		isLoadable = loadable;
	}

	public void startFresh() {
		if (freshState == FreshState.FRESH_READY) {
			freshView.onFreshing();
			scroller.startScroll(0, getScrollY(), 0, freshView
					.getFreshView().getTop() - getScrollY(), animationDuration);
			// A Handler created here posts to the calling thread's looper, and the state becomes
			// FRESHING only after the animation time has passed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					freshState = FreshState.FRESHING;
					stateListener.onStartFreshing();
				}
			}, animationDuration);
			blockTouchEvent = true;
			postInvalidate();
		}
	}

	public void startLoad() {
		if (loadState == LoadState.LOAD_READY) {
			loadState = LoadState.LOADING;
            // Needs an adapter with items: for 10 items it scrolls to position 8.
            absListView.smoothScrollToPosition(absListView.getAdapter().getCount() - 2);
			loadView.onLoading();
			scroller.startScroll(0, getScrollY(), 0, loadView.getLoadView()
					.getBottom() - getScrollY() - getMeasuredHeight(),
					animationDuration);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadView.onLoading();
					stateListener.onStartLoading();
				}
			}, animationDuration);
			blockTouchEvent = true;
			postInvalidate();
		}
	}

	private int lastFreshed;

	public int getLastFreshed() {
		return lastFreshed;
	}

	public void setLastFreshed(int lastFreshed) {
		this.lastFreshed = lastFreshed;
	}

	public void toTop() {
		// Jumps the list to its first item and starts the container scrolling back to scrollY 0.
		absListView.setSelection(0);
		scroller.startScroll(0, getScrollY(), 0, -getScrollY(), animationDuration);

	}
}
