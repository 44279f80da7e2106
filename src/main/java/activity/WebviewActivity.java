/*
 * Shows one web page in a WebView with a title bar, a loading spinner, a share dialog and
 * full-screen video, and lets page scripts reach native login, toasts and external links. Callers
 * build the launch Intent with getIntent. onCreate reads the title and URL extras, configures the
 * WebView and loads the page through loadUrl, which adds extra HTTP headers for the site's own
 * pages. Login and retry requests from page scripts are posted as messages to a main-thread
 * handler. When a load fails, a bundled error page replaces the content, and a temporary "Android"
 * object lets that page ask for the failed URL to be retried.
 */
package activity;

import activity.main.MainActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldefen.app.R;

import common.BaseActivity;
import common.VideoWebChromeClient;

import org.json.JSONObject;

import share.LoginHelper;
import share.LoginType;
import share.ShareActivity;
import share.ShareDialog;

import util.NetUtil;
import util.ToastUtil;

/**
 * Receives full-screen video callbacks from VideoWebChromeClient and login results from
 * LoginHelper, and overrides the share and third-party account hooks of its base class.
 */
public class WebviewActivity extends ShareActivity implements VideoWebChromeClient.VideoFullScreenHandler, LoginHelper.LoginResultListener {

    /**
     * Message codes for handler: TYPE_RELOAD retries a failed URL and TYPE_LOGIN opens the login
     * dialog.
     */
    private static final int TYPE_RELOAD = 1;
    /**
     * Intent extra keys, written by getIntent and read back in onCreate.
     */
    public static final String URL = "URL";
    private static final int TYPE_LOGIN = 2;
    public static final String TITLE = "Title";


    @BaseActivity.id(R.id.fullWebViewContainer)
    private FrameLayout fullWebViewContainer;

    @BaseActivity.id(R.id.topbar)
    private FrameLayout topbar;

    @BaseActivity.id(R.id.tv_title)
    private TextView tvTitle;

    @BaseActivity.id(R.id.webView)
    protected WebView webView;

    /**
     * Bridge exposed to pages as "Android". A subclass may assign its own before onCreate, which
     * creates a CommonJSInterface only when this is still null.
     */
    protected CommonJSInterface jsInterface ;

    @BaseActivity.id(R.id.iv_loading)
    private ProgressBar progressBar;

    private LoginHelper loginHelper;
    protected String title;
    protected String url;
    private Dialog shareDialog;
    private VideoWebChromeClient webChromeClient;


    /**
     * Passes an empty title, so onPageFinished later replaces it with the page's own title.
     */
    public static Intent getIntent(String url, Context context) {
        return getIntent("",url,context);
    }

    public static Intent getIntent(String title, String url, Context context) {
        Intent it = new Intent(context, WebviewActivity.class);
        it.putExtra(URL, url);
        it.putExtra(TITLE,title);
        return it;
    }



