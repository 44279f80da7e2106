/*
 * Tests the settings screen reached from the personal centre: the theme list, the push, picture
 * and font switches, and the cache size and clear button. Each choice is checked where it is
 * stored (UserConfig), where it is used (MyApp, PushManager, the news URL), and by the screens
 * restarting. Changing theme or font finishes settings and starts it again. The personal centre
 * does the same when it next resumes.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.NewsActivity;
import activity.PersonalCenterActivity;
import activity.SettingsActivity;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.seldefen.app.R;

import common.MyApp;
import common.MyFont;
import common.MyTheme;
import common.UserConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import util.bitmap.FileUtil;

public class SettingsTest extends AppTest {

    @After
    public void pushBackOn() {
        // Switches push back on after every test, so the push being turned off in one test does
        // not carry into the next.
        PushManager.getInstance().turnOnPush(RuntimeEnvironment.getApplication());
    }

    /** Home → avatar → settings. */
    static SettingsActivity settings(ActivityController<PersonalCenterActivity> pc) {
        pc.get().findViewById(R.id.menu_setting).performClick();
        return start(SettingsActivity.class, nextStarted());
    }

    @Test
    public void themeSpinnerListsThemesAndSwitchingRestartsScreens() {
        ActivityController<PersonalCenterActivity> pc = AccountTest.personalCentre();
        SettingsActivity s = settings(pc);
        Spinner spinner = s.findViewById(R.id.theme_spinner);
        // Eight themes are listed, and "蓝绿" is selected at the start.
        assertEquals(8, spinner.getAdapter().getCount());
        assertEquals("蓝绿", spinner.getSelectedItem().toString());
        View row = spinner.getAdapter().getView(0, null, spinner);
        assertEquals("默认", ((TextView) row.findViewById(R.id.theme_text)).getText().toString());
        // Each row shows the theme's name and a swatch in that theme's main colour.
        assertEquals(MyTheme.getTheme(MyTheme.THEME_DEFAULT).getMainColor(), ((ColorDrawable) row.findViewById(R.id.theme_color).getBackground()).getColor());
        assertFalse(s.isFinishing());

        // Choosing position 2 stores the pink theme and applies it. Settings then finishes and
        // starts itself again.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyTheme.THEME_PINK, UserConfig.getMainTheme());
        assertEquals(MyTheme.THEME_PINK, MyApp.getMyTheme().getId());
        assertTrue(s.isFinishing());
        assertEquals(SettingsActivity.class.getName(), AccountTest.started());
        // The personal centre only notices the new theme on resume, then finishes and restarts
        // itself.
        pc.pause().resume();
        assertTrue(pc.get().isFinishing());
        assertEquals(PersonalCenterActivity.class.getName(), AccountTest.started());
    }

    @Test
    public void switchesAreRememberedAndUsed() {
        ActivityController<PersonalCenterActivity> pc = AccountTest.personalCentre();
        SettingsActivity s = settings(pc);
        View push = s.findViewById(R.id.bt_push_switch);
        assertTrue(push.isSelected());
        push.performClick();
        assertFalse(push.isSelected());
        assertFalse(UserConfig.isPushOn());
        assertFalse(PushManager.getInstance().isPushTurnedOn());
        s.findViewById(R.id.bt_pic_switch).performClick();

        // A new settings screen built from the same intent shows the stored switch states.
        SettingsActivity again = start(SettingsActivity.class, s.getIntent());
        assertFalse(again.findViewById(R.id.bt_push_switch).isSelected());
        assertTrue(again.findViewById(R.id.bt_pic_switch).isSelected());
        NewsActivity news = start(NewsActivity.class, NewsActivity.getIntent(s, "101"));
        String url = shadowOf((WebView) news.findViewById(R.id.webView)).getLastLoadedUrl();
        // With the picture switch on, the news page URL gets "&nopic" added.
        assertTrue(url, url.endsWith("&nopic"));
        again.findViewById(R.id.bt_push_switch).performClick();
        assertTrue(UserConfig.isPushOn());
        assertTrue(PushManager.getInstance().isPushTurnedOn());

        View font = again.findViewById(R.id.bt_font_switch);
        assertFalse(font.isSelected());
        // The default font is FZLTH and has a loaded typeface; turning the switch on stores font 0
        // and restarts the screens.
        assertEquals(MyFont.FONT_FZLTH, MyApp.getMyFont().getId());
        assertNotNull(MyApp.getMyFont().getTypeface());
        font.performClick();
        assertTrue(font.isSelected());
        assertEquals(0, UserConfig.getFont());
        assertEquals(0, MyApp.getMyFont().getId());
        assertTrue(again.isFinishing());
        pc.pause().resume();
        assertTrue(pc.get().isFinishing());
    }

    @Test
    public void cacheSizeShowsAndClearingEmptiesPictureFolders() throws Exception {
        // 2048 bytes in the file folder plus 1024 in the cache make 3072 bytes, which is shown as
        // "3KB".
        Files.write(new File(FileUtil.getFileDir(), "a.png").toPath(), new byte[2048]);
        Files.write(new File(FileUtil.getCacheDir(), "b.png").toPath(), new byte[1024]);
        SettingsActivity s = settings(AccountTest.personalCentre());
        assertEquals("3KB", AccountTest.text(s, R.id.tv_cache_size));
        s.findViewById(R.id.bt_clear_cache).performClick();
        assertEquals("0KB", AccountTest.text(s, R.id.tv_cache_size));
        // Clearing leaves both picture folders empty.
        assertEquals(0, FileUtil.getFileDir().listFiles().length + FileUtil.getCacheDir().listFiles().length);
        assertEquals("已清除所有缓存数据", AccountTest.toast());
    }
}
