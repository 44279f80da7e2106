/*
 * Base for the app's Robolectric tests: holds the news server for a test class, clears statics
 * before each test, and offers helpers that drive the paused main looper, build started activities
 * by hand, and search view trees. Helpers that wait go through waitFor, which idles the looper and
 * sleeps until a condition holds or ten seconds pass. Subclasses may replace server, as
 * AccountTest does before each test.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldefen.app.R;

import common.UserConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import share.ShareActivity;

/** Runs the app under Robolectric against the stub news server started for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so the class-level start and stop share one instance with the tests.
     */
    protected static NewsServer server;

    @BeforeClass
    public static void startServer() {
        server = NewsServer.start(Integer.getInteger("stub.port"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * UserConfig keeps its preferences, and ShareActivity its SDK handles, in statics, which outlive
     * Robolectric's per-test application.
     */
    @Before
    public void resetStatics() throws Exception {
        // Nulling these UserConfig fields lets init rebuild them on the new application. The names
        // must match UserConfig's fields, or getDeclaredField throws.
        for (String name : new String[] {"sp", "userInfo", "shareUserInfo"}) {
            Field f = UserConfig.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        UserConfig.init(RuntimeEnvironment.getApplication());
        // Only static non-final fields are cleared, since final statics cannot be set through
        // reflection.
        for (Field f : ShareActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Idles the paused main looper until the condition holds; HTTP answers arrive from other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // A condition already true returns at once. A condition that throws, such as a failed
            // HTTP call, ends the wait wrapped in RuntimeException; the timeout's AssertionError
            // is not an Exception and passes through as is.
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // The 20 ms sleep gives background threads time to post their answers between
                // idles.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup runs create, start, postCreate, resume and visible; idling then runs what those
        // steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static Intent nextStarted() {
        // Each call removes the oldest recorded launch and returns it, or null when none is left,
        // so launches are read in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits, letting delayed posts run, until the first list under the view shows rows. */
    public static ListView waitForList(final View parent) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                ListView list = firstList(parent);
                // More than two children is taken as the list showing rows.
                return list != null && list.getChildCount() > 2;
            }
        });
        return firstList(parent);
    }

    /** Plays display frames for the given time: Robolectric does not draw, and scrollers advance only in draw. */
    public static void frames(Activity a, int ms) {
        View root = a.getWindow().getDecorView();
        // The 1x1 minimum is needed because createBitmap rejects zero sizes before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // One frame per 16 ms, so 1000 ms gives 63 frames.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Plays the page: calls the object the screen registered as "Android" on its WebView. */
    public static void js(WebView web, String method, String json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // getMethod finds only public methods taking one String; setAccessible lets the call work
        // even when the bridge class is not public.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void js(Activity a, String method, String json) throws Exception {
        js((WebView) a.findViewById(R.id.webView), method, json);
    }

    public static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The text of the latest toast; ToastUtil shows its text in a custom view. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // The toast's TextView text is used when it has one; otherwise the text Robolectric
        // recorded for makeText.
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The view that handles a tap on the given text under root, or null. */
    public static View tappable(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            return v;
        }
        // The search is depth-first with children in order, and the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = tappable(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    public static ListView firstList(View v) {
        // Depth-first, so the first ListView met is returned and lists nested inside it are not
        // searched.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // A view that is not VISIBLE is skipped with all its children, and empty texts are left
        // out.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
