/*
 * Loads one discussion url, built from a Topic and a type, into a WebView and shows a progress bar
 * while each page loads. When a page fails, the fragment swaps in a local error page and gives it
 * a JavaScript bridge whose reload call retries the failed url once the network is up. The topic
 * and type travel in the fragment arguments, so setData must run before onCreateView reads them.
 * The host activity must implement VideoWebChromeClient.VideoFullScreenHandler, because
 * onCreateView casts it to that type.
 */
package activity.discuss;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import bean.Topic;

import com.seldefen.app.R;

import common.BaseFragment;
import common.Constants;
import common.VideoWebChromeClient;

import util.LogicUtil;
import util.NetUtil;
import util.ToastUtil;

/**
 * One discussion page of a topic (weibo, zhihu or tianya search) in a WebView. The host activity
 * handles fullscreen video.
 */
public class FrgWebDiscuss extends BaseFragment {
    /**
     * Argument keys shared by setData and onCreateView.
     */
    private static final String KEY_TOPIC = "topic";
    private static final String KEY_TYPE = "type";

    WebView webView;
    VideoWebChromeClient webChromeClient;
    private ProgressBar progressBar;

    /**
     * Kept in the arguments, so a fragment restored by the pager still knows its page.
     */
    public void setData(Topic topic, int discussType) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_TOPIC, topic);
        args.putInt(KEY_TYPE, discussType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_discuss, container, false);
        webView = f(R.id.webView, root);
        FrameLayout fullWebViewContainer = f(R.id.fullWebViewContainer, root);
        progressBar = f(R.id.iv_loading, root);

        // The cast fails with ClassCastException if the host activity does not implement
        // VideoFullScreenHandler.
        webChromeClient = new VideoWebChromeClient(webView, fullWebViewContainer, (VideoWebChromeClient.VideoFullScreenHandler) getActivity());
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The wide viewport and JavaScript are set before the first loadUrl, so the first page
        // already loads with them.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error page itself is never reloaded when it fails, so a broken error page
                // cannot start an endless load loop.
                if (!Constants.ERROR_HTML.equals(failingUrl))
                    loadErrorHtml(failingUrl);
            }
        });

        // getArguments is null and this throws if setData was never called.
        Topic topic = (Topic) getArguments().getSerializable(KEY_TOPIC);
        webView.loadUrl(LogicUtil.getDiscussUrl(getArguments().getInt(KEY_TYPE), topic));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed together with the fragment's view; a later onCreateView builds
        // a new one.
        webView.destroy();
    }

    /**
     * The error page's reload button calls Android.jsreload, which reloads the failed url when
     * the network is back.
     */
    @SuppressLint("JavascriptInterface")
    private void loadErrorHtml(final String failingUrl) {
        // The history is cleared before the error page loads, so going back does not return to the
        // failed page.
        webView.clearHistory();
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void jsreload(String str) {
                // Bridge methods run on a WebView background thread, so the work is posted to the
                // view's UI thread before it touches the WebView.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NetUtil.isNetworkConnected(webView.getContext()))
                            webView.loadUrl(failingUrl);
                        else
                            ToastUtil.showShortToast(Constants.MSG_NET_ERROR);
                    }
                });
            }
        }, "Android");
        // The bridge is added before this load, so the error page can see the Android object.
        webView.loadUrl(Constants.ERROR_HTML);
    }
}
