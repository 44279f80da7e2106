/*
 * Lays out child 1 with its bottom at position and stacks child 0 directly above it. When position
 * is less than child 1's height, child 1 is pinned at the top and child 0 is not moved.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout {

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		if (position >= getChildAt(1).getMeasuredHeight()) {
			int top = position - getChildAt(1).getMeasuredHeight();
			getChildAt(1).layout(0, top, getMeasuredWidth(), position);
			getChildAt(0).layout(0, top - getChildAt(0).getMeasuredHeight(),
					getMeasuredWidth(), top);
		} else {
			getChildAt(1).layout(0, 0, getMeasuredWidth(),
					getChildAt(1).getMeasuredHeight());
		}
		invalidate();
	}
}
