/*
 * Covers the dig lists: the topics that mention a news item or an article, their paging that ends
 * in a tip dialog, and the dig news fragment loading a failed page again. Every wait advances the
 * main looper clock so the lists' delayed refreshes run. Outages are made by stopping the
 * NewsServer and starting a new one on the same port in finally, so later tests still reach it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import activity.DigTopicActivity;
import activity.TopicActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;
import com.umeng.fb.ConversationActivity;

import common.Constants;
import common.MyApp;

import fragment.FrgDigNewsList;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DigListTest extends AppTest {

    /** Waits, letting delayed posts run (the list refreshes 250 ms after it opens). */
    static void waitLetting(Callable<Boolean> condition) {
        // 300 ms per poll exceeds that delay, so the first poll already lets the refresh run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.call();
        });
    }

    static boolean dialogShown() {
        // getLatestDialog is null when no dialog has been created in this test.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void digListShowsTopicsOfANewsAndAsksForTipsAtTheEnd() throws Exception {
        // A plain activity supplies the context for the intent factory.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DigTopicActivity dig = start(DigTopicActivity.class, DigTopicActivity.getIntentForDigNews(from, "101"));
        waitLetting(() -> texts(dig.getWindow().getDecorView()).containsAll(Arrays.asList("高考改革", "成品油价调整")));
        // Tapping a topic opens TopicActivity with that topic's group id, 2 here.
        tappable(dig.getWindow().getDecorView(), "成品油价调整").performClick();
        Intent topic = nextStarted();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));

        // With the server down, the next-page request fails and toasts the network error.
        server.stop();
        try {
            dig.findViewById(R.id.bt_dig).performClick();
            waitLetting(() -> Constants.MSG_NET_ERROR.equals(toast()));
        } finally {
            server = NewsServer.start(Integer.getInteger("stub.port"));
        }
        frames(dig, 1000);
        // A failed request asks again for the same page, so after the failure and this retry the
        // last page asked is still 1, and the list's end now shows the tip dialog.
        dig.findViewById(R.id.bt_dig).performClick();
        waitLetting(DigListTest::dialogShown);
        assertEquals(1, pageIndex(dig));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("提建议给小编", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        // Confirming the tip opens ConversationActivity.
        tip.findViewById(R.id.bt_confirm).performClick();
        assertEquals(ConversationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(3 + 1, dig.<ListView>findViewById(R.id.listView).getAdapter().getCount());
    }

    /** The page the list asked for last. */
    static int pageIndex(DigTopicActivity dig) throws Exception {
        // Reads the private field by reflection, so renaming it breaks this helper.
        Field f = DigTopicActivity.class.getDeclaredField("pageIndex");
        f.setAccessible(true);
        return f.getInt(dig);
    }

    @Test
    public void digNewsListLoadsAFailedPageAgain() {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup runs onCreate, so the fragment's views inflate under the
        // app theme.
        c.get().setTheme(MyApp.getMyTheme().getThemeResId());
        FragmentActivity host = c.setup().get();
        FrgDigNewsList frg = new FrgDigNewsList();
        Bundle tab = new Bundle();
        tab.putInt("tab", 2);
        frg.setBundle(tab);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frg).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = firstList(frg.getView());
        // The ListView's parent is the ProAbsListView, whose startLoad triggers loading the next
        // page.
        ProAbsListView pro = (ProAbsListView) list.getParent();
        // The first page holds 10 rows.
        waitLetting(() -> list.getAdapter().getCount() == 10);
        frames(host, 1000);

        server.stop();
        try {
            pro.startLoad();
            waitLetting(() -> Constants.MSG_NET_ERROR.equals(toast()));
        } finally {
            server = NewsServer.start(Integer.getInteger("stub.port"));
        }
        frames(host, 1000);
        // The retry appends the page that failed: 10 rows grow to 14.
        pro.startLoad();
        waitLetting(() -> list.getAdapter().getCount() == 14);
    }

    @Test
    public void digListForAnArticleAndForAnUnknownItem() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Article 202 lists its topic once the delayed refresh has run.
        DigTopicActivity dig = start(DigTopicActivity.class, DigTopicActivity.getIntentForDigArticle(from, "202"));
        waitLetting(() -> texts(dig.getWindow().getDecorView()).contains("亚投行成立"));

        // For unknown item 999 the server's message is toasted and no tip dialog opens.
        start(DigTopicActivity.class, DigTopicActivity.getIntentForDigNews(from, "999"));
        waitLetting(() -> AccountTest.toasts().contains("内容不存在"));
        assertFalse(dialogShown());
    }
}
