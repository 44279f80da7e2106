/*
 * Tests push messaging: the client ID reaching the server after sign-in, and messages turning into
 * notifications that open the right screen. `push` imitates the push service's broadcast with
 * action 10001 and a UTF-8 payload. It then returns the single notification left behind, or null
 * when none is posted. The main test sends one payload per action, fires each notification's
 * content intent, and checks the activity and extras it starts.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleActivity;
import activity.CommentActivity;
import activity.NewsActivity;
import activity.TopicActivity;
import activity.WebviewActivity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.seldefen.app.R;

import common.UserConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /** Broadcasts a message as the push service does (action 10001) and returns the notification it leaves. */
    static Notification push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all notifications first makes the first one in the list this message's.
        nm.cancelAll();
        // Addressed to the app's own package, so only its receiver gets the broadcast.
        Intent msg = new Intent("com.igexin.sdk.action.seldefen_push").setPackage(app.getPackageName());
        msg.putExtra("action", 10001);
        msg.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        msg.putExtra("taskid", "t1");
        msg.putExtra("messageid", "m1");
        app.sendBroadcast(msg);
        // Idling the main looper runs the receiver, so the notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void clientIdIsStoredAndPostedWhenLoggedIn() {
        // Lets startup work run so the push client ID is stored before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String cid = UserConfig.getGetuiId();
        assertEquals(32, cid.length());
        AccountTest.personalCentre().get().findViewById(R.id.user_avatar).performClick();
        // Signs in through the QQ button on the personal centre.
        AccountTest.signIn(null, R.id.login_qq);
        // Initializing the push manager again while signed in should send the stored ID to the
        // server. The wait passes once the most recently stored user has it under "getui".
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            List<Map<String, Object>> users = server.users();
            return cid.equals(users.get(users.size() - 1).get("getui"));
        });
    }

    @Test
    public void messageShowsNotificationThatOpensItsPage() throws Exception {
        String[] payloads = {
            "{\"action\":\"news\",\"id\":\"101\",\"title\":\"教育部：高考改革方案年内出台\",\"summary\":\"高考改革\",\"topicId\":\"1\"}",
            "{\"action\":\"topic\",\"id\":\"1\",\"title\":\"高考改革\",\"summary\":\"新进展\"}",
            "{\"action\":\"comment\",\"id\":\"7\",\"title\":\"有人回复了你\",\"summary\":\"好\",\"topicId\":\"1\",\"newsId\":\"101\"}",
            "{\"action\":\"article\",\"id\":\"201\",\"title\":\"解读\",\"summary\":\"高考\",\"topicId\":\"1\"}",
            "{\"action\":\"url\",\"title\":\"活动\",\"summary\":\"来看看\",\"url\":\"http://127.0.0.1/act\"}",
            "{\"action\":\"ship\",\"id\":\"9\",\"title\":\"礼品已发货\",\"summary\":\"请查收\"}"};
        // The expected activity for each payload, in the same order; both url and ship open the
        // web view.
        Class<?>[] opens = {NewsActivity.class, TopicActivity.class, CommentActivity.class, ArticleActivity.class,
            WebviewActivity.class, WebviewActivity.class};
        Intent[] opened = new Intent[payloads.length];
        for (int i = 0; i < payloads.length; i++) {
            Notification n = push(payloads[i]);
            assertEquals(JSON.parseObject(payloads[i]).getString("title"), n.extras.getString(Notification.EXTRA_TITLE));
            // Firing the content intent starts the screen, which nextStarted then captures.
            n.contentIntent.send();
            opened[i] = nextStarted();
            assertEquals(opens[i].getName(), opened[i].getComponent().getClassName());
        }
        NewsActivity news = start(NewsActivity.class, opened[0]);
        assertTrue(shadowOf((WebView) news.findViewById(R.id.webView)).getLastLoadedUrl().contains("/news/101?"));
        assertEquals("1", opened[1].getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));
        assertEquals("7", opened[2].getStringExtra(CommentActivity.INTENT_KEY_COMMENT_ID));
        assertEquals("http://127.0.0.1/act", opened[4].getStringExtra(WebviewActivity.URL));
        // The ship payload carries no URL, so this orders address comes from the app, not the
        // message.
        assertEquals("http://www.news-app.example/orders", opened[5].getStringExtra(WebviewActivity.URL));

        // A payload that is not JSON posts no notification and shows a toast that includes the
        // payload.
        assertNull(push("oops"));
        assertEquals("数据解析异常：oops", AccountTest.toast());
    }
}
