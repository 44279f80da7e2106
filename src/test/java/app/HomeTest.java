/*
 * Drives the home screen: the tab strip and pager keeping each other in step, news and topic rows,
 * pull to refresh and load more through ProAbsListView, the top bar, double back to exit, network
 * and server errors, the update dialog and the first-use guide. main holds the screen that
 * openHome or the test itself started last; tabs, pager, drag and settle read it, so one of them
 * must start a screen first. Gestures are built as touch event sequences on the ProAbsListView
 * that wraps each list. Results are polled with frames or idling, because loading and bouncing are
 * animated and asynchronous.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleActivity;
import activity.NewsActivity;
import activity.PersonalCenterActivity;
import activity.SearchActivity;
import activity.TopicActivity;
import activity.main.MainActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bean.wraper.TopicWrapper;

import cn.ixtaro.proabslistview.FreshView;

import com.alibaba.fastjson.JSONArray;
import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;
import com.umeng.update.UmengUpdateAgent;

import common.Constants;
import common.HttpCallBack;
import common.MyApp;
import common.Requester;
import common.UserConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import view.UserGuide;

public class HomeTest extends AppTest {

    private MainActivity main;

    private ListView openHome() {
        main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // waitForList returns the list shown on the pager's first page.
        return waitForList(main.findViewById(R.id.news_viewpager));
    }

    private ViewGroup tabs() {
        // The strip is the container's first child; each tab is a group whose second child is its
        // underline bar.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_tab_container)).getChildAt(0);
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.news_viewpager);
    }

    /**
     * Switches without a smooth scroll, then polls until the page now in view holds a list with
     * rows.
     */
    private ListView pageList(final int page) {
        pager().setCurrentItem(page, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                ListView l = currentList();
                return l != null && l.getAdapter() != null && l.getChildCount() > 0;
            }
        });
        return currentList();
    }

    private ListView currentList() {
        for (int i = 0; i < pager().getChildCount(); i++) {
            View child = pager().getChildAt(i);
            ListView l = firstList(child);
            // A page counts as current when its left edge equals the pager's scroll offset; the
            // pager keeps neighbouring pages as children, so the first list found is not enough.
            if (l != null && child.getLeft() == pager().getScrollX()) return l;
        }
        return null;
    }

    /**
     * frames first lets earlier animations finish; then comes a down, ten moves 10 ms apart in
     * equal steps, and an up at 120 ms. From 300 to 50 each step moves 25 px upward (a pull up);
     * 50 to 350 moves 30 px down (a pull down).
     */
    private void drag(View v, float fromY, float toY) {
        frames(main, 1000);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Polls until the count is exactly as given, so it waits through both appends and refreshes.
     */
    private void settle(final ListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                frames(main, 300);
                return list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void tabsAndPagerSelectEachOther() {
        openHome();
        assertBarUnder(0);
        tabs().getChildAt(2).performClick();
        assertEquals(2, pager().getCurrentItem());
        assertBarUnder(2);
        // Changing the page selects the matching tab, the reverse of the click above.
        pager().setCurrentItem(1);
        assertTrue(tabs().getChildAt(1).isSelected());
        assertFalse(tabs().getChildAt(2).isSelected());
        assertBarUnder(1);
    }

    private void assertBarUnder(int selected) {
        frames(main, 100);
        // Only the selected tab's bar is shown.
        for (int i = 0; i < tabs().getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs().getChildAt(i);
            View bar = tab.getChildAt(1);
            assertEquals(i == selected, bar.isShown());
        }
        ViewGroup tab = (ViewGroup) tabs().getChildAt(selected);
        View bar = tab.getChildAt(1);
        // The bar spans the tab's content width, its width minus both side paddings, and takes the
        // theme's main color.
        assertEquals(tab.getWidth() - tab.getPaddingLeft() - tab.getPaddingRight(), bar.getWidth());
        assertEquals(MyApp.getMyTheme().getMainColor(), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void pagesShowNewsRowsByPictureCountAndTopicRows() {
        ListView news = openHome();
        // seed: page 0 of tab 1 has 1, 0 and 3 pictures in its first rows
        assertEquals(View.VISIBLE, news.getChildAt(0).findViewById(R.id.img_one).getVisibility());
        // Rows inflate different layouts, so views of another layout are absent (null) rather than
        // hidden.
        assertNull(news.getChildAt(0).findViewById(R.id.img_three));
        assertNull(news.getChildAt(1).findViewById(R.id.img_one));
        assertNotNull(news.getChildAt(2).findViewById(R.id.img_three));
        assertEquals(10, news.getAdapter().getCount());

        // Page 1 lists topics, whose rows carry a summary view.
        ListView topics = pageList(1);
        assertNotNull(topics.getChildAt(0).findViewById(R.id.tv_topic_summary));
        assertTrue(texts(topics.getChildAt(0)).contains("高考改革"));
    }

    @Test
    public void pullRefreshesAndLoadMoreAppendsUntilTheEnd() {
        ListView news = openHome();
        ProAbsListView pro = (ProAbsListView) news.getParent();
        // Selecting row 9, the last of 10, puts the list at its end so a pull up asks for more.
        news.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        drag(pro, 300, 50);
        // Load more appends 4 rows: 10 become 14.
        settle(news, 14);
        news.setSelection(13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // At 14 the list has reached its end, so another pull up leaves 14.
        drag(pro, 300, 50);
        frames(main, 1500);
        assertEquals(14, news.getAdapter().getCount());

        news.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A pull down from the top refreshes and replaces the rows with the first page again, back
        // to 10.
        drag(pro, 50, 350);
        settle(news, 10);

        // Page 2 holds only 4 rows, so a pull up adds nothing.
        ListView onepage = pageList(2);
        assertEquals(4, onepage.getAdapter().getCount());
        drag((View) onepage.getParent(), 300, 50);
        frames(main, 1500);
        assertEquals(4, onepage.getAdapter().getCount());
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() {
        ListView news = openHome();
        ProAbsListView pro = (ProAbsListView) news.getParent();
        // With the server down, the pull up toasts and keeps 10 rows; after the restart the same
        // pull gets the 4 extra rows, so the failed page is asked for again and not skipped.
        server.stop();
        try {
            news.setSelection(9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drag(pro, 300, 50);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    frames(main, 300);
                    return Constants.MSG_NET_ERROR.equals(toast());
                }
            });
            assertEquals(10, news.getAdapter().getCount());
        } finally {
            server = NewsServer.start(Integer.getInteger("stub.port"));
        }
        news.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        drag(pro, 300, 50);
        settle(news, 14);
    }

    @Test
    public void pullUpWaitsUntilTheLastRowIsWhollyShown() {
        ListView news = openHome();
        ProAbsListView pro = (ProAbsListView) news.getParent();
        // Row 9's top sits 50 px above the list bottom, so the last row is only partly shown; the
        // 25 px upward drag below must then not scroll the wrapper.
        pro.setPadding(0, 150, 0, 0);
        frames(main, 100);
        news.setSelectionFromTop(9, news.getHeight() - 50);
        frames(main, 100);
        long t = SystemClock.uptimeMillis();
        pro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        pro.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 230, 0));
        pro.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 225, 0));
        assertEquals(0, pro.getScrollY());
        // The up ends the gesture.
        pro.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 225, 0));
    }

    @Test
    public void pullUpWithoutALoadViewLeavesTheListAlone() {
        openHome();
        // A wrapper built by hand with a FreshView but no load view; a pull up on it must not
        // scroll it.
        ProAbsListView pro = new ProAbsListView(main);
        pro.setAbsListView(new ListView(main));
        pro.getAbsListView().setAdapter(new ArrayAdapter<String>(main, android.R.layout.simple_list_item_1, new String[] {"高考", "油价"}));
        pro.setFreshView(new FreshView(main));
        main.addContentView(pro, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drag(pro, 300, 50);
        // Waits out any bounce before reading the scroll offset.
        frames(main, 700);
        assertEquals(0, pro.getScrollY());
    }

    @Test
    public void rowsOpenNewsArticleAndTopic() {
        ListView news = openHome();
        // Row 0 opens news, and its topic button opens the topic.
        news.getChildAt(0).performClick();
        Intent it = nextStarted();
        assertEquals(NewsActivity.class.getName(), it.getComponent().getClassName());
        news.getChildAt(0).findViewById(R.id.bt_show_topic).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted().getComponent().getClassName());
        // seed: row 2 of tab 1 is article 201
        news.getChildAt(2).performClick();
        assertEquals(ArticleActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A row on the topic page opens TopicActivity as well.
        pageList(1).getChildAt(0).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void topBarScrollsToTopAndOpensCentreAndSearch() {
        ListView news = openHome();
        // With row 8 selected, tapping the logo scrolls the list back to row 0.
        news.setSelection(8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        main.findViewById(R.id.app_logo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, news.getFirstVisiblePosition());
        main.findViewById(R.id.bt_avatar).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.bt_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeaves() {
        openHome();
        // The first back only toasts; an immediate second back finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkErrorRetriesWhenConnectivityReturns() {
        // Started with the server down: the network toast appears and no tabs are built.
        server.stop();
        main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "请检查网络设置".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, tabs().getChildCount());
        server = NewsServer.start(Integer.getInteger("stub.port"));
        // The connectivity broadcast makes the screen load again, and three tabs appear.
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs().getChildCount() == 3;
            }
        });
    }

    @Test
    public void emptyTabListShowsNoTabs() throws Exception {
        // Empties the server's tab list by reflection; the loading indicator going away marks the
        // finished load, after which there are no tabs.
        Field tabs = NewsServer.class.getDeclaredField("tabs");
        tabs.setAccessible(true);
        ((JSONArray) tabs.get(server)).clear();
        try {
            main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return main.findViewById(R.id.iv_loading).getVisibility() == View.GONE;
                }
            });
            assertEquals(0, tabs().getChildCount());
        } finally {
            // A new server is started so later tests do not see the emptied tab list.
            server.stop();
            server = NewsServer.start(Integer.getInteger("stub.port"));
        }
    }

    @Test
    public void serverErrorMessageIsShown() {
        // The callback does nothing here; topic 99 makes the server answer with an error whose
        // message is toasted.
        Requester.getNewsGroup("99", new HttpCallBack<TopicWrapper>() {
            public void onSucceed(TopicWrapper result) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals("专题不存在", toast());
    }

    @Test
    public void offeredUpdateShowsDialogAndStartsDownload() {
        // Forces an update offer; it is switched off in finally so other tests do not get the
        // dialog.
        UmengUpdateAgent.setTestUpdate(true);
        try {
            openHome();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("开始下载", toast());
        } finally {
            UmengUpdateAgent.setTestUpdate(false);
        }
    }

    @Test
    public void firstUseGuideShowsOnce() {
        openHome();
        // The guide appears after a delay and is recorded as seen; a second open does not show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(hasGuide((ViewGroup) main.getRootView()));
        assertTrue(UserConfig.isGuided(1));
        openHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(hasGuide((ViewGroup) main.getRootView()));
    }

    private static boolean hasGuide(ViewGroup root) {
        // Only the root's direct children are checked.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof UserGuide) return true;
        }
        return false;
    }
}
