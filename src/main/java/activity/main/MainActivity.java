/*
 * Runs the main news screen: it fetches the tab list from the server, fills a ViewPager with one
 * fragment per tab of group 0, and keeps the top tab strip and the pager pointing at the same tab.
 * onCreate posts requestTabList. On success the list is stored, setModuleNewsList rebuilds the
 * fragment maps and attaches the adapter and page listener, and refreshGroupTabs selects the
 * remembered tab and asks its fragment to checkFresh. Fragments the adapter creates are recorded
 * in frgList by position, and the logo click, tab refresh and page listener look them up there. A
 * network error registers a connectivity receiver that retries the request once.
 */
package activity.main;

import activity.PersonalCenterActivity;
import activity.SearchActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bean.MainNewsTab;
import bean.UserInfo;
import bean.wraper.NewsTabMapWrapper;

import com.seldefen.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import common.BaseActivity;
import common.HttpCallBack;
import common.Requester;
import common.UserConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import share.ShareActivity;

import util.NetUtil;
import util.ToastUtil;
import util.bitmap.ImgUtil;

import view.MainTopTabContainer;

public class MainActivity extends ShareActivity implements MainTopTabContainer.OnTopTabSelectHandler {

    @BaseActivity.id(R.id.news_viewpager)
    private ViewPager newsViewPager;

    @BaseActivity.id(R.id.top_tab_container)
    private MainTopTabContainer topTabContainer;

    @BaseActivity.id(R.id.iv_loading)
    private ProgressBar ivloading;

    @BaseActivity.id(R.id.bt_avatar)
    private ImageView userAvatar;

    @BaseActivity.id(R.id.main_root)
    private ViewGroup rootView;

    /**
     * One array of tabs per group, as returned by the server. It stays null until the first
     * successful request, which is why setSelectedMainTabGroup checks it before use.
     */
    private List<MainNewsTab[]> tabList;
    /**
     * Selected tab position for each group, indexed by group. It has a single entry, so only group
     * 0 is tracked, and it is saved and restored under the key "tab".
     */
    private int[] selectTabIndices = {
            0
    };
    private int selectMainTabGroup = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It is zero until
     * then, so the first press always shows the toast.
     */
    private long lastBackPressed;

    /**
     * One map per tab group, from the pager position as a decimal string (position 2 is "2") to
     * the fragment instantiated there. It is cleared and refilled on every successful tab load.
     */
    private List<HashMap<String, BaseFrgList>> frgList = new ArrayList<HashMap<String, BaseFrgList>>();

