/*
 * Shows one article in a WebView and connects the page's JavaScript to native screens for
 * comments, the image viewer, sharing, the topic page and article info. onCreate reads the
 * article, and optionally its topic, from the intent, builds the URL and loads it. The page then
 * calls back through a bridge named "Android" on WebView threads, and calls that must touch views
 * are passed through a Handler to the UI thread. currentArticle is the shared state: bridge calls,
 * bottom-bar buttons, sharing and bookmarking all read it, and both jsinfo and taps in the topic
 * menu replace it. With a topic, a sliding menu lists its articles so the reader can switch
 * articles in place; without one, the menu is disabled.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.News;
import bean.Topic;
import bean.TopicArticleItem;
import bean.wraper.DefaultStringWrapper;

import com.seldefen.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import common.BaseActivity;
import common.DateUtil;
import common.FastAdapter;
import common.HttpCallBack;
import common.MyApp;
import common.MyTheme;
import common.Requester;
import common.UserConfig;
import common.UserGuideUtil;
import common.VideoWebChromeClient;

import gallery.BasePicViewerActivity;
import gallery.PicViewData;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import share.LoginHelper;
import share.LoginType;
import share.ShareActivity;
import share.ShareDialog;

import util.LogicUtil;
import util.NetUtil;
import util.ToastUtil;

import view.SlidingMenu;

/**
 * 文章页
 */
