/*
 * Shows one news tab built from an inflated layout. Child 0 must be a TextView, and setData puts
 * the MainNewsTab title into it. Child 1 is an indicator that setSelected shows and tints only
 * while the tab is selected. The tint is read once from the high_light_color attribute during
 * construction and falls back to theme_blue.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import bean.MainNewsTab;

import com.seldefen.app.R;

public class MainTopTab extends FrameLayout{
	
	private MainNewsTab data;
	private int hightLightColor;
	
	/**
	 * This constructor skips init, so hightLightColor stays 0 for tabs created in code.
	 */
	public MainTopTab(Context context) {
		super(context);
	}

	public MainTopTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public MainTopTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	public MainTopTab(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, defStyleAttr);
	}
	
	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.MainTopTab, defStyle, 0);
		
		hightLightColor = a.getColor(R.styleable.MainTopTab_high_light_color, getResources().getColor(R.color.theme_blue)); 

		// The TypedArray is recycled only after the color has been read from it.
		a.recycle();
	}

	public MainNewsTab getData() {
		return data;
	}

	public void setData(MainNewsTab tab) {
		data = tab;
		TextView tv = (TextView)getChildAt(0);
		tv.setText(tab.getTitle());
		requestLayout();
		invalidate();
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		View indicator = getChildAt(1);
		// GONE rather than INVISIBLE, so an unselected tab's indicator takes no layout space.
		indicator.setVisibility(selected?View.VISIBLE:View.GONE);
		indicator.setBackgroundColor(hightLightColor);

	}
}
