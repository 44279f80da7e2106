/*
 * Shows one topic, loaded by its id, as a list with three tabs: news, articles and videos. Each
 * tab's rows are followed by one shared strip of related topics. onCreate reads the id and posts
 * startFresh, and the fresh callback then calls requestData. On success, filterNewsList and
 * setData build the header and choose the first tab, and from then on the three adapters read
 * topic and filteredNewsList when the list asks for rows. The news tab can be narrowed to key
 * items and its order flipped, and the tab bar moves between the header and a fixed outer
 * container as the list scrolls.
 */
package activity;

import activity.discuss.DiscussActivity;
import activity.main.MainActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.News;
import bean.TabTopicItem;
import bean.Topic;
import bean.TopicArticleItem;
import bean.TopicNewsItem;
import bean.TopicVideoItem;
import bean.wraper.DefaultStringWrapper;
import bean.wraper.TopicWrapper;

import cn.ixtaro.proabslistview.FreshView;
import cn.ixtaro.proabslistview.LoadView;

import com.lanmetor.proabslist.AbsLoadView;
import com.lanmetor.proabslist.ListStateListener;
import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import common.BaseActivity;
import common.DateUtil;
import common.FastAdapter;
import common.HttpCallBack;
import common.MyApp;
import common.Requester;
import common.UserConfig;
import common.UserGuideUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import share.LoginHelper;
import share.LoginHelper.LoginResultListener;
import share.LoginType;
import share.ShareActivity;
import share.ShareDialog;

import util.ToastUtil;

/**
 * show a topic news list, article list, video list, related topic list
 */
@SuppressLint("SimpleDateFormat")
public class TopicActivity extends ShareActivity implements OnClickListener, ListStateListener, LoginResultListener {

    /**
     * Extra keys for the intent: getIntent writes the id under the first and the article flag
     * under the second, which onCreate and setData read back.
     */
    public static final String INTENT_KEY_NEWS_GROUP_ID = "NewsGroupId";
    public static final String INTENT_KEY_SHOW_ARTICLE = "showArticle";
    public static final String INTENT_KEY_NEWS_GROUP_OBJ = "NewsGroupObj";
    /**
     * Image levels for the news tab icon, set by switchTab: 0 when the tab is not selected, 1 for
     * the reversed order, and 2 for the order the news list arrives in.
     */
    private static final int TL_LEVEL_NOT_SELECT = 0;
    private static final int TL_LEVEL_ASC = 1;
    private static final int TL_LEVEL_DESC = 2;
    /**
     * Tab indexes passed to switchTab.
     */
    private static final int TAB_NEWS = 0, TAB_ARTICLE = 1, TAB_VIDEO = 2;
    public static final String ACTION_WITH_DATA = "with_data";
    public static final String ACTION_WITH_ID = "with+id";
    @BaseActivity.id(R.id.proAbsListView)
    private ProAbsListView proAbsListView;
    /**
     * Null until requestData succeeds. The adapters, the share code and the button handlers all
     * read it, so none of them may run before then.
     */
    private Topic topic;
    private ListView listView;
    @BaseActivity.id(R.id.iv_loading)
    private ProgressBar ivloading;
    @BaseActivity.id(R.id.bt_keynode)
    private View btnKeyNode;
    @BaseActivity.id(R.id.bt_sort)
    private View btnSort;

    /**
     * set true if the net data is loaded
     */
    private boolean isDataLoaded;
    /**
     * Header inflated by setData that holds the summary, the banner and, while it is not pinned,
     * the tab bar. Its top position drives the pinning in the scroll listener.
     */
    private View headView;

