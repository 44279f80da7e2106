/*
 * Lists the user's collected topics in a ProAbsListView, one item_topic row each. onStartFreshing
 * and onStartLoading set pageIndex and call requestData. Its callback replaces the list for page
 * 0, appends for later pages, and always stops both indicators. The first view creation starts a
 * refresh on its own, and setBundle starts another once the view exists.
 */
package activity.collection;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import bean.TabTopicItem;
import bean.wraper.TabTopicListWrapper;

import cn.ixtaro.proabslistview.FreshView;
import cn.ixtaro.proabslistview.LoadView;

import com.lanmetor.proabslist.ListStateListener;
import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;

import common.BaseActivity;
import common.BaseFragment;
import common.CommonHolder;
import common.FastAdapter;
import common.HttpCallBack;
import common.Requester;

import java.util.ArrayList;

import util.ToastUtil;

public class FrgTopic extends BaseFragment implements ListStateListener {
    /**
     * Held by the fragment, so it outlives a recreated view.
     */
    private ArrayList<TabTopicItem> dataList = new ArrayList<>();
    private ProAbsListView proAbsListView;
    private ListView listView;
    /**
     * Decides only whether a response replaces the list (0) or extends it; it is not sent with the
     * request.
     */
    private int pageIndex;
    private FastAdapter adapter = new FastAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabTopicItem tabTopicItem = dataList.get(position);
            BaseActivity activity = (BaseActivity) getActivity();
            CommonHolder.TopicHolder holder;
            // Recycled rows reuse the TopicHolder stored in their tag; new rows get a fresh
            // holder.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_topic, parent, false);
                holder = new CommonHolder.TopicHolder(convertView, activity);
            } else {
                holder = (CommonHolder.TopicHolder) convertView.getTag();
            }
            holder.setData(tabTopicItem);
            return convertView;
        }
    };
    /**
     * Guards the automatic refresh, so a second onCreateView does not start another.
     */
    private boolean isFirstCreated=true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        proAbsListView = (ProAbsListView) inflater.inflate(R.layout.fragment_main_item_list, container, false);
        proAbsListView.setListStateListener(this);
        setListView();
        setLoadView();
        setFreshView();
        if(isFirstCreated){
            isFirstCreated=false;
            // Posted 250 ms later, so the fresh starts after the view has been returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proAbsListView.startFresh();
                }
            },250);
        }

        return proAbsListView;
    }

    private void setListView() {
        listView = (ListView) proAbsListView.getAbsListView();
        // User refresh and load-more gestures are off; refreshes start from code only.
        proAbsListView.setLoadable(false);
        proAbsListView.setFreshable(false);
        listView.setAdapter(adapter);
    }

    private void setLoadView() {
        LoadView loadView = new LoadView(getActivity());
        proAbsListView.setLoadView(loadView);
    }

    private void setFreshView() {
        FreshView freshView = new FreshView(getActivity());
        proAbsListView.setFreshView(freshView);
    }


    @Override
    public void onScrollWhileFreshViewVisible(int percentage) {

    }

    @Override
    public void onScrollWhileLoadViewVisible(int percentage) {

    }

    @Override
    public void onStartFreshing() {
        pageIndex = 0;
        requestData();
    }

    @Override
    public void onStartLoading() {
        pageIndex++;
        requestData();
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        // With no view yet, the first-run refresh in onCreateView does the work.
        if (proAbsListView != null) {
            proAbsListView.startFresh();
        }
    }

    private void requestData() {
        Requester.getCollectionTopicList(new HttpCallBack<TabTopicListWrapper>() {
            @Override
            public void onSucceed(TabTopicListWrapper newsGroupWraper) {
                // Null data leaves the list as it was, but the indicators still stop.
                if (newsGroupWraper.getData() != null) {
                    if (pageIndex == 0)
                        dataList.clear();
                    dataList.addAll(newsGroupWraper.getData());
                    // An empty list shows a toast and redraws. Page 0 sets the adapter again,
                    // which resets the scroll position. Later pages only notify the adapter.
                    if (dataList.isEmpty()) {
                        ToastUtil.showShortToast("暂无收藏的专题");
                        adapter.notifyDataSetChanged();
                    } else if (pageIndex == 0) {
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                cancelFreshing();
            }

            @Override
            protected void onNetError() {
                super.onNetError();
                cancelFreshing();
            }

            @Override
            protected void onServerError(TabTopicListWrapper data) {
                super.onServerError(data);
                cancelFreshing();
            }

            // Stops both indicators, since the same callback serves refresh and load-more.
            private void cancelFreshing() {
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }
        });
    }
}
