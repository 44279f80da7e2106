/*
 * Keyword search screen: typing a term, pressing Enter or search, or tapping a hot keyword starts
 * the pull-to-refresh list, and that list's callbacks send paged search requests. Each reply
 * decides which view is shown, the result list or the hot-keyword panel. pageIndex, keyword and
 * isRequestingData are shared by the list callbacks and the reply handler. The hot keywords are
 * fetched once when the screen is created.
 */
package activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.HotKeyWord;
import bean.TabTopicItem;
import bean.wraper.HotKeyWordWraper;
import bean.wraper.TabTopicListWrapper;

import cn.ixtaro.proabslistview.FreshView;
import cn.ixtaro.proabslistview.LoadView;

import com.lanmetor.proabslist.ListStateListener;
import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;
import com.umeng.analytics.MobclickAgent;

import common.BaseActivity;
import common.CommonHolder;
import common.FastAdapter;
import common.HttpCallBack;
import common.Requester;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import view.SearchKeyView;

@SuppressLint("SimpleDateFormat")
public class SearchActivity extends BaseActivity implements ListStateListener {

	@BaseActivity.id(R.id.proAbsListView)
	private ProAbsListView proAbsListView;

	@BaseActivity.id(R.id.listView)
	private ListView listView;

	@BaseActivity.id(R.id.et_search)
	private EditText etSearch;

	@BaseActivity.id(R.id.search_view)
	private SearchKeyView searchKeyView;

	Calendar calendar = Calendar.getInstance();

	/**
	 * Rows shown by the adapter. A page-0 reply replaces them, later pages append to them, and the
	 * clear button empties them.
	 */
	private ArrayList<TabTopicItem> dataList = new ArrayList<TabTopicItem>();
	private SimpleDateFormat dayFormater = new SimpleDateFormat("MM-dd");
	private HashSet<Object> expandedSet = new HashSet<>();
	/**
	 * Set when a request is sent and cleared on every reply path through cancelFreshing. While it
	 * is set, a refresh only shows a toast and a load-more is ignored.
	 */
	private boolean isRequestingData;

