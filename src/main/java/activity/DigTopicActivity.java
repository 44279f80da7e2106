/*
 * Lists topics related to one news item or article; the intent action chooses which request to
 * send. Pull-to-refresh resets pageIndex to 0, and load-more, from the list or the footer button,
 * moves it one forward. The shared callback replaces or extends dataList and stops both
 * indicators. An empty result shows a dialog offering the feedback screen. Each row keeps its
 * topic on a keyed view tag, so a tap opens TopicActivity for that topic.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.umeng.fb.FeedbackAgent;

import common.BaseActivity;
import common.FastAdapter;
import common.HttpCallBack;
import common.Requester;

import java.util.ArrayList;

import util.DialogUtil;

public class DigTopicActivity extends BaseActivity implements ListStateListener {
    /**
     * Extra that holds the news or article id. The action set by each factory method tells
     * requestData which request to send.
     */
    private static final String INTENT_KEY_ID = "id";

    private static final String ACTION_DIG_NEWS = "dig_news";
    private static final String ACTION_DIG_ARTICLE = "dig_article";

    @BaseActivity.id(R.id.proAbsListView)
    private ProAbsListView proAbsListView;

    @BaseActivity.id(R.id.listView)
    private ListView listView;

    private final View.OnClickListener listenerForItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The topic is read with the same tag key that Holder.setData writes, so the two
            // numbers must stay equal.
            TabTopicItem topic = (TabTopicItem) v.getTag(33554432);
            Intent it = TopicActivity.getIntent(DigTopicActivity.this, topic.getId());
            startActivity(it);
        }
    };

    private ArrayList<TabTopicItem> dataList = new ArrayList<TabTopicItem>();
    private FastAdapter adapter = new FastAdapter() {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabTopicItem tabTopicItem = dataList.get(position);
            Holder holder;
            // A holder is made once for each inflated row and stored as the plain tag. The topic
            // uses the keyed tag, so the two do not overwrite each other.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_topic, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.setData(tabTopicItem);
            return convertView;
        }
    };

    private class Holder {
        private View rootView;

        private ImageView ivTopicPic;
        private TextView tvTopicTitle;

        public Holder(View v) {
            rootView = v;
            ivTopicPic = f(R.id.iv_topic_pic, v);
            tvTopicTitle = f(R.id.tv_topic_title, v);

            // The listener is attached once when the row is created. setData refreshes the keyed
            // tag, so a recycled row still opens its current topic.
            v.setOnClickListener(listenerForItem);
            v.setClickable(true);
        }

        public void setData(TabTopicItem tabNewsTopic) {
            rootView.setTag(33554432, tabNewsTopic);

            ImageLoader.getInstance().displayImage(tabNewsTopic.getImg(), ivTopicPic);
            tvTopicTitle.setText(tabNewsTopic.getTitle());
        }
    }

    /**
     * Set to false once the first automatic refresh has been scheduled.
     */
    private boolean isFirstCreated = true;

    /**
     * Page number sent with each request, with 0 as the first page. A failed request moves it back
     * by one, never below 0: a failed load from page 2 goes 2→3→2, and a failed refresh stays at
     * max(0,-1)=0.
     */
    private int pageIndex;
    private String itemId;

    public static Intent getIntentForDigNews(Activity activity, String newsId) {
        Intent it = new Intent(activity, DigTopicActivity.class);
        it.setAction(ACTION_DIG_NEWS);
        it.putExtra(INTENT_KEY_ID, newsId);
        return it;
    }

    public static Intent getIntentForDigArticle(Activity activity, String articleId) {
        Intent it = new Intent(activity, DigTopicActivity.class);
        it.setAction(ACTION_DIG_ARTICLE);
        it.putExtra(INTENT_KEY_ID, articleId);
        return it;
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

    private void requestData() {
        HttpCallBack<TabTopicListWrapper> callBack = new HttpCallBack<TabTopicListWrapper>() {

            @Override
            public void onSucceed(TabTopicListWrapper newsGroupWraper) {
                // With data, page 0 clears the list and sets the adapter again, while later pages
                // append and notify. Null or empty data leaves the list as it is and shows the
                // dialog.
                if (newsGroupWraper.getData() != null && !newsGroupWraper.getData().isEmpty()) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }

                    dataList.addAll(newsGroupWraper.getData());

                    if (pageIndex == 0) {
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    DialogUtil.getConfirmDialog(DigTopicActivity.this, "提建议给小编", "您给我们提供新闻线索，我们为您深度挖掘！", new DialogUtil.CallBack() {
                        @Override
                        public void onCallBack() {
                            FeedbackAgent agent = new FeedbackAgent(DigTopicActivity.this);
                            agent.startFeedbackActivity();
                        }
                    }).show();
                }

                // Both indicators are stopped because the callback cannot tell whether a refresh
                // or a load started the request.
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }

            @Override
            protected void onNetError() {
                super.onNetError();
                pageIndex = Math.max(0, pageIndex - 1);
                cancelFreshing();
            }

            @Override
            protected void onServerError(TabTopicListWrapper data) {
                super.onServerError(data);
                pageIndex = Math.max(0, pageIndex - 1);
                cancelFreshing();
            }

            private void cancelFreshing() {
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }
        };

        // Each of the two actions set by the factory methods picks its own request; both send
        // pageIndex and itemId.
        switch (getIntent().getAction()) {
            case ACTION_DIG_NEWS:
                Requester.digNewsByNews(pageIndex, itemId, callBack);
                break;
            case ACTION_DIG_ARTICLE:
                Requester.digNewsByArticle(pageIndex, itemId, callBack);
                break;
        }
    }

    @Override
    protected void onRightSlide() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dig_news_list);
        loadView();

        // The listener is registered before any refresh starts, so onStartFreshing receives the
        // first one.
        proAbsListView.setListStateListener(this);
        itemId = getIntent().getStringExtra(INTENT_KEY_ID);

        setListView();
        setLoadView();
        setFreshView();

        if (isFirstCreated) {
            isFirstCreated = false;
            // The first refresh is started 250 ms later instead of inside onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proAbsListView.startFresh();
                }
            }, 250);
        }
    }

    private void setListView() {
        // Replaces the annotated binding with the list that proAbsListView actually wraps.
        listView = (ListView) proAbsListView.getAbsListView();
        //add foot
        View footView = getLayoutInflater().inflate(R.layout.dig_foot, listView, false);
        // The footer's dig button asks for the next page, the same way as load-more.
        f(R.id.bt_dig, footView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proAbsListView.startLoad();
            }
        });
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footView);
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
}
