/*
 * Wraps clickable keyword items into rows and can hide the overflow past maxLine behind a "more"
 * view. Items are inflated from layoutId, which setItemResourceId sets, or taken from a shared
 * cache pool. Each item is tagged with its key object, and textViews maps that key to its
 * TextView. onMeasure both measures and positions the children, so onLayout does nothing. Each row
 * is as tall as this view's layout height. Item clicks report the view and its index in itemList.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SearchKeyView extends ViewGroup {

	/**
	 * Rows allowed before the more view takes over, unlimited until setConfig.
	 */
	int maxLine = Integer.MAX_VALUE;

	private int itemHeight;

	private int itemHeightSpec = 0;
	private ArrayList<View> itemList = new ArrayList<View>();

	/**
	 * UNSPECIFIED so each item measures to its natural width.
	 */
	private int itemWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	private int layoutId;

	private int textViewId;

	private View moreView;

	private OnItemClickListener onItemClickListener;
	private LinkedList<View> viewCachePool;
	private Map<Object, TextView> textViews = new HashMap<Object, TextView>();

	public SearchKeyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchKeyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchKeyView(Context context) {
		this(context, null);
	}

	public View addItem(Object obj, String title) {
		View item = getStyledItem(obj, title);
		item.setFocusable(false);
		item.setOnClickListener(itemListener);
		item.setClickable(true);
		itemList.add(item);
		addView(item);
		// The items themselves are not focusable, and the container takes focus instead.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		return item;
	}

	private View getStyledItem(Object obj, String title) {
		View v;
		// Uses a pooled view when one is available, and reset fills the pool. setSelected(false)
		// and the new tag clear state left from earlier use.
		if (viewCachePool == null || viewCachePool.isEmpty()) {
			v = LayoutInflater.from(getContext()).inflate(layoutId, null);
		} else {
			v = viewCachePool.poll();
		}
		v.setSelected(false);
		v.setTag(obj);
		TextView tv = (TextView)v.findViewById(textViewId);
		tv.setText(title);
		// A later item with an equal key replaces the earlier map entry.
		textViews.put(obj,tv);
		return v;
	}
	
	public TextView getTextView(Object obj) {
		return textViews.get(obj);
	}
	
	public void removeItem(Object obj) {
		for (int i = 0; i < getChildCount(); i++) {
			// Matched by reference. The child view and its itemList entry go; the map keeps the item.
			if(getChildAt(i).getTag() == obj) {
				itemList.remove(getChildAt(i));
				removeViewAt(i);
				break;
			}
		}
	}

	private OnClickListener itemListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// itemList does not hold the more view, so this index counts items only.
			onItemClickListener.onItemClick(v, itemList.indexOf(v));
		}
	};

	public void reset() {
		if (viewCachePool != null) {
			// Items go back to the pool before they are detached. The more view stays attached,
			// and textViews keeps its entries.
			viewCachePool.addAll(itemList);
		}
		for (View v : itemList) {
			removeView(v);
		}
		itemList.clear();

	}

	public void setConfig(int maxLine, int moreLayoutId, OnClickListener listener) {
		this.maxLine = maxLine;
		this.moreView = LayoutInflater.from(getContext()).inflate(moreLayoutId,
				null);
		this.moreView.setClickable(true);
		this.moreView.setOnClickListener(listener);
		// The more view becomes a child but not an itemList entry, so reset and item indexes leave
		// it alone.
		addView(this.moreView);
	}

	public void setItemResourceId(int layoutId, int textViewId) {
		this.layoutId = layoutId;
		this.textViewId = textViewId;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setViewCachePool(LinkedList<View> cacheView) {
		viewCachePool = cacheView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Row height comes from this view's layout height, so that height needs to be an exact
		// pixel value.
		itemHeight = MeasureSpec.getSize(getLayoutParams().height);
		itemHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight,
				MeasureSpec.EXACTLY);
		measureChildren(itemWidthSpec, itemHeightSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int curHeight = 0;
		int curWidth = 0;
		int lineNum = 0;
		boolean newLine = true;
		View lastView = null;
		if (moreView != null) {
			// Collapses the more view to zero size. It is only placed again further down when the
			// row limit is reached.
			moreView.layout(0, 0, 0, 0);
		}

		for (View v : itemList) {
			v.setVisibility(View.VISIBLE);
			int end = curWidth + v.getMeasuredWidth();
			// Example: width 300 and items 120, 150 and 90 wide. The first two fit, ending at 120
			// and 270. The third would end at 360, so it starts row 2 at the left padding and
			// curHeight grows by itemHeight.
			if (end > width) {
				lineNum++;
				// When the row count reaches maxLine, the item just placed is hidden and the more
				// view sits in its slot. If that slot is too narrow, the more view is shrunk to
				// the remaining width. When the very first item overflows there is no item to
				// replace yet, so it takes the row and the next overflow places the more view.
				if (lineNum >= maxLine && lastView != null) {
					// the last visible item is replaced by the "more" view
					lastView.setVisibility(View.INVISIBLE);
					if (moreView != null) {
						moreView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
								itemHeightSpec);
						// Example: width 600, the last item's left edge at 520 and a more view 120
						// wide. 640 > 600, so the more view is remeasured to exactly 80.
						if (lastView.getLeft() + moreView.getMeasuredWidth() > width) {

							moreView.measure(
									MeasureSpec.makeMeasureSpec(width
											- lastView.getLeft(),
											MeasureSpec.EXACTLY), itemHeightSpec);

						}
						moreView.layout(lastView.getLeft(), lastView.getTop(),
								lastView.getLeft() + moreView.getMeasuredWidth(),
								lastView.getBottom());
					}
					break ;
				}
				// newLine is true only before anything sits on the current row: at the start, or
				// after an item took a whole row. That item is given the full row width.
				if (newLine) {
					layoutChild(v, getPaddingLeft(), curHeight, width,
							curHeight + itemHeight);
					newLine = true;
					curHeight += itemHeight;
					curWidth = getPaddingLeft();
				} else {
					// Moves down one row. An item wider than the row gets a row of its own, and
					// the next item starts a fresh one. Otherwise the item starts the new row at
					// the left padding.
					curHeight += itemHeight;
					if (v.getMeasuredWidth() > width) {
						layoutChild(v, getPaddingLeft(), curHeight, width,
								curHeight + itemHeight);
						curHeight += itemHeight;
						curWidth = getPaddingLeft();
						newLine = true;
					} else {
						layoutChild(
								v,
								getPaddingLeft(),
								curHeight,
								v.getMeasuredWidth() + getPaddingLeft(),
								curHeight + itemHeight);
						curWidth = v.getMeasuredWidth() + getPaddingLeft();
					}
				}
			} else {
				// The item fits on the current row, and curWidth becomes the next free x.
				layoutChild(v, curWidth, curHeight, end, curHeight + itemHeight);
				curWidth = end;
				newLine = false;
			}
			lastView = v;
		}
		// curHeight is the top of the last row used, so one more itemHeight covers that row.
		setMeasuredDimension(width, itemHeight + curHeight);
	}

	private void layoutChild(View v, int l, int t, int r, int b) {
		v.layout(l, t, r, b);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
