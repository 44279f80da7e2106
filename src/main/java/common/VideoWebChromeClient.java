/*
 * Moves a WebView's video into a separate full-screen container and back: onShowCustomView hides
 * the WebView and adds the video view to the container, onHideCustomView reverses this, and the
 * handler is told after each switch.
 */
package common;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class VideoWebChromeClient extends WebChromeClient {
	private WebView webView;
	private ViewGroup fullWebViewContainer;
	private VideoFullScreenHandler handler;

	public VideoWebChromeClient(WebView webview, ViewGroup fullWebViewContainer, VideoFullScreenHandler handler) {
		this.webView = webview;
		this.fullWebViewContainer = fullWebViewContainer;
		this.handler = handler;
	}

	private View mCustomView;
	private CustomViewCallback customViewCallback;

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one custom view at a time; a second request is declined at once by calling its
		// callback.
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}
		mCustomView = view;
		webView.setVisibility(View.GONE);
		fullWebViewContainer.setVisibility(View.VISIBLE);
		fullWebViewContainer.addView(view);
		customViewCallback = callback;
		handler.onFullScreen();
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		if (mCustomView == null)
			return;

		webView.setVisibility(View.VISIBLE);
		fullWebViewContainer.setVisibility(View.GONE);
		mCustomView.setVisibility(View.GONE);
		fullWebViewContainer.removeView(mCustomView);
		// Tells the WebView the custom view is gone, using the callback saved when it was shown.
		customViewCallback.onCustomViewHidden();
		mCustomView = null;
		handler.onExitFullScreen();
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	public interface VideoFullScreenHandler {
		void onFullScreen();

		void onExitFullScreen();
	}
}
