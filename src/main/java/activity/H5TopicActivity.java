/*
 * Shows one news topic as a web page in a WebView under a title bar, and lets the user share the
 * topic from a dialog. The Topic arrives as an intent extra set by getIntent and is read once in
 * onCreate. The page title, page URL, share link and share success log all come from that Topic.
 * Full-screen video is handled by VideoWebChromeClient, which calls back into onFullScreen and
 * onExitFullScreen. When ShareActivity reports that QQ, Weibo or WeChat account info was obtained,
 * the matching LoginHelper login starts, and either login result closes the login dialog.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import bean.Topic;

import com.seldefen.app.R;
import com.umeng.analytics.MobclickAgent;

import common.BaseActivity;
import common.Requester;
import common.UserConfig;
import common.VideoWebChromeClient;

import java.util.Random;

import share.LoginHelper;
import share.LoginType;
import share.ShareActivity;
import share.ShareDialog;

import util.ToastUtil;

public class H5TopicActivity extends ShareActivity implements View.OnClickListener,LoginHelper.LoginResultListener,VideoWebChromeClient.VideoFullScreenHandler {
    /**
     * getIntent stores the Topic under this key and onCreate reads it back with
     * getSerializableExtra, so both sides must use the same key and the same form of extra.
     */
    public static final String INTENT_KEY_NEWSGROUP = "newsgroup";
    /**
     * The annotated view fields are used only after setContentView and loadView have run in
     * onCreate, and nothing in this class assigns them any other way.
     */
    @BaseActivity.id(R.id.tv_topic_title)
    private TextView topicTitle;

    @BaseActivity.id(R.id.topbar)
    private FrameLayout topbar;


    @BaseActivity.id(R.id.webView)
    private WebView webView;

    @BaseActivity.id(R.id.fullWebViewContainer)
    private FrameLayout fullWebViewContainer;


    private LoginHelper loginHelper;
    private Dialog shareDialog;
    private Topic topic;
    /**
     * Kept as a field because onBackPressed asks it whether a video is showing full screen.
     */
    private VideoWebChromeClient webChromeClient;

    /**
     * Use this to start the activity, because onCreate expects a Topic under INTENT_KEY_NEWSGROUP.
     */
    public static Intent getIntent(Context ctx, Topic newsGroup){
        Intent it= new Intent(ctx,H5TopicActivity.class);
        it.putExtra(INTENT_KEY_NEWSGROUP, newsGroup);
        return it;
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_topic);
        loadView();
        loginHelper = new LoginHelper(this);
        loginHelper.setLoginResultListener(this);
        topic = (Topic) getIntent().getSerializableExtra(INTENT_KEY_NEWSGROUP);
        topicTitle.setText(topic.getTitle());
        // Passing this as the handler means the client calls onFullScreen and onExitFullScreen
        // when a page video enters or leaves full screen.
        webChromeClient = new VideoWebChromeClient(webView, fullWebViewContainer, this);
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setUseWideViewPort(true);
        // JavaScript must be on for the topic page's scripts and its video to work inside the
        // WebView.
        webSettings.setJavaScriptEnabled(true);
        // The URL path ends with the topic id and adds the query app=v8&h5. For example, id 42
        // gives ".../topic/42?app=v8&h5".
        String url = "http://www.newsapp.example/topic/" + topic.getId() +"?app=v8&h5";
        webView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override public void onFullScreen() {
        // Hides the status bar, forces landscape and hides the top bar so the video fills the
        // screen. onExitFullScreen undoes each of these steps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        topbar.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    @Override public void onExitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Exiting always forces portrait. It does not return to whatever orientation was in use
        // before.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       topbar.setVisibility(View.VISIBLE);
    }

    /**
     * The order matters: leave the full-screen video first, then step back in web history, and
     * only close the activity when neither applies.
     */
    @Override public void onBackPressed() {
        // if video is being displayed, hide it
        if (webChromeClient.inCustomView()) {
            webChromeClient.onHideCustomView();
        }else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, so it is released once the activity
        // closes.
        webView.destroy();
    }


    @Override
    public void onClick(View v) {
        // Only the back and share buttons act. Any other id is ignored.
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_share:
                shareTopic();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share link with a stamp of user id (or "0" when logged out), current millis and a
     * random number; millis and random are joined with no separator.
     */
    private void shareTopic() {
        String url = "http://www.newsapp.example/topic/" + topic.getId();
        String userId = UserConfig.isLogined() ? UserConfig.getUserInfo().getId() : "0";
        // The generator is seeded with the current time, and nextInt(Integer.MAX_VALUE) returns a
        // value from 0 up to MAX_VALUE - 1 before 1000 is added.
        int random = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE) + 1000;
        // Worked example: user "7", millis 5000 and random 1234 give "?stamp=7_50001234". Note
        // that currentTimeMillis is read again here.
        url = url + "?stamp="+userId+"_"+System.currentTimeMillis()+random;
        // Copied into a final local so the anonymous click listener below can capture it.
        final String srcUrl = url;
        shareDialog = ShareDialog.getShareDialog(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before dispatch. Each social target gets the topic's title,
                // summary and an image URL made by prefixing the image host to topic.getImg().
                shareDialog.dismiss();
                switch (v.getId()) {
                    case R.id.share_weibo:
                        shareToWeibo(topic.getTitle(), topic.getSummary(), "http://img.newsapp.example" + topic.getImg(), srcUrl);
                        break;
                    case R.id.share_weixin:
                        // The two WeChat targets differ only in the final boolean: false for
                        // share_weixin and true for share_weixin_friends.
                        shareUrlToWeixin(topic.getTitle(), topic.getSummary(), "http://img.newsapp.example" + topic.getImg(), srcUrl, false);
                        break;
                    case R.id.share_weixin_friends:
                        shareUrlToWeixin(topic.getTitle(), topic.getSummary(), "http://img.newsapp.example" + topic.getImg(), srcUrl, true);
                        break;
                    case R.id.share_qq:
                        shareToQq(topic.getTitle(), topic.getSummary(), "http://img.newsapp.example" + topic.getImg(), srcUrl);
                        break;
                    case R.id.share_qq_zone:
                        shareToQqZone(topic.getTitle(), topic.getSummary(), "http://img.newsapp.example" + topic.getImg(), srcUrl);
                        break;
                    case R.id.share_url:
                        shareCopyUrl(srcUrl);
                        break;
                    default:
                        break;
                }
            }
        });
        shareDialog.show();
    }


    @Override
    protected void onShareSucess() {
        Requester.shareLog("topic", topic.getId());
        ToastUtil.showLongToast("分享专题成功\n积分+15");

    }



    private void showLoginDialog() {
        loginHelper.showDialog();
    }




    @Override
    public void onLoginFail() {
        loginHelper.dismissDialog();
    }

    @Override
    public void onLoginSucceed() {
        loginHelper.dismissDialog();
    }

    @Override
    protected void onQqInfoObtained() {
        loginHelper.login(LoginType.QQ);
    }

    @Override
    protected void onWeiboInfoObtained() {
        loginHelper.login(LoginType.SINA);
    }

    @Override
    protected void onWechatInfoObtain() {
        loginHelper.login(LoginType.WECHAT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name, so the two calls
        // stay paired.
        MobclickAgent.onPageStart("H5专题页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("H5专题页");
    }
}
