/*
 * Shows a paged list of topics for the "tab" number held in the fragment's bundle, inside a
 * ProAbsListView that supports pull-to-refresh and load-more. The list calls back onStartFreshing
 * or onStartLoading, which set pageIndex and call requestData. The reply is merged into dataList,
 * which the anonymous adapter reads. Page 0 replaces the list and later pages append to it, while
 * a failed request steps pageIndex back so the next load asks for the same page. Tapping a row
 * opens TopicActivity for the item stored on that row.
 */
package fragment;

import activity.TopicActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.TabTopicItem;
import bean.wraper.TabTopicListWrapper;

import cn.ixtaro.proabslistview.FreshView;
import cn.ixtaro.proabslistview.LoadView;

import com.lanmetor.proabslist.ListStateListener;
import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.BaseFragment;
import common.FastAdapter;
import common.HttpCallBack;
import common.Requester;

import java.util.ArrayList;

public class FrgDigNewsList extends BaseFragment implements ListStateListener {

    private ProAbsListView proAbsListView;

    private ListView listView;

    /**
     * Reads the item that Holder.setData stored under tag key 0x2000000 on the row's root view, so
     * one listener serves every recycled row and opens whatever item the row shows now.
     */
    private final View.OnClickListener listenerForItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabTopicItem topic = (TabTopicItem) v.getTag(0x2000000);
            Intent it = TopicActivity.getIntent(getActivity(), topic.getId());
            startActivity(it);
        }
    };

    private ArrayList<TabTopicItem> dataList = new ArrayList<>();

    /**
     * Zero-based page of the latest request; 0 marks a refresh and decides whether the reply
     * replaces or extends dataList.
     */
    private int pageIndex;

    /**
     * Count and rows come straight from dataList, so anything that changes the list must reset or
     * notify the adapter afterwards.
     */
    private FastAdapter adapter = new FastAdapter() {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TabTopicItem tabTopicItem = dataList.get(position);
            final Holder holder;
            // A row is inflated only when no recycled view is offered; the Holder sits in the
            // default tag, apart from the keyed tag that holds the item.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_topic, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.setData(tabTopicItem);
            return convertView;
        }
    };

    /**
     * Limits the automatic refresh to the first onCreateView of this instance; a later re-creation
     * of the view reattaches the existing dataList without fetching.
     */
    private boolean isFirstCreated = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        proAbsListView = (ProAbsListView) inflater.inflate(R.layout.fragment_dig_news_list, container, false);
        proAbsListView.setListStateListener(this);
        setListView();
        setLoadView();
        setFreshView();
        if (isFirstCreated) {
            isFirstCreated = false;
            // startFresh runs from a main-thread Handler 250 ms later, after onCreateView has
            // already returned the view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proAbsListView.startFresh();
                }
            }, 250);
        }
        return proAbsListView;
    }

    private void setListView() {
        listView = (ListView) proAbsListView.getAbsListView();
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
        // A refresh always restarts at page 0, which makes onSucceed clear dataList before adding.
        pageIndex = 0;
        requestData();
    }

    @Override
    public void onStartLoading() {
        // The page is advanced before the request and undone on error: from 2, a failed load
        // returns it to 1, so the next load asks for 2 again.
        pageIndex++;
        requestData();
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        // New arguments arriving after the view exists trigger a reload from page 0; before that,
        // the first-run refresh in onCreateView covers them.
        if (proAbsListView != null) {
            proAbsListView.startFresh();
        }
    }

    private void requestData() {
        // The tab is read from bundle on every page, so a setBundle call changes which tab the
        // next request fetches.
        Requester.getDigTabNewsList(bundle.getInt("tab"), pageIndex, new HttpCallBack<TabTopicListWrapper>() {
            @Override
            public void onSucceed(TabTopicListWrapper newsGroupWraper) {
                // A reply with null data leaves the list untouched but still stops the indicators.
                if (newsGroupWraper.getData() != null) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    dataList.addAll(newsGroupWraper.getData());
                    // Setting the adapter again after a refresh returns the list to its top, while
                    // appended pages only notify so the scroll position is kept.
                    if (pageIndex == 0) {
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
                // Math.max keeps a failed refresh at 0 instead of -1.
                pageIndex = Math.max(0, pageIndex - 1);
                cancelFreshing();
            }

            @Override
            protected void onServerError(TabTopicListWrapper data) {
                super.onServerError(data);
                pageIndex = Math.max(0, pageIndex - 1);
                cancelFreshing();
            }

            // Both indicators are stopped because one callback serves refresh and load-more
            // without tracking which one started it.
            private void cancelFreshing() {
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }
        });
    }

    private class Holder {

        private View rootView;

        private ImageView ivTopicPic;

        private TextView tvTopicTitle;

        public Holder(View v) {
            rootView = v;
            ivTopicPic = f(R.id.iv_topic_pic, v);
            tvTopicTitle = f(R.id.tv_topic_title, v);
            v.setOnClickListener(listenerForItem);
            v.setClickable(true);
        }

        public void setData(TabTopicItem tabNewsTopic) {
            // Uses the same tag key the click listener reads, so a recycled row always points at
            // the item it currently shows.
            rootView.setTag(0x2000000, tabNewsTopic);
            ImageLoader.getInstance().displayImage(tabNewsTopic.getImg(), ivTopicPic);
            tvTopicTitle.setText(tabNewsTopic.getTitle());
        }
    }


}
