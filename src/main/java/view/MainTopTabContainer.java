/*
 * Horizontal strip of MainTopTab views. setTabs inflates one tab per MainNewsTab into the single
 * LinearLayout child, widens the tabs when together they are narrower than the screen, and selects
 * the first. A click goes to selectTab, which swaps the selected states and scrolls the tab into
 * view. The click then reports the tab and its index to the hosting Context. tabDatas and the
 * container's children share indexes, so indexOf maps data to views.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import bean.MainNewsTab;

import com.seldefen.app.R;

import java.util.ArrayList;
import java.util.List;

public class MainTopTabContainer extends HorizontalScrollView implements
		View.OnClickListener {

	private MainNewsTab selectedTab;

	private List<MainNewsTab> tabDatas;
	
	public interface OnTopTabSelectHandler {
		void onSelectTopTab(MainNewsTab tab, int position);
	}

	public MainTopTabContainer(Context context) {
		super(context);
	}

	public MainTopTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainTopTabContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainTopTabContainer(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private LinearLayout getTabContainer() {
		// Expects the layout to give this scroll view a LinearLayout as its only child.
		return (LinearLayout) getChildAt(0);
	}

	public void setTabs(MainNewsTab[] tabs) {
		LinearLayout tabContainer = getTabContainer();
		tabContainer.removeAllViews();
		selectedTab = null;
		tabDatas = new ArrayList<MainNewsTab>();
		for (MainNewsTab newsTab : tabs) {
			MainTopTab tab = (MainTopTab) LayoutInflater.from(getContext())
					.inflate(R.layout.main_toptab_item, tabContainer, false);
			tab.setData(newsTab);
			tab.setOnClickListener(this);
			tabContainer.addView(tab);
			tabDatas.add(newsTab);
		}
		int screenW = getResources().getDisplayMetrics().widthPixels;
		int screenWSpec = MeasureSpec.makeMeasureSpec(screenW,
				MeasureSpec.EXACTLY);
		// Measuring against the screen width gives both measured widths right away, so the padding
		// can be computed before any layout pass.
		measure(screenWSpec, screenWSpec);
		// spread the spare width evenly over the tabs when they don't fill the screen
		if (tabContainer.getChildCount() > 0
				&& tabContainer.getMeasuredWidth() < getMeasuredWidth()) {
			// Each tab gets half its share on each side. Example: a 1080 px view holding 3 tabs
			// that total 780 px gives 300 / 6 = 50 px added left and right. Integer division can
			// leave a few pixels unused.
			int extraPadding = (getMeasuredWidth() - tabContainer
					.getMeasuredWidth()) / (tabContainer.getChildCount() * 2);
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				View v = tabContainer.getChildAt(i);
				v.setPadding(v.getPaddingLeft() + extraPadding,
						v.getPaddingTop(),
						v.getPaddingRight() + extraPadding,
						v.getPaddingBottom());
			}
			measure(screenWSpec, screenWSpec);
		}
		if (tabs.length != 0) {
			selectTab(tabs[0]);
		}
	}

	public void selectTab(MainNewsTab tab) {
		LinearLayout tabContainer = getTabContainer();
		if (selectedTab != tab) {
			// The tab has to come from the latest setTabs, because equals-based indexOf maps it to
			// its child view.
			int index = tabDatas.indexOf(tab);
			View selectedChild = tabContainer.getChildAt(index);
			selectedChild.setSelected(true);
			if (selectedTab != null) {
				index = tabDatas.indexOf(selectedTab);
				tabContainer.getChildAt(index).setSelected(false);
			}
			selectedTab = tab;


			// Scrolling happens only when the tabs are wider than the view. The right edge is
			// checked first and then the left, so a tab wider than the view ends with its left
			// edge in view.
			if (getMeasuredWidth() < tabContainer.getMeasuredWidth()) {
				if (selectedChild.getRight() > getMeasuredWidth() + getScrollX()) {
					smoothScrollTo(selectedChild.getRight()
							- getMeasuredWidth(), 0);
				}

				if (selectedChild.getLeft() < getScrollX()) {
					smoothScrollTo(selectedChild.getLeft(), 0);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof MainTopTab) {
			MainTopTab vtab = (MainTopTab) v;
			MainNewsTab tab = vtab.getData();
			selectTab(tab);
			try {
				// The Context is cast on every click. A host that does not implement the interface
				// gets a ClassCastException naming the requirement.
				OnTopTabSelectHandler handler = (OnTopTabSelectHandler) getContext();
				handler.onSelectTopTab(tab, tabDatas.indexOf(tab));
			} catch (ClassCastException e) {
				throw new ClassCastException(getContext().toString() + " must implement OnTopTabSelectHandler");
			}
		}
	}
}
