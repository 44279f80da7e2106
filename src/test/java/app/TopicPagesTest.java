/*
 * Checks the H5 topic page and the discussion page, both opened from topic 1's screen. page()
 * finds a WebView by the address it last loaded, and playVideoFullScreen() acts out a video
 * entering full screen. The tests check that full screen hides the screen's bars and that back
 * restores them before doing anything else. They also check URL sharing, the two-way sync between
 * discussion tabs and pager, and that back walks WebView history before finishing.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.H5TopicActivity;
import activity.discuss.DiscussActivity;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldefen.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class TopicPagesTest extends AppTest {

    /** The WebView under root whose page address contains site. */
    static WebView page(View root, String site) {
        // A WebView counts only if its last loaded address contains site. Otherwise this branch
        // gives null, so the search goes on in the siblings.
        if (root instanceof WebView) return shadowOf((WebView) root).getLastLoadedUrl().contains(site) ? (WebView) root : null;
        // The instanceof test is part of the loop condition, so a plain View skips the loop and
        // gives null. Groups are searched depth first, and the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView w = page(((ViewGroup) root).getChildAt(i), site);
            if (w != null) return w;
        }
        return null;
    }

    static void playVideoFullScreen(WebView w) {
        // The WebChromeClient is called directly, as the WebView would call it when a page asks
        // for full screen. It gets a blank view and a callback that does nothing.
        shadowOf(w).getWebChromeClient().onShowCustomView(new View(w.getContext()), () -> { });
    }

    @Test
    public void h5TopicShowsPageAndShares() {
        TopicTest.openTopic("1").findViewById(R.id.bt_h5).performClick();
        H5TopicActivity a = start(H5TopicActivity.class, nextStarted());
        assertEquals("高考改革", TopicTest.text(a, R.id.tv_topic_title));
        WebView web = page(a.findViewById(R.id.webView), "/topic/1?app=v8&h5");
        playVideoFullScreen(web);
        assertEquals(View.GONE, a.findViewById(R.id.topbar).getVisibility());
        // While full screen is on, the first back press only leaves full screen and shows the top
        // bar again. The screen keeps running.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.topbar).getVisibility());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.bt_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_url).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied address must be topic 1 with a stamp of 0_ followed by digits.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().matches("http://.*/topic/1\\?stamp=0_\\d+"));
    }

    @Test
    public void discussTabsPagesAndBack() {
        TopicTest.openTopic("1").findViewById(R.id.bt_discuss).performClick();
        DiscussActivity a = start(DiscussActivity.class, nextStarted());
        assertEquals("网络热议：高考改革", TopicTest.text(a, R.id.tv_title));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        // Each discussion source is located by its search address among the pager's views.
        // Tianya's WebView is kept for the full-screen and back checks.
        assertTrue(page(pager, "http://s.weibo.com/weibo/%E9%AB%98%E8%80%83%E6%94%B9%E9%9D%A9") != null);
        assertTrue(page(pager, "http://www.zhihu.com/search?q=%E9%AB%98%E8%80%83%E6%94%B9%E9%9D%A9") != null);
        WebView tianya = page(pager, "http://search.tianya.cn/m/bbs.jsp?q=%E9%AB%98%E8%80%83%E6%94%B9%E9%9D%A9");
        assertTrue(a.findViewById(R.id.tab_weibo).isSelected());

        // Clicking a tab moves the pager, and moving the pager below updates the tab selection, so
        // both directions are covered.
        a.findViewById(R.id.tab_zhihu).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.tab_zhihu).isSelected());
        assertFalse(a.findViewById(R.id.tab_weibo).isSelected());
        pager.setCurrentItem(2);
        assertTrue(a.findViewById(R.id.tab_tianya).isSelected());
        assertFalse(a.findViewById(R.id.tab_zhihu).isSelected());

        // Full screen on a discussion page hides both the top bar and that WebView. Back shows the
        // tab bar and the WebView again.
        playVideoFullScreen(tianya);
        assertEquals(View.GONE, a.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.GONE, tianya.getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_container).getVisibility());
        assertEquals(View.VISIBLE, tianya.getVisibility());

        ShadowWebView shadow = shadowOf(tianya);
        // With history present, back calls goBack once and stays on the screen. Once canGoBack is
        // false, the same press finishes the activity.
        shadow.setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
