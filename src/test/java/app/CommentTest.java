/*
 * Drives the comment screens end to end against the local NewsServer: a signed-in reader replies
 * from a topic, uses the page bridge calls, runs into send rules and network errors, and switches
 * tabs in their own comment list. The static helpers share one pattern: act on a view, then poll
 * with the main looper advanced until some UI or config state holds. A send only stores a comment
 * after login has run; the send-rules test shows an unsigned send just toasts. What the server
 * stored is read back through last(), so each assertion after a send checks the newest entry.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleActivity;
import activity.CommentActivity;
import activity.MyCommentsActivity;
import activity.NewsActivity;
import activity.PersonalCenterActivity;
import activity.TopicActivity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import bean.News;
import bean.wraper.UserInfoWrapper;

import com.seldefen.app.R;
import com.sun.net.httpserver.HttpServer;

import common.Constants;
import common.HttpCallBack;
import common.Requester;
import common.UserConfig;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import share.LoginType;

import util.LogicUtil;

public class CommentTest extends AppTest {
    /** Idles with time passing (the screens post delayed work) until the condition holds. */
    static void settle(final Callable<Boolean> condition) {
        // Each poll first advances the main looper clock by 200 ms so delayed posts can fire; a
        // bare idle runs only tasks already due, and the condition might never turn true.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return condition.call();
            }
        });
    }

    static void login() {
        // Signs in with a direct request rather than through the UI; the callback sets the login
        // flag and keeps the token the server returned, which the WebView later sends as the
        // LXWTOKEN header.
        Requester.login(LoginType.QQ, "qq-42", "读者", "", "tok", new HttpCallBack<UserInfoWrapper>() {
            public void onSucceed(UserInfoWrapper data) {
                UserConfig.setIsLogin(true);
                UserConfig.setRequestToken(data.getData().getToken());
            }
        });
        // The callback arrives asynchronously, so this polls until the flag is set; callers can
        // then assume a signed-in user.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return UserConfig.isLogined();
            }
        });
    }

    static WebView webView(CommentActivity c) {
        return (WebView) c.findViewById(R.id.webView);
    }

    /** Types the text, taps send and waits until the button is enabled again. */
    static void send(CommentActivity c, String text) {
        ((EditText) c.findViewById(R.id.et_content)).setText(text);
        final View button = c.findViewById(R.id.bt_comment);
        // The poll below ends on its first check whenever the button is still enabled, so a send
        // the screen rejects up front costs one idle step.
        button.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return button.isEnabled();
            }
        });
    }

    /**
     * Newest stored comment, e.g. index 2 when three are stored; with none stored, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static Map<String, Object> last() {
        List<Map<String, Object>> all = server.comments();
        return all.get(all.size() - 1);
    }

    /**
     * Raw label text; callers parse it when they need the number.
     */
    static String count(TopicActivity topic) {
        return ((TextView) topic.findViewById(R.id.tv_num)).getText().toString();
    }

    /**
     * Waits until the count label has text so count() can be read right after this returns.
     */
    static TopicActivity topic(String id) {
        final TopicActivity topic = start(TopicActivity.class, TopicActivity.getIntent(RuntimeEnvironment.getApplication(), id));
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) topic.findViewById(R.id.tv_num)).getText().length() > 0;
            }
        });
        return topic;
    }

    @Test
    public void replyFromTopicIsStoredAndCounted() throws Exception {
        // Login comes first because both sends below must be stored.
        login();
        TopicActivity topic = topic("1");
        // Baseline read after the first load; the test expects it to grow by exactly the two sends
        // below.
        int before = Integer.parseInt(count(topic));
        topic.findViewById(R.id.bt_comment).performClick();
        // The topic's comment button only queues an intent, which is taken back out and launched
        // here.
        CommentActivity c = start(CommentActivity.class, nextStarted());
        assertEquals("http://www.news-app.example/comments/1", url(c));
        assertEquals(UserConfig.getRequestToken(), shadowOf(webView(c)).getLastAdditionalHttpHeaders().get("LXWTOKEN"));

        // A network fix is set before sending so the stored location becomes longitude|latitude
        // plus two empty fields: 120.5 and 30.25 give 120.5|30.25||.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(120.5);
        fix.setLatitude(30.25);
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // jsreply with id 7 focuses the input and makes the next send a reply to comment 7.
        js(c, "jsreply", "{\"id\":\"7\"}");
        assertTrue(c.findViewById(R.id.et_content).hasFocus());
        // The leading and trailing spaces are trimmed before storing, as the content assertion
        // shows.
        send(c, " 支持改革 ");
        Map<String, Object> stored = last();
        assertEquals("1", stored.get("topic_id"));
        assertEquals("支持改革", stored.get("content"));
        assertEquals("7", stored.get("refer"));
        assertEquals("120.5|30.25||", stored.get("location"));
        assertEquals(UserConfig.getGetuiId(), stored.get("gt_clientid"));
        assertFalse(UserConfig.getGetuiId().isEmpty());
        assertEquals("评论成功\n积分+10", toast());
        // After a stored send the page receives a commentSuccess javascript URL carrying the
        // trimmed text, and the input is emptied.
        assertEquals("javascript:commentSuccess({\"content\":\"支持改革\"})", url(c));
        assertEquals("", ((EditText) c.findViewById(R.id.et_content)).getText().toString());

        // The reply target applies once: this second send stores an empty refer.
        send(c, "再说一句");
        assertEquals("", last().get("refer"));
        // Reopening the topic reads the count afresh; two sends raise it by 2, e.g. 5 becomes 7.
        assertEquals(String.valueOf(before + 2), count(topic("1")));
    }

    @Test
    public void pageBridgeVotesCopiesOpensAndReloads() throws Exception {
        login();
        // Opened straight from an intent for topic 1, with the other three arguments null.
        final CommentActivity c = start(CommentActivity.class, CommentActivity.getIntent(RuntimeEnvironment.getApplication(), "1", null, null, null));
        send(c, "第一");
        // The id is assigned by the server, and the vote below must name a comment that exists
        // there.
        String id = (String) last().get("id");
        js(c, "jsvote", "{\"id\":\"" + id + "\"}");
        // Voting is asynchronous, so this polls until the page has been sent its voteSuccess call.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return url(c).startsWith("javascript:voteSuccess");
            }
        });
        assertEquals("javascript:voteSuccess({\"commentId\":\"" + id + "\"})", url(c));
        // The freshly stored comment now holds exactly one vote.
        assertEquals(1, last().get("votes"));

        // jscopy puts the given text on the system clipboard and confirms with a toast.
        js(c, "jscopy", "{\"content\":\"好评论\"}");
        ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("好评论", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到系统剪切板", ShadowToast.getTextOfLatestToast());

        // jstarget picks the screen by type, news or article, and passes a News whose id is the
        // one given.
        js(c, "jstarget", "{\"type\":\"news\",\"id\":\"101\"}");
        Intent news = nextStarted();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("101", ((News) news.getSerializableExtra(NewsActivity.INTENT_KEY_NEWS)).getId());
        js(c, "jstarget", "{\"type\":\"article\",\"id\":\"201\"}");
        Intent article = nextStarted();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("201", ((News) article.getSerializableExtra(ArticleActivity.INTENT_KEY_NEWS)).getId());

        // Reports a load error (-2 is WebViewClient.ERROR_HOST_LOOKUP), which makes the screen
        // swap in the bundled loadfail page.
        shadowOf(webView(c)).getWebViewClient().onReceivedError(webView(c), -2, "offline", url(c));
        assertEquals("file:///android_asset/loadfail.html", url(c));
        // jsreload goes back to the comments URL the screen was opened with.
        js(c, "jsreload", "");
        assertEquals("http://www.news-app.example/comments/1", url(c));
    }

    @Test
    public void sendRulesAndErrors() throws Exception {
        // Reply target 9 on news 101 under topic 4, with the focus action set, gives the URL
        // comments/news/101?id=9.
        Intent push = CommentActivity.getIntent(RuntimeEnvironment.getApplication(), "4", "9", "101", null);
        push.setAction(CommentActivity.ACTION_REQUEST_FOCUS);
        CommentActivity c = start(CommentActivity.class, push);
        assertEquals("http://www.news-app.example/comments/news/101?id=9", url(c));
        assertTrue(c.findViewById(R.id.et_content).hasFocus());

        // Baseline for checking that neither rejected send below adds a comment.
        int before = server.comments().size();
        // This send happens before login yet toasts the empty-content message, so blank text is
        // rejected before the login check.
        send(c, "   ");
        assertEquals("请填写评论内容哦", toast());
        send(c, "未登录");
        assertEquals("请先登录", toast());
        assertEquals(before, server.comments().size());

        // Signed in now, the same screen stores its reply target 9 and news id 101.
        login();
        send(c, "回复九号");
        Map<String, Object> stored = last();
        assertEquals("9", stored.get("refer"));
        assertEquals("101", stored.get("news_id"));
        // No last known location was set in this test, so location is stored as an empty string
        // rather than a pipe-joined value.
        assertEquals("", stored.get("location"));

        // With the server stopped, the next send fails at the connection.
        server.stop();
        HttpServer portal = null;
        try {
            send(c, "断网");
            assertEquals(Constants.MSG_NET_ERROR, toast());

            // A Wi-Fi login page answers in the server's place.
            portal = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port")), 0);
            // Answers every path with 200 and an HTML body instead of the expected JSON; the app
            // must still report the network error.
            portal.createContext("/", ex -> {
                byte[] page = "<html><body>请登录</body></html>".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
                ex.close();
            });
            portal.start();
            // Cleared so the assertion below sees only this send's toast, not the one left from
            // the refused connection.
            ShadowToast.reset();
            send(c, "门户页");
            assertEquals(Constants.MSG_NET_ERROR, toast());
        } finally {
            // The portal is stopped first so its port is free for the new server, which later
            // tests expect on the same port.
            if (portal != null) portal.stop(0);
            server = NewsServer.start(Integer.getInteger("stub.port"));
        }
    }

    @Test
    public void myCommentsFromPersonalCentreSwitchTabs() {
        login();
        PersonalCenterActivity centre = start(PersonalCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        // The comment entry in the personal centre opens MyCommentsActivity.
        centre.findViewById(R.id.grp_comment).performClick();
        MyCommentsActivity my = start(MyCommentsActivity.class, nextStarted());
        assertEquals("http://www.news-app.example/comments/mine", url(my));
        // The comment entry group is hidden on this screen, and the mine tab starts selected.
        assertEquals(View.GONE, my.findViewById(R.id.grp_comment).getVisibility());
        assertTrue(my.findViewById(R.id.tab_mine).isSelected());
        // Switching tab reloads with the replyme URL and moves the selection.
        my.findViewById(R.id.tab_replyme).performClick();
        assertEquals("http://www.news-app.example/comments/replyme", url(my));
        assertTrue(my.findViewById(R.id.tab_replyme).isSelected());
        assertFalse(my.findViewById(R.id.tab_mine).isSelected());

        // With night mode on, each comments URL gains night, after ? when there is no query yet
        // and after & otherwise: mine?night, 1?night, 101?id=9&night.
        UserConfig.setNightMode(true);
        assertEquals("http://www.news-app.example/comments/mine?night", LogicUtil.getMyCommentsUrl(0));
        assertEquals("http://www.news-app.example/comments/1?night", LogicUtil.getCommentsUrl("1", null, null, null));
        assertEquals("http://www.news-app.example/comments/news/101?id=9&night", LogicUtil.getCommentsUrl("4", "101", null, "9"));
    }
}