	/**
	 * Kept in the same order as the items added to searchKeyView, so a clicked item's position
	 * indexes straight into this list.
	 */
	private List<HotKeyWord> hotKeyWordList = new ArrayList<HotKeyWord>();
	private FastAdapter adapter = new FastAdapter() {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TabTopicItem tabTopicItem = dataList.get(position);

			CommonHolder.TopicHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_topic, parent, false);
				holder = new CommonHolder.TopicHolder(convertView, SearchActivity.this);
			} else {
				// The TopicHolder constructor stored itself as the view's tag.
				holder = (CommonHolder.TopicHolder) convertView.getTag();
			}

			holder.setData(tabTopicItem);

			return convertView;
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_search:
			invokeSearch();
			break;
		// Returns to the hot-keyword panel and empties the results. keyword and pageIndex keep
		// their last values until the next search.
		case R.id.bt_clear:
			searchKeyView.setVisibility(View.VISIBLE);
			proAbsListView.setVisibility(View.GONE);
			etSearch.setText(null);
			dataList.clear();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Page number sent with each request. It is 0 for a refresh, goes up by one per load-more, and
	 * steps back by one when a reply fails.
	 */
	private int pageIndex = 0;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);
		loadView();

		// The list's refresh and load-more gestures call back into onStartFreshing and
		// onStartLoading below.
		proAbsListView.setListStateListener(this);

		setListView();
		setLoadView();
		setFreshView();
		
		searchKeyView.setOnItemClickListener(new SearchKeyView.OnItemClickListener() {
			
			@Override
			public void onItemClick(View clickedChildView, int position) {
				// The cursor is moved to the end so the user can keep typing after the filled-in
				// keyword.
				etSearch.setText(hotKeyWordList.get(position).getKw());
				etSearch.setSelection(etSearch.getText().length());
				
				invokeSearch();
			}
		});
		searchKeyView.setItemResourceId(R.layout.search_key, R.id.tv_key);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Triggers on the IME search action, or on the Enter key when a key event is
				// present.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
					((event != null)
							&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					invokeSearch();
					handled = true;
				}
				return handled;
			}
		});
		
		// The keywords are appended to hotKeyWordList and to the view in one pass, which keeps the
		// two in the same order.
		Requester.getSearchHotKeys(new HttpCallBack<HotKeyWordWraper>() {
			@Override
			public void onSucceed(HotKeyWordWraper data) {
				hotKeyWordList.addAll(data.getData());
				for (HotKeyWord key : hotKeyWordList) {
					searchKeyView.addItem(key.getKw(), key.getKw());
				}
			}
		});
	}

	private void setListView() {
		listView = (ListView) proAbsListView.getAbsListView();
		listView.setAdapter(adapter);
	}

	private void setLoadView() {
		LoadView loadView = new LoadView(this);
		proAbsListView.setLoadView(loadView);
	}

	private void setFreshView() {
		FreshView freshView = new FreshView(this);
		proAbsListView.setFreshView(freshView);
	}

	/**
	 * Does not send the request itself. startFresh leads to onStartFreshing, which sends it. An
	 * empty keyword is still searched.
	 */
	private void invokeSearch() {
		keyword = etSearch.getText().toString().trim();
		pageIndex = 1;
		proAbsListView.setVisibility(View.VISIBLE);
		proAbsListView.startFresh();
	}

	@Override
	public void onStartFreshing() {
		hideInputKeyboard();
		if (isRequestingData) {
			Toast.makeText(this, "数据正在加载中", Toast.LENGTH_SHORT).show();
		} else {
			// A refresh always restarts at page 0, so the value invokeSearch sets is overwritten
			// here before any request goes out.
			pageIndex = 0;
			requestData();
		}
	}

	@Override
	public void onStartLoading() {
		// A load-more while a refresh is still pending is dropped; the pending reply stops its
		// indicator.
		if (!isRequestingData) {
			pageIndex++;
			requestData();
		}
	}

	@Override
	public void onScrollWhileFreshViewVisible(int percentage) {
	}

	@Override
	public void onScrollWhileLoadViewVisible(int percentage) {
	}

	/**
	 * The callback reads pageIndex when the reply arrives, not when the request is sent, so the
	 * value in effect at that time decides between replacing and appending.
	 */
	private void requestData() {
		isRequestingData = true;
		Requester.searchNewsGroup(keyword, pageIndex, new HttpCallBack<TabTopicListWrapper>() {
			@Override
			public void onSucceed(TabTopicListWrapper newsGroupWraper) {
				// A null payload leaves the list unchanged.
				if (newsGroupWraper.getData() != null) {
					if (pageIndex == 0) {
						dataList.clear();
					}

					dataList.addAll(newsGroupWraper.getData());
					if (!dataList.isEmpty()) {
						expandedSet.add(dataList.get(0));
					}
				}

				// If the list is still empty after the reply, because nothing matched or the first
				// page came back empty, the hot-keyword panel is shown again.
				if (dataList.isEmpty()) {
					showToast("亲， 没有搜索到相关新闻呢，欢迎给我们提供事件思路！");
					searchKeyView.setVisibility(View.VISIBLE);
					proAbsListView.setVisibility(View.GONE);
				} else {
					searchKeyView.setVisibility(View.GONE);
					proAbsListView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				cancelFreshing();
			}

			@Override
			protected void onNetError() {
				super.onNetError();
				// Stepping back lets a failed load-more retry the same page. A failure on page 2
				// leaves 1, so the next load asks for 2 again; a failed refresh stays at 0.
				pageIndex = Math.max(0, pageIndex - 1);
				cancelFreshing();
			}

			@Override
			protected void onServerError(TabTopicListWrapper data) {
				super.onServerError(data);
				pageIndex = Math.max(0, pageIndex - 1);
				searchKeyView.setVisibility(View.VISIBLE);
				proAbsListView.setVisibility(View.GONE);
				cancelFreshing();
			}

			// Every reply path ends here, so both indicators stop and new requests are accepted
			// again.
			private void cancelFreshing() {
				proAbsListView.cancelFreshing();
				proAbsListView.cancelLoading();
				isRequestingData = false;
			}

		});
	}

	@Override
	protected void onRightSlide() {
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索页");
	}

}
