package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.DigTopicActivity;
import activity.TopicActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

    static void waitTexts(final Activity a, final String... shown) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(shown));
            }
        });
    }

    @Test
    public void digListShowsTopicsOfANewsAndAsksForTipsAtTheEnd() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DigTopicActivity dig = start(DigTopicActivity.class, DigTopicActivity.getIntentForDigNews(from, "101"));
        waitTexts(dig, "高考改革", "成品油价调整");
        AccountTest.tapText(dig.getWindow().getDecorView(), "成品油价调整");
        Intent topic = nextStarted();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));

        dig.findViewById(R.id.bt_dig).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        View tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals("提建议给小编", ((TextView) tip).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        assertEquals(ConversationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(3, dig.<android.widget.ListView>findViewById(R.id.listView).getAdapter().getCount() - 1);
    }

    @Test
    public void digListForAnArticleAndForAnUnknownItem() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DigTopicActivity dig = start(DigTopicActivity.class, DigTopicActivity.getIntentForDigArticle(from, "202"));
        waitTexts(dig, "亚投行成立");

        start(DigTopicActivity.class, DigTopicActivity.getIntentForDigNews(from, "999"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return AccountTest.toasts().contains("内容不存在");
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