    /**
     * Closes through finish, like the back button, so the task-root check there applies here too.
     */
    @Override
    protected void onRightSlide() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_share:
                shareUrl();
                break;
        }
    }

    /**
     * Copies title and url into finals when the dialog is built, so every share target gets the
     * values as they were at that moment. Each button first dismisses the dialog, then dispatches
     * on its view id. All targets share the same empty description and fixed icon image.
     */
    private void shareUrl() {
        final String title = this.title;
        final String srcUrl = url;
        shareDialog = ShareDialog.getShareDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                switch (v.getId()) {
                    case R.id.share_weibo:
                        shareToWeibo(title, "", "http://www.newsportal.example/assets/img/icon_share.png", srcUrl);
                        break;
                    case R.id.share_weixin:
                        shareUrlToWeixin(title, "", "http://www.newsportal.example/assets/img/icon_share.png", srcUrl, false);
                        break;
                    case R.id.share_weixin_friends:
                        shareUrlToWeixin(title, "", "http://www.newsportal.example/assets/img/icon_share.png", srcUrl, true);
                        break;
                    case R.id.share_qq:
                        shareToQq(title, "", "http://www.newsportal.example/assets/img/icon_share.png", srcUrl);
                        break;
                    case R.id.share_qq_zone:
                        shareToQqZone(title, "", "http://www.newsportal.example/assets/img/icon_share.png", srcUrl);
                        break;
                    case R.id.share_url:
                        shareCopyUrl(srcUrl);
                        break;
                }
            }
        });
        shareDialog.show();
    }
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        loadView();
        // title and url are filled from the Intent only when still null, so a subclass that sets
        // them before this runs keeps its own values.
        if(title==null)
            title =getIntent().getStringExtra(TITLE);
        if(url==null)
            url=getIntent().getStringExtra(URL);
        // The title may be empty here; onPageFinished then fills it from the page.
        tvTitle.setText(title);

        loginHelper = new LoginHelper(this);
        loginHelper.setLoginResultListener(this);
        webChromeClient = new VideoWebChromeClient(webView, fullWebViewContainer, this);
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setUseWideViewPort(true);
        // JavaScript must be on for page scripts to call the "Android" interface.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        loadUrl(url);
        if(jsInterface ==null)
             jsInterface=new CommonJSInterface();
        // Registered as "Android", the same name that loadErrorHtml overrides for a while and the
        // reload handler restores.
        webView.addJavascriptInterface(jsInterface,"Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation whose hit test is not a link tap returns false, so the WebView
                // loads it itself, without the headers loadUrl would add.
                boolean handled = false;
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // a tapped link is loaded inside this WebView
                if (hitTestResult != null) {
                    if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        loadUrl(url);
                        handled = true;
                    }
                }
                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                cancelLoading();
                super.onPageFinished(view, url);
                // With an empty title, as getIntent(url, context) passes, the header takes the
                // document title once the page finishes. The error page is excluded, so its title
                // never takes that place.
                if(title.isEmpty()&&!"file:///android_asset/loadfail.html".equals(url)) {
                    title = view.getTitle();
                    tvTitle.setText(title);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                cancelLoading();
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Skipping the error page itself keeps a failure of that page from loading it
                // again in a loop.
                if(!"file:///android_asset/loadfail.html".equals(failingUrl))
                    loadErrorHtml(failingUrl);
            }

        });
    }


    /**
     * Called by VideoWebChromeClient when a video goes full screen: hides the status bar and top
     * bar and forces landscape. onExitFullScreen undoes each step and returns to portrait.
     */
    @Override
    public void onFullScreen() {
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        topbar.setVisibility(View.GONE);
    }

    @Override
    public void onExitFullScreen() {
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        topbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Order matters: a full-screen video closes first, then web history is walked back, and
        // only with no history left does the activity close.
        if (webChromeClient.inCustomView())
            webChromeClient.onHideCustomView();
        else if(webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy(); // 释放资源
    }
    @Override
    public void finish() {
        // When no other activity lies below this one in its task, MainActivity is started before
        // closing, so the app is not left with no screen.
        if(isTaskRoot()) {
            Intent it = new Intent(this,MainActivity.class);
            startActivity(it);
        }
        super.finish();
    }
    private void cancelLoading() {
        progressBar.setVisibility(View.GONE);
    }
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @SuppressLint("JavascriptInterface")
    private void loadErrorHtml(final String failingUrl) {
        // Clearing history keeps Back from stepping into pages from before the failure.
        webView.clearHistory();
        loadUrl("file:///android_asset/loadfail.html");
        // Replaces the "Android" bridge with an object that offers only jsreload and carries the
        // failed URL. The normal jsInterface is put back by the TYPE_RELOAD handler before the
        // retry.
        webView.addJavascriptInterface(new Object() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @JavascriptInterface
            public void jsreload(String str) {
                // JavaScript-interface methods run off the main thread, so the retry is posted to
                // handler instead of touching the WebView here.
                Message message = Message.obtain();
                message.what = TYPE_RELOAD;
                message.obj = failingUrl;
                handler.sendMessage(message);
            }
        }, "Android");
    }

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
     * thread, where WebView and dialog calls are allowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_RELOAD:
                    // Without a network the error page stays and only a toast is shown. With one,
                    // the normal bridge is registered again and the failed URL is loaded again.
                    if(NetUtil.isNetworkConnected(WebviewActivity.this)) {
                        webView.addJavascriptInterface(jsInterface, "Android");
                        loadUrl(msg.obj.toString());
                    } else
                        showToast("请检查网络设置");
                    break;
                case TYPE_LOGIN:
                    loginHelper.showDialog();
                    break;
            }
        }

    };
    /**
     * Once account info is obtained from the base class, each of these three hooks logs in through
     * loginHelper with its LoginType. The result comes back to onLoginSucceed or onLoginFail.
     */
    @Override
    protected void onQqInfoObtained() {
        loginHelper.login(LoginType.QQ);
    }

    @Override
    protected void onWechatInfoObtain() {
        loginHelper.login(LoginType.WECHAT);
    }

    @Override
    protected void onWeiboInfoObtained() {
        loginHelper.login(LoginType.SINA);
    }

    @Override
    public void onLoginFail() {
        loginHelper.dismissDialog();
    }

    /**
     * Reloads the current page through loadUrl, so a page from the site is fetched again with its
     * extra headers after login.
     */
    @Override
    public void onLoginSucceed() {
        loginHelper.dismissDialog();
        loadUrl(webView.getUrl());
    }

    /**
     * Any URL that contains the hard-coded http host prefix anywhere gets NetUtil's extra headers.
     * For example, an https address on that host does not contain the prefix and loads without
     * them.
     */
    protected void loadUrl(String url) {
        if(url.indexOf("http://www.newsportal.example")!=-1)
            webView.loadUrl(url,NetUtil.getAdditionalHttpHeaders());
        else
            webView.loadUrl(url);
    }
    protected class CommonJSInterface {

        /**
         * The argument is ignored; a TYPE_LOGIN message opens the login dialog on the main thread.
         */
        @JavascriptInterface
        public void jslogin(String s) {
            handler.sendEmptyMessage(TYPE_LOGIN);
        }

        @JavascriptInterface
        public void jstip(String s) {

            // Expects JSON with a "tip" key. Malformed JSON or a missing key throws, is caught,
            // and no toast is shown.
            try {
                JSONObject jsonObject = new JSONObject(s);
                String tip = jsonObject.getString("tip");
                ToastUtil.showLongToast(tip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void jsurl(String s) {
            // Expects JSON with a "url" key and hands that address to any app that can view it.
            // Bad JSON, a missing key, or no app able to open it are all caught and only logged.
            try {
                JSONObject jsonObject = new JSONObject(s);
                String pageUrl = jsonObject.getString("url");
                Uri uri = Uri.parse(pageUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }
}
