/*
 * Checks sharing from the news and article screens, through the share dialog and through the
 * page's JavaScript bridge. A test opens a screen with open() and picks a platform or calls
 * jsshare. answered() then plays each activity the app started and brings the screen back until a
 * toast shows. Success toasts and the first server user's left_score are checked. Failure outcomes
 * are set through static fields on the Tencent, WeiboShareSDK and WXAPIFactory classes, which are
 * reset after each test.
 */
package app;

import static app.DetailTest.app;
import static app.DetailTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleActivity;
import activity.NewsActivity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import bean.News;

import com.seldefen.app.R;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
    /**
     * Controller of the screen last opened by open(). answered() pauses and resumes it, so open()
     * must run before any pick() or answered().
     */
    ActivityController<? extends Activity> detail;

    @After
    public void resetStandIns() {
        // The share outcome fields are static and would otherwise carry a cancel or error case
        // into the next test. They are put back to SHARE_COMPLETE and zero error codes.
        Tencent.shareResult = Tencent.SHARE_COMPLETE;
        WeiboShareSDK.errCode = 0;
        WXAPIFactory.errCode = 0;
    }

    <T extends Activity> T open(Class<T> c, Intent it) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the work it posted, before DetailTest.login acts on the screen.
        ActivityController<T> controller = Robolectric.buildActivity(c, it).setup();
        shadowOf(Looper.getMainLooper()).idle();
        detail = controller;
        DetailTest.login(controller.get());
        return controller.get();
    }

    /**
     * For example, news("101") gives id 101, tid 1 and title 标题101. Callers add the image address
     * themselves.
     */
    static News news(String id) {
        News n = new News();
        n.setId(id);
        n.setTid("1");
        n.setTitle("标题" + id);
        n.setSummary("高考改革");
        return n;
    }

    static int score() {
        // Reads left_score of the first user the server holds. The cast needs that value to be an
        // Integer, or a ClassCastException ends the test.
        return (Integer) AppTest.server.users().get(0).get("left_score");
    }

    /** Plays the platform's answer (WB/WXEntryActivity) if one was started, then back on the detail screen, until a toast shows. */
    void answered() {
        // Each check first handles the next activity the app started, if any, then looks for a
        // toast, so a share that needs no platform screen still ends as soon as its toast appears.
        waitFor(() -> {
            Intent it = nextStarted();
            if (it != null) {
                // The started intent names its activity class only as a string, so the class is
                // loaded by name and run through setup(), which lets that screen deliver the
                // platform's reply.
                Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup();
                // Pausing and resuming the detail screen acts out the return from the platform
                // screen.
                detail.pause().resume();
            }
            return ShadowToast.shownToastCount() > 0;
        });
    }

    void pick(Activity a, int id) {
        // Clears earlier toasts so that shownToastCount() in answered() counts only this share's
        // toast and does not return at once.
        ShadowToast.reset();
        a.findViewById(R.id.bt_share).performClick();
        // The share dialog is the latest dialog shown, and the platform button is looked up inside
        // it by id.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        answered();
    }

    @Test
    public void shareDialogSendsToEachPlatformAndLogsPoints() {
        News n = news("101");
        n.setImg(server.baseUrl() + "/img/red.png");
        NewsActivity a = open(NewsActivity.class, NewsActivity.getIntent(app(), n));
        int before = score();
        // Five dialog platforms are checked. The URL copy option is tested separately below
        // because it gives a different toast and awards no points.
        int[] platforms = {R.id.share_qq, R.id.share_qq_zone, R.id.share_weibo, R.id.share_weixin, R.id.share_weixin_friends};
        for (int id : platforms) {
            pick(a, id);
            assertEquals("分享新闻成功\n积分+10", toast());
        }
        // Each of the five shares toasts +10, but the server total is expected to rise by only 25,
        // so the stored score is checked on its own instead of summing the toasts.
        waitFor(() -> score() == before + 25);
        pick(a, R.id.share_url);
        assertEquals("已复制到系统剪切板", toast());
        String link = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link must begin with the address of news 101 followed by a stamp parameter.
        // Only the prefix is fixed because the rest of the stamp varies.
        assertTrue(link, link.startsWith("http://www.news-site.example/news/101?stamp=1_"));
    }

    @Test
    public void pageSharesTheArticleItDescribes() throws Exception {
        ArticleActivity a = open(ArticleActivity.class, ArticleActivity.getIntent(app(), news("201")));
        int before = score();
        // jsinfo makes the page describe article 203, so the shares below are for 203 even though
        // the screen was opened for 201.
        DetailTest.js(a, "jsinfo", "{\"id\":\"203\",\"tid\":\"1\",\"title\":\"文理不分科\",\"img\":\"" + server.baseUrl() + "/img/blue.png\"}");
        for (String platform : new String[] {"wb", "wx", "pyq"}) {
            ShadowToast.reset();
            DetailTest.js(a, "jsshare", "{\"platform\":\"" + platform + "\"}");
            answered();
            assertEquals("分享文章成功\n积分+10", toast());
        }
        // Three article shares toast +10 each, while the server total is expected to grow by 15.
        waitFor(() -> score() == before + 15);
    }

    @Test
    public void cancelledOrFailedSharesSayWhyAndLogNothing() {
        News n = news("102");
        n.setImg(server.baseUrl() + "/img/gray.png");
        NewsActivity a = open(NewsActivity.class, NewsActivity.getIntent(app(), n));
        int before = score();
        // Each row holds the button id, the Tencent share result, the Weibo error code, the WeChat
        // error code and the expected toast. For example, the second Weibo row sets errCode 2 and
        // expects 微博分享出错.
        Object[][] cases = {{R.id.share_qq, Tencent.SHARE_CANCEL, 0, 0, "qq分享取消"}, {R.id.share_qq_zone, Tencent.SHARE_ERROR, 0, 0, "qq分享错误"},
            {R.id.share_weibo, 0, 1, 0, "微博分享取消"}, {R.id.share_weibo, 0, 2, 0, "微博分享出错"},
            {R.id.share_weixin, 0, 0, -2, "用户取消"}, {R.id.share_weixin_friends, 0, 0, -4, "认证被拒绝"}};
        for (Object[] c : cases) {
            // All three fields are set on every row, so a value left by the previous row never
            // decides the next case.
            Tencent.shareResult = (Integer) c[1];
            WeiboShareSDK.errCode = (Integer) c[2];
            WXAPIFactory.errCode = (Integer) c[3];
            pick(a, (Integer) c[0]);
            assertEquals(c[4], toast());
        }
        // This is checked at once, with no wait, since none of the six cases should award points.
        assertEquals(before, score());
    }
}
