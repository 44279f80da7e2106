/*
 * Exercises the news and article detail screens: opening them from home rows, the page bridge
 * calls they answer, collecting, the topic side menu, the comment badge, font size and night mode,
 * load failure and back navigation. Screens are started either from a home row, whose launch
 * intent is checked and then started, or directly from their getIntent factories. A guest's
 * collect tap raises a sign-in dialog instead of collecting, so the collect tests call login
 * before expecting the button to toggle. The asserted URLs show how query flags compose: font size
 * first, wa when opened without a topic, and night last in night mode.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleActivity;
import activity.CommentActivity;
import activity.NewsActivity;
import activity.TopicActivity;
import activity.main.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import bean.News;
import bean.Topic;
import bean.wraper.TopicWrapper;

import com.seldefen.app.R;

import common.HttpCallBack;
import common.MyApp;
import common.Requester;
import common.UserConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import view.SlidingMenu;

public class DetailTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in through the dialog that collecting shows a guest, with the QQ stand-in. */
    static void login(Activity a) {
        // The idle runs whatever post shows the dialog before getLatestDialog reads it; the tap
        // that raised it does not collect, as the collect test checks right after.
        a.findViewById(R.id.bt_care).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
        // Sign-in finishes asynchronously after the QQ tap, hence the wait.
        waitFor(() -> UserConfig.isLogined());
    }

    /**
     * Only laid-out children are searched, so a row scrolled off screen is not found; a miss
     * throws an AssertionError naming the title.
     */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError(title);
    }

    /**
     * Checks which class the row asked for before starting it, so a row routed to the wrong screen
     * fails here rather than later.
     */
    static <T extends Activity> T openFromHome(Class<T> c, String title) {
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        row(waitForList(main.findViewById(R.id.news_viewpager)), title).performClick();
        Intent it = nextStarted();
        assertEquals(c.getName(), it.getComponent().getClassName());
        return start(c, it);
    }

    @Test
    public void newsOpensFromHomeRowAndAnswersItsPage() throws Exception {
        NewsActivity news = openFromHome(NewsActivity.class, "教育部：高考改革方案年内出台");
        // Opened from home, the page uses the default font=1 and carries wa.
        assertEquals("http://www.news-app.example/news/101?font=1&wa", url(news));
        // The LXWAPP header is JSON text; only its vcode pair is checked.
        assertTrue(shadowOf((WebView) news.findViewById(R.id.webView)).getLastAdditionalHttpHeaders().get("LXWAPP").contains("\"vcode\":67"));
        // Without a topic the dig button shows and the menu button is hidden.
        assertEquals(View.VISIBLE, news.findViewById(R.id.bt_dig).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.bt_menu).getVisibility());

        // jsinfo hands the screen the item's data: comments_num fills the badge and attention 1
        // marks the item as collected.
        js(news, "jsinfo", "{\"id\":\"101\",\"tid\":\"1\",\"title\":\"教育部\",\"comments_num\":12,\"attention\":\"1\"}");
        assertEquals("12", ((TextView) news.findViewById(R.id.tv_cmt_num)).getText().toString());
        assertTrue(news.findViewById(R.id.bt_care).isSelected());

        // focus 1 opens comments with the RequestFocus action for news 101; focus 0 below opens it
        // with no action.
        js(news, "jscomment", "{\"focus\":1}");
        Intent it = nextStarted();
        assertEquals(CommentActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("RequestFocus", it.getAction());
        assertEquals("101", it.getStringExtra(CommentActivity.INTENT_KEY_NEWS_ID));
        js(news, "jscomment", "{\"focus\":0}");
        assertNull(nextStarted().getAction());
        // jswa and the dig button both open topic 1.
        js(news, "jswa", "{}");
        assertEquals("1", nextStarted().getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));
        news.findViewById(R.id.bt_dig).performClick();
        assertEquals("1", nextStarted().getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));
    }

    @Test
    public void articleOpensFromHomeRowCollectsAndOpensItsTopic() throws Exception {
        ArticleActivity article = openFromHome(ArticleActivity.class, "高考改革：取消文理分科之后怎么学");
        // Articles build their URL the same way as news: default font=1 plus wa.
        assertEquals("http://www.news-app.example/article/201?font=1&wa", url(article));
        login(article);
        View care = article.findViewById(R.id.bt_care);
        // Signed in now, this tap collects; the button only turns selected after the server
        // answers, hence the wait.
        care.performClick();
        waitFor(() -> care.isSelected());
        assertEquals("已收藏", toast());
        // From an article, jswa also sets the show-article flag on the topic intent.
        js(article, "jswa", "{}");
        Intent it = nextStarted();
        assertEquals("1", it.getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));
        assertTrue(it.getBooleanExtra(TopicActivity.INTENT_KEY_SHOW_ARTICLE, false));
    }

    @Test
    public void topicSideMenusListTheTimelineAndTheArticles() throws Exception {
        // One-slot array so the anonymous callback can hand out its result.
        Topic[] topic = new Topic[1];
        Requester.getNewsGroup("1", new HttpCallBack<TopicWrapper>() {
            public void onSucceed(TopicWrapper data) {
                topic[0] = data.getData();
            }
        });
        waitFor(() -> topic[0] != null);
        // A News holding just an id and a topic id is enough, together with the fetched topic, to
        // build the intent.
        News item = new News();
        item.setId("115");
        item.setTid("1");
        // Built through a controller instead of start so configurationChange can be applied to
        // this same instance later.
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, NewsActivity.getIntent(app(), item, topic[0])).setup();
        shadowOf(Looper.getMainLooper()).idle();
        NewsActivity news = controller.get();
        // Opened with a topic, the URL lacks wa and the dig button is hidden, unlike the same
        // screen opened by id.
        assertEquals("http://www.news-app.example/news/115?font=1", url(news));
        assertEquals(View.GONE, news.findViewById(R.id.bt_dig).getVisibility());
        SlidingMenu menu = (SlidingMenu) news.findViewById(R.id.slidingMenu);
        // The menu animates, so its state is read only after frames has run.
        news.findViewById(R.id.bt_menu).performClick();
        frames(news, 480);
        assertTrue(menu.isMenuOpened());
        ListView list = (ListView) news.findViewById(R.id.listView);
        // The topic's timeline fills the menu with six rows.
        assertEquals(6, list.getAdapter().getCount());
        // Picking a row loads that item in the same screen (116) and closes the menu.
        row(list, "上海浙江率先启动高考改革试点").performClick();
        assertEquals("http://www.news-app.example/news/116?font=1", url(news));
        frames(news, 480);
        assertFalse(menu.isMenuOpened());
        news.findViewById(R.id.bt_menu).performClick();
        frames(news, 480);
        // Back with the menu open closes the menu and keeps the screen.
        news.onBackPressed();
        frames(news, 480);
        assertFalse(menu.isMenuOpened());
        assertFalse(news.isFinishing());
        // Reopened so the rotation below happens with the menu open.
        news.findViewById(R.id.bt_menu).performClick();
        frames(news, 480);
        // After rotating with the menu open, a tap at (100, 100) on the menu must still reach the
        // touch listener set on the WebView's parent.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        frames(news, 100);
        boolean[] pageTouched = new boolean[1];
        ((View) news.findViewById(R.id.webView).getParent()).setOnTouchListener((v, e) -> pageTouched[0] = true);
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(pageTouched[0]);

        // The same News now stands for article 203; the article menu lists two rows.
        item.setId("203");
        ArticleActivity article = start(ArticleActivity.class, ArticleActivity.getIntent(app(), item, topic[0]));
        assertEquals("http://www.news-app.example/article/203?font=1", url(article));
        list = (ListView) article.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Picking an article row loads its page on the article site, with app=v8 and wa in the
        // query.
        row(list, "高考改革：取消文理分科之后怎么学").performClick();
        assertEquals("http://www.article-site.example/article/201?app=v8&wa", url(article));

        // Article 202 gets the same two rows.
        item.setId("202");
        article = start(ArticleActivity.class, ArticleActivity.getIntent(app(), item, topic[0]));
        assertEquals(2, ((ListView) article.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void commentBadgeHidesZeroAndCapsAt99() throws Exception {
        NewsActivity news = start(NewsActivity.class, NewsActivity.getIntent(app(), "101"));
        TextView badge = (TextView) news.findViewById(R.id.tv_cmt_num);
        // Each pair is the count sent and the badge text expected, an empty string meaning hidden:
        // 0 hides the badge, 99 shows 99, 100 shows 99+.
        for (String[] c : new String[][] {{"0", ""}, {"99", "99"}, {"100", "99+"}}) {
            js(news, "jsinfo", "{\"id\":\"101\",\"comments_num\":" + c[0] + "}");
            assertEquals(c[1], badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
        }
    }

    @Test
    public void collectAsksGuestsToSignInThenToggles() throws Exception {
        NewsActivity news = start(NewsActivity.class, NewsActivity.getIntent(app(), "102"));
        View care = news.findViewById(R.id.bt_care);
        // Signing in through the dialog leaves the button unselected, since that first tap did not
        // collect.
        login(news);
        assertFalse(care.isSelected());
        care.performClick();
        waitFor(() -> care.isSelected());
        assertEquals("已收藏", toast());
        // A second tap undoes the collect and toasts its own message.
        care.performClick();
        waitFor(() -> !care.isSelected());
        assertEquals("已取消收藏", toast());

        // For unknown id 999 the server's error text is toasted and the button stays unselected.
        NewsActivity unknown = start(NewsActivity.class, NewsActivity.getIntent(app(), "999"));
        unknown.findViewById(R.id.bt_care).performClick();
        waitFor(() -> "内容不存在".equals(toast()));
        assertFalse(unknown.findViewById(R.id.bt_care).isSelected());
    }

    @Test
    public void fontPopupReloadsWithSizeAndNightModeRestartsDark() {
        NewsActivity news = start(NewsActivity.class, NewsActivity.getIntent(app(), "104"));
        // Opened by id, item 104 still shows no dig button.
        assertEquals(View.GONE, news.findViewById(R.id.bt_dig).getVisibility());
        news.findViewById(R.id.bt_font).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.isShown());
        // The popup starts with the normal size selected, matching font=1.
        assertTrue(popup.findViewById(R.id.font_normal).isSelected());
        // Each size reloads the page with its number: big gives font=2, large gives font=3;
        // selection follows the tapped size.
        popup.findViewById(R.id.font_big).performClick();
        assertEquals("http://www.news-app.example/news/104?font=2&wa", url(news));
        popup.findViewById(R.id.font_large).performClick();
        assertEquals("http://www.news-app.example/news/104?font=3&wa", url(news));
        assertTrue(popup.findViewById(R.id.font_large).isSelected());
        assertFalse(popup.findViewById(R.id.font_big).isSelected());

        // Night mode restarts the screen: this one finishes, the theme id becomes 1 and an intent
        // for the same item is started, whose URL keeps font=3 and adds night.
        popup.findViewById(R.id.mode_night).performClick();
        assertTrue(news.isFinishing());
        assertEquals(1, MyApp.getMyTheme().getId());
        Intent again = nextStarted();
        assertEquals("104", ((News) again.getSerializableExtra(NewsActivity.INTENT_KEY_NEWS)).getId());
        assertEquals("http://www.news-app.example/news/104?font=3&wa&night", url(start(NewsActivity.class, again)));
    }

    @Test
    public void failedPageShowsLoadFailAndReloadsOnceOnline() throws Exception {
        NewsActivity news = start(NewsActivity.class, NewsActivity.getIntent(app(), "101"));
        WebView web = (WebView) news.findViewById(R.id.webView);
        String page = url(news);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", page);
        assertEquals("file:///android_asset/loadfail.html", url(news));
        ConnectivityManager cm = (ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored below.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, reload only toasts and stays on the fail page.
        shadowOf(cm).setActiveNetworkInfo(null);
        js(news, "jsreload", "");
        assertEquals("请检查网络设置", toast());
        assertEquals("file:///android_asset/loadfail.html", url(news));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Online again, reload returns to the exact URL that failed, and the bridge still answers
        // afterwards.
        js(news, "jsreload", "");
        assertEquals(page, url(news));
        js(news, "jsinfo", "{\"id\":\"101\",\"comments_num\":3}");
        assertEquals("3", ((TextView) news.findViewById(R.id.tv_cmt_num)).getText().toString());
    }

    @Test
    public void backLeavesAndOpensHomeWhenTheTaskRoot() {
        NewsActivity news = start(NewsActivity.class, NewsActivity.getIntent(app(), "101"));
        // Not the task root: back just finishes and starts nothing.
        shadowOf(news).setIsTaskRoot(false);
        news.findViewById(R.id.bt_back).performClick();
        assertTrue(news.isFinishing());
        assertNull(nextStarted());

        ArticleActivity article = start(ArticleActivity.class, ArticleActivity.getIntent(app(), "201"));
        // As task root, back also starts MainActivity, so home opens in place of the closed
        // screen.
        shadowOf(article).setIsTaskRoot(true);
        article.onBackPressed();
        assertTrue(article.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
