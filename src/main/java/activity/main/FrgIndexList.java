/*
 * Shows pages of topic items for the tab number in the bundle, fetching each page with
 * Requester.getDigTabNewsList and binding every row through a CommonHolder.TopicHolder. Page 0
 * replaces the list and later pages are appended, while each success or failure stops both the
 * refresh and load indicators.
 */
package activity.main;

import android.view.View;
import android.view.ViewGroup;

import bean.TabTopicItem;
import bean.wraper.TabTopicListWrapper;

import com.seldefen.app.R;

import common.BaseActivity;
import common.CommonHolder;
import common.FastAdapter;
import common.HttpCallBack;
import common.Requester;

import java.util.ArrayList;

public class FrgIndexList extends BaseFrgList {

    private ArrayList<TabTopicItem> dataList = new ArrayList<>();

    protected FastAdapter listAdapter = new FastAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonHolder.TopicHolder holder;
            //判断convertView进行初始化或缓存
            TabTopicItem tabTopicItem = dataList.get(position);
            BaseActivity activity = (BaseActivity) getActivity();
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_topic, parent, false);
                holder = new CommonHolder.TopicHolder(convertView, activity);
            } else {
                // The TopicHolder constructor sets the tag.
                holder = (CommonHolder.TopicHolder) convertView.getTag();
            }
            holder.setData(tabTopicItem);
            return convertView;
        }
    };

    @Override
    protected String pageName() {
        return "首页";
    }

    @Override
    protected void requestData(final boolean isFresh) {
        // bundle must already hold "tab", since that value picks which list is requested.
        Requester.getDigTabNewsList(bundle.getInt("tab"), pageIndex, new HttpCallBack<TabTopicListWrapper>() {

            @Override
            public void onSucceed(TabTopicListWrapper newsGroupWraper) {
                // A null data list leaves the rows unchanged but still stops the indicators and,
                // on a refresh, records the refresh time.
                if (newsGroupWraper.getData() != null) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    dataList.addAll(newsGroupWraper.getData());
                    if (pageIndex == 0) {
                        // On page 0 the adapter is set again over the replaced data, while later
                        // pages only notify it so the new rows are appended in place.
                        listView.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                cancelFreshing();
                if (isFresh) {
                    // Only a refresh records the time that checkFresh compares against; a
                    // load-more leaves it alone.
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
            protected void onServerError(TabTopicListWrapper data) {
                super.onServerError(data);
                // For example, a failed load of page 3 sets pageIndex back to 2, and the next
                // onStartLoading asks for page 3 again; a failed refresh stays at 0.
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
