/*
 * Builds one FrgWebDiscuss per source from the Topic passed in the launch Intent, pages them in a
 * ViewPager, and keeps the tab highlight and selectTab in step with the visible page. Tab clicks
 * move the pager, and the pager's page-change listener then updates the highlights, so taps and
 * swipes go through one path. Back presses go first to the visible page's video view, then to its
 * web history, and only then close the activity. The top bar and tabs are hidden while video is
 * full screen.
 */
package activity.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bean.Topic;

import com.seldefen.app.R;

import common.BaseActivity;
import common.VideoWebChromeClient;

import java.util.ArrayList;

/**
 * Hosts three web discussion pages, one per tab, in a ViewPager. The child order of tabContainer,
 * the page order in frags and the indexes in onClick must all match: weibo, zhihu, tianya.
 */
public class DiscussActivity extends BaseActivity implements VideoWebChromeClient.VideoFullScreenHandler {
    /**
     * Tab codes passed to each page; each code equals the page's pager index plus one, so zhihu is
     * code 2 at index 1.
     */
    public static final int DISCUSS_TAB_WEIBO = 1;
    public static final int DISCUSS_TAB_ZHIHU = 2;
    public static final int DISCUSS_TAB_TIANYA = 3;

    private static final String INTENT_KEY_TOPIC = "topic";
    /**
     * onCreate reads this extra back with getSerializableExtra under the same key, so an Intent
     * without a topic leaves topic null and getTitle throws.
     */
    public static Intent getIntent(Context c, Topic topic) {
        Intent it = new Intent(c, DiscussActivity.class);
        it.putExtra(INTENT_KEY_TOPIC, topic);
        return it;
    }

    @BaseActivity.id(R.id.viewPager)
    private ViewPager viewPager;

    @BaseActivity.id(R.id.tab_container)
    private ViewGroup tabContainer;

    @BaseActivity.id(R.id.topbar)
    private View topBar;

    /**
     * Index of the visible page, starting at 0 to match the tab highlighted in onCreate;
     * onBackPressed uses it to pick the page whose WebView gets the back press.
     */
    private int selectTab = 0;
    private Topic topic;
    private ArrayList<FrgWebDiscuss> frags;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);
        loadView();

        TextView titleTxt = f(R.id.tv_title);
        topic = (Topic)getIntent().getSerializableExtra(INTENT_KEY_TOPIC);
        titleTxt.setText("网络热议：" + topic.getTitle());

        frags = new ArrayList<>();

        FrgWebDiscuss wbfrg = new FrgWebDiscuss();
        wbfrg.setData(topic, DISCUSS_TAB_WEIBO);
        frags.add(wbfrg);

        FrgWebDiscuss zhfrg = new FrgWebDiscuss();
        zhfrg.setData(topic, DISCUSS_TAB_ZHIHU);
        frags.add(zhfrg);

        FrgWebDiscuss tyfrg = new FrgWebDiscuss();
        tyfrg.setData(topic, DISCUSS_TAB_TIANYA);
        frags.add(tyfrg);

        setViewPager();

        // Highlighted by hand because ViewPager does not call onPageSelected for the initial page.
        tabContainer.getChildAt(0).setSelected(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishes directly, skipping the web history that the hardware back key walks
            // through.
            case R.id.bt_back:
                finish();
                break;
            case R.id.tab_weibo:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_zhihu:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_tianya:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: leave full-screen video first, then step back in the page's web history,
        // and close the activity only when neither applies.
        FrgWebDiscuss frg = frags.get(selectTab);

        if (frg.webChromeClient.inCustomView()) {
            frg.webChromeClient.onHideCustomView();
        } else if (frg.webView.canGoBack()) {
            frg.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onUpSlide() {
        super.onUpSlide();
        tabContainer.setVisibility(View.GONE);
    }

    @Override protected void onDownSlide() {
        super.onDownSlide();
        tabContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both bars so the video can fill the screen; onExitFullScreen shows them again.
     */
    @Override public void onFullScreen() {
        topBar.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);
    }

    @Override public void onExitFullScreen() {
        topBar.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.VISIBLE);
    }

    private void setViewPager() {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return frags.size();
            }

            @Override
            public Fragment getItem(int index) {
                return frags.get(index);
            }
        };
        // A limit of 2 keeps both other pages alive from any page, so none of the three WebViews
        // is destroyed and reloaded while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Assumes tabContainer has at least frags.size() children.
                for (int i = 0; i < frags.size(); i++) {
                    tabContainer.getChildAt(i).setSelected(false);
                }
                tabContainer.getChildAt(position).setSelected(true);

                selectTab = position;
            }

            @Override public void onPageScrollStateChanged(int state) {}
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }
}
