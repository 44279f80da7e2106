/*
 * Drives the account features under Robolectric against the news server: signing in with each
 * social account, failed sign-ins, the personal centre menu, profile rename, avatar upload,
 * binding and logout, favourites, and the explore store's page bridge. The static helpers do
 * several jobs. They reach the personal centre, tap a login in the open dialog, and answer for the
 * WeChat app. They also read toasts, started activities, and the server's view of the stored
 * token. Each test restarts the server, so users and favourites made by one test do not carry into
 * the next.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleActivity;
import activity.ExploreActivity;
import activity.MyCommentsActivity;
import activity.NewsActivity;
import activity.PersonalCenterActivity;
import activity.ProfileActivity;
import activity.SettingsActivity;
import activity.TopicActivity;
import activity.WebviewActivity;
import activity.collection.FavoriteActivity;
import activity.main.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.wraper.DefaultStringWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seldefen.app.R;
import com.seldefen.app.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.fb.ConversationActivity;

import common.BaseFragment;
import common.HttpCallBack;
import common.Requester;
import common.UserConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import share.LoginType;

import util.LogicUtil;

public class AccountTest extends AppTest {

    /** Each test starts from the seed. */
    @Before
    public void freshServer() {
        // JUnit runs AppTest.resetStatics before this method, so the app's stored login is already
        // cleared when the server comes back on the port from the stub.port property.
        server.stop();
        server = NewsServer.start(Integer.getInteger("stub.port"));
    }

    /** Home → avatar. */
    static ActivityController<PersonalCenterActivity> personalCentre() {
        // MainActivity serves only to tap its avatar button. Robolectric records started
        // activities without launching them, so the next one is built by hand.
        start(MainActivity.class, new Intent()).findViewById(R.id.bt_avatar).performClick();
        // The controller is returned, not the activity, so callers can pause and resume it, as
        // playWechat does.
        ActivityController<PersonalCenterActivity> c = Robolectric.buildActivity(PersonalCenterActivity.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Taps an account in the open login dialog and waits until signed in. */
    static void signIn(ActivityController<? extends Activity> c, int button) {
        // The login dialog must already be open; getLatestDialog returns the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For QQ and Weibo no WeChat screen was started, so playWechat does nothing. The wait then
        // covers the server round trip that sets the login flag.
        playWechat(c);
        waitFor(() -> UserConfig.isLogined());
    }

    /** WeChat answers by starting WXEntryActivity; the waiting screen reads the answer when it resumes. */
    static void playWechat(ActivityController<? extends Activity> c) {
        // This consumes the next started intent whatever it is, so an unrelated launch is dropped
        // here.
        Intent wx = nextStarted();
        if (wx != null && wx.getComponent().getClassName().equals(WXEntryActivity.class.getName())) {
            // WXEntryActivity must finish itself as soon as it has handled the intent.
            assertTrue(start(WXEntryActivity.class, wx).isFinishing());
            c.pause().resume();
        }
    }

    /** Toasts shown so far: ToastUtil's text is in its own view; of Toast.makeText's, Robolectric keeps the latest. */
    static List<String> toasts() {
        List<String> out = new ArrayList<String>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts without a view that are not the latest count as empty strings, so the list
            // length still equals the number of toasts shown.
            out.add(t.getView() != null ? ((TextView) t.getView()).getText().toString()
                : t == ShadowToast.getLatestToast() ? ShadowToast.getTextOfLatestToast() : "");
        }
        return out;
    }

    static String started() {
        // This throws NullPointerException when nothing was started, so it only suits taps that
        // must launch an activity.
        return nextStarted().getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitText(Activity a, int id, String text) {
        waitFor(() -> text(a, id).equals(text));
    }

    /** What GET /userinfo answers for the stored token. */
    static JSONObject userinfo() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(server.baseUrl() + "/api/v8/userinfo").openConnection();
        con.setRequestProperty("LXWTOKEN", UserConfig.getRequestToken());
        // The \A delimiter makes next() return the whole body as one token. The request bypasses
        // the app's own HTTP code, so it shows what the server holds.
        return JSON.parseObject(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }



    @Test
    public void signInWithEachAccountFromPersonalCentre() throws Exception {
        // The four arrays are parallel by index: login button, expected name, oauth type stored on
        // the server, and login type kept locally.
        int[] buttons = {R.id.login_qq, R.id.login_sina, R.id.login_wexin};
        String[] names = {"QQ用户", "微博用户", "微信用户"};
        String[] types = {"qq", "sinawb", "weixin"};
        LoginType[] logins = {LoginType.QQ, LoginType.SINA, LoginType.WECHAT};
        for (int i = 0; i < 3; i++) {
            // Clearing the flag and token each round makes every login create its own account,
            // which the final count of three checks.
            UserConfig.setIsLogin(false);
            UserConfig.setRequestToken("");
            ActivityController<PersonalCenterActivity> c = personalCentre();
            PersonalCenterActivity pc = c.get();
            assertEquals("立即登录", text(pc, R.id.user_name));
            pc.findViewById(R.id.user_avatar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View dialogView = (View) ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).getParent();
            assertTrue(dialogView.getBackground() instanceof BitmapDrawable);
            ImageView avatar = pc.findViewById(R.id.user_avatar);
            // The old drawable is kept so the wait below can tell when a new avatar has been set.
            Drawable before = avatar.getDrawable();
            signIn(c, buttons[i]);
            // Half a second of looper time lets the dialog's dismissal run before it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> avatar.getDrawable() != before);
            Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            // The avatar must be square, as a circular crop of the shorter side is.
            assertEquals(round.getWidth(), round.getHeight());
            assertEquals(names[i], text(pc, R.id.user_name));
            assertEquals(logins[i], UserConfig.getLoginType());
            JSONObject user = userinfo().getJSONObject("data");
            assertEquals(names[i], user.getString("name"));
            // The account just used is expected first in the oauth list.
            assertEquals(types[i], user.getJSONArray("oauth").getJSONObject(0).getString("type"));
        }
        assertEquals(3, server.users().size());
    }

    @Test
    public void signInCancelledRefusedOrFailedShowsWhy() {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        // buttons, says and the error code are matched by round. Round 0 sends WeChat error -2 and
        // the others -4; the QQ and Weibo rounds rely on the cancel switches set below.
        int[] buttons = {R.id.login_wexin, R.id.login_wexin, R.id.login_qq, R.id.login_sina};
        String[] says = {"用户取消", "认证被拒绝", "您已取消QQ授权", "取消新浪授权"};
        try {
            // These static switches decide how the QQ and Weibo logins answer. AppTest does not
            // reset them, so the finally block puts them back for later tests.
            Tencent.loginCancelled = SsoHandler.cancelled = true;
            for (int i = 0; i < 4; i++) {
                WXAPIFactory.errCode = i == 0 ? -2 : -4;
                // While signed out, tapping favourites opens the login dialog again each round.
                c.get().findViewById(R.id.grp_favor).performClick();
                ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                playWechat(c);
                assertEquals(says[i], toast());
            }
            Tencent.loginCancelled = false;
            // With cancel off and an empty open id, the QQ login proceeds. Its error toast arrives
            // only after asynchronous work, hence waitFor over toasts() rather than one idle.
            Tencent.openId = "";
            c.get().findViewById(R.id.grp_comment).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
            waitFor(() -> toasts().contains("登录参数错误"));
        } finally {
            WXAPIFactory.errCode = 0;
            Tencent.openId = "qq-1001";
            Tencent.loginCancelled = SsoHandler.cancelled = false;
        }
        // None of the failed paths may leave the app signed in or create a server user.
        assertFalse(UserConfig.isLogined());
        assertTrue(server.users().isEmpty());
    }

    @Test
    public void personalCentreShowsUserAndOpensItsPages() throws Exception {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        PersonalCenterActivity pc = c.get();
        // Tapping the name while signed out opens the login dialog that signIn expects.
        pc.findViewById(R.id.user_name).performClick();
        signIn(c, R.id.login_qq);
        assertEquals("新手", text(pc, R.id.txt_honor));
        assertEquals(View.GONE, pc.findViewById(R.id.icon_kzbz).getVisibility());

        // A recommendation through QQ must earn 20 points on the server. A second screen started
        // with the same intent then reads the score on a fresh load.
        pc.findViewById(R.id.menu_remommend_to_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("感谢您的推荐\n积分+20", toast());
        waitFor(() -> userinfo().getJSONObject("data").getIntValue("left_score") == 20);
        PersonalCenterActivity again = start(PersonalCenterActivity.class, pc.getIntent());
        waitText(again, R.id.txt_score, "20");

        // rows and opens are parallel: each row's tap must start the matching activity, and two
        // rows both open WebviewActivity.
        int[] rows = {R.id.user_avatar, R.id.grp_favor, R.id.grp_comment, R.id.txt_honor, R.id.menu_suggest_to_us,
            R.id.menu_explore, R.id.menu_apps, R.id.menu_setting};
        Class<?>[] opens = {ProfileActivity.class, FavoriteActivity.class, MyCommentsActivity.class, WebviewActivity.class,
            ConversationActivity.class, ExploreActivity.class, WebviewActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            again.findViewById(rows[i]).performClick();
            assertEquals(opens[i].getName(), started());
        }
        again.findViewById(R.id.menu_score_on_market).performClick();
        assertEquals("market://details?id=com.seldefen.app", nextStarted().getDataString());

        // Night mode finishes the screen and starts a new one, whose switch must show as selected.
        again.findViewById(R.id.menu_night).performClick();
        assertTrue(UserConfig.isNightMode());
        assertTrue(again.isFinishing());
        assertTrue(start(PersonalCenterActivity.class, nextStarted()).findViewById(R.id.bt_night_switch).isSelected());
    }

    /** Personal centre → sign in with QQ → name. */
    static ActivityController<ProfileActivity> profile() {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        c.get().findViewById(R.id.user_avatar).performClick();
        signIn(c, R.id.login_qq);
        // Once signed in, tapping the name opens the profile instead of the login dialog.
        c.get().findViewById(R.id.user_name).performClick();
        ActivityController<ProfileActivity> p = Robolectric.buildActivity(ProfileActivity.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void profileRenamesAndUploadsAvatar() throws Exception {
        ProfileActivity p = profile().get();
        waitText(p, R.id.tv_name, "QQ用户");
        // A blank name is tried first and must be refused with a toast. get(0) assumes no earlier
        // toast in this test.
        for (String name : new String[] {"  ", "新名字"}) {
            p.findViewById(R.id.bt_edit).performClick();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText(name);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        }
        assertEquals("名字不能为空哦", toasts().get(0));
        waitText(p, R.id.tv_name, "新名字");
        assertEquals("新名字", userinfo().getJSONObject("data").getString("name"));

        // A 300x300 JPEG in the app's cache serves as the photo the gallery returns.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        p.findViewById(R.id.bt_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery).performClick();
        // receiveResult delivers the answer to the screen's onActivityResult as the gallery and
        // crop activities would.
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Standing in for the crop activity, this decodes the file the crop intent names and
        // writes a 200x200 PNG to its EXTRA_OUTPUT.
        Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), 200, 200, true)
            .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
        // The crop result carries no data because the image is already in the output file.
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> {
            String avatar = userinfo().getJSONObject("data").getString("avatar");
            // The upload is done once the server holds an /avatar/ URL and the locally stored user
            // info shows the same one.
            return avatar.contains("/avatar/") && avatar.equals(UserConfig.getUserInfo().getAvatar());
        });
    }

    @Test
    public void profileBindsUnbindsAndLogsOut() throws Exception {
        ActivityController<ProfileActivity> c = profile();
        ProfileActivity p = c.get();
        waitText(p, R.id.tv_name_qq, "QQ用户");
        assertEquals("未绑定", text(p, R.id.tv_name_sina));
        // Weibo binds directly, while WeChat binds through playWechat like sign-in; afterwards
        // three accounts are linked.
        p.findViewById(R.id.bt_bind_sina).performClick();
        waitText(p, R.id.tv_name_sina, "微博用户");
        p.findViewById(R.id.bt_bind_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playWechat(c);
        waitText(p, R.id.tv_name_weixin, "微信用户");
        assertEquals(3, userinfo().getJSONObject("data").getJSONArray("oauth").size());

        // Unbinding asks for confirmation: cancel must leave QQ bound, and only the confirmed
        // second tap removes it.
        p.findViewById(R.id.bt_bind_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        p.findViewById(R.id.bt_bind_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        waitText(p, R.id.tv_name_qq, "未绑定");
        assertFalse(p.findViewById(R.id.bt_bind_qq).isSelected());
        JSONArray oauth = userinfo().getJSONObject("data").getJSONArray("oauth");
        assertEquals(2, oauth.size());
        assertEquals("sinawb weixin", oauth.getJSONObject(0).getString("type") + " " + oauth.getJSONObject(1).getString("type"));

        // The token is saved before logout so the server can be asked afterwards about it; error
        // code 3456 is what it must answer.
        String token = UserConfig.getRequestToken();
        p.findViewById(R.id.bt_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> p.isFinishing());
        assertFalse(UserConfig.isLogined());
        assertEquals(LoginType.NULL, UserConfig.getLoginType());
        UserConfig.setRequestToken(token);
        assertEquals("3456", userinfo().getJSONObject("error").getString("code"));
    }

    @Test
    public void favouritesListWhatWasCollected() {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        // The first tap, signed out, opens the login dialog; the second, signed in, opens
        // FavoriteActivity.
        c.get().findViewById(R.id.grp_favor).performClick();
        signIn(c, R.id.login_qq);
        c.get().findViewById(R.id.grp_favor).performClick();
        FavoriteActivity empty = start(FavoriteActivity.class, nextStarted());
        // Each of the three empty tabs toasts once; each check advances the looper 300 ms so
        // delayed loads run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return toasts().size() == 3;
        });
        assertTrue(toasts().containsAll(Arrays.asList("暂无收藏的新闻", "暂无收藏的解读", "暂无收藏的专题")));

        // A one-element array lets the anonymous callback count successes, since captured locals
        // must be effectively final.
        int[] done = {0};
        HttpCallBack<DefaultStringWrapper> count = new HttpCallBack<DefaultStringWrapper>() {
            public void onSucceed(DefaultStringWrapper r) {
                done[0]++;
            }
        };
        Requester.markCareNews("101", count);
        Requester.markCareArticle("201", count);
        Requester.markCareTopic("1", count);
        waitFor(() -> done[0] == 3);
        // A new FavoriteActivity with the same intent loads the three lists again.
        FavoriteActivity fav = start(FavoriteActivity.class, empty.getIntent());
        ViewPager pager = fav.findViewById(R.id.viewPager);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return texts(pager).containsAll(Arrays.asList("教育部：高考改革方案年内出台", "高考改革：取消文理分科之后怎么学", "高考改革"));
        });
        assertTrue(fav.findViewById(R.id.tab_news).isSelected());
        tappable(pager, "教育部：高考改革方案年内出台").performClick();
        assertEquals(NewsActivity.class.getName(), started());

        fav.findViewById(R.id.tab_article).performClick();
        // The tabs and the pager stay in step both ways: a tab tap moves the pager, and
        // setCurrentItem moves the tab selection.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(fav.findViewById(R.id.tab_article).isSelected());
        assertFalse(fav.findViewById(R.id.tab_news).isSelected());
        tappable(pager, "高考改革：取消文理分科之后怎么学").performClick();
        assertEquals(ArticleActivity.class.getName(), started());

        pager.setCurrentItem(2);
        assertTrue(fav.findViewById(R.id.tab_topic).isSelected());
        tappable(pager, "高考改革").performClick();
        // The topic row must start TopicActivity with the topic id as its extra.
        assertEquals("1", nextStarted().getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));

        // Marking the same items again must remove them, which the empty pages at the end check.
        Requester.markCareNews("101", count);
        Requester.markCareArticle("201", count);
        Requester.markCareTopic("1", count);
        waitFor(() -> done[0] == 6);
        // For each page the test switches without animation and plays frames so the pager settles.
        // It then gives the fragment an empty bundle, which must reload it and add one more
        // empty-list toast. The tag follows FragmentPagerAdapter's android:switcher naming.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            frames(fav, 1000);
            ((BaseFragment) fav.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i)).setBundle(new Bundle());
            int shown = toasts().size();
            waitFor(() -> {
                frames(fav, 300);
                return toasts().size() == shown + 1;
            });
        }
        frames(fav, 300);
        // None of the three titles may remain shown on any page.
        assertTrue(Collections.disjoint(texts(pager), Arrays.asList("教育部：高考改革方案年内出台", "高考改革：取消文理分科之后怎么学", "高考改革")));
    }

    @Test
    public void exploreStoreOpensItsPagesAndSignsIn() throws Exception {
        personalCentre().get().findViewById(R.id.menu_explore).performClick();
        ActivityController<ExploreActivity> e = Robolectric.buildActivity(ExploreActivity.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = e.get().findViewById(R.id.webView);
        // With night mode off, the store loads without the night suffix, and the share button
        // stays hidden.
        assertEquals("http://www.news-app.example/store", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, e.get().findViewById(R.id.bt_share).getVisibility());

        // Each row gives the bridge method, its JSON argument, and the path the started
        // WebviewActivity must open; an id is appended to the path.
        String[][] calls = {{"jsscore", "", "honor"}, {"jsorders", "", "orders"}, {"jsgift", "{\"id\":\"5\"}", "gift/5"},
            {"jsactivity", "{\"id\":\"9\"}", "activity/9"}};
        for (String[] call : calls) {
            js(web, call[0], call[1]);
            Intent page = nextStarted();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("http://www.news-app.example/" + call[2], page.getStringExtra(WebviewActivity.URL));
        }
        // With night mode on, the store URL and every page URL carry ?night.
        UserConfig.setNightMode(true);
        assertEquals("http://www.news-app.example/store?night", LogicUtil.getStoreUrl());
        for (String[] call : calls) {
            js(web, call[0], call[1]);
            assertEquals("http://www.news-app.example/" + call[2] + "?night", nextStarted().getStringExtra(WebviewActivity.URL));
        }
        // JSON that does not parse must start nothing.
        js(web, "jsgift", "not json");
        assertNull(nextStarted());

        // jslogin must open the login dialog. The ExploreActivity controller is passed so a WeChat
        // answer could resume it.
        js(web, "jslogin", "");
        shadowOf(Looper.getMainLooper()).idle();
        signIn(e, R.id.login_sina);
        assertEquals("微博用户", UserConfig.getUserInfo().getName());
    }
}
