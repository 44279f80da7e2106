/*
 * Checks the generic web page screen. It covers the splash banner opening a campaign page without
 * extra headers, and URL sharing with the LXWTOKEN and LXWAPP headers on the app's own address. It
 * also covers the JavaScript bridge calls jstip, jsurl, jslogin and jsreload. A login that fails
 * leaves the page unloaded, while a successful one reloads it with the new token. Error handling
 * swaps in a local failure page and reloads the original address only when the device is online.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.StartupActivity;
import activity.WebviewActivity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.seldefen.app.R;
import com.tencent.tauth.Tencent;

import common.UserConfig;

import java.time.Duration;
import java.util.Map;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebviewTest extends AppTest {
    /**
     * An address on the app's own site, which is loaded with LXWTOKEN and LXWAPP headers. The
     * campaign page in splashBannerOpensCampaignPage gets no extra headers.
     */
    static final String OWN = "http://www.newsportal.example/page";
    /**
     * The local page loaded in place of an address that fails to load.
     */
    static final String FAIL = "file:///android_asset/loadfail.html";

    static WebView open(String title, String url) {
        // open() returns only the WebView. The screen's other views are reached through its
        // parents or its context.
        WebviewActivity a = start(WebviewActivity.class, WebviewActivity.getIntent(title, url, RuntimeEnvironment.getApplication()));
        return (WebView) a.findViewById(R.id.webView);
    }

    @Test
    public void splashBannerOpensCampaignPage() {
        StartupActivity splash = start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(View.GONE, splash.findViewById(R.id.activity).getVisibility());
        // performClick works even though the banner is GONE. The click starts the campaign page
        // and finishes the splash.
        splash.findViewById(R.id.activity).performClick();
        Intent it = nextStarted();
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After the banner click, running the splash delay starts nothing more, so the timed
        // hand-over to home does not also fire.
        assertNull(nextStarted());

        WebviewActivity a = start(WebviewActivity.class, it);
        assertEquals("我们练习独孤九剑，找你们当陪练", TopicTest.text(a, R.id.tv_title));
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webView));
        assertEquals("http://www.campaign.example/activity?app", web.getLastLoadedUrl());
        assertNull(web.getLastAdditionalHttpHeaders());
    }

    @Test
    public void shareBridgeTipUrlAndLoginReload() throws Exception {
        // The share button sits in the view two levels above the WebView.
        WebView web = open("商店", OWN);
        ((View) web.getParent().getParent()).findViewById(R.id.bt_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_url).performClick();
        ClipboardManager cm = (ClipboardManager) web.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(OWN, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Before login the token header is sent as an empty string. LXWAPP carries the app
        // version.
        assertEquals("", shadowOf(web).getLastAdditionalHttpHeaders().get("LXWTOKEN"));
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("LXWAPP").contains("v8"));
        js(web, "jstip", "{\"tip\":\"兑换成功\"}");
        assertEquals("兑换成功", toast());
        // An address outside the app's site is handed to the system as an ACTION_VIEW intent with
        // the browsable category.
        js(web, "jsurl", "{\"url\":\"http://www.other.example/x\"}");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.other.example/x", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Keeps the header map from the last load. assertSame below shows that no new load
        // replaced it, so a failed login leaves the page as it was.
        Map<String, String> loaded = shadowOf(web).getLastAdditionalHttpHeaders();
        // An empty QQ openId makes the login fail with 登录参数错误. The finally block restores the id
        // so the later steps and tests can log in.
        Tencent.openId = "";
        try {
            js(web, "jslogin", "");
            ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
            waitFor(() -> "登录参数错误".equals(toast()));
            assertSame(loaded, shadowOf(web).getLastAdditionalHttpHeaders());
        } finally {
            Tencent.openId = "qq-1001";
        }
        // With the server stopped, login fails with 请检查网络设置. The finally block restarts it on the
        // port set by the stub.port system property and reassigns server.
        server.stop();
        try {
            js(web, "jslogin", "");
            ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
            waitFor(() -> "请检查网络设置".equals(toast()));
            assertSame(loaded, shadowOf(web).getLastAdditionalHttpHeaders());
        } finally {
            server = NewsServer.start(Integer.getInteger("stub.port"));
        }

        js(web, "jslogin", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
        waitFor(() -> UserConfig.isLogined());
        // After a successful login the page reloads the same address, now with a non-empty token
        // equal to the stored request token.
        assertEquals(OWN, shadowOf(web).getLastLoadedUrl());
        String token = shadowOf(web).getLastAdditionalHttpHeaders().get("LXWTOKEN");
        assertTrue(token.length() > 0);
        assertEquals(UserConfig.getRequestToken(), token);
    }

    @Test
    public void errorPageReloadsWhenOnline() throws Exception {
        WebView web = open("", OWN);
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebViewClient().onReceivedError(web, -2, "offline", OWN);
        // A network error on OWN loads FAIL and clears history, so back cannot return to the
        // broken address.
        assertEquals(FAIL, shadow.getLastLoadedUrl());
        assertTrue(shadow.wasClearHistoryCalled());
        // An error reported for FAIL itself starts no new load, so the failure page cannot loop on
        // itself.
        shadow.getWebViewClient().onReceivedError(web, -2, "offline", FAIL);
        assertEquals(FAIL, shadow.getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) web.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back after acting out the offline state.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        js(web, "jsreload", "");
        // While offline, jsreload only toasts and stays on FAIL.
        assertEquals("请检查网络设置", toast());
        assertEquals(FAIL, shadow.getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(online);
        js(web, "jsreload", "");
        // Once online again, jsreload loads the address that failed, OWN, instead of the failure
        // page.
        assertEquals(OWN, shadow.getLastLoadedUrl());
        js(web, "jstip", "{\"tip\":\"已恢复\"}");
        assertEquals("已恢复", toast());
    }
}
