/*
 * Runs the main screen: a sliding side menu frame around a ViewPager whose pages come from a tab
 * list fetched over the network. onCreate binds views, sets up the frame, posts requestTabList,
 * starts the update check and creates the LoginHelper. A successful request fills tabList and
 * sizes frgNewsListArray, then setModuleNewsList attaches an adapter that builds each page through
 * getFragment. indexArray holds the chosen channel for each page; the title popup changes it, and
 * getFragment reads it into each fragment's bundle. A failed request registers a connectivity
 * receiver that retries once the network returns, and each login result refreshes the menu header
 * through setMenu.
 */
package activity.main;

import activity.ActProfile;
import activity.ActSettingPage;
import activity.SearchActivity;
import activity.collection.ActCollectionList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.NewsTab;
import bean.wraper.NewsTabMapWrapper;

import com.igexin.sdk.PushManager;
import com.seldefen.app.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import common.BaseActivity;
import common.BaseFragment;
import common.HttpCallBack;
import common.Requester;
import common.UserConfig;

import java.util.List;

import share.LoginHelper;
import share.LoginType;
import share.ShareActivity;

import util.IntentUtil;
import util.NetUtil;
import util.ToastUtil;
import util.bitmap.FileUtil;
import util.bitmap.Img;

import view.SlidingFrameQQ;

public class ActMain extends ShareActivity implements SlidingFrameQQ.SlidingStateListener, LoginHelper.LoginResultListener {

    /**
     * Set by jumpHereForLogin; onNewIntent opens the side menu when it sees this action.
     */
    public static final String ACTION_OPEN_MENU = "open menu";

    @BaseActivity.id(R.id.slidingFrame)
    private SlidingFrameQQ frame;

    @BaseActivity.id(R.id.viewPager)
    private ViewPager viewPager;

    @BaseActivity.id(R.id.tv_title)
    private TextView tvTitle;

    @BaseActivity.id(R.id.bt_topic)
    private View vTabTopic;

    @BaseActivity.id(R.id.bt_news)
    private View vTabNews;

    @BaseActivity.id(R.id.bt_article)
    private View vTabArticle;

    @BaseActivity.id(R.id.icon)
    private ImageView ivIcon;

    /**
     * Shows the user name when logged in or a login prompt otherwise; setMenu writes it.
     */
    @BaseActivity.id(R.id.bt_login)
    private TextView tvName;

    /**
     * Inflated in onCreate only while UserConfig says the guide should show.
     */
    @BaseActivity.id(R.id.guide_cover)
    private ViewStub vGuideCover;

    /**
     * Spinner that showLoading starts and cancelLoading stops.
     */
    @BaseActivity.id(R.id.iv_loading)
    private ImageView ivloading;

    // 频道选择索引
    private int[] indexArray = new int[] {
            0, 0, 0
    };

    /**
     * One cached fragment per page, created in onSucceed with one slot per tab group; it stays
     * null until the tab request succeeds, and getFragment fills its slots lazily.
     */
    private BaseFragment[] frgNewsListArray;

    /**
     * One NewsTab array per pager page, listing the channels that page can switch between; it is
     * null until the request succeeds.
     */
    private List<NewsTab[]> tabList;

