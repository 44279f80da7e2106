package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ExploreActivity;
import activity.MyCommentsActivity;
import activity.PersonalCenterActivity;
import activity.ProfileActivity;
import activity.SettingsActivity;
import activity.WebviewActivity;
import activity.collection.FavoriteActivity;
import activity.main.MainActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seldefen.app.R;
import com.seldefen.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.fb.ConversationActivity;

import common.UserConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import share.LoginType;
import share.ShareActivity;

public class AccountTest extends AppTest {

    /** Each test starts from the seed: sign-ins, names and bindings stay out of the next test. */
    @Before
    public void freshServer() {
        server.stop();
        server = newsserver.NewsServer.start(Integer.getInteger("stub.port"));
    }

    /** ShareActivity keeps the SDK handles in statics made with the previous test's application. */
    @Before
    public void resetShareStatics() throws Exception {
        for (Field f : ShareActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    static ActivityController<PersonalCenterActivity> personalCentre() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.bt_avatar).performClick();
        ActivityController<PersonalCenterActivity> c = Robolectric.buildActivity(PersonalCenterActivity.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Taps an account in the login dialog; WeChat answers through WXEntryActivity, read when the screen resumes. */
    static void signIn(ActivityController<? extends Activity> c, int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playWechat(c);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserConfig.isLogined();
            }
        });
    }

    static void playWechat(ActivityController<? extends Activity> c) {
        Intent wx = nextStarted();
        if (wx != null && wx.getComponent().getClassName().equals(WXEntryActivity.class.getName())) {
            assertTrue(start(WXEntryActivity.class, wx).isFinishing());
            c.pause().resume();
        }
    }

    static String toast() {
        Toast t = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() - 1);
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static String started() {
        return nextStarted().getComponent().getClassName();
    }

    /** GET /userinfo as the server sees the stored token. */
    static JSONObject userinfo() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(server.baseUrl() + "/api/v8/userinfo").openConnection();
        con.setRequestProperty("LXWTOKEN", UserConfig.getRequestToken());
        InputStream in = con.getInputStream();
        return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    static void js(WebView webView, String method, String arg) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    @Test
    public void signInWithEachAccountFromPersonalCentre() throws Exception {
        int[] buttons = {R.id.login_qq, R.id.login_sina, R.id.login_wexin};
        String[] names = {"QQ用户", "微博用户", "微信用户"};
        String[] types = {"qq", "sinawb", "weixin"};
        LoginType[] logins = {LoginType.QQ, LoginType.SINA, LoginType.WECHAT};
        for (int i = 0; i < 3; i++) {
            UserConfig.setIsLogin(false);
            UserConfig.setRequestToken("");
            ActivityController<PersonalCenterActivity> c = personalCentre();
            PersonalCenterActivity pc = c.get();
            assertEquals("立即登录", ((TextView) pc.findViewById(R.id.user_name)).getText().toString());
            pc.findViewById(R.id.user_avatar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View dialogView = (View) ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).getParent();
            assertTrue(dialogView.getBackground() instanceof BitmapDrawable);
            final ImageView av = pc.findViewById(R.id.user_avatar);
            final Drawable before = av.getDrawable();
            signIn(c, buttons[i]);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return av.getDrawable() != before;
                }
            });
            Bitmap round = ((BitmapDrawable) av.getDrawable()).getBitmap();
            assertEquals(round.getWidth(), round.getHeight());
            assertEquals(names[i], ((TextView) pc.findViewById(R.id.user_name)).getText().toString());
            assertEquals(logins[i], UserConfig.getLoginType());
            JSONObject user = userinfo().getJSONObject("data");
            assertEquals(names[i], user.getString("name"));
            assertEquals(types[i], user.getJSONArray("oauth").getJSONObject(0).getString("type"));
        }
        assertEquals(3, server.users().size());
    }

    @Test
    public void signInCancelledRefusedOrFailedShowsWhy() throws Exception {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        int[] codes = {-2, -4};
        String[] says = {"用户取消", "认证被拒绝"};
        try {
            for (int i = 0; i < 2; i++) {
                WXAPIFactory.errCode = codes[i];
                c.get().findViewById(R.id.grp_favor).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.login_wexin).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                playWechat(c);
                assertEquals(says[i], toast());
            }
            WXAPIFactory.errCode = 0;
            Tencent.openId = "";
            c.get().findViewById(R.id.grp_comment).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "登录参数错误".equals(toast());
                }
            });
        } finally {
            WXAPIFactory.errCode = 0;
            Tencent.openId = "qq-1001";
        }
        assertFalse(UserConfig.isLogined());
        assertTrue(server.users().isEmpty());
    }

    @Test
    public void personalCentreShowsUserAndOpensItsPages() throws Exception {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        final PersonalCenterActivity pc = c.get();
        pc.findViewById(R.id.user_name).performClick();
        signIn(c, R.id.login_qq);
        assertEquals("新手", ((TextView) pc.findViewById(R.id.txt_honor)).getText().toString());
        assertEquals(View.GONE, pc.findViewById(R.id.icon_kzbz).getVisibility());

        pc.findViewById(R.id.menu_remommend_to_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("感谢您的推荐\n积分+20", toast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return userinfo().getJSONObject("data").getIntValue("left_score") == 20;
            }
        });
        PersonalCenterActivity again = start(PersonalCenterActivity.class, pc.getIntent());
        final TextView score = again.findViewById(R.id.txt_score);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return score.getText().toString().equals("20");
            }
        });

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

        again.findViewById(R.id.menu_night).performClick();
        assertTrue(UserConfig.isNightMode());
        assertTrue(again.isFinishing());
        PersonalCenterActivity night = start(PersonalCenterActivity.class, nextStarted());
        assertTrue(night.findViewById(R.id.bt_night_switch).isSelected());
    }

    static ActivityController<ProfileActivity> profile() {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        c.get().findViewById(R.id.user_avatar).performClick();
        signIn(c, R.id.login_qq);
        c.get().findViewById(R.id.user_name).performClick();
        ActivityController<ProfileActivity> p = Robolectric.buildActivity(ProfileActivity.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    static void waitText(final Activity a, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) a.findViewById(id)).getText().toString().equals(text);
            }
        });
    }

    @Test
    public void profileRenamesAndUploadsAvatar() throws Exception {
        ProfileActivity p = profile().get();
        waitText(p, R.id.tv_name, "QQ用户");
        p.findViewById(R.id.bt_edit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edit_text)).setText("新名字");
        d.findViewById(R.id.tv_ok).performClick();
        waitText(p, R.id.tv_name, "新名字");
        assertEquals("新名字", userinfo().getJSONObject("data").getString("name"));

        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        photo.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        String last = null;
        for (int source : new int[] {R.id.from_gallery, R.id.from_camera}) {
            p.findViewById(R.id.bt_camera).performClick();
            ShadowDialog.getLatestDialog().findViewById(source).performClick();
            Intent ask = shadowOf(p).getNextStartedActivityForResult().intent;
            Intent answer = new Intent().setData(Uri.fromFile(picked));
            if (source == R.id.from_camera) {
                File shot = new File(ask.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
                photo.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(shot));
                answer = null;
            }
            shadowOf(p).receiveResult(ask, Activity.RESULT_OK, answer);
            Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), 200, 200, true).compress(Bitmap.CompressFormat.PNG, 100,
                    new FileOutputStream(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
            shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
            final String before = last;
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    String avatar = userinfo().getJSONObject("data").getString("avatar");
                    return avatar.contains("/avatar/") && !avatar.equals(before) && avatar.equals(UserConfig.getUserInfo().getAvatar());
                }
            });
            last = UserConfig.getUserInfo().getAvatar();
        }
    }

    @Test
    public void profileBindsUnbindsAndLogsOut() throws Exception {
        ActivityController<ProfileActivity> c = profile();
        ProfileActivity p = c.get();
        waitText(p, R.id.tv_name_qq, "QQ用户");
        assertEquals("未绑定", ((TextView) p.findViewById(R.id.tv_name_sina)).getText().toString());
        p.findViewById(R.id.bt_bind_sina).performClick();
        waitText(p, R.id.tv_name_sina, "微博用户");
        p.findViewById(R.id.bt_bind_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playWechat(c);
        waitText(p, R.id.tv_name_weixin, "微信用户");
        assertEquals(3, userinfo().getJSONObject("data").getJSONArray("oauth").size());

        p.findViewById(R.id.bt_bind_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        waitText(p, R.id.tv_name_qq, "未绑定");
        assertFalse(p.findViewById(R.id.bt_bind_qq).isSelected());
        assertEquals("[sinawb, weixin]", userinfo().getJSONObject("data").getJSONArray("oauth").toJavaList(JSONObject.class)
                .stream().map(o -> o.getString("type")).collect(java.util.stream.Collectors.toList()).toString());

        final String token = UserConfig.getRequestToken();
        p.findViewById(R.id.bt_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        final ProfileActivity profile = p;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profile.isFinishing();
            }
        });
        assertFalse(UserConfig.isLogined());
        assertEquals(LoginType.NULL, UserConfig.getLoginType());
        UserConfig.setRequestToken(token);
        assertEquals("3456", userinfo().getJSONObject("error").getString("code"));
    }

    /** Taps the row showing the text, as a finger on it would reach the row's listener. */
    static void tapText(View root, final String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static List<String> toasts() {
        List<String> out = new java.util.ArrayList<String>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(((TextView) t.getView()).getText().toString());
        }
        return out;
    }

    @Test
    public void favouritesListWhatWasCollected() throws Exception {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        c.get().findViewById(R.id.grp_favor).performClick();
        signIn(c, R.id.login_qq);
        c.get().findViewById(R.id.grp_favor).performClick();
        FavoriteActivity empty = start(FavoriteActivity.class, nextStarted());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
                return toasts().size() == 3;
            }
        });
        assertTrue(toasts().containsAll(java.util.Arrays.asList("暂无收藏的新闻", "暂无收藏的解读", "暂无收藏的专题")));

        final int[] done = {0};
        common.HttpCallBack<bean.wraper.DefaultStringWrapper> count = new common.HttpCallBack<bean.wraper.DefaultStringWrapper>() {
            public void onSucceed(bean.wraper.DefaultStringWrapper r) {
                done[0]++;
            }
        };
        common.Requester.markCareNews("101", count);
        common.Requester.markCareArticle("201", count);
        common.Requester.markCareTopic("1", count);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] == 3;
            }
        });
        final FavoriteActivity fav = start(FavoriteActivity.class, empty.getIntent());
        final View pager = fav.findViewById(R.id.viewPager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
                return texts(pager).containsAll(java.util.Arrays.asList("教育部：高考改革方案年内出台", "高考改革：取消文理分科之后怎么学", "高考改革"));
            }
        });
        assertTrue(fav.findViewById(R.id.tab_news).isSelected());
        tapText(pager, "教育部：高考改革方案年内出台");
        assertEquals(activity.NewsActivity.class.getName(), started());

        fav.findViewById(R.id.tab_article).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
        assertTrue(fav.findViewById(R.id.tab_article).isSelected());
        assertFalse(fav.findViewById(R.id.tab_news).isSelected());
        tapText(pager, "高考改革：取消文理分科之后怎么学");
        assertEquals(activity.ArticleActivity.class.getName(), started());

        ((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
        assertTrue(fav.findViewById(R.id.tab_topic).isSelected());
        tapText(pager, "高考改革");
        Intent topic = nextStarted();
        assertEquals(activity.TopicActivity.class.getName(), topic.getComponent().getClassName());
    }

    @Test
    public void exploreStoreOpensItsPagesAndSignsIn() throws Exception {
        ActivityController<PersonalCenterActivity> c = personalCentre();
        c.get().findViewById(R.id.menu_explore).performClick();
        ActivityController<ExploreActivity> e = Robolectric.buildActivity(ExploreActivity.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ExploreActivity explore = e.get();
        WebView web = explore.findViewById(R.id.webView);
        assertEquals("http://www.news-app.example/store", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, explore.findViewById(R.id.bt_share).getVisibility());

        String[][] calls = {{"jsscore", "", "http://www.news-app.example/honor"}, {"jsorders", "", "http://www.news-app.example/orders"},
                {"jsgift", "{\"id\":\"5\"}", "http://www.news-app.example/gift/5"}, {"jsactivity", "{\"id\":\"9\"}", "http://www.news-app.example/activity/9"}};
        for (String[] call : calls) {
            js(web, call[0], call[1]);
            Intent page = nextStarted();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(call[2], page.getStringExtra(WebviewActivity.URL));
        }
        js(web, "jsgift", "not json");
        assertEquals(null, nextStarted());

        js(web, "jslogin", "");
        shadowOf(Looper.getMainLooper()).idle();
        signIn(e, R.id.login_sina);
        assertEquals("微博用户", UserConfig.getUserInfo().getName());
    }

    /** The media scanner Android asks when a camera intent carries a file:// output (targetSdk < 30); it keeps the file uri. */
    public static class MediaScanner extends android.content.ContentProvider {
        public android.os.Bundle call(String method, String path, android.os.Bundle in) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, android.content.ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
