/*
 * Shows pages of mixed news items for the tab number in the bundle, fetched with
 * Requester.getCurrentTabNewsList. Each row's layout depends on its image count: getItemViewType
 * works out the type and getView inflates the matching layout. The second row may also start a
 * user guide on its topic button. Paging, error handling and stopping the indicators follow the
 * same steps as the topic list, with page 0 replacing the data and later pages appending to it.
 */
package activity.main;

import android.view.View;
import android.view.ViewGroup;

import bean.TabHybridItem;
import bean.wraper.TabNewsListWrapper;

import com.seldefen.app.R;

import common.BaseActivity;
import common.CommonHolder;
import common.FastAdapter;
import common.HttpCallBack;
import common.Requester;
import common.UserGuideUtil;

import java.util.ArrayList;

public class FrgNewsList extends BaseFrgList {

    private ArrayList<TabHybridItem> dataList = new ArrayList<>();

    protected FastAdapter listAdapter = new FastAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //判断convertView进行初始化
            TabHybridItem tabHybridItem = dataList.get(position);
            BaseActivity activity = (BaseActivity) getActivity();
            CommonHolder.BaseHolder holder = null;

            if (convertView == null) {
                // Views are inflated by type only here; because getViewTypeCount returns 3, the
                // ListView reuses a view only for a row of the same type, so a recycled view
                // already has its row's layout.
                switch (getItemViewType(position)) {
                    case 0:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news_with_no_pic, parent, false);
                        holder = new CommonHolder.HybridItemHolder(convertView, activity);
                        break;
                    case 1:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news_with_one_pic, parent, false);
                        holder = new CommonHolder.HybridItemHolder(convertView, activity);
                        break;
                    case 2:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news_with_three_pics, parent, false);
                        holder = new CommonHolder.HybridItemHolder(convertView, activity);
                        break;
                }
            } else {
                holder = (CommonHolder.BaseHolder) convertView.getTag();
            }
            // The holder comes back from the view tag; a TopicHolder gets the item's topic, and
            // any other holder is cast to HybridItemHolder.
            if (holder instanceof CommonHolder.TopicHolder) {
                ((CommonHolder.TopicHolder) holder).setData(tabHybridItem.getTopic());
            } else {
                ((CommonHolder.HybridItemHolder)holder).setData(tabHybridItem);
            }
            // Runs only for the row at position 1 whose item passes ableWa; the cast requires this
            // fragment to be hosted by MainActivity.
            if (position == 1 && tabHybridItem.ableWa()) {
                UserGuideUtil.checkGuide(1, ((MainActivity) activity).getRootView(), convertView.findViewById(R.id.bt_show_topic));
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // For example, a null or empty image list gives type 0 (no picture), one or two images
            // give type 1 (one picture), and three or more give type 2.
            TabHybridItem tabHybridItem = dataList.get(position);
            if (tabHybridItem.getImgs() == null || tabHybridItem.getImgs().isEmpty()) {
                return 0;
            } else if (tabHybridItem.getImgs().size() < 3) {
                return 1;
            } else {
                return 2;
            }
        }
    };

    @Override
    protected String pageName() {
        return "新闻列表页";
    }

    @Override
    protected void requestData(final boolean isFresh) {
        Requester.getCurrentTabNewsList(bundle.getInt("tab"), pageIndex, new HttpCallBack<TabNewsListWrapper>() {

            @Override
            public void onSucceed(TabNewsListWrapper newsGroupWraper) {
                // A null data list leaves the rows as they were but still stops the indicators
                // and, on a refresh, records the time for checkFresh.
                if (newsGroupWraper.getData() != null) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    dataList.addAll(newsGroupWraper.getData());
                    if (pageIndex == 0) {
                        listView.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                cancelFreshing();
                if (isFresh) {
                    lastFreshed = getCurrenTimeFlag();
                    proAbsListView.setLastFreshed(lastFreshed);
                }
            }

            @Override
            protected void onNetError() {
                super.onNetError();
                // A failed load-more asks for the same page again next time.
                if (pageIndex > 0) pageIndex--;
                cancelFreshing();
            }

            @Override
            protected void onServerError(TabNewsListWrapper data) {
                super.onServerError(data);
                // Steps back only after a failed load-more, so the next load-more asks for the
                // same page; pageIndex 0 is never made negative.
                if (pageIndex > 0) pageIndex--;
                cancelFreshing();
            }

            private void cancelFreshing() {
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }
        });
    }
}