    /**
     * Time in ms of the back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressed;

    FragmentManager manager;

    private LoginHelper loginHelper;

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing ActMain to the front and clears activities
     * above it, so the intent arrives in onNewIntent and the menu opens.
     */
    public static void jumpHereForLogin(Context context) {
        Intent it = new Intent(context, ActMain.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        it.setAction(ACTION_OPEN_MENU);
        context.startActivity(it);
    }

    /**
     * Called on every outcome of requestTabList so the spinner never keeps running.
     */
    private void cancelLoading() {
        ivloading.setVisibility(View.GONE);
        ivloading.clearAnimation();
    }

    /**
     * Starts the Umeng update check on any network type and takes the channel from the manifest
     * meta-data UMENG_CHANNEL. If that lookup throws, the exception is swallowed and no channel is
     * set. The listeners show the update dialog only for status 0, and a toast only for dialog
     * button status 5.
     */
    private void checkUpdate() {
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            UmengUpdateAgent.setChannel(channel);
        } catch (Exception e) {
        }
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        // Delta updates are turned off before the dialog is shown.
                        UmengUpdateAgent.setDeltaUpdate(false);
                        UmengUpdateAgent.showUpdateDialog(ActMain.this, updateInfo);
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 5:
                        ToastUtil.showToast(ActMain.this, "开始下载", Toast.LENGTH_SHORT);
                        break;
                }
            }

        });
    }

    /**
     * Returns the cached fragment for the page or creates one: FrgNewsList for 0, FrgArticleList
     * for 1 and FrgTopicList for any other index. Every call builds a fresh bundle, so calling it
     * again pushes the current channel into an existing fragment. tabList and frgNewsListArray
     * must already be set, and tabIndex must fit indexArray's three slots.
     */
    private Fragment getFragment(int tabIndex) {
        BaseFragment frg = frgNewsListArray[tabIndex];
        if (null == frg)
            switch (tabIndex) {
                case 0:
                    if (null == frg)
                        frg = new FrgNewsList();
                    break;
                case 1:
                    if (null == frg)
                        frg = new FrgArticleList();
                    break;
                default:
                    if (null == frg)
                        frg = new FrgTopicList();
                    break;
            }
        frgNewsListArray[tabIndex] = frg;
        Bundle bundle = new Bundle();
        // Example: if indexArray[1] is 2, "tab" becomes tabList.get(1)[2].getId().
        bundle.putInt("tab", tabList.get(tabIndex)[indexArray[tabIndex]].getId());
        // canLoadMore follows the page's first channel, not the selected one: it is true only when
        // that override is 0.
        bundle.putBoolean("canLoadMore", tabList.get(tabIndex)[0].getOverride() == 0);
        frg.setBundle(bundle);
        return frg;
    }

    /**
     * An open menu is closed first. Otherwise a second press within 2000 ms exits. For example,
     * presses at 10000 and 11500 give 1500 < 2000 and finish, but a press at 12500 gives 2500,
     * which resets the time and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (frame.isLeftMenuOpened()) {
            frame.closeMenu();
        } else {
            if (System.currentTimeMillis() - lastBackPressed < 2000)
                finish();
            else {
                lastBackPressed = System.currentTimeMillis();
                showToast("再次点击退出应用");
            }
        }
    }

    @Override
    public void onCenterViewClickWhenMenuOpenedIdle() {
        frame.closeMenu();
    }

    /**
     * Dispatches clicks by view id. Tab buttons only move the pager, and onPageSelected updates
     * the highlight. The profile and collection entries show the login dialog first when no user
     * is logged in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.bt_menu:
                frame.openMenu();
                break;
            case R.id.bt_cancel_guide:
                // Persisting the flag stops onCreate from inflating the guide on later launches.
                findViewById(R.id.guide_cover).setVisibility(View.GONE);
                UserConfig.setShowGuide(false);
                break;
            case R.id.bt_news:
                viewPager.setCurrentItem(0);
                break;
            case R.id.bt_article:
                viewPager.setCurrentItem(1);
                break;
            case R.id.bt_topic:
                viewPager.setCurrentItem(2);
                break;
            case R.id.menu_weibo:
                bindSina();
                break;
            case R.id.icon:
            case R.id.bt_login:
                if (! UserConfig.isLogined())
                    showLoginDialog();
                else
                    startActivity(new Intent(this, ActProfile.class));
                break;
            case R.id.menu_collection_of_dig:
                if (! UserConfig.isLogined())
                    showLoginDialog();
                else {
                    frame.closeMenu();
                    startActivity(new Intent(this, ActCollectionList.class));
                }
                break;
            case R.id.menu_suggest_to_us:
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                break;
            case R.id.menu_remommend_to_friend:
                /* 建立分享的Intent */
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String title = "新闻App，赞一个";
                String extraText = "每一篇新闻都不是孤立的，强烈推荐个新闻APP，一定要看哦 http://www.newsapp.example";
                share.putExtra(Intent.EXTRA_TEXT, extraText);
                share.putExtra(Intent.EXTRA_SUBJECT, title);
                share = Intent.createChooser(share, "推荐给好友");
                startActivity(share);
                break;
            case R.id.menu_score_on_market:
                // Any exception from building or starting the store intent, such as no app
                // handling it, is only logged.
                try {
                    startActivity(IntentUtil.getIntentForMarketScore(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_setting:
                startActivity(new Intent(this, ActSettingPage.class));
                break;
            case R.id.title:
                showTitleMenu();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Translucent status and navigation bars are requested on KitKat and later, before
        // setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        PushManager.getInstance().initialize(this.getApplicationContext());
        setContentView(R.layout.activity_main);
        loadView();
        manager = getSupportFragmentManager();
        // frame is used right after loadView, so it has to be bound by then.
        frame.setLeftBound(70);
        frame.setAnimationDuration(800);
        frame.setSlidingStateListener(this);
        frame.setSlideFromEdge(true);
        setMenu();

        // 通过Handler异步请求新闻栏目
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main looper, so the request starts only after onCreate has
                // returned.
                requestTabList();
            }
        });
        checkUpdate();
        loginHelper = new LoginHelper(this);
        loginHelper.setLoginResultListener(this);

        // 初始用户引导
        if (UserConfig.isShowGuide())
        {
            vGuideCover.inflate();
        }
        // Highlights the news button to match pager item 0.
        vTabNews.setSelected(true);
    }

    @Override
    public void onLoginFail() {
        // A failed login only closes the dialog.
        loginHelper.dismissDialog();
    }

    @Override
    public void onLoginSucceed() {
        // Refreshes the name and avatar before closing the dialog.
        setMenu();
        loginHelper.dismissDialog();
    }

    @Override
    public void onMenuClose() {
        // Ends the menu page-time record that onMenuOpen started.
        MobclickAgent.onPageEnd("菜单页");
    }

    @Override
    public void onMenuOpen() {
        MobclickAgent.onPageStart("菜单页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag guards the call because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (netReceiverRegistered)
            unregisterReceiver(myNetReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ACTION_OPEN_MENU.equals(intent.getAction())) {
            // 延时打开菜单
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    frame.openMenu();
                }
            }, 500);
        }
    }

    @Override
    protected void onQqInfoObtained() {
        // Once the share base class has obtained third-party account info, the login runs with the
        // matching LoginType.
        loginHelper.login(LoginType.QQ);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the menu header on every resume so login changes made in other screens show
        // up.
        setMenu();
    }

    @Override
    protected void onWechatInfoObtain() {
        loginHelper.login(LoginType.WECHAT);
    }

    @Override
    protected void onWeiboInfoObtained() {
        loginHelper.login(LoginType.SINA);
    }

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to every connectivity broadcast but retries only once connected, then
            // unregisters itself and clears the flag so onDestroy does not unregister it again.
            if (NetUtil.isNetworkConnected(ActMain.this)) {
                requestTabList();
                unregisterReceiver(myNetReceiver);
                netReceiverRegistered = false;
            }
        }
    };
    private boolean netReceiverRegistered;

    /**
     * Registers the same receiver object on each call and marks it registered.
     */
    private void registerConnectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, filter);
        netReceiverRegistered = true;
    }

    private void requestTabList() {
        // Each of the three callbacks below ends by cancelling the spinner.
        showLoading();
        Requester.getNewsTabList(new HttpCallBack<NewsTabMapWrapper>() {

            @Override
            protected void onNetError() {
                showToast("请检查网络设置");
                cancelLoading();
                // The receiver is registered on each network error and removed once the network
                // is back and the tab list is requested again, or when the activity is destroyed.
                registerConnectReceiver();
            }

            @Override
            protected void onServerError(NewsTabMapWrapper data) {
                // The base class handles the server error before the spinner is cancelled.
                super.onServerError(data);
                cancelLoading();
            }

            @Override
            public void onSucceed(NewsTabMapWrapper data) {
                tabList = data.getData();
                // The title comes from the first page's selected channel. With an empty list the
                // title is left unchanged and the fragment array, and so the pager, has no pages.
                if (!tabList.isEmpty())
                    tvTitle.setText(tabList.get(0)[indexArray[0]].getTitle());
                frgNewsListArray = new BaseFragment[tabList.size()];
                viewPager.setVisibility(View.VISIBLE);
                setModuleNewsList();
                cancelLoading();
            }
        });
    }

    private void setMenu() {
        // A logged-in user gets the stored name and an avatar downloaded and decoded
        // asynchronously with radius 100. Otherwise the login prompt and default icon are shown.
        if (UserConfig.isLogined()) {
            tvName.setText(UserConfig.getUserInfo().getName());
            final Img img = new Img(FileUtil.getCacheDir(), FileUtil.getFileDir(), UserConfig.getUserInfo().getAvatar());
            img.setRadius(100);

            // The Handler is created on the main thread, so handleMessage sets the bitmap on the
            // UI thread.
            img.downloadAndDecodeAsync(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ivIcon.setImageBitmap(img.getBitmap());
                }
            });
        } else {
            tvName.setText("立即登录");
            ivIcon.setImageResource(R.drawable.icon_default);
        }
    }

    private void setModuleNewsList() {
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // The page count equals the number of tab groups from the server, and
                // FragmentPagerAdapter calls getItem only for positions it has no fragment for.
                return frgNewsListArray.length;
            }

            @Override
            public Fragment getItem(int index) {
                return getFragment(index);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears all three highlights and then sets the one for the selected page;
                // positions above 2 leave none highlighted.
                vTabArticle.setSelected(false);
                vTabNews.setSelected(false);
                vTabTopic.setSelected(false);
                tvTitle.setText(tabList.get(position)[indexArray[position]].getTitle());
                switch (position) {
                    case 0:
                        vTabNews.setSelected(true);
                        break;
                    case 1:
                        vTabArticle.setSelected(true);
                        break;
                    case 2:
                        vTabTopic.setSelected(true);
                        break;
                    default:
                        break;
                }
                // Re-applies the page's current channel bundle to its fragment.
                BaseFragment fragment = (BaseFragment) getFragment(position);
            }
        });
    }

    private void showLoading() {
        // 动画效果
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360 * 10,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(20000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivloading.setVisibility(View.VISIBLE);
        ivloading.startAnimation(rotateAnimation);
    }

    private void showLoginDialog() {
        loginHelper.showDialog();
    }

    // 标题栏pupupwindow
    private void showTitleMenu() {
        // The page index comes from whichever tab button is highlighted, defaulting to 0, not from
        // the pager.
        int index = 0;
        if (vTabArticle.isSelected()) {
            index = 1;
        } else if (vTabTopic.isSelected()) {
            index = 2;
        }
        // The tab list has not arrived yet, its request failed, or it is empty.
        if (tabList == null || tabList.isEmpty())
            return;
        NewsTab[] newsTabs = tabList.get(index);

        // 初始化
        final PopupWindow popupWindow = new PopupWindow(this);
        FrameLayout titleFrame = findViewById(R.id.title);

        // 设置View
        ViewGroup popupWindowView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_menu, titleFrame, false);
        LinearLayout vItemContainer = popupWindowView.findViewById(R.id.item_container);

        int i = 0;
        for (NewsTab newsTab : newsTabs) {
            ViewGroup vMenuItem = (ViewGroup) getLayoutInflater().inflate(R.layout.title_item, vItemContainer, false);
            TextView tv = (TextView) vMenuItem.getChildAt(0);
            tv.setText(newsTab.getTitle());
            vMenuItem.setTag(newsTab);
            vMenuItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each item's id is its position in the list, so picking the third item stores
                    // 2 for the current page, updates the title and re-bundles that page's
                    // fragment.
                    indexArray[viewPager.getCurrentItem()] = v.getId();
                    tvTitle.setText(((NewsTab) v.getTag()).getTitle());
                    getFragment(viewPager.getCurrentItem());
                    popupWindow.dismiss();
                }
            });
            // Ids are assigned from 0 in list order, matching the channel indexes that indexArray
            // stores.
            vMenuItem.setId(i++);
            vItemContainer.addView(vMenuItem);
        }

        int heightSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        // The width comes from the inflated layout params, which exist because the layout was
        // inflated against titleFrame without attaching. Measuring at that exact width with an
        // unspecified height yields the content's natural height.
        int width = popupWindowView.getLayoutParams().width;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        popupWindowView.measure(widthSpec, heightSpec);

        // 设置属性
        // 指定View
        popupWindow.setContentView(popupWindowView);
        // 设置背景透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置高宽
        popupWindow.setWidth(width);
        // The popup uses the measured height. For its x offset, a title 720 px wide and a popup
        // 300 px wide give (720 - 300) / 2 = 210.
        popupWindow.setHeight(popupWindowView.getMeasuredHeight());
        // 允许响应外部点击
        popupWindow.setOutsideTouchable(true);
        /* 设置显示位置 */

        // 计算xOffSet， xOffSet = （标题栏宽度-弹出窗口宽度）/ 2
        popupWindow.showAsDropDown(titleFrame, (titleFrame.getMeasuredWidth() - popupWindowView.getMeasuredWidth()) / 2,
                0);
    }
}