    @BaseActivity.id(R.id.bottom_bar)
    private View vBottomBar;
    @BaseActivity.id(R.id.bt_care)
    private View vCollection;
    /**
     * The measured height of the outer banner container is the line the tab bar must cross to be
     * pinned. When that happens, the bar moves into the outer tab container below.
     */
    @BaseActivity.id(R.id.out_banner_container)
    private ViewGroup vBannerContainerInOutView;
    @BaseActivity.id(R.id.out_tab_container)
    private ViewGroup vTabContainerInOutView;
    /**
     * Slots inside headView that hold the tab bar and the banner while the bar is not pinned.
     */
    private ViewGroup vTabContainerInHeadView;
    private ViewGroup vBannerContainerInHeadView;
    /**
     * Posts the bottom bar fade runnables from the slide callbacks.
     */
    private Handler handler = new Handler();
    private TextView tvSummary;
    /**
     * News tab filters. modeKeyNode keeps only key items. modeTimeDesc keeps the given order, and
     * false reverses it. The defaults show all items in the given order.
     */
    private boolean modeKeyNode = false;
    private boolean modeTimeDesc = true;
    private View vTabArticle;
    private ImageView vTabNews;
    private View vTabVideo;
    private View vTab;
    /**
     * Set in onCreate; onDestroy reports the milliseconds since then.
     */
    private long createTime;
    /**
     * Rebuilt by filterNewsList from the topic's news on every mode change. The news adapter and
     * Holder index into this list, so it must be rebuilt before notifyDataSetChanged is called.
     */
    private ArrayList<TopicNewsItem> filteredNewsList;
    /**
     * Rows are the filtered news items plus, when the topic has related topics, one extra row for
     * the shared related-topic strip. That row has its own view type, so it is never handed back
     * as a reuse view for a news row.
     */
    private FastAdapter newsAdapter = new FastAdapter() {

        @Override
        public int getCount() {
            // In key mode only keynode items are counted, which matches filteredNewsList's size
            // because filterNewsList applies the same test. Example: 10 news items with 3 key
            // items, plus some related topics, give 4 rows, and the fourth is the strip.
            int count = 0;
            if (modeKeyNode) {
                for (TopicNewsItem item : topic.getNews()) {
                    if (item.isKeynode()) {
                        count++;
                    }
                }
                return count + (topic.getRtopics().isEmpty() ? 0 : 1);
            } else {
                return topic.getNews().size() + (topic.getRtopics().isEmpty() ? 0 : 1);
            }
        }

        @Override
        public View getView(int index, View reuse, ViewGroup parent) {
            // The row just past the last news item is the related-topic strip. getCount only
            // reaches this index when related topics exist.
            if (index == filteredNewsList.size()) {
                return initRTopicView(parent);
            }

            TopicNewsItem item = filteredNewsList.get(index);
            Holder holder;
            // A new row gets the click listener once and keeps its Holder in the plain tag. A
            // recycled row reuses that Holder, and setData rewrites the item under tag 33554432,
            // so a click opens the row's current item.
            if (reuse == null) {
                reuse = LayoutInflater.from(TopicActivity.this).inflate(R.layout.topic_news_item, parent, false);
                reuse.setClickable(true);
                reuse.setOnClickListener(listenerForNews);
                holder = new Holder(reuse);
                reuse.setTag(holder);
            } else {
                holder = (Holder) reuse.getTag();
            }
            holder.setData(item, index);
            return reuse;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == filteredNewsList.size() ? 1 : 0;
        }

    };
    /**
     * Opens a news item, graying its title at once. The item is read from the tag that
     * Holder.setData stored on the row. The News passed on carries the topic id as tid and the
     * topic title as its summary.
     */
    private OnClickListener listenerForNews = new OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            TextView tv = f(R.id.tv_news_title, v);
            tv.setTextColor(MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color));
            TopicNewsItem item = (TopicNewsItem) v.getTag(33554432);

            News news = new News();
            news.setId(item.getId());
            news.setTid(topic.getId());
            news.setTitle(item.getTitle());
            news.setSummary(topic.getTitle());
            news.setImg(item.getImg());

            Intent it = NewsActivity.getIntent(TopicActivity.this, news, topic);
            startActivity(it);
        }
    };
    /**
     * Works like listenerForNews but for articles, except that the summary passed on is the topic
     * summary. The item comes from the tag set in articleAdapter.getView.
     */
    private OnClickListener listenerForArticle = new OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            TextView tv = f(R.id.tv_news_title, v);
            tv.setTextColor(MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color));

            TopicArticleItem articleItem = (TopicArticleItem) v.getTag(33554432);

            News article = new News();
            article.setId(articleItem.getId());
            article.setTid(topic.getId());
            article.setTitle(articleItem.getTitle());
            article.setSummary(topic.getSummary());
            article.setImg(articleItem.getImg());
            Intent it = ArticleActivity.getIntent(TopicActivity.this, article, topic);
            startActivity(it);
        }
    };
    /**
     * Opens the video item stored on the row by videoAdapter.getView, graying its title first.
     */
    private OnClickListener listenerForVideo = new OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            TextView tv = f(R.id.tv_news_title, v);
            tv.setTextColor(MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color));
            TopicVideoItem videoItem = (TopicVideoItem) v.getTag(33554432);
            Intent it = VideoActivity.getIntent(videoItem, TopicActivity.this);
            startActivity(it);
        }
    };
    /**
     * A related-topic row's plain tag holds its topic id, set in initRTopicView. The click opens a
     * new instance of this screen for that id.
     */
    private OnClickListener listenerForRTopic = new OnClickListener() {

        @Override
        public void onClick(View view) {
            String tid = (String) view.getTag();
            Intent it = TopicActivity.getIntent(TopicActivity.this, tid);
            startActivity(it);
        }
    };
    @BaseActivity.id(R.id.tv_num)
    private TextView tvNum;
    @BaseActivity.id(R.id.tv_topic_title)
    private TextView tvTitle;
    /**
     * True while a finger is down on the related-topic strip. checkSlideGesture then ignores
     * slides, so dragging the strip does not close the screen or open comments.
     */
    private boolean isInteractRTopicList;
    /**
     * Opens with the news tab first. The other overload takes the article flag that setData reads
     * to pick the first tab.
     */
    public static Intent getIntent(Context context, String newsGroupId) {
        return getIntent(context, newsGroupId, false);
    }

    public static Intent getIntent(Context context, String newsGroupId, boolean showArticle) {
        Intent it = new Intent(context, TopicActivity.class);
        it.putExtra(INTENT_KEY_NEWS_GROUP_ID, newsGroupId);
        it.putExtra(INTENT_KEY_SHOW_ARTICLE, showArticle);
        it.setAction(ACTION_WITH_DATA);
        return it;
    }

    /**
     * Same row layout as newsAdapter: the articles, then one strip row at index articles.size()
     * when related topics exist. Example: 5 articles and 2 related topics give 6 rows, and
     * position 5 returns the strip. Each bind sets the title, the source with formatted time, the
     * image, and a read or unread title color.
     */
    private FastAdapter articleAdapter = new FastAdapter() {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == topic.getArticles().size() ? 1 : 0;
        }

        @Override
        public View getView(int position, View reuse, ViewGroup parent) {
            if (position == topic.getArticles().size()) {
                return initRTopicView(parent);
            }

            TopicArticleItem item = topic.getArticles().get(position);

            if (reuse == null) {
                reuse = LayoutInflater.from(TopicActivity.this).inflate(R.layout.topic_article_item, parent, false);
                reuse.setOnClickListener(listenerForArticle);
                reuse.setClickable(true);
            }
            // Rewritten on every bind, recycled row or not, so the click listener always reads the
            // row's current article.
            reuse.setTag(33554432, item);

            TextView tv = f(R.id.tv_news_title, reuse);
            tv.setText(item.getTitle());

            TextView tvMedia = f(R.id.tv_news_src, reuse);
            tvMedia.setText(item.getMedia() + "  " + DateUtil.autoFormat(item.getTime()));

            ImageView iv = f(R.id.iv_news_pic, reuse);
            ImageLoader.getInstance().displayImage(item.getImg(), iv);
            tv.setTextColor(UserConfig.isReadedArticle(item.getId()) ? MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color)
                    : MyApp.getMyTheme().getThemeColor(R.attr.font_main_color));

            return reuse;
        }

        @Override
        public int getCount() {
            return topic.getArticles().size() + (topic.getRtopics().isEmpty() ? 0 : 1);
        }
    };
    /**
     * Same structure as articleAdapter but over videos, reusing the article row layout. The title
     * color is checked against the list of read videos.
     */
    private FastAdapter videoAdapter = new FastAdapter() {
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == topic.getVideos().size() ? 1 : 0;
        }

        @Override
        public View getView(int position, View reuse, ViewGroup parent) {
            if (position == topic.getVideos().size()) {
                return initRTopicView(parent);
            }

            TopicVideoItem item = topic.getVideos().get(position);

            if (reuse == null) {
                reuse = LayoutInflater.from(TopicActivity.this).inflate(R.layout.topic_article_item, parent, false);
                reuse.setOnClickListener(listenerForVideo);
                reuse.setClickable(true);
            }
            reuse.setTag(33554432, item);

            TextView tv = f(R.id.tv_news_title, reuse);
            tv.setText(item.getTitle());

            TextView tvMedia = f(R.id.tv_news_src, reuse);
            tvMedia.setText(item.getMedia() + "  " + DateUtil.autoFormat(item.getTime()));

            ImageView iv = f(R.id.iv_news_pic, reuse);
            ImageLoader.getInstance().displayImage(item.getImg(), iv);
            tv.setTextColor(UserConfig.isReadedVideo(item.getId()) ? MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color)
                    : MyApp.getMyTheme().getThemeColor(R.attr.font_main_color));

            return reuse;
        }

        @Override
        public int getCount() {
            return topic.getVideos().size() + (topic.getRtopics().isEmpty() ? 0 : 1);
        }
    };
    /**
     * Related-topic strip, built once by initRTopicView and returned by all three adapters for
     * their last row.
     */
    private View rtopicCtn;
    private ImageView vBanner;
    /**
     * Kept in a field so the dialog's own click handler can dismiss it.
     */
    private Dialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        loadView();
        listView = (ListView) proAbsListView.getAbsListView();

        // Pull-to-fresh and load-more are both disabled and their views hidden. The list uses the
        // fresh callback only once, to start the first request.
        FreshView freshView = new FreshView(this) {
            @Override
            public View getFreshView() {
                View v = super.getFreshView();
                v.setVisibility(View.GONE);
                return v;
            }
        };
        proAbsListView.setFreshView(freshView);
        proAbsListView.setFreshable(false);

        AbsLoadView loadView = new LoadView(this) {
            @Override
            public View getLoadView() {
                View v = super.getLoadView();
                v.setVisibility(View.GONE);
                return v;
            }
        };
        proAbsListView.setLoadView(loadView);
        proAbsListView.setLoadable(false);

        proAbsListView.setListStateListener(this);

        // Must be read before startFresh runs, because the fresh callback leads to requestData,
        // which sends this id.
        topicId = getIntent().getStringExtra(INTENT_KEY_NEWS_GROUP_ID);
        // Posted rather than called directly, so startFresh runs on a later pass of the main loop,
        // after onCreate has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                proAbsListView.startFresh();
            }
        });
        createTime = System.currentTimeMillis();

        // The login helper reports its result through onLoginFail and onLoginSucceed.
        loginHelper = new LoginHelper(this);
        loginHelper.setLoginResultListener(this);

    }

    private String topicId;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("专题详情页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("专题详情页");
    }

    /**
     * Skips the base class's slide detection while the related-topic strip is being touched.
     */
    @Override
    protected void checkSlideGesture(MotionEvent ev) {
        if (!isInteractRTopicList) {
            super.checkSlideGesture(ev);
        }
    }

    /**
     * Reports the topic id, title and time on screen in milliseconds, and is skipped when the
     * topic never loaded. The int cast holds durations up to Integer.MAX_VALUE milliseconds, about
     * 24 days.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (topic != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("TopicId", topicId);
            map.put("Title", topic.getTitle());
            MobclickAgent.onEventValue(this, "专题页面", map, (int) (System.currentTimeMillis() - createTime));
        }
    }

    @Override
    protected void onRightSlide() {
        finish();
    }

    @Override
    protected void onLeftSlide() {
        startActivity(CommentActivity.getIntent(this, topicId, null, null, null));
    }

    /**
     * Down slides show the bar only when it is gone; up slides hide it only while it is visible.
     */
    @Override
    protected void onDownSlide() {
        if (vBottomBar.getVisibility() == View.GONE) {
            handler.post(showBottomBar);
        }
    }

    @Override
    protected void onUpSlide() {
        if (vBottomBar.getVisibility() == View.VISIBLE) {
            handler.post(hideBottomBar);
        }
    }

    /**
     * When this screen is the root of its task, the main screen is started first, so closing this
     * one still leaves the app open.
     */
    @Override
    public void finish() {
        if (isTaskRoot()) {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }
        super.finish();
    }

    /**
     * Share, follow, web view and discussion all need topic. The key-mode and sort toggles rebuild
     * the list only once data is loaded; before that, the flipped flags simply apply when
     * filterNewsList first runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;

            case R.id.bt_comment:
                startActivity(CommentActivity.getIntent(this, topicId, null, null, null));
                break;

            case R.id.bt_share:
                // The buttons that read topic do nothing until requestData has loaded it.
                if (topic == null) {
                    break;
                }
                this.shareTopic();
                break;

            case R.id.bt_care:
                if (topic == null) {
                    break;
                }
                if (!UserConfig.isLogined()) {
                    showLoginDialog();
                    break;
                }
                // Toggles the follow state on the server. The toast reads the selection before
                // flipping it, so a selected button reports an unfollow. Only a successful call
                // changes the button.
                Requester.markCareTopic(topic.getId(), new HttpCallBack<DefaultStringWrapper>() {

                    @Override
                    public void onSucceed(DefaultStringWrapper data) {
                        if (vCollection.isSelected()) {
                            ToastUtil.showShortToast("已取消关注");
                        } else {
                            ToastUtil.showShortToast("已关注");
                        }
                        vCollection.setSelected(!vCollection.isSelected());
                    }
                });
                break;

            case R.id.bt_h5:
                if (topic == null) {
                    break;
                }
                startActivity(H5TopicActivity.getIntent(this, topic));
                break;

            case R.id.bt_discuss:
                if (topic == null) {
                    break;
                }
                Intent intent = DiscussActivity.getIntent(this, topic);
                startActivity(intent);
                break;

            // Flips key-only mode and shows a toast naming the new mode.
            case R.id.bt_keynode:
                modeKeyNode = !modeKeyNode;
                if (isDataLoaded) {
                    filterNewsList();
                    newsAdapter.notifyDataSetChanged();
                }
                if (modeKeyNode) {
                    showToast("已切换至只显示关键新闻");
                } else {
                    showToast("已切换至显示所有新闻");
                }
                break;

            // Same flip as a second click on the news tab, but this button does not update the tab
            // icon level.
            case R.id.bt_sort:
                modeTimeDesc = !modeTimeDesc;
                if (isDataLoaded) {
                    filterNewsList();
                    newsAdapter.notifyDataSetChanged();
                }
                if (modeTimeDesc) {
                    showToast("已切换至倒序显示");
                } else {
                    showToast("已切换至顺序显示");
                }
                break;

        }
    }

    @Override
    public void onScrollWhileFreshViewVisible(int percentage) {
    }

    @Override
    public void onScrollWhileLoadViewVisible(int percentage) {
    }

    /**
     * Runs when the list starts freshing, which the post in onCreate triggers. Once data has
     * loaded, later fresh requests are cancelled, so the topic is fetched only once.
     */
    @Override
    public void onStartFreshing() {
        if (isDataLoaded) {
            proAbsListView.cancelFreshing();
            return;
        }
        requestData();
    }

    /**
     * Loading is disabled, so any load that starts is cancelled at once.
     */
    @Override
    public void onStartLoading() {
        proAbsListView.cancelLoading();
    }

    /**
     * Shows the spinner and fetches the topic. On success the flag is set before filterNewsList
     * and setData, which both read topic. On either kind of error, the list states are cancelled
     * and the spinner is hidden, leaving topic unchanged.
     */
    private void requestData() {
        isDataLoaded = false;
        ivloading.setVisibility(View.VISIBLE);
        Requester.getNewsGroup(topicId, new HttpCallBack<TopicWrapper>() {

            @Override
            public void onSucceed(TopicWrapper data) {
                // Both list states are cancelled so the list leaves its fresh state before the
                // rows are built.
                topic = data.getData();
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
                isDataLoaded = true;
                filterNewsList();
                setData();
                ivloading.setVisibility(View.GONE);
                // add read marker
                UserConfig.setReadedTopic(topicId);
            }

            @Override
            protected void onNetError() {
                super.onNetError();
                isDataLoaded = false;
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
                ivloading.setVisibility(View.GONE);
            }

            @Override
            protected void onServerError(TopicWrapper data) {
                super.onServerError(data);
                isDataLoaded = false;
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
                ivloading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the screen from topic. The footer and header are added before switchTab sets the
     * first adapter. It then binds the follow state, the comment badge, the tab clicks, the banner
     * and the tab-pinning scroll listener.
     */
    private void setData() {
        headView = getLayoutInflater().inflate(R.layout.topic_header, listView, false);
        tvSummary = f(R.id.tv_topic_summary, headView);
        addSpaceFootView();
        listView.addHeaderView(headView);
        tvTitle.setText(topic.getTitle());
        tvSummary.setText(topic.getSummary());

        vTabArticle = f(R.id.tab_article, headView);
        vTabNews = f(R.id.tab_news, headView);
        vTabVideo = f(R.id.tab_video, headView);
        vTab = f(R.id.newsgroup_tab, headView);
        vTabContainerInHeadView = f(R.id.in_tab_container, headView);
        vBannerContainerInHeadView = f(R.id.in_banner_container, headView);

        // The follow button starts selected when the attention field is "1".
        vCollection.setSelected("1".equals(topic.getAttention()));

        // A count of "0" hides the badge. Example: "150" has three characters and shows as "99+",
        // while "45" shows as is.
        if ("0".equals(topic.getComments_num())) {
            tvNum.setVisibility(View.GONE);
        } else {
            tvNum.setVisibility(View.VISIBLE);
            // A count of three or more characters is shown as "99+".
            if (topic.getComments_num().length() > 2) {
                tvNum.setText("99+");
            } else {
                tvNum.setText(topic.getComments_num());
            }
        }

        vTabNews.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(TAB_NEWS);
            }
        });
        vTabArticle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(TAB_ARTICLE);
            }
        });
        vTabVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_VIDEO);
            }
        });

        vBanner = f(R.id.banner_view, headView);
        // A null banner hides the banner image view.
        if (topic.getBanner() == null) {
            vBanner.setVisibility(View.GONE);
        } else {
            vBanner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(topic.getBanner(), vBanner);
        }

        // Overwrites the summary set above with one that starts with a run of spaces, indenting
        // its first line.
        tvSummary.setText("            " + topic.getSummary());

        // The article flag from getIntent opens the article tab first. Otherwise the news tab
        // opens, and its first selection also sets the icon level.
        if (getIntent().getBooleanExtra(INTENT_KEY_SHOW_ARTICLE, false)) {
            switchTab(TAB_ARTICLE);
        } else {
            switchTab(TAB_NEWS);
        }

        // 时间轴展示list
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // headView.getTop() goes negative as the header scrolls up. Example: a header top
                // of -300 and a tab container top of 250 give -50, which is below any banner
                // height of zero or more, so the bar moves out. Scrolling back until the sum
                // reaches the banner height returns it. The child-count checks stop each move from
                // repeating on every scroll event.
                if (headView.getTop() + vTabContainerInHeadView.getTop() < vBannerContainerInOutView.getMeasuredHeight()) {
                    // attach to out container
                    if (vTabContainerInHeadView.getChildCount() != 0) {
                        vTabContainerInHeadView.removeView(vTab);
                        vTabContainerInOutView.addView(vTab);
                    }
                } else { // attach to header view
                    if (vTabContainerInHeadView.getChildCount() == 0) {
                        vTabContainerInOutView.removeView(vTab);
                        vTabContainerInHeadView.addView(vTab);
                    }
                }
            }
        });

        ViewGroup rootView = f(R.id.topic_root);

        // checks the user guides in turn and stops at the first one that is shown
        if (UserGuideUtil.checkGuide(6, rootView)) {
        } else if (UserGuideUtil.checkGuide(8, rootView)) {
        } else if (UserGuideUtil.checkGuide(7, rootView)) {
        }
    }


    /**
     * Selecting a tab marks it selected, clears the others and swaps the list adapter. Selecting
     * the article or video tab again does nothing. Selecting news again flips the order, rebuilds
     * the rows and updates the icon level.
     */
    private void switchTab(int index) {
        switch (index) {
            case TAB_NEWS:

                if (vTabNews.isSelected()) { // reclick will switch order
                    modeTimeDesc = !modeTimeDesc;
                    filterNewsList();
                    newsAdapter.notifyDataSetChanged();
                    if (modeTimeDesc) {
                        showToast("已切换至倒序显示");
                    } else {
                        showToast("已切换至顺序显示");
                    }
                    vTabNews.setImageLevel(modeTimeDesc ? TL_LEVEL_DESC : TL_LEVEL_ASC);
                } else {
                    vTabArticle.setSelected(false);
                    vTabVideo.setSelected(false);
                    vTabNews.setSelected(true);
                    listView.setAdapter(newsAdapter);
                    vTabNews.setImageLevel(modeTimeDesc ? TL_LEVEL_DESC : TL_LEVEL_ASC);
                }


                break;
            case TAB_ARTICLE:
                if (!vTabArticle.isSelected()) {
                    vTabArticle.setSelected(true);
                    vTabVideo.setSelected(false);
                    vTabNews.setSelected(false);
                    vTabNews.setImageLevel(TL_LEVEL_NOT_SELECT);
                    listView.setAdapter(articleAdapter);
                }
                break;
            case TAB_VIDEO:
                if (!vTabVideo.isSelected()) {
                    vTabArticle.setSelected(false);
                    vTabVideo.setSelected(true);
                    vTabNews.setSelected(false);
                    vTabNews.setImageLevel(TL_LEVEL_NOT_SELECT);
                    listView.setAdapter(videoAdapter);
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void addSpaceFootView() {
        View footView = new View(this);
        // The footer is 30 dp tall.
        footView.setLayoutParams(new AbsListView.LayoutParams(0, (int) (30 * getResources().getDisplayMetrics().density)));
        listView.addFooterView(footView);
    }

    /**
     * Rebuilds the news rows from topic. When modeTimeDesc is true, kept items are appended,
     * keeping the given order; otherwise each one is inserted at the front, reversing it. Example:
     * news A, B, C where only B and C are key items give B, C in key mode, and C, B when reversed.
     */
    private void filterNewsList() {
        filteredNewsList = new ArrayList<TopicNewsItem>();
        for (TopicNewsItem item : topic.getNews()) {
            if (modeKeyNode) {
                if (item.isKeynode()) {
                    if (modeTimeDesc) {
                        filteredNewsList.add(item);
                    } else {
                        filteredNewsList.add(0, item);
                    }
                }
            } else {
                if (modeTimeDesc) {
                    filteredNewsList.add(item);
                } else {
                    filteredNewsList.add(0, item);
                }
            }
        }

    }


    /**
     * Built on the first request and cached; later calls return the same view with the rows made
     * from the related topics present then. Each child carries its topic id as the plain tag,
     * which listenerForRTopic reads.
     */
    private View initRTopicView(ViewGroup parent) {
        if (rtopicCtn == null) {
            rtopicCtn = LayoutInflater.from(this).inflate(R.layout.related_topiclist, parent, false);

            ViewGroup topiclist = rtopicCtn.findViewById(R.id.rtopic_list);

            for (TabTopicItem item : topic.getRtopics()) {
                View child = LayoutInflater.from(this).inflate(R.layout.related_topicitem, topiclist, false);
                child.setTag(item.getId());

                TextView tv = f(R.id.rtopic_title, child);
                tv.setText(item.getTitle());
                ImageView iv = f(R.id.rtopic_img, child);
                ImageLoader.getInstance().displayImage(item.getImg(), iv);

                child.setClickable(true);
                child.setOnClickListener(listenerForRTopic);
                topiclist.addView(child);
            }

            ((ViewGroup) topiclist.getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The flag stays true from the first touch until ACTION_UP or ACTION_CANCEL.
                    // Returning false lets the strip still handle the touch itself.
                    isInteractRTopicList = motionEvent.getAction() != MotionEvent.ACTION_UP
                            && motionEvent.getAction() != MotionEvent.ACTION_CANCEL;
                    return false;
                }
            });
        }
        return rtopicCtn;
    }

    private LoginHelper loginHelper;

    /**
     * The share URL is the topic id path plus a stamp made of the user id, or "0" when logged out,
     * then an underscore, then the current milliseconds with the random number appended directly
     * after them. The image URLs put a fixed host before the snapshot path for the first target
     * and before the image path for the others.
     */
    private void shareTopic() {
        String url = "http://www.topicsite.example/topic/" + topic.getId();
        String stamp = UserConfig.isLogined() ? UserConfig.getUserInfo().getId() : "0";
        int random = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE) + 1000;
        url += "?stamp=" + stamp + "_" + System.currentTimeMillis() + random;

        final String srcUrl = url;
        // The dialog is dismissed before the code dispatches on the clicked target's id.
        shareDialog = ShareDialog.getShareDialog(this, new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                switch (v.getId()) {
                    case R.id.share_weibo:
                        shareToWeibo(topic.getTitle(), topic.getSummary(), "http://img.topicsite.example" + topic.getSnapshot(), srcUrl);
                        break;


                    case R.id.share_weixin:
                        shareUrlToWeixin(topic.getTitle(), topic.getSummary(), "http://img.topicsite.example" + topic.getImg(), srcUrl, false);
                        break;

                    case R.id.share_weixin_friends:
                        shareUrlToWeixin(topic.getTitle(), topic.getSummary(), "http://img.topicsite.example" + topic.getImg(), srcUrl, true);
                        break;

                    case R.id.share_qq:
                        shareToQq(topic.getTitle(), topic.getSummary(), "http://img.topicsite.example" + topic.getImg(), srcUrl);
                        break;

                    case R.id.share_qq_zone:
                        shareToQqZone(topic.getTitle(), topic.getSummary(), "http://img.topicsite.example" + topic.getImg(), srcUrl);
                        break;

                    case R.id.share_url:
                        shareCopyUrl(srcUrl);
                        break;
                }
            }
        });
        shareDialog.show();
    }

    /**
     * Override hook from the base share class; it logs the share under the "topic" type and shows
     * a toast.
     */
    @Override
    protected void onShareSucess() {
        Requester.shareLog("topic", topic.getId());
        ToastUtil.showLongToast("分享专题成功\n积分+15");
    }


    /**
     * Shown from the follow button when no user is logged in.
     */
    private void showLoginDialog() {
        loginHelper.showDialog();
    }

    @Override
    public void onLoginFail() {
        loginHelper.dismissDialog();
    }

    @Override
    public void onLoginSucceed() {
        loginHelper.dismissDialog();
    }

    /**
     * Account-info callbacks from the base class start a login of the matching type, and either
     * login result dismisses the dialog.
     */
    @Override
    protected void onQqInfoObtained() {
        loginHelper.login(LoginType.QQ);
    }

    @Override
    protected void onWeiboInfoObtained() {
        loginHelper.login(LoginType.SINA);
    }

    @Override
    protected void onWechatInfoObtain() {
        loginHelper.login(LoginType.WECHAT);
    }

    /**
     * Fades the bar in over 250 ms. The bar is made visible only when the animation starts, so it
     * cannot appear ahead of the fade.
     */
    private Runnable showBottomBar = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    vBottomBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            vBottomBar.startAnimation(alphaAnimation);
        }
    };
    private Runnable hideBottomBar = new Runnable() {
        @Override
        public void run() {
            // Fading starts from the bar's current alpha, and the bar is set to GONE as the
            // animation ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(vBottomBar.getAlpha(), 0);
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vBottomBar.setVisibility(View.GONE);
                }
            });
            vBottomBar.startAnimation(alphaAnimation);
        }
    };

    /**
     * Holds one news row's views plus a Calendar that is reused across binds.
     */
    private class Holder {


        View vRoot;
        TextView tvDate;
        TextView tvTitle; //news title
        TextView tvYear;
        ImageView ivPic;
        View vLineDown;
        View vYearDividerBlock;
        Calendar date = Calendar.getInstance();

        Holder(View v) {
            vRoot = v;
            tvDate = f(R.id.tv_date, v);
            tvTitle = f(R.id.tv_news_title, v);
            tvYear = f(R.id.tv_year, v);
            ivPic = f(R.id.iv_news_pic, v);
            vLineDown = f(R.id.line_down, v);
            vYearDividerBlock = f(R.id.year_divider_block, v);
        }

        /**
         * Binds the item at index in filteredNewsList. Key items get a different date background
         * color from the others.
         */
        void setData(TopicNewsItem item, int index) {

            vRoot.setTag(33554432, item);

            date.setTimeInMillis(item.getTime());
            // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, and with day 5 the date text
            // is "03/05".
            int year = date.get(Calendar.YEAR), month = date.get(Calendar.MONTH) + 1, day = date.get(Calendar.DATE);

            tvTitle.setText(item.getTitle());
            tvDate.setText("" + String.format("%02d", month) + "/" + String.format("%02d", day));
            if (item.isKeynode()) {
                tvDate.setBackgroundColor(getResources().getColor(R.color.tl_datebg_keynode));
            } else {
                tvDate.setBackgroundColor(getResources().getColor(R.color.tl_datebg));
            }

            // Bold and selection are reset because rows are recycled.
            tvTitle.getPaint().setFakeBoldText(false);
            tvTitle.setSelected(false);


            // An empty image string hides the picture; any other value loads it.
            if ("".equals(item.getImg())) {
                ivPic.setVisibility(View.GONE);
            } else {
                ivPic.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getImg(), ivPic);
            }

            // The year divider shows on the first row and wherever a row's year differs from the
            // previous row's, read through the reused date. Example: rows 2 and 3 dated in 2016
            // and 2015 show "2015" above row 3.
            if (index == 0) {
                vYearDividerBlock.setVisibility(View.VISIBLE);
                tvYear.setText("" + year);
                tvDate.setVisibility(View.VISIBLE);
            } else {
                TopicNewsItem last = filteredNewsList.get(index - 1);
                date.setTimeInMillis(last.getTime());
                if (date.get(Calendar.YEAR) != year) {
                    vYearDividerBlock.setVisibility(View.VISIBLE);
                    tvYear.setText("" + year);
                } else {
                    vYearDividerBlock.setVisibility(View.GONE);
                }
            }

            tvTitle.setTextColor(UserConfig.isReadedNews(item.getId())
                    ? MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color)
                    : MyApp.getMyTheme().getThemeColor(R.attr.font_main_color));

        }
    }

}
