/*
 * Fades a view in from transparent to opaque over 500 ms with deceleration, first clearing any
 * running animation so the fade restarts from zero.
 */
package util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

public class MyAnimator {

	public static void alphaListPic(View v) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		v.clearAnimation();
		v.startAnimation(alphaAnimation);
	}
}
