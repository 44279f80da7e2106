/*
 * Shows a web page of comments for a topic, news item or article in a WebView, with a native text
 * box for posting a new comment or a reply. Script in the page calls methods on the "Android"
 * bridge object. Each bridge method passes its JSON string to the handler, which reveals the reply
 * box, sends a vote, opens a news or article screen, confirms a copy or reloads the page. Posting
 * attaches the last known location, sends the text through Requester.comment and then calls
 * commentSuccess in the page. referCommentId is shared by the intent, reply messages and posting,
 * and is cleared after each successful post.
 */
package activity;

import activity.main.MainActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import bean.wraper.DefaultStringWrapper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.seldefen.app.R;
import com.umeng.analytics.MobclickAgent;

import common.BaseActivity;
import common.HttpCallBack;
import common.Requester;

import org.json.JSONObject;

import util.LogicUtil;
import util.NetUtil;
import util.ToastUtil;

public class CommentActivity extends BaseActivity implements AMapLocationListener {
    /**
     * Extra keys for the intent. getIntent writes them and onCreate reads them, so both must use
     * these same constants.
     */
    public static final String INTENT_KEY_NEWSGROUP_ID = "1";
    public static final String INTENT_KEY_COMMENT_ID = "2";
    public static final String INTENT_KEY_NEWS_ID = "3";
    public static final String INTENT_KEY_ARTICLE_ID = "4";
    /**
     * When the starting intent carries this action, onCreate focuses the input box. getIntent does
     * not set it, so the caller must set it.
     */
    public static final String ACTION_REQUEST_FOCUS = "RequestFocus";


    /**
     * Each annotated field names its view id. onCreate calls loadView() before any of these fields
     * are used.
     */
    @BaseActivity.id(R.id.grp_comment)
    protected View commentGroup;
    @BaseActivity.id(R.id.et_content)
    EditText etContent;
    @BaseActivity.id(R.id.iv_loading)
    private ProgressBar ivLoading;

    /**
     * All four ids are read from the intent in onCreate and passed to getUrl(). referCommentId is
     * also set by a reply message and reset to null after a successful post.
     */
    private String topicId;
    private String referCommentId;
    private String newsId;
    private String articleId;

    private WebView webView;

