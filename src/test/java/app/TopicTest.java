/*
 * Checks topic screens loaded from the test server. It covers the header and comment badge, the
 * news timeline grouped by year with key-node date colors, and the article and video tabs. It also
 * checks the sort and key-node toggles, how rows open detail screens and show read state,
 * following a topic after login, the tab bar pinned while scrolling, and an unknown topic.
 * openTopic() advances the looper until loading ends. list() lays the list out off screen so its
 * rows exist as children, which head(), row() and rows() then read. The default time zone is
 * switched for each test and restored afterwards.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleActivity;
import activity.CommentActivity;
import activity.NewsActivity;
import activity.TopicActivity;
import activity.VideoActivity;
import activity.main.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.News;

import com.seldefen.app.R;

import common.MyApp;
import common.UserConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TopicTest extends AppTest {
    /**
     * JUnit builds a new instance for each test, and this field captures the zone before
     * chinaTime() changes it, so restoreTime() puts back the zone the JVM started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The timeline shows local dates; the seed's times are days in China. */
    @Before
    public void chinaTime() {
        // TimeZone.setDefault changes the zone for the whole JVM, so the @After method must undo
        // it or later tests would format dates in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    static TopicActivity openTopic(Intent intent) {
        TopicActivity a = start(TopicActivity.class, intent);
        // Each check advances the looper by 200 ms. Both conditions are needed, because an unknown
        // topic also hides iv_loading but leaves the title empty.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return a.findViewById(R.id.iv_loading).getVisibility() == View.GONE && text(a, R.id.tv_topic_title).length() > 0;
        });
        return a;
    }

    static TopicActivity openTopic(String id) {
        return openTopic(TopicActivity.getIntent(RuntimeEnvironment.getApplication(), id));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The topic list laid out at the given height. */
    static ListView list(Activity a, int height) {
        // A ListView creates child views only for rows that fit its laid-out size. Measuring and
        // laying it out at an exact 800 by height makes those rows readable. 6400 fits every row,
        // while 600 in the pin test leaves room to scroll.
        ListView list = firstList(a.findViewById(R.id.proAbsListView));
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, height);
        return list;
    }

    static View head(Activity a) {
        // Child 0 is the list header holding the banner, the summary and the tabs, so row(index)
        // adds one to skip it.
        return list(a, 6400).getChildAt(0);
    }

    static View row(Activity a, int index) {
        return list(a, 6400).getChildAt(index + 1);
    }

    /** Texts of the rows between the header and the footer. */
    static List<String> rows(Activity a) {
        ListView list = list(a, 6400);
        List<String> out = new ArrayList<String>();
        // Starts after the header and stops before the last child. Each row's texts are joined
        // with spaces, so a year's first row reads like "2015 06/25 …" and the rows after it have
        // no year.
        for (int i = 1; i < list.getChildCount() - 1; i++) out.add(String.join(" ", texts(list.getChildAt(i))));
        return out;
    }

    static int titleColor(Activity a, int index) {
        return ((TextView) row(a, index).findViewById(R.id.tv_news_title)).getCurrentTextColor();
    }


    @Test
    public void topicFromHomeShowsHeaderTimelineAndTabs() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager pager = (ViewPager) main.findViewById(R.id.news_viewpager);
        // Page 1 of the home pager is opened only once all three pages exist. Each retry below
        // advances the looper by 300 ms until the topic item can be tapped.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(1);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return tappable(pager, "高考改革") != null;
        });
        tappable(pager, "高考改革").performClick();
        TopicActivity a = openTopic(nextStarted());
        assertEquals("高考改革", text(a, R.id.tv_topic_title));
        // Topic 1's comment badge shows its count, 12. Larger counts show 99+, as in
        // commentBadgeCommentAndShare.
        assertEquals("12", text(a, R.id.tv_num));
        View head = head(a);
        assertEquals(View.VISIBLE, head.findViewById(R.id.banner_view).getVisibility());
        assertTrue(((TextView) head.findViewById(R.id.tv_topic_summary)).getText().toString().contains("逐步取消文理分科"));
        assertTrue(head.findViewById(R.id.tab_news).isSelected());
        // The news tab's drawable level marks its state. It is 2 when selected in newest-first
        // order, 1 after switching to oldest first, as in timelineSortsYearsAndKeyNodes, and 0
        // when another tab is selected.
        assertEquals(2, ((ImageView) head.findViewById(R.id.tab_news)).getDrawable().getLevel());
        // By default the rows are newest first. Each year is printed only on its first row, and
        // the related-topics row comes last.
        assertEquals("[2015 06/25 教育部：高考改革方案年内出台, 06/20 今年高考报名人数942万, 03/05 多省公布高考综合改革试点方案, "
                + "2014 12/16 上海浙江率先启动高考改革试点, 09/04 国务院发布深化考试招生制度改革意见, 06/10 高考加分项目大幅减少, "
                + "相关话题 成品油价调整 二孩政策]", rows(a).toString());
        // Row 0 (06/25) is a key node, so its date has the key-node background, while row 1
        // (06/20) has the plain one.
        assertEquals(a.getResources().getColor(R.color.tl_datebg_keynode), ((ColorDrawable) row(a, 0).findViewById(R.id.tv_date).getBackground()).getColor());
        assertEquals(a.getResources().getColor(R.color.tl_datebg), ((ColorDrawable) row(a, 1).findViewById(R.id.tv_date).getBackground()).getColor());

        head.findViewById(R.id.tab_article).performClick();
        assertEquals(0, ((ImageView) head.findViewById(R.id.tab_news)).getDrawable().getLevel());
        // The article tab shows three rows between the header and the footer.
        assertEquals(3, rows(a).size());
        assertTrue(rows(a).get(0).startsWith("高考改革：取消文理分科之后怎么学 观察者"));
        head.findViewById(R.id.tab_video).performClick();
        assertTrue(rows(a).get(1).startsWith("考生家长怎么看 新闻视频"));

        // The extra true argument opens the topic with the article tab selected instead of news.
        a = openTopic(TopicActivity.getIntent(a, "1", true));
        assertTrue(head(a).findViewById(R.id.tab_article).isSelected());
        assertTrue(rows(a).get(0).startsWith("高考改革：取消文理分科之后怎么学"));
    }

    @Test
    public void timelineSortsYearsAndKeyNodes() {
        TopicActivity a = openTopic("1");
        ImageView tabNews = (ImageView) head(a).findViewById(R.id.tab_news);
        // Clicking the news tab while it is already selected flips the order to oldest first. The
        // first row becomes 2014 06/10, and row 3 is the first row of 2015.
        tabNews.performClick();
        assertEquals("已切换至顺序显示", toast());
        assertEquals(1, tabNews.getDrawable().getLevel());
        assertEquals("2014 06/10 高考加分项目大幅减少", rows(a).get(0));
        assertEquals("2015 03/05 多省公布高考综合改革试点方案", rows(a).get(3));

        a.findViewById(R.id.bt_keynode).performClick();
        assertEquals("已切换至只显示关键新闻", toast());
        // With only key nodes, the three key rows remain, each year still printed on its first
        // row, followed by the related-topics row.
        assertEquals("[2014 09/04 国务院发布深化考试招生制度改革意见, 2015 03/05 多省公布高考综合改革试点方案, "
                + "06/25 教育部：高考改革方案年内出台, 相关话题 成品油价调整 二孩政策]", rows(a).toString());
        a.findViewById(R.id.bt_sort).performClick();
        assertEquals("已切换至倒序显示", toast());
        // In reverse order the 2014 key row moves to index 2, behind the two 2015 rows.
        assertEquals("2014 09/04 国务院发布深化考试招生制度改革意见", rows(a).get(2));
        a.findViewById(R.id.bt_keynode).performClick();
        // Turning the filter off again gives all six timeline rows plus the related-topics row, 7
        // in all.
        assertEquals(7, rows(a).size());
    }

    @Test
    public void rowsOpenNewsArticleVideoAndRelatedTopics() {
        // Marking news 111 as read before the screen opens makes its row, row 1, show the minor
        // font color. Row 0 keeps the main color until it is clicked.
        UserConfig.setReadedNews("111");
        TopicActivity a = openTopic("1");
        int minor = MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color);
        assertEquals(minor, titleColor(a, 1));
        assertEquals(MyApp.getMyTheme().getThemeColor(R.attr.font_main_color), titleColor(a, 0));
        row(a, 0).performClick();
        Intent it = nextStarted();
        assertEquals("101", ((News) it.getSerializableExtra(NewsActivity.INTENT_KEY_NEWS)).getId());
        // Opening a row marks it read at once, so row 0 turns to the minor color without reopening
        // the topic.
        assertEquals(minor, titleColor(a, 0));

        head(a).findViewById(R.id.tab_article).performClick();
        row(a, 1).performClick();
        // In the article tab, row 1 opens ArticleActivity with article 203.
        assertEquals("203", ((News) nextStarted().getSerializableExtra(ArticleActivity.INTENT_KEY_NEWS)).getId());

        head(a).findViewById(R.id.tab_video).performClick();
        row(a, 1).performClick();
        VideoActivity video = start(VideoActivity.class, nextStarted());
        assertEquals("考生家长怎么看", text(video, R.id.tv_title));
        // The video screen loads a page whose address contains /video/302?.
        assertTrue(shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl().contains("/video/302?"));
        head(a).findViewById(R.id.tab_article).performClick();
        head(a).findViewById(R.id.tab_video).performClick();
        // The video tab's rows are rebuilt after switching away and back, and the opened video
        // still shows as read.
        assertEquals(minor, titleColor(a, 1));

        ((ViewGroup) row(a, 2).findViewById(R.id.rtopic_list)).getChildAt(1).performClick();
        // The second entry in the related-topics row (row 2 of the video tab) opens topic 二孩政策.
        assertEquals("二孩政策", text(openTopic(nextStarted()), R.id.tv_topic_title));
    }

    @Test
    public void collectAsksLoginThenTogglesOnServer() {
        TopicActivity a = openTopic("1");
        View care = a.findViewById(R.id.bt_care);
        // When no one is logged in, the first click shows the login dialog instead of following
        // the topic. The test logs in through QQ and clicks again.
        care.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
        waitFor(() -> UserConfig.isLogined());
        care.performClick();
        waitFor(() -> care.isSelected());
        assertEquals("已关注", toast());
        // Reopening the topic reads the follow state from the server, which shows that the change
        // was stored there and not only on the button.
        assertTrue(openTopic("1").findViewById(R.id.bt_care).isSelected());
        care.performClick();
        waitFor(() -> !care.isSelected());
        assertEquals("已取消关注", toast());
        assertFalse(openTopic("1").findViewById(R.id.bt_care).isSelected());
    }

    @Test
    public void commentBadgeCommentAndShare() {
        // Topic 4's count is shown as 99+. Topic 3 hides the badge entirely.
        assertEquals("99+", text(openTopic("4"), R.id.tv_num));
        assertEquals(View.GONE, openTopic("3").findViewById(R.id.tv_num).getVisibility());
        TopicActivity a = openTopic("1");
        a.findViewById(R.id.bt_comment).performClick();
        // The comment screen receives the topic id as its news-group id.
        assertEquals("1", nextStarted().getStringExtra(CommentActivity.INTENT_KEY_NEWSGROUP_ID));
        a.findViewById(R.id.bt_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        // The share result is handled in posted main-thread work, so the looper is idled before
        // the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享专题成功\n积分+15", toast());
    }

    @Test
    public void tabBarPinsToTopWhileScrolling() {
        TopicActivity a = openTopic("1");
        // At 600 high the list can scroll, and at the top the tab bar stays in the header, so
        // out_tab_container is empty.
        ListView list = list(a, 600);
        ViewGroup out = (ViewGroup) a.findViewById(R.id.out_tab_container);
        assertEquals(0, out.getChildCount());
        // Scrolling 300 past the top moves the tab bar, newsgroup_tab, into out_tab_container.
        // Scrolling back returns it to the header.
        list.scrollListBy(300);
        assertEquals(R.id.newsgroup_tab, out.getChildAt(0).getId());
        list.scrollListBy(-300);
        assertEquals(0, out.getChildCount());
    }

    @Test
    public void unknownTopicShowsServerError() {
        // Topic 999 is opened without openTopic(), whose title check would never pass for it. The
        // test waits for the error toast instead.
        TopicActivity a = start(TopicActivity.class, TopicActivity.getIntent(RuntimeEnvironment.getApplication(), "999"));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowToast.getLatestToast() != null;
        });
        assertEquals("专题不存在", toast());
        assertEquals(View.GONE, a.findViewById(R.id.iv_loading).getVisibility());

        a.findViewById(R.id.bt_comment).performClick();
        // Commenting still works and carries id 999, and this call uses up that started intent.
        assertEquals("999", nextStarted().getStringExtra(CommentActivity.INTENT_KEY_NEWSGROUP_ID));
        for (int id : new int[] {R.id.bt_share, R.id.bt_care, R.id.bt_h5, R.id.bt_discuss}) {
            a.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Since the comment intent was already taken, null here shows that share, follow, H5 and
        // discuss started nothing for the failed topic.
        assertEquals(null, nextStarted());
        assertFalse(a.isFinishing());
    }
}
