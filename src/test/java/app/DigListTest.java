package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import activity.DigTopicActivity;
import activity.TopicActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.app.R;
import com.umeng.fb.ConversationActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DigListTest extends AppTest {

    /** Waits, letting delayed posts run (the list refreshes 250 ms after it opens). */
    static void waitLetting(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.call();
        });
    }

    static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void digListShowsTopicsOfANewsAndAsksForTipsAtTheEnd() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DigTopicActivity dig = start(DigTopicActivity.class, DigTopicActivity.getIntentForDigNews(from, "101"));
        waitLetting(() -> texts(dig.getWindow().getDecorView()).containsAll(Arrays.asList("高考改革", "成品油价调整")));
        tappable(dig.getWindow().getDecorView(), "成品油价调整").performClick();
        Intent topic = nextStarted();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));

        dig.findViewById(R.id.bt_dig).performClick();
        waitLetting(DigListTest::dialogShown);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("提建议给小编", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        tip.findViewById(R.id.bt_confirm).performClick();
        assertEquals(ConversationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(3 + 1, dig.<ListView>findViewById(R.id.listView).getAdapter().getCount());
    }

    @Test
    public void digListForAnArticleAndForAnUnknownItem() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DigTopicActivity dig = start(DigTopicActivity.class, DigTopicActivity.getIntentForDigArticle(from, "202"));
        waitLetting(() -> texts(dig.getWindow().getDecorView()).contains("亚投行成立"));

        start(DigTopicActivity.class, DigTopicActivity.getIntentForDigNews(from, "999"));
        waitLetting(() -> AccountTest.toasts().contains("内容不存在"));
        assertFalse(dialogShown());
    }
}