    /**
     * Message codes for the handler. Bridge calls from page script do not run on the main thread,
     * so they only post one of these codes, and the views are touched inside handleMessage.
     */
    private static final int TYPE_VOTE = 1;
    private static final int TYPE_REPLY = 2;
    private static final int TYPE_COPY = 3;
    private static final int TYPE_RELOAD = 4;
    private static final int TYPE_TARGET = 5;

    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A reload from the error page is tried only when a network is connected; otherwise
            // the user only gets a toast.
            if (msg.what == TYPE_RELOAD) {
                if(NetUtil.isNetworkConnected(CommentActivity.this))
                    loadUrl();
                else
                    showToast("请检查网络设置");
            } else if (msg.what == TYPE_COPY) {
                showToast("已复制到系统剪切板");
            } else {
                // The remaining codes carry the page's JSON string in msg.obj, for example
                // {"id":"42"}. If parsing fails or a key is missing, the exception is printed and
                // the message is dropped.
                try {
                    JSONObject inputData = new JSONObject(msg.obj.toString());

                    switch (msg.what) {
                        case TYPE_REPLY:
                            // A reply shows the input group, remembers the comment being answered
                            // and opens the keyboard on the text box.
                            commentGroup.setVisibility(View.VISIBLE);
                            referCommentId = inputData.getString("id");
                            etContent.requestFocus();
                            showInputKeyboard(etContent);
                            break;

                        case TYPE_VOTE:
                            // Only the success path is overridden. It tells the page which comment
                            // got the vote by calling voteSuccess({"commentId":"42"}), and errors
                            // fall back to HttpCallBack's defaults.
                            Requester.vote(inputData.getString("id"), new HttpCallBack<DefaultStringWrapper>() {
                                @Override
                                public void onSucceed(DefaultStringWrapper data) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("commentId", inputData.getString("id"));

                                        webView.loadUrl("javascript:voteSuccess(" + jsonObject.toString() + ")");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            break;
                        case TYPE_TARGET:
                            String type = inputData.getString("type");
                            String id = inputData.getString("id");

                            // Only the exact type "news" opens NewsActivity. Any other value,
                            // including an unknown one, opens ArticleActivity with the same id.
                            Intent it = "news".equals(type) ? NewsActivity.getIntent(CommentActivity.this, id) : ArticleActivity.getIntent(CommentActivity.this, id);
                            startActivity(it);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Any id may be null. The extras are read back one by one in onCreate and together they decide
     * the page address in getUrl().
     */
    public static Intent getIntent(Context context, String topicId, String commentId, String newsId, String articleId){
        Intent it=new Intent(context, CommentActivity.class);
        it.putExtra(INTENT_KEY_NEWSGROUP_ID, topicId);
        it.putExtra(INTENT_KEY_COMMENT_ID, commentId);

        it.putExtra(INTENT_KEY_ARTICLE_ID, articleId);
        it.putExtra(INTENT_KEY_NEWS_ID, newsId);

        return it;
    }

    @Override
    public void finish() {
        // When this is the only activity left in its task, MainActivity is started first, so that
        // closing comments lands on the main screen.
        if (isTaskRoot()) {
            Intent it = new Intent(CommentActivity.this, MainActivity.class);
            startActivity(it);
        }
        super.finish();
    }

    @SuppressLint("JavascriptInterface")
    private void loadErrorHtml() {
        // Clears history, loads the bundled failure page and exposes an "Android" object whose
        // only method, jsreload, asks the handler to reload.
        webView.clearHistory();
        webView.loadUrl("file:///android_asset/loadfail.html");

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void jsreload(String content) {
                handler.sendEmptyMessage(TYPE_RELOAD);
            }
        }, "Android");
    }

    @SuppressLint("JavascriptInterface")
    protected void loadUrl() {
        // Loads the address from getUrl() with the extra headers from NetUtil, then exposes the
        // bridge for copy, reply, vote and target actions.
        webView.clearHistory();
        webView.loadUrl(getUrl(), NetUtil.getAdditionalHttpHeaders());

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void jscopy(String content) {
                // ClipboardManager and ClipData come from the android.content package added in
                // Honeycomb. Below that level, copy requests are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the "content" field of the JSON is copied. The confirmation toast
                        // goes through the handler so it is shown on the main thread.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, jsonObject.getString("content")));
                        handler.sendEmptyMessage(TYPE_COPY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @JavascriptInterface
            public void jsreply(String content) {
                // These three pass the raw JSON text unchanged; parsing happens in handleMessage.
                handler.obtainMessage(TYPE_REPLY, content).sendToTarget();
            }

            @JavascriptInterface
            public void jsvote(String content) {
                handler.obtainMessage(TYPE_VOTE, content).sendToTarget();
            }

            @JavascriptInterface
            public void jstarget(String content) {
                handler.obtainMessage(TYPE_TARGET, content).sendToTarget();
            }
        }, "Android");
    }

    @Override
    public void onClick(final View view) {
        // The keyboard is hidden for every click, before the button's id is checked.
        hideInputKeyboard();

        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_comment:
                // The button stays disabled while a post is in flight to stop duplicate posts. It
                // is enabled again on empty text, on a network or server error, and after success.
                view.setEnabled(false);
                String content=etContent.getText().toString().trim();

                if(em(content)){
                    ToastUtil.showShortToast(this, "请填写评论内容哦");
                    view.setEnabled(true);
                    return;
                }

                // With no comment being answered, the request gets an empty string as the
                // referenced id.
                referCommentId=referCommentId==null?"":referCommentId;

                // The location stays empty unless a last known fix exists with error code 0.
                // Otherwise it is lng|lat|province+city|address, e.g. 116.4, 39.9, "P", "C", "A"
                // gives "116.4|39.9|PC|A".
                String location="";
                AMapLocation aMapLocation = locationManagerProxy.getLastKnownLocation("lbs");//返回一次定位信息
                if(aMapLocation!= null && aMapLocation.getAMapException().getErrorCode() == 0){
                    Double lng = aMapLocation.getLongitude();
                    Double lat = aMapLocation.getLatitude();
                    String prov = (aMapLocation.getProvince()==null? "":aMapLocation.getProvince()) + aMapLocation.getCity();
                    String addr = aMapLocation.getAddress();

                    location=lng+"|"+lat+"|"+prov+"|"+addr;
                }

                Requester.comment(content, newsId, articleId, topicId, referCommentId, location, new HttpCallBack<DefaultStringWrapper>() {
                    @Override
                    protected void onNetError() {
                        // Both error paths keep the base callback's handling and only add
                        // re-enabling of the button.
                        super.onNetError();
                        view.setEnabled(true);
                    }

                    @Override
                    protected void onServerError(DefaultStringWrapper data) {
                        super.onServerError(data);
                        view.setEnabled(true);
                    }

                    @Override
                    public void onSucceed(DefaultStringWrapper data) {
                        try {

                            // On success the box is cleared and the reply target is reset, so the
                            // next post is top level. The server's data goes to the page as
                            // commentSuccess({"content":...}). Any exception is caught so the
                            // button is still enabled again.
                            hideInputKeyboard();

                            ToastUtil.showLongToast(CommentActivity.this, "评论成功\n积分+10");
                            etContent.setText(null);

                            referCommentId=null;

                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("content", data.getData());
                            webView.loadUrl("javascript:commentSuccess("+jsonObject.toString()+")");

                            afterComment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        view.setEnabled(true);
                    }
                });
                break;
        }
    }

    /**
     * Created in onCreate and released in onDestroy. onClick reads its last known location at
     * posting time.
     */
    private LocationManagerProxy locationManagerProxy;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        loadView();

        // The WebView client and JavaScript setting are installed before the first loadUrl() call
        // below.
        setWebView();

        // referCommentId from the intent lets the screen open already answering a given comment.
        topicId=getIntent().getStringExtra(INTENT_KEY_NEWSGROUP_ID);
        referCommentId=getIntent().getStringExtra(INTENT_KEY_COMMENT_ID);
        newsId=getIntent().getStringExtra(INTENT_KEY_NEWS_ID);
        articleId=getIntent().getStringExtra(INTENT_KEY_ARTICLE_ID);

        if(ACTION_REQUEST_FOCUS.equals(getIntent().getAction())){
            etContent.requestFocus();
        }

        // This must follow the reads above, because getUrl() builds the address from those ids.
        loadUrl();

        // Location is requested from the "lbs" provider with GPS turned off. The update callbacks
        // are empty; only the last known fix read in onClick is used.
        locationManagerProxy = LocationManagerProxy.getInstance(this);
        locationManagerProxy.setGpsEnable(false);
        locationManagerProxy.requestLocationData("lbs", -1, 15, this);
    }

    /**
     * Overridable together with afterComment, so a subclass can change the page address and react
     * to a successful post.
     */
    protected String getUrl(){
        return LogicUtil.getCommentsUrl(topicId, newsId, articleId, referCommentId);
    }

    /**
     * Empty hook, called after a successful post has updated the page.
     */
    protected void afterComment(){

    }

    /**
     * The location callbacks have empty bodies.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed from this listener before the proxy is destroyed.
        locationManagerProxy.removeUpdates(this);
        locationManagerProxy.destroy();
    }

    @Override
    protected void onRightSlide() {
        finish();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void setWebView() {
        webView=findViewById(R.id.webView);
        // The loading indicator is shown when any page starts loading and hidden when it finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                cancelLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // If the failure page itself fails, it is not loaded again, which avoids an
                // endless reload cycle.
                if(!"file:///android_asset/loadfail.html".equals(failingUrl)){
                    loadErrorHtml();
                }
            }
        });
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings=webView.getSettings();
        webSettings.setUseWideViewPort(true);
        // JavaScript must be enabled for the page to call the bridge methods.
        webSettings.setJavaScriptEnabled(true);
    }

    private void showLoading() {
        ivLoading.setVisibility(View.VISIBLE);
    }

    private void cancelLoading() {
        ivLoading.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and page start for the analytics agent are paired with onResume and onPause.
        MobclickAgent.onPageEnd("评论页");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("评论页");
    }
}