public class ArticleActivity extends ShareActivity implements View.OnClickListener, LoginHelper.LoginResultListener, VideoWebChromeClient.VideoFullScreenHandler {
	/**
	 * Extra keys used by the getIntent factories and read back in onCreate; NEWS must hold a News,
	 * NEWSGROUP an optional Topic.
	 */
	public static final String INTENT_KEY_NEWS = "news";
	public static final String INTENT_KEY_NEWSGROUP = "newsgroup";
	@BaseActivity.id(R.id.webView)
	private WebView webView;
	@BaseActivity.id(R.id.iv_loading)
	private ProgressBar progressBar;
	@BaseActivity.id(R.id.listView)
	private ListView listView;
	@BaseActivity.id(R.id.tv_topic_title)
	private TextView tvTopicTitle;
	@BaseActivity.id(R.id.bt_care)
	private View vCollection;
	@BaseActivity.id(R.id.bottom_bar)
	private View vBottomBar;
	@BaseActivity.id(R.id.slidingMenu)
	private SlidingMenu slidingMenu;
	/**
	 * Address currently shown in the WebView; onCreate, a menu tap and a font change each rewrite
	 * it before calling loadUrl.
	 */
	private String url;
	/**
	 * Handler message codes: RELOAD comes from the error page's retry call, REFRESH_ARTICLE_INFO
	 * from jsinfo once new article data is parsed.
	 */
	private final static int TYPE_RELOAD = 1;
	private final static int TYPE_REFRESH_ARTICLE_INFO = 2;
	/**
	 * Article whose id, tid, title, summary and image feed comments, sharing and bookmarking;
	 * jsinfo or a menu tap may replace it at any time.
	 */
	private News currentArticle;
	private FastAdapter adapter;
	private Topic topic;
	private PopupWindow fontManagePopup;
	private Dialog shareDialog;
	private View modeNightImg;
	/**
	 * The three font choices in popup order (normal, big, large), kept so their selected state can
	 * be reset together.
	 */
	private View[] fontItems;
	@BaseActivity.id(R.id.fullWebViewContainer)
	private FrameLayout fullWebViewContainer;
	private VideoWebChromeClient webChromeClient;
	private LoginHelper loginHelper;
	/**
	 * Fades the bottom bar in over 250 ms; it is made visible when the animation starts so the
	 * fade can be seen.
	 */
	private Runnable showBottomBar = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
			alphaAnimation.setDuration(250);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					vBottomBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			vBottomBar.startAnimation(alphaAnimation);
		}
	};
	/**
	 * Fades out from the bar's current alpha rather than 1, and sets GONE only at the end so the
	 * fade finishes before layout collapses.
	 */
	private Runnable hideBottomBar = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation alphaAnimation = new AlphaAnimation(vBottomBar.getAlpha(), 0f);
			alphaAnimation.setDuration(250);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					vBottomBar.setVisibility(View.GONE);
				}
			});
			vBottomBar.startAnimation(alphaAnimation);
		}
	};
	/**
	 * Tap on a topic article in the side menu: builds a fresh News from the row item plus the
	 * topic, loads its page and redraws the list so the red highlight moves to the new current
	 * article.
	 */
	private View.OnClickListener listenerForMenuArticle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row item is read with the same tag key that getView sets, so both numbers must
			// stay equal.
			TopicArticleItem article = (TopicArticleItem) v.getTag(33554432);
			currentArticle = new News();
			currentArticle.setId(article.getId());
			currentArticle.setTid(topic.getId());
			currentArticle.setTitle(article.getTitle());
			// The topic title is used as the summary, so shares started from a menu-opened article
			// show the topic name as their description.
			currentArticle.setSummary(topic.getTitle());
			currentArticle.setImg(article.getImg());
			url = "http://www.article-site.example/article/" + currentArticle.getId() + "?app=v8&wa";
			slidingMenu.closeMenu();
			loadUrl();
			adapter.notifyDataSetChanged();
		}
	};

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

	/**
	 * 登录失败回调
	 */
	@Override
	public void onLoginFail() {
		loginHelper.dismissDialog();
	}

	/**
	 * 登录成功回调
	 */
	@Override
	public void onLoginSucceed() {
		loginHelper.dismissDialog();
	}

	/**
	 * JavaScript bridge methods run off the UI thread, so they post here; the Handler was created
	 * with the activity, so handleMessage runs on the UI thread, where views and loadUrl can be
	 * used.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Retry from the error page reloads only when a network is present; otherwise the
				// error page stays and a toast asks the user to check network settings.
				case TYPE_RELOAD:
					if (NetUtil.isNetworkConnected(ArticleActivity.this)) {
						loadUrl();
					} else {
						showToast("请检查网络设置");
					}
					break;
				case TYPE_REFRESH_ARTICLE_INFO:
					freshCmtNum();
					break;
			}
		}
	};

	/**
	 * Only the id is set, so title, tid and comment count stay unset until the page reports them
	 * through jsinfo.
	 */
	public static Intent getIntent(Context context, String articleId) {
		News article = new News();
		article.setId(articleId);
		return getIntent(context, article);
	}

	public static Intent getIntent(Context context, News article) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra(ArticleActivity.INTENT_KEY_NEWS, article);
		return intent;
	}

	public static Intent getIntent(Context context, News article, Topic topic) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra(ArticleActivity.INTENT_KEY_NEWS, article);
		intent.putExtra(ArticleActivity.INTENT_KEY_NEWSGROUP, topic);
		return intent;
	}

	@Override
	public void finish() {
		if (isTaskRoot()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		super.finish();
	}

	/**
	 * Builds the address that is shared, with a stamp of user id ("0" when logged out), current
	 * millis and a random number joined with no separator; e.g. user "42", millis 123, random 5000
	 * gives "?stamp=42_1235000".
	 */
	private String getSrcUrl() {
		String url = "http://www.article-site.example/article/" + currentArticle.getId();
		String userId = "0";
		if (UserConfig.isLogined()) {
			userId = UserConfig.getUserInfo().getId();
		}
		Random random = new Random(System.currentTimeMillis());
		// nextInt yields 0 up to MAX_VALUE-1; adding 1000 to values within 1000 of the top wraps
		// to a negative int, which then appears with a minus sign.
		int rInt = random.nextInt(Integer.MAX_VALUE) + 1000;
		return url + "?stamp=" + userId + "_" + System.currentTimeMillis() + rInt;
	}

	@SuppressLint("JavascriptInterface")
	private void loadErrorHtml() {
		webView.clearHistory();
		webView.loadUrl("file:///android_asset/loadfail.html");
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void jsreload(String str) {
				handler.sendEmptyMessage(TYPE_RELOAD);
			}
		}, "Android");
	}

	@SuppressLint("JavascriptInterface")
	private void loadUrl() {
		webView.loadUrl(url, NetUtil.getAdditionalHttpHeaders());
		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void jscomment(String data) {
				// A "focus" of 1 opens comments with ACTION_REQUEST_FOCUS; any other number opens
				// them plainly. A missing key or bad JSON is caught and printed, and nothing
				// opens.
				try {
					JSONObject json = new JSONObject(data);
					int focus = json.getInt("focus");
					if (focus == 1) {
						Intent intent = CommentActivity.getIntent(ArticleActivity.this, currentArticle.getTid(), null, null, currentArticle.getId());
						intent.setAction(CommentActivity.ACTION_REQUEST_FOCUS);
						startActivity(intent);
					} else {
						Intent intent = CommentActivity.getIntent(ArticleActivity.this, currentArticle.getTid(), null, null, currentArticle.getId());
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@JavascriptInterface
			public void jsimgview(String data) {
				// The JSON is parsed with fastjson into PicViewData and the viewer opens at its
				// index over its image list.
				PicViewData picsData = com.alibaba.fastjson.JSONObject.parseObject(data, PicViewData.class);
				startActivity(BasePicViewerActivity.getIntent(picsData.getIndex(), picsData.getImgs(), ArticleActivity.this));
			}

			@JavascriptInterface
			public void jsshare(String data) {
				try {
					JSONObject json = new JSONObject(data);
					String imgUrl;
					// The fixed share icon is used when em holds for the article image; otherwise
					// the article's own image is sent.
					if (em(currentArticle.getImg())) {
						imgUrl = "http://www.article-site.example/assets/img/icon_share.png";
					} else {
						imgUrl = currentArticle.getImg();
					}
					// "wx" and "pyq" both go to shareUrlToWeixin and differ only in the last flag
					// (true for "pyq"); "wb" goes to shareToWeibo; any other platform does
					// nothing. Each call builds a fresh stamped address.
					switch (json.getString("platform")) {
						case "wx":
							shareUrlToWeixin(currentArticle.getTitle(), currentArticle.getSummary(), imgUrl, getSrcUrl(), false);
							break;
						case "wb":
							shareToWeibo(currentArticle.getTitle(), currentArticle.getSummary(), imgUrl, getSrcUrl());
							break;
						case "pyq":
							shareUrlToWeixin(currentArticle.getTitle(), currentArticle.getSummary(), imgUrl, getSrcUrl(), true);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@JavascriptInterface
			public void jswa(String data) {
				Intent intent = TopicActivity.getIntent(ArticleActivity.this, currentArticle.getTid(), true);
				startActivity(intent);
			}

			@JavascriptInterface
			public void jsinfo(String data) {
				try {
					// The parsed News replaces currentArticle entirely, so later shares and
					// comment screens use the page's data; on a parse failure the old article is
					// kept and no refresh is sent.
					currentArticle = com.alibaba.fastjson.JSONObject.parseObject(data, News.class);
					handler.obtainMessage(TYPE_REFRESH_ARTICLE_INFO).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "Android");
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuOpened()) {
			slidingMenu.closeMenu();
		} else if (webChromeClient.inCustomView()) {
			webChromeClient.onHideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any button action so it never stays over a newly opened
		// screen or popup.
		hideInputKeyboard();
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.bt_comment:
				Intent commentIntent = CommentActivity.getIntent(this, currentArticle.getTid(), null, null, currentArticle.getId());
				startActivity(commentIntent);
				break;
			case R.id.bt_share:
				shareNews();
				break;
			case R.id.bt_care:
				// Logged-out users get the login dialog instead; the bookmark request is only sent
				// when logged in.
				if (!UserConfig.isLogined()) {
					showLoginDialog();
					break;
				}
				Requester.markCareArticle(currentArticle.getId(), new HttpCallBack<DefaultStringWrapper>() {
					@Override
					public void onSucceed(DefaultStringWrapper result) {
						// The toast reads the state before the flip: a selected button means the
						// request removed the bookmark. The button only changes once the request
						// succeeds.
						if (vCollection.isSelected()) {
							ToastUtil.showShortToast("已取消收藏");
						} else {
							ToastUtil.showShortToast("已收藏");
						}
						vCollection.setSelected(!vCollection.isSelected());
					}
				});
				break;
			case R.id.bt_font:
				// Before the popup shows, its night toggle and font items are synced to stored
				// settings: 1 selects normal, 2 big, 3 large, and any other stored value leaves
				// none selected.
				fontManagePopup.showAtLocation((View) findViewById(R.id.detail_root), Gravity.BOTTOM, 0, 0);
				modeNightImg.setSelected(UserConfig.isNightMode());
				int fontSize = UserConfig.getFontSize();
				for (View item : fontItems) {
					if ((item.getId() == R.id.font_normal && fontSize == 1) || (item.getId() == R.id.font_big && fontSize == 2) || (item.getId() == R.id.font_large && fontSize == 3)) {
						item.setSelected(true);
					} else {
						item.setSelected(false);
					}
				}
				break;
			case R.id.bt_dig:
				Intent intent = TopicActivity.getIntent(this, currentArticle.getTid(), true);
				startActivity(intent);
				break;
			case R.id.bt_menu:
				slidingMenu.openMenu();
				break;
			case R.id.mode_night:
				// Night mode is flipped, the app theme switched to night or back to the saved main
				// theme, and the activity restarted so the new theme is applied to its views.
				UserConfig.setNightMode(!UserConfig.isNightMode());
				modeNightImg.setSelected(UserConfig.isNightMode());
				MyApp.switchTheme(UserConfig.isNightMode() ? MyTheme.THEME_NIGHT : UserConfig.getMainTheme());
				restartSelf();
				break;
			case R.id.font_normal:
			case R.id.font_big:
			case R.id.font_large:
				for (View item : fontItems) {
					item.setSelected(false);
				}
				v.setSelected(true);
				// Maps the tapped item to a size: normal gives 1, big keeps the default 2, and
				// anything else (large) gives 3.
				int newFontSize = 2;
				if (v.getId() == R.id.font_normal) {
					newFontSize = 1;
				} else if (v.getId() != R.id.font_big) {
					newFontSize = 3;
				}
				UserConfig.setFontSize(newFontSize);
				// After the size is stored the URL is rebuilt from the article id and whether a
				// topic exists, history is cleared and the page reloaded.
				url = LogicUtil.getArticleUrl(currentArticle.getId(), topic == null);
				webView.clearHistory();
				loadUrl();
				break;
			case R.id.btn_complete:
				fontManagePopup.dismiss();
				break;
		}
	}

	private void showLoginDialog() {
		loginHelper.showDialog();
	}

	@SuppressLint({"SetJavaScriptEnabled"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setWebView must run before the first loadUrl so the page-loading and error callbacks are
		// in place when loading starts.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		loadView();
		setWebView();
		slidingMenu.disapbleSlide();
		// 创建PopupWindow 背景透明
		View popview = getLayoutInflater().inflate(R.layout.font_setting_popup, null);
		fontManagePopup = new PopupWindow(popview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		//设置PopupWindow的触摸区域外的touch事件
		fontManagePopup.setTouchable(true);
		fontManagePopup.setOutsideTouchable(true);
		fontManagePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		modeNightImg = popview.findViewById(R.id.mode_night_img);
		fontItems = new View[3];
		fontItems[0] = popview.findViewById(R.id.font_normal);
		fontItems[1] = popview.findViewById(R.id.font_big);
		fontItems[2] = popview.findViewById(R.id.font_large);
		// The topic is read before the URL is built, because whether it is null selects the URL
		// form and the menu layout in setMenuBlock.
		topic = (Topic) getIntent().getSerializableExtra(INTENT_KEY_NEWSGROUP);
		currentArticle = (News) getIntent().getSerializableExtra(INTENT_KEY_NEWS);
		url = LogicUtil.getArticleUrl(currentArticle.getId(), topic == null);
		loadUrl();
		slidingMenu.setTrigerFromEdge(true);
		setMenuBlock();
		loginHelper = new LoginHelper(this);
		loginHelper.setLoginResultListener(this);
		//加载用户引导
		ViewGroup rootView = f(R.id.detail_root);
		// Guide 2 shows only for articles without a topic that allow the topic page; guide 3 shows
		// whenever a topic is given.
		if (topic == null) {
			if (currentArticle.ableWa()) {
				UserGuideUtil.checkGuide(2, rootView);
			}
		} else {
			UserGuideUtil.checkGuide(3, rootView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed and the popup dismissed on destroy so neither outlives the
		// activity.
		webView.destroy();
		fontManagePopup.dismiss();
	}

	@Override
	protected void onDownSlide() {
		if (vBottomBar.getVisibility() == View.GONE) {
			handler.post(showBottomBar);
		}
	}

	@Override
	protected void onLeftSlide() {
		if (!slidingMenu.isMenuOpened()) {
			startActivity(CommentActivity.getIntent(this, currentArticle.getTid(), null, null, currentArticle.getId()));
		}
	}

	@Override
	protected void onRightSlide() {
		if (!slidingMenu.isMenuOpened()) {
			finish();
		}
	}

	@Override
	protected void onUpSlide() {
		if (vBottomBar.getVisibility() == View.VISIBLE) {
			handler.post(hideBottomBar);
		}
	}

	private void setMenuBlock() {
		// With a topic the dig button is swapped for the menu button and edge-triggered sliding is
		// turned off; the list adapter reads topic.getArticles() on every call.
		if (topic != null) {
			f(R.id.bt_dig).setVisibility(View.GONE);
			f(R.id.bt_menu).setVisibility(View.VISIBLE);
			tvTopicTitle.setText(topic.getTitle());
			slidingMenu.setTrigerFromEdge(false);
			adapter = new FastAdapter() {
				@Override
				public int getCount() {
					return topic.getArticles().size();
				}

				@Override
				public View getView(int i, View v, ViewGroup viewGroup) {
					TopicArticleItem article = topic.getArticles().get(i);
					TextView tvTitle;
					// A recycled row keeps its click listener, but its tag and texts are reset on
					// every call so it always points to the item now at position i.
					if (v == null) {
						v = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.topic_article_item, viewGroup, false);
						v.setOnClickListener(listenerForMenuArticle);
						v.setClickable(true);
						tvTitle = f(R.id.tv_news_title, v);
					} else {
						tvTitle = f(R.id.tv_news_title, v);
					}
					v.setTag(33554432, article);
					tvTitle.setText(article.getTitle());
					// The current article is red; others use the minor font color once read and
					// the main font color otherwise.
					if (topic.getArticles().get(i).getId().equals(currentArticle.getId())) {
						tvTitle.setTextColor(Color.RED);
					} else {
						tvTitle.setTextColor(UserConfig.isReadedArticle(article.getId()) ? MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color) : MyApp.getMyTheme().getThemeColor(R.attr.font_main_color));
					}
					TextView tvMedia = f(R.id.tv_news_src, v);
					tvMedia.setText(article.getMedia() + "  " + DateUtil.autoFormat(article.getTime()));
					ImageView iv = f(R.id.iv_news_pic, v);
					ImageLoader.getInstance().displayImage(article.getImg(), iv);
					return v;
				}
			};
			listView.setAdapter(adapter);
			// Scrolls the list to the current article so it is visible when the menu opens; if no
			// id matches, the list stays at the top.
			for (int i = 0; i < topic.getArticles().size(); i++) {
				if (topic.getArticles().get(i).getId().equals(currentArticle.getId())) {
					listView.setSelection(i);
					break;
				}
			}
		} else {
			// Without a topic the menu is hidden and sliding disabled; the dig button shows only
			// when the article allows it.
			slidingMenu.disapbleSlide();
			f(R.id.bt_menu).setVisibility(View.GONE);
			f(R.id.bt_dig).setVisibility(currentArticle.ableWa() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onFullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) slidingMenu.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		vBottomBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onExitFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) slidingMenu.getLayoutParams();
		// Exiting restores portrait and puts back the top margin of one action bar height; the bar
		// becomes GONE and reappears on the next down swipe.
		int margin = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height);
		lp.setMargins(0, margin, 0, 0);
		vBottomBar.setVisibility(View.GONE);
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void setWebView() {
		// The chrome client moves video into fullWebViewContainer and calls onFullScreen and
		// onExitFullScreen on this activity.
		webChromeClient = new VideoWebChromeClient(webView, fullWebViewContainer, this);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Every finished load marks the current article as read, which greys its title in
				// the topic menu.
				UserConfig.setReadedArticle(currentArticle.getId());
				cancelLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webview, errorCode, description, failingUrl);
				// The error page is not reloaded when it fails itself, which would otherwise loop
				// forever.
				if (!"file:///android_asset/loadfail.html".equals(failingUrl)) {
					loadErrorHtml();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only taps on links open a separate WebviewActivity; redirects and script
				// navigation have a different hit type and load here as usual.
				boolean handled = false;
				WebView.HitTestResult hit = view.getHitTestResult();
				if (hit != null) {
					if (hit.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
						handled = true;
						try {
							Intent intent = WebviewActivity.getIntent(url, ArticleActivity.this);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return handled;
			}
		});
		WebSettings webSettings = webView.getSettings();
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webSettings.setUseWideViewPort(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
	}

	@Override
	protected void onShareSucess() {
		// A successful share is logged with the article id and a toast shows the points awarded.
		Requester.shareLog("article", currentArticle.getId());
		ToastUtil.showLongToast("分享文章成功\n积分+10");
	}

	private void shareNews() {
		// The stamped address is built once when the dialog opens, so whichever target is picked
		// shares that same address.
		final String srcUrl = getSrcUrl();
		shareDialog = ShareDialog.getShareDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				String imgUrl;
				if (em(currentArticle.getImg())) {
					imgUrl = "http://www.article-site.example/assets/img/icon_share.png";
				} else {
					imgUrl = currentArticle.getImg();
				}
				switch (v.getId()) {
					case R.id.share_weibo:
						shareToWeibo(currentArticle.getTitle(), currentArticle.getSummary(), imgUrl, srcUrl);
						break;
					case R.id.share_weixin:
						shareUrlToWeixin(currentArticle.getTitle(), currentArticle.getSummary(), imgUrl, srcUrl, false);
						break;
					case R.id.share_weixin_friends:
						shareUrlToWeixin(currentArticle.getTitle(), currentArticle.getSummary(), imgUrl, srcUrl, true);
						break;
					case R.id.share_qq:
						shareToQq(currentArticle.getTitle(), currentArticle.getSummary(), imgUrl, srcUrl);
						break;
					case R.id.share_qq_zone:
						shareToQqZone(currentArticle.getTitle(), currentArticle.getSummary(), imgUrl, srcUrl);
						break;
					case R.id.share_url:
						shareCopyUrl(srcUrl);
						break;
				}
			}
		});
		shareDialog.show();
	}

	private void cancelLoading() {
		progressBar.setVisibility(View.GONE);
	}

	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the UI thread after jsinfo: a count of 0 hides the badge, 150 shows "99+", 42 shows
	 * "42"; an attention value of "1" marks the bookmark button selected.
	 */
	private void freshCmtNum() {
		TextView tvNum = findViewById(R.id.tv_cmt_num);
		if (currentArticle.getComments_num() == 0) {
			tvNum.setVisibility(View.GONE);
		} else {
			tvNum.setVisibility(View.VISIBLE);
			if (currentArticle.getComments_num() > 99) {
				tvNum.setText("99+");
			} else {
				tvNum.setText("" + currentArticle.getComments_num());
			}
		}
		if ("1".equals(currentArticle.getAttention())) {
			vCollection.setSelected(true);
		} else {
			vCollection.setSelected(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The start and end calls use the same page name so the analytics library can pair them
		// into one visit.
		MobclickAgent.onPageEnd("杂谈文章页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("杂谈文章页");
	}
}