    /**
     * Registered only after a network error. It unregisters itself on the first broadcast that
     * finds a connection, so the reload runs once per registration; onDestroy unregisters it if
     * the connection never came back.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtil.isNetworkConnected(MainActivity.this)) {
                requestTabList();
                unregisterReceiver(myNetReceiver);
                netReceiverRegistered = false;
            }
        }
    };
    /**
     * Lets onDestroy unregister only when a registration is active, because Android throws when an
     * unregistered receiver is unregistered.
     */
    private boolean netReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadView();
        // Only the selection is restored; the tab list itself is not saved, so it is always
        // fetched again.
        if (savedInstanceState != null) {
            selectMainTabGroup = savedInstanceState.getInt("tabgroup");
            selectTabIndices = savedInstanceState.getIntArray("tab");
        }
        // On a first create tabList is still null here, so this only shows the pager, and the tabs
        // are filled in later by the request callback.
        setSelectedMainTabGroup(selectMainTabGroup);
        checkUpdate();
        // Posting defers the request to a later turn of the main looper, so it starts after
        // onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                requestTabList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so a login or logout done on another screen shows up in the
        // avatar when the user returns.
        if (UserConfig.isLogined()) {
            UserInfo user = UserConfig.getUserInfo();
            // The image is requested at 200x200 and cropped to a circle before it is shown.
            ImageLoader.getInstance().loadImage(user.getAvatar(),
                    new ImageSize(200, 200), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            userAvatar.setImageBitmap(ImgUtil
                                    .getCircleBitmap(loadedImage));
                        }
                    });
        } else {
            userAvatar.setImageResource(R.drawable.icon_default);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (netReceiverRegistered)
            unregisterReceiver(myNetReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabgroup", selectMainTabGroup);
        outState.putIntArray("tab", selectTabIndices);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores the time and shows the toast, and a press at 11500
        // ms differs by 1500, under 2000, so the activity finishes. A press at 12500 ms would
        // instead show the toast again and reset the time.
        if (System.currentTimeMillis() - lastBackPressed < 2000) {
            finish();
        } else {
            lastBackPressed = System.currentTimeMillis();
            showToast("再次点击退出应用");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_avatar:
                startActivity(new Intent(this, PersonalCenterActivity.class));
                break;
            case R.id.app_logo:
                // Only group 0 has a pager. The current fragment is found by the selected index,
                // for example index 3 looks up key "3". Before the tabs load, frgList is empty and
                // get throws, and the catch absorbs that.
                if (selectMainTabGroup < 1) {
                    try {
                        BaseFrgList fragment = frgList.get(selectMainTabGroup).get(
                                String.valueOf(selectTabIndices[selectMainTabGroup]));
                        if (fragment != null)
                            fragment.toTop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.bt_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    private void setSelectedMainTabGroup(final int group) {
        selectMainTabGroup = group;
        // Any other group value is only stored; nothing is shown for it.
        if (group == 0) {
            newsViewPager.setVisibility(View.VISIBLE);
            if (tabList != null && !tabList.isEmpty())
                refreshGroupTabs(group);
        }
    }

    /**
     * Requires tabList to hold this group and selectTabIndices[group] to be a valid index into its
     * array. The freshness check is posted to a later looper turn, and if no fragment is
     * registered at that position by then, it is skipped.
     */
    private void refreshGroupTabs(final int group) {
        topTabContainer.setTabs(tabList.get(group));
        topTabContainer
                .selectTab(tabList.get(group)[selectTabIndices[group]]);
        new Handler().post(new Runnable() {
            public void run() {
                BaseFrgList fragment = frgList.get(group).get(
                        String.valueOf(selectTabIndices[group]));
                if (fragment != null)
                    fragment.checkFresh();
            }
        });
    }

    private void requestTabList() {
        // Each of the three callbacks below hides the indicator, so it never stays visible once a
        // response or error arrives.
        showLoading();
        Requester.getNewsTabList(new HttpCallBack<NewsTabMapWrapper>() {

            @Override
            protected void onNetError() {
                showToast("请检查网络设置");
                cancelLoading();
                // The receiver then retries when connectivity returns.
                registerConnectReceiver();
            }

            @Override
            protected void onServerError(NewsTabMapWrapper data) {
                super.onServerError(data);
                cancelLoading();
            }

            @Override
            public void onSucceed(NewsTabMapWrapper data) {
                // The new list replaces the old one before the pager is rebuilt, because the
                // adapters read tabList lazily.
                tabList = data.getData();
                setModuleNewsList();
                cancelLoading();
            }

        });

    }

    private PagerAdapter generatePageAdapter(final int mainTabGroup) {
        // With a state pager adapter, a restored fragment can come back without getItem being
        // called. For that reason, registration and arguments are handled in instantiateItem,
        // which sees both new and restored fragments.
        return new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                MainNewsTab tab = tabList.get(mainTabGroup)[position];
                // Tabs flagged with isGrpshow get FrgIndexList, and all others get FrgNewsList.
                return tab.isGrpshow() ? new FrgIndexList() : new FrgNewsList();
            }

            @Override
            public int getCount() {
                // A group the server did not send reports zero pages. For example, with one group,
                // the adapter for group 1 is empty instead of failing.
                return mainTabGroup < tabList.size() ? tabList.get(mainTabGroup).length : 0;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BaseFrgList fragment = (BaseFrgList) super.instantiateItem(
                        container, position);
                // The fragment is recorded so that later clicks and page changes can reach it by
                // position, and its arguments carry the tab id, the onepage flag, the group and
                // the title.
                frgList.get(mainTabGroup).put(String.valueOf(position), fragment);
                Bundle bundle = new Bundle();
                MainNewsTab tab = tabList.get(mainTabGroup)[position];
                bundle.putInt("tab", tab.getId());
                bundle.putBoolean("onepage", tab.isOnepage());
                bundle.putInt("main", mainTabGroup);
                bundle.putString("title", tab.getTitle());
                fragment.setBundle(bundle);
                return fragment;
            }

        };
    }

    private ViewPager.OnPageChangeListener generatePageChangeListener(
            final int mainTabGroup) {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                MainNewsTab tab = tabList.get(mainTabGroup)[position];
                topTabContainer.selectTab(tab);
                // The position is stored under the currently shown group, which drives the logo
                // click and refreshGroupTabs.
                selectTabIndices[selectMainTabGroup] = position;
                // The lookup is posted so it runs after the pager has finished handling the page
                // change.
                new Handler().post(new Runnable() {
                    public void run() {
                        frgList.get(mainTabGroup).get(String.valueOf(position))
                                .checkFresh();
                    }
                });
            }
        };
    }

    private void setModuleNewsList() {
        // Adapters and listeners are built for groups 0 and 1, but there is one pager, so the loop
        // below attaches only group 0's.
        final ViewPager[] viewpagers = {
                newsViewPager
        };
        final PagerAdapter[] adapters = {
                generatePageAdapter(0), generatePageAdapter(1)
        };
        final ViewPager.OnPageChangeListener[] listeners = {
                generatePageChangeListener(0), generatePageChangeListener(1)
        };
        // The maps must exist before setAdapter, since instantiateItem writes into
        // frgList.get(group) as soon as the pager creates pages.
        frgList.clear();
        for (int i = 0; i < tabList.size(); i++) {
            frgList.add(new HashMap<String, BaseFrgList>());
        }
        for (int i = 0; i < viewpagers.length; i++) {
            // Keeps one page on each side of the current one alive.
            viewpagers[i].setOffscreenPageLimit(1);
            viewpagers[i].setAdapter(adapters[i]);
            viewpagers[i].setOnPageChangeListener(listeners[i]);
        }
        if (selectMainTabGroup < 1 && !tabList.isEmpty()) {
            refreshGroupTabs(selectMainTabGroup);
        }
    }

    @Override
    public void onSelectTopTab(MainNewsTab tab, int index) {
        ViewPager[] viewpagers = {
                newsViewPager
        };
        // A tap on the tab strip moves the pager. When the index differs from the current page,
        // onPageSelected then records it and refreshes that fragment.
        viewpagers[selectMainTabGroup].setCurrentItem(index);
    }

    /**
     * Listens for connectivity changes. The flag is set so that both the receiver and onDestroy
     * know a registration is active.
     */
    private void registerConnectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, filter);
        netReceiverRegistered = true;
    }

    private void showLoading() {
        ivloading.setVisibility(View.VISIBLE);
    }

    private void cancelLoading() {
        ivloading.setVisibility(View.GONE);
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    private void checkUpdate() {
        // Allows update checks on any network type, and uses the UMENG_CHANNEL manifest meta-data
        // as the channel when it can be read.
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            UmengUpdateAgent.setChannel(channel);
        } catch (Exception e) {

        }
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus,
                    UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // Status 0 turns off delta updates and opens the update dialog. Every other
                    // status is ignored.
                    case 0:
                        UmengUpdateAgent.setDeltaUpdate(false);
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this,
                                updateInfo);
                        break;
                    default:

                        break;
                }
            }
        });
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

            @Override
            public void onClick(int status) {
                // Only dialog button status 5 shows the download toast.
                if (5 == status) {
                    ToastUtil.showToast(MainActivity.this, "开始下载", Toast.LENGTH_SHORT);
                }
            }
        });
    }

}
