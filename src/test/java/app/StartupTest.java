/*
 * Launches the splash screen and advances the main looper by 1.5 seconds. It checks that the
 * splash finishes and starts the home screen. It then opens home and waits for three server tabs,
 * with 要闻 first and selected, and a three-page news pager.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.StartupActivity;
import activity.main.MainActivity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.seldefen.app.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

public class StartupTest extends AppTest {

    @Test
    public void splashHandsOverToHomeWithServerTabs() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartupActivity startup = start(StartupActivity.class, launch);
        // Advancing the looper clock runs the delayed main-thread work that hands the splash over
        // to home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(startup.isFinishing());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = start(MainActivity.class, next);
        // The tabs are the children of the first child of top_tab_container, so the count of three
        // below is the number of tabs.
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_tab_container)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getChildCount() == 3;
            }
        });
        assertEquals("要闻", texts(tabs.getChildAt(0)).get(0));
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.news_viewpager)).getAdapter().getCount());
    }
}
