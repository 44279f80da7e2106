/*
 * Shows a hint overlay. After a delay it places a flashing dot over a target view and a tip text
 * beside it, optionally with a mask, and it removes itself on a tap once 4 seconds have passed
 * since setTip. It expects children with the ids mask, dot and tip.
 */
package view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldefen.app.R;

import common.BaseActivity;

public class UserGuide extends FrameLayout implements View.OnClickListener {

	private boolean ableClickRemove = false;

	public UserGuide(final Context context) {
		super(context);
	}

	public UserGuide(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public UserGuide(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserGuide(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private View getDotView() {
		return findViewById(R.id.dot);
	}

	/**
	 * Must run on a thread with a Looper, because each new Handler posts to the calling thread's
	 * queue. The overlay stays invisible until the delayed runnable has placed the dot and tip,
	 * and toView's context must be a BaseActivity for the screen-width lookup.
	 */
	public void setTip(final View toView, final String tip, final boolean mask, int delay) {
		setVisibility(INVISIBLE);
		final View maskView = findViewById(R.id.mask);
		final View dotView = findViewById(R.id.dot);
		final TextView tipTxt = (TextView) findViewById(R.id.tip);

		maskView.setVisibility(mask ? VISIBLE : GONE);
		tipTxt.setText(tip);
		setClickable(true);
		setOnClickListener(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 50 px is the fallback when the platform status bar height resource is not found.
				int sbarH = 50;
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					sbarH = getResources().getDimensionPixelSize(resourceId);
				}
				int[] dotLocation = new int[2];
				toView.getLocationInWindow(dotLocation);

				// The window location is moved up by the status bar height and 5 px up-left for
				// the dot's margin. The dot's size is the target's larger side plus 10, capped at
				// 100.
				int dotX = dotLocation[0] - 5;
				int dotY = dotLocation[1] - sbarH - 5;
				int dotSize = Math.min(100, Math.max(toView.getWidth(), toView.getHeight()) + 10);
				DisplayMetrics outMetrics = new DisplayMetrics();
				((BaseActivity) toView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

				int tipX = dotX;
				// Keeps the tip on screen by shifting it left to end 10 px inside the right edge;
				// e.g. screen 1080, tip 300 and dotX 900 give tipX 770.
				if (tipX + tipTxt.getWidth() > outMetrics.widthPixels) {
					tipX = outMetrics.widthPixels - tipTxt.getWidth() - 10;
				}

				// The tip goes 30 px above the dot, or 30 px below it when it would pass the top.
				int tipY = dotY - tipTxt.getHeight() - 30;
				if (tipY < 0) {
					tipY = dotY + dotSize + 30;
				}

				dotView.setX(dotX);
				dotView.setY(dotY);
				ViewGroup.LayoutParams layoutParams = dotView.getLayoutParams();
				layoutParams.height = dotSize;
				layoutParams.width = dotSize;
				dotView.setLayoutParams(layoutParams);

				tipTxt.setX(tipX);
				tipTxt.setY(tipY);

				setVisibility(VISIBLE);

				new Handler().post(flashDot);
			}
		}, delay);
		// Counted from the setTip call, not from when the tip appears.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ableClickRemove = true;
			}
		}, 4000);

	}

	private Runnable flashDot = new Runnable() {
		@Override
		public void run() {
			View dotView = getDotView();
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.8f);
			alphaAnimation.setDuration(300);
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			alphaAnimation.setFillBefore(true);
			alphaAnimation.setFillAfter(true);
			dotView.startAnimation(alphaAnimation);
		}
	};

	@Override
	public void onClick(final View v) {
		if (ableClickRemove) {
			((ViewGroup) v.getParent()).removeView(this);
			this.getDotView().clearAnimation();
		}
	}
}
