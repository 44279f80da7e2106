/*
 * Shows one news article in a WebView, with a bottom bar for comments, sharing, favoriting and
 * font or night settings, and, when a topic arrives in the intent, a sliding menu that lists the
 * topic's articles and switches between them. The fields currentNews and url hold the shared
 * state. Menu taps, font changes and the page's own jsinfo callback replace them, and the share,
 * comment and favorite actions read them at the moment they run. onCreate must read the intent
 * extras before setMenuBlock and before building url, because both use topic and currentNews.
 * Pages talk back through a JavaScript object named "Android". Load failures swap in a local asset
 * page whose jsreload call comes back through the handler to reload.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.News;
import bean.Topic;
import bean.TopicNewsItem;
import bean.wraper.DefaultStringWrapper;

import com.seldefen.app.R;
import com.umeng.analytics.MobclickAgent;

import common.BaseActivity;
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

import java.util.Calendar;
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

public class NewsActivity extends ShareActivity implements OnClickListener, LoginHelper.LoginResultListener, VideoWebChromeClient.VideoFullScreenHandler {

	/**
	 * Views tagged with the base class's id annotation; onCreate calls loadView before any of them
	 * is used.
	 */
	@BaseActivity.id(R.id.webView)
	private WebView webView;
	@BaseActivity.id(R.id.iv_loading)
	private ProgressBar progressBar;
	@BaseActivity.id(R.id.listView)
	private ListView listView;
	@BaseActivity.id(R.id.slidingMenu)
	private SlidingMenu slidingMenu;
	@BaseActivity.id(R.id.tv_topic_title)
	private TextView tvTopicTitle;
	@BaseActivity.id(R.id.bottom_bar)
	private View vBottomBar;
	@BaseActivity.id(R.id.bt_care)
	private View vCollection;
	@BaseActivity.id(R.id.fullWebViewContainer)
	private FrameLayout fullWebViewContainer;

	/**
	 * The address loadUrl opens, rebuilt from currentNews whenever the article or the font size
	 * changes.
	 */
	private String url;
	/**
	 * Starts as the intent extra and is later replaced, either by a menu tap with fields copied
	 * from the topic item or by jsinfo with data the page supplies.
	 */
	private News currentNews;
	/**
	 * Null means a standalone article with the menu hidden; non-null enables the topic timeline
	 * menu.
	 */
	private Topic topic;
	private PopupWindow fontManagePopup;
	private View modeNightImg;
	/**
	 * Indexes 0, 1 and 2 hold the normal, big and large font buttons, matching font sizes 1, 2 and
	 * 3.
	 */
	private View[] fontItems;
	private FastAdapter adapter;
	public static final String INTENT_KEY_NEWS = "currentNews";
	public static final String INTENT_KEY_NEWSGROUP = "newsgroup";

	/**
	 * Message codes for handler: reload after a load failure, and refresh the comment count and
	 * favorite state.
	 */
	private static final int TYPE_RELOAD = 1;
	private static final int TYPE_REFRESH_NEWS_INFO = 2;

	private LoginHelper loginHelper;
	private VideoWebChromeClient webChromeClient;

	/**
	 * Fades the bottom bar in from alpha 0 to 1 over 250 ms, making it visible when the animation
	 * starts so the fade can be seen.
	 */
	private Runnable showBottomBar = new Runnable() {

		@Override
		public void run() {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(250);
			alphaAnimation.setAnimationListener(new AnimationListener() {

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
	 * Fades out from the view's current alpha and sets GONE only when the animation ends, so
	 * onDownSlide's GONE check passes only after the fade-out has finished.
	 */
	private Runnable hideBottomBar = new Runnable() {

		@Override
		public void run() {
			AlphaAnimation alphaAnimation = new AlphaAnimation(vBottomBar.getAlpha(), 0);
			alphaAnimation.setDuration(250);
			alphaAnimation.setAnimationListener(new AnimationListener() {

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

	private OnClickListener listenerForMenuNews = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 33554432 is the tag key under which Holder stores the item
			TopicNewsItem menuItem = (TopicNewsItem) v.getTag(33554432);
			// Builds a fresh News with its id, title and image taken from the tapped item, and its
			// tid and summary taken from the topic.
			currentNews = new News();
			currentNews.setId(menuItem.getId());
			currentNews.setTid(topic.getId());
			currentNews.setTitle(menuItem.getTitle());
			currentNews.setSummary(topic.getTitle());
			currentNews.setImg(menuItem.getImg());
			// Passes false, the same flag onCreate uses when a topic is present.
			url = LogicUtil.getNewsUrl(currentNews.getId(), false);

			slidingMenu.closeMenu();
			loadUrl();
			// Redraws the list so the red highlight in Holder.setData moves to the new current
			// item.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Each platform's info callback from the share base class starts a login of the matching type.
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

	/**
	 * Success and failure both only close the login dialog.
	 */
	@Override
	public void onLoginFail() {
		loginHelper.dismissDialog();
	}

	@Override
	public void onLoginSucceed() {
		loginHelper.dismissDialog();
	}

	/**
	 * The News built here carries only an id.
	 */
	public static Intent getIntent(Context context, String newsId) {
		News news = new News();
		news.setId(newsId);
		return getIntent(context, news);
	}

	public static Intent getIntent(Context context, News news) {
		Intent it = new Intent(context, NewsActivity.class);
		it.putExtra(INTENT_KEY_NEWS, news);
		return it;
	}

	/**
	 * Adding the topic extra is what turns on the timeline menu in setMenuBlock.
	 */
	public static Intent getIntent(Context context, News news, Topic topic) {
		Intent it = new Intent(context, NewsActivity.class);
		it.putExtra(INTENT_KEY_NEWS, news);
		it.putExtra(INTENT_KEY_NEWSGROUP, topic);
		return it;
	}

	@Override
	public void onBackPressed() {
		// Back closes the menu first, then leaves full-screen video, and only then falls back to
		// the default behaviour.
		if (slidingMenu.isMenuOpened()) {
			slidingMenu.closeMenu();
		}else if(webChromeClient.inCustomView()){
			webChromeClient.onHideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView and the popup are torn down after the base class's onDestroy.
		webView.destroy();
		fontManagePopup.dismiss();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		loadView();
		setWebView();
		slidingMenu.disapbleSlide();
		View popview = getLayoutInflater().inflate(R.layout.font_setting_popup, null);
		fontManagePopup = new PopupWindow(popview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		fontManagePopup.setTouchable(true);
		fontManagePopup.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup.
		fontManagePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		modeNightImg = popview.findViewById(R.id.mode_night_img);

		fontItems = new View[3];
		fontItems[0] = popview.findViewById(R.id.font_normal);
		fontItems[1] = popview.findViewById(R.id.font_big);
		fontItems[2] = popview.findViewById(R.id.font_large);

		// currentNews must be in the intent, because getId is called on it right below.
		topic = (Topic) getIntent().getSerializableExtra(INTENT_KEY_NEWSGROUP);
		currentNews = (News) getIntent().getSerializableExtra(INTENT_KEY_NEWS);
		setMenuBlock();
		// The flag is true only when there is no topic.
		url = LogicUtil.getNewsUrl(currentNews.getId(), topic == null);
		loginHelper = new LoginHelper(this);
		loginHelper.setLoginResultListener(this);
		loadUrl();

		ViewGroup rootView = f(R.id.detail_root);
		// Guide 2 is shown for a standalone article when ableWa is true, guide 3 for topic
		// articles, and no guide otherwise.
		if (topic == null) {
			if (currentNews.ableWa()) {
				UserGuideUtil.checkGuide(2, rootView);
			}
		} else {
			UserGuideUtil.checkGuide(3, rootView);
		}

	}

	/**
	 * Video goes full screen in landscape; the top margin is dropped and the bottom bar is hidden
	 * while keeping its space.
	 */
	@Override
	public void onFullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		MarginLayoutParams params = (MarginLayoutParams) slidingMenu.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		vBottomBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onExitFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MarginLayoutParams params = (MarginLayoutParams) slidingMenu.getLayoutParams();
		// Restores the action-bar-height top margin and portrait orientation; the bottom bar comes
		// back as GONE, so a down slide is needed to show it again.
		params.setMargins(0, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height), 0, 0);
		vBottomBar.setVisibility(View.GONE);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setWebView() {
		// onBackPressed relies on this client having been created here.
		webChromeClient=new VideoWebChromeClient(webView, fullWebViewContainer, this);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				HitTestResult hitTestResult = view.getHitTestResult();
				boolean handled = false;
				// 点击的是链接时交给WebviewActivity打开
				if (hitTestResult != null && hitTestResult.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
					try {
						Intent intent = WebviewActivity.getIntent(url, NewsActivity.this);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handled = true;
				}
				// Returning false lets this WebView load the URL itself, for example on redirects
				// or script-driven navigation.
				return handled;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Marks currentNews as read on every finished load; Holder uses this to show read
				// titles in the minor font colour.
				UserConfig.setReadedNews(currentNews.getId());
				cancelLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Skips the error page's own URL so a failure to load the local page cannot
				// trigger loadErrorHtml again.
				if (!"file:///android_asset/loadfail.html".equals(failingUrl)) {
					loadErrorHtml();
				}

			}

		});
		WebSettings webSettings = webView.getSettings();
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		
	}
	private void setMenuBlock() {
		if (topic != null) {
			f(R.id.bt_dig).setVisibility(View.GONE);
			f(R.id.bt_menu).setVisibility(View.VISIBLE);
			tvTopicTitle.setText(topic.getTitle());
			slidingMenu.setTrigerFromEdge(false);
			// The adapter reads topic.getNews() on every call, so counts and items always follow
			// the current list.
			adapter = new FastAdapter() {

				@Override
				public int getCount() {
					return topic.getNews().size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TopicNewsItem news = topic.getNews().get(position);
					Holder holder;
					if (convertView == null) {
						convertView = LayoutInflater.from(NewsActivity.this).inflate(R.layout.topic_news_item, parent, false);
						convertView.setClickable(true);
						// The listener is attached once per inflated row, and the row's item is
						// read from the tag that setData stores.
						convertView.setOnClickListener(listenerForMenuNews);
						holder = new Holder(convertView);
						convertView.setTag(holder);
					} else {
						holder = (Holder) convertView.getTag();
					}
					holder.setData(news, position);
					return convertView;
				}
			};

			listView.setAdapter(adapter);
			// Scrolls to the entry whose id matches currentNews; if none matches, the list stays
			// at the top.
			for (int i = 0; i < topic.getNews().size(); i++) {
				if (topic.getNews().get(i).getId().equals(currentNews.getId())) {
					listView.setSelection(i);
					break;
				}
			}
		} else {
			slidingMenu.disapbleSlide();
			f(R.id.bt_menu).setVisibility(View.GONE);
			f(R.id.bt_dig).setVisibility(currentNews.ableWa() ? View.VISIBLE : View.GONE);
		}
	}

	@SuppressLint("JavascriptInterface")
	private void loadUrl() {
		// Sends the extra HTTP headers from NetUtil with every article load.
		webView.loadUrl(url, NetUtil.getAdditionalHttpHeaders());
		// Registers the bridge under the name "Android" on each load, replacing the object that
		// loadErrorHtml registers under the same name, and the other way round.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void jscomment(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// A focus value of 1 opens comments with the focus-request action; a missing
					// key throws a JSONException, which is printed, and nothing opens.
					if (json.getInt("focus") == 1) {
						Intent it = CommentActivity.getIntent(NewsActivity.this, currentNews.getTid(), null, currentNews.getId(), null);
						it.setAction(CommentActivity.ACTION_REQUEST_FOCUS);
						startActivity(it);
					} else {
						Intent it = CommentActivity.getIntent(NewsActivity.this, currentNews.getTid(), null, currentNews.getId(), null);
						startActivity(it);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@JavascriptInterface
			public void jsimgview(String content) {
				// Parses the page's JSON with fastjson into the start index and the image list for
				// the picture viewer.
				PicViewData data = com.alibaba.fastjson.JSONObject.parseObject(content, PicViewData.class);
				startActivity(BasePicViewerActivity.getIntent(data.getIndex(), data.getImgs(), NewsActivity.this));
			}

			@JavascriptInterface
			public void jsshare(String content) {
				try {
					JSONObject json = new JSONObject(content);
					String platformName = json.getString("platform");
					// 0: 微信朋友圈, 1: 微信, 2: 微博
					int platform;
					switch (platformName) {
						case "wb":
							platform = 2;
							break;
						case "wx":
							platform = 1;
							break;
						case "pyq":
							platform = 0;
							break;
						default:
							platform = -1;
							break;
					}
					// An unknown platform name maps to -1, which matches no case, so nothing is
					// shared.
					switch (platform) {
						case 2:
							shareToWeibo(currentNews.getTitle(), currentNews.getSummary(), getImgForSharing(), getUrlForSharing());
							break;
						case 1:
							shareUrlToWeixin(currentNews.getTitle(), currentNews.getSummary(), getImgForSharing(), getUrlForSharing(), false);
							break;
						case 0:
							shareUrlToWeixin(currentNews.getTitle(), currentNews.getSummary(), getImgForSharing(), getUrlForSharing(), true);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@JavascriptInterface
			public void jswa(String content) {
				Intent it = TopicActivity.getIntent(NewsActivity.this, currentNews.getTid());
				startActivity(it);
			}

			@JavascriptInterface
			public void jsinfo(String content) {
				try {
					// JavaScript bridge calls run off the main thread, so the UI refresh is posted
					// to handler rather than done here.
					currentNews = com.alibaba.fastjson.JSONObject.parseObject(content, News.class);
					handler.obtainMessage(TYPE_REFRESH_NEWS_INFO).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "Android");
	}

	private void cancelLoading() {
		progressBar.setVisibility(View.GONE);
	}

	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@SuppressLint("JavascriptInterface")
	private void loadErrorHtml() {
		// History is cleared before the local failure page loads; its jsreload call sends
		// TYPE_RELOAD to handler.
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

	private String getImgForSharing() {
		// Falls back to a fixed icon URL whenever em is true for the news image.
		return em(currentNews.getImg()) ? "http://www.news-site.example/assets/img/icon_share.png" : currentNews.getImg();
	}

	private String getUrlForSharing() {
		String url = "http://www.news-site.example/news/" + currentNews.getId();
		String userId=UserConfig.isLogined()?UserConfig.getUserInfo().getId():"0";
		// The stamp joins the strings, not the numbers: userId "0", millis 5000 and random 1234
		// give "?stamp=0_50001234".
		int random = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE) + 1000;
		return url + "?stamp="+userId+"_"+System.currentTimeMillis() + random;
	}

	@Override
	protected void onRightSlide() {
		// A right slide closes the screen and a left slide opens comments, but only while the menu
		// is shut.
		if (!slidingMenu.isMenuOpened()) {
			finish();
		}

	}

	@Override
	protected void onLeftSlide() {
		if (!slidingMenu.isMenuOpened()) {
			startActivity(CommentActivity.getIntent(this, currentNews.getTid(), null, currentNews.getId(), null));
		}
	}

	@Override
	protected void onDownSlide() {
		// Shows the bar only when it is fully GONE, and the matching up slide hides it only when
		// it is VISIBLE, so repeated slides do not restart the fades.
		if (vBottomBar.getVisibility() == View.GONE) {
			handler.post(showBottomBar);
		}
	}

	@Override
	protected void onUpSlide() {
		if (vBottomBar.getVisibility() == View.VISIBLE) {
			handler.post(hideBottomBar);
		}
	}

	@Override
	public void finish() {
		// 如果是任务的根activity，先启动MainActivity
		if (isTaskRoot()) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		super.finish();
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden before every button action.
		hideInputKeyboard();
		switch (view.getId()) {
			case R.id.bt_back:
				finish();
				break;

			case R.id.bt_comment:
				startActivity(CommentActivity.getIntent(this, currentNews.getTid(), null, currentNews.getId(), null));
				break;

			case R.id.bt_share:
				shareNews();
				break;

			case R.id.bt_care:
				// 如果未登录需要登录
				if (!UserConfig.isLogined()) {
					showLoginDialog();
					break;
				}

				// 执行收藏操作
				Requester.markCareNews(currentNews.getId(), new HttpCallBack<DefaultStringWrapper>() {

					@Override
					public void onSucceed(DefaultStringWrapper data) {
						// Selection is read before the flip, so an item that was selected shows
						// the cancel toast and then becomes unselected.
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
				fontManagePopup.showAtLocation((View) findViewById(R.id.detail_root), Gravity.BOTTOM, 0, 0);
				modeNightImg.setSelected(UserConfig.isNightMode());
				// Font sizes 1, 2 and 3 select the normal, big and large button; any other value
				// leaves all three unselected.
				int cFontSize = UserConfig.getFontSize();
				for (View item : fontItems) {
					if ((item.getId() == R.id.font_normal && cFontSize == 1) || (item.getId() == R.id.font_big && cFontSize == 2) || (item.getId() == R.id.font_large && cFontSize == 3)) {
						item.setSelected(true);
					} else {
						item.setSelected(false);
					}
				}
				break;

			case R.id.bt_dig:
				Intent it = TopicActivity.getIntent(this, currentNews.getTid());
				startActivity(it);
				break;
			case R.id.bt_menu:
				slidingMenu.openMenu();
				break;

			case R.id.mode_night:
				UserConfig.setNightMode(!UserConfig.isNightMode());
				modeNightImg.setSelected(UserConfig.isNightMode());
				MyApp.switchTheme(UserConfig.isNightMode() ? MyTheme.THEME_NIGHT : UserConfig.getMainTheme());
				// The screen restarts so the newly switched theme is applied to every view.
				restartSelf();
				break;
			case R.id.font_normal:
			case R.id.font_big:
			case R.id.font_large:
				for (View item : fontItems) {
					item.setSelected(false);
				}
				view.setSelected(true);
				// The starting value of 2 is always overwritten by one of the three branches.
				int font = 2;
				if (view.getId() == R.id.font_normal) {
					font = 1;
				} else if (view.getId() == R.id.font_big) {
					font = 2;
				} else {
					font = 3;
				}

				UserConfig.setFontSize(font);
				// A new font size rebuilds the URL and reloads with cleared history, so the page
				// picks up the stored size.
				url = LogicUtil.getNewsUrl(currentNews.getId(), topic == null);
				webView.clearHistory();
				loadUrl();
				break;

			case R.id.btn_complete:
				fontManagePopup.dismiss();
				break;
		}
	}

	private Handler bottomBarHandler = new Handler();

	/**
	 * Created with no explicit looper when the activity is constructed, so it runs messages on the
	 * main thread for the bridge callbacks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 当网络加载失败时使用
				case TYPE_RELOAD:
					// Reloading needs a network connection; without one a toast asks the user to
					// check the network settings.
					if (NetUtil.isNetworkConnected(NewsActivity.this)) {
						loadUrl();
					} else {
						showToast("请检查网络设置");
					}
					break;
				case TYPE_REFRESH_NEWS_INFO:
					freshCmtNum();
					break;
			}
		}
	};

	private void freshCmtNum() {
		TextView tvNum = findViewById(R.id.tv_cmt_num);
		// Zero comments hides the counter; 150 shows "99+", and 42 shows "42".
		if (currentNews.getComments_num() == 0) {
			tvNum.setVisibility(View.GONE);
		} else {
			tvNum.setVisibility(View.VISIBLE);
			if (currentNews.getComments_num() > 99) {
				tvNum.setText("99+");
			} else {
				tvNum.setText(currentNews.getComments_num() + "");
			}
		}
		// Only an attention value of "1" marks the favorite button as selected.
		vCollection.setSelected("1".equals(currentNews.getAttention()));
	}
	
	
	private void showLoginDialog() {
		loginHelper.showDialog();
	}

	private Dialog shareDialog;

	@Override
	protected void onShareSucess() {
		// Logs the share for this news id on the server, then shows a toast about the success and
		// the points earned.
		Requester.shareLog("news", currentNews.getId());
		ToastUtil.showLongToast("分享新闻成功" + "\n积分+10");
	}

	private void shareNews() {
		// The dialog is kept in a field so its own click listener can dismiss it before sharing to
		// the chosen target.
		shareDialog = ShareDialog.getShareDialog(this, new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				switch (v.getId()) {
					case R.id.share_weibo:
						shareToWeibo(currentNews.getTitle(), currentNews.getSummary(), getImgForSharing(), getUrlForSharing());
						break;

					case R.id.share_weixin:
						shareUrlToWeixin(currentNews.getTitle(), currentNews.getSummary(), getImgForSharing(), getUrlForSharing(), false);
						break;

					case R.id.share_weixin_friends:
						shareUrlToWeixin(currentNews.getTitle(), currentNews.getSummary(), getImgForSharing(), getUrlForSharing(), true);
						break;

					case R.id.share_qq:
						shareToQq(currentNews.getTitle(), currentNews.getSummary(), getImgForSharing(), getUrlForSharing());
						break;

					case R.id.share_qq_zone:
						shareToQqZone(currentNews.getTitle(), currentNews.getSummary(), getImgForSharing(), getUrlForSharing());
						break;

					case R.id.share_url:
						shareCopyUrl(getUrlForSharing());
						break;
				}

			}
		});

		shareDialog.show();
	}

	/**
	 * Binds one timeline row; its Calendar is reused for both the row's date and the previous
	 * row's year.
	 */
	private class Holder {
		View vRoot;
		Calendar date;
		TextView tvDate, tvTitle, tvYear;
		ImageView ivPic;
		View vLineDown, vLineUp;
		View vYearDividerBlock;

		Holder(View v) {
			date = Calendar.getInstance();
			vRoot = v;
			tvDate = f(R.id.tv_date, v);
			tvTitle = f(R.id.tv_news_title, v);
			tvYear = f(R.id.tv_year, v);
			ivPic = f(R.id.iv_news_pic, v);
			vLineDown = f(R.id.line_down, v);
			vLineUp = f(R.id.line_up, v);
			vYearDividerBlock = f(R.id.year_divider_block, v);
		}

		void setData(TopicNewsItem news, int position) {

			// Stores the item under the same tag key that listenerForMenuNews reads.
			vRoot.setTag(33554432, news);

			date.setTimeInMillis(news.getTime());
			int year = date.get(Calendar.YEAR);
			// Calendar months start at 0, so one is added before formatting the date as two-digit
			// MM/DD.
			int month = date.get(Calendar.MONTH) + 1;
			int day = date.get(Calendar.DAY_OF_MONTH);

			tvTitle.setText(news.getTitle());
			tvDate.setText(String.format("%02d", month) + "/" + String.format("%02d", day));
			if (news.isKeynode()) {
				tvDate.setBackgroundColor(getResources().getColor(R.color.tl_datebg_keynode));
			} else {
				tvDate.setBackgroundColor(getResources().getColor(R.color.tl_datebg));
			}
			tvTitle.getPaint().setFakeBoldText(false);

			ivPic.setVisibility(View.GONE);

			// A year divider shows on the first row and wherever the previous item's year differs
			// from this row's year.
			if (position == 0) {
				vYearDividerBlock.setVisibility(View.VISIBLE);
				tvYear.setText(year + "");
			} else {
				TopicNewsItem last = topic.getNews().get(position - 1);
				date.setTimeInMillis(last.getTime());
				if (date.get(Calendar.YEAR) != year) {
					vYearDividerBlock.setVisibility(View.VISIBLE);
					tvYear.setText(year + "");
				} else {
					vYearDividerBlock.setVisibility(View.GONE);
				}
			}
			// The current article's title is red; other titles use the minor or main theme colour
			// depending on whether they have been read.
			if (topic.getNews().get(position).getId().equals(currentNews.getId())) {
				tvTitle.setTextColor(Color.RED);
			} else {
				tvTitle.setTextColor(UserConfig.isReadedNews(news.getId()) ? MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color) : MyApp.getMyTheme().getThemeColor(R.attr.font_main_color));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page-analytics start and end calls are paired across resume and pause.
		MobclickAgent.onPageStart("新闻页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("新闻页");
	}

}
