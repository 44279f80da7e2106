/*
 * Shows three pages of favourites in a ViewPager and keeps a row of tab views in step with it. A
 * tab click moves the pager, and the pager's page-change listener then moves the tab highlight, so
 * there is one path for both swipes and clicks.
 */
package activity.collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.seldefen.app.R;

import common.BaseActivity;

/**
 * The user's favourites: news, articles and topics, one tab each in a ViewPager. The child order
 * of tabContainer matches the page order.
 */
public class FavoriteActivity extends BaseActivity {

    @BaseActivity.id(R.id.viewPager)
    private ViewPager viewPager;

    @BaseActivity.id(R.id.tab_container)
    private ViewGroup tabContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // setViewPager and the selection below read viewPager and tabContainer, so they run after
        // loadView.
        loadView();
        setViewPager();
        // The page-change listener is not called for the starting page, so tab 0 is highlighted by
        // hand.
        tabContainer.getChildAt(0).setSelected(true);
    }

    @Override
    public void onClick(View view) {
        // Tab clicks only change the pager's page; onPageSelected clears and sets the tab
        // highlight.
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.tab_news:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_article:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_topic:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    private void setViewPager() {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // The count must not exceed tabContainer's child count, because onPageSelected
                // calls getChildAt(position).
                return 3;
            }

            @Override
            public Fragment getItem(int index) {
                switch (index) {
                    case 0:
                        return new FrgNews();
                    case 1:
                        // The article page reuses FrgNews, switched by setArticle(true) before it
                        // is handed to the pager.
                        FrgNews frgArticle = new FrgNews();
                        frgArticle.setArticle(true);
                        return frgArticle;
                    default:
                        // Index 2 falls to default, so the topic page is the last tab.
                        return new FrgTopic();
                }
            }
        };
        // A limit of 2 keeps all three pages alive whichever one is showing, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    tabContainer.getChildAt(i).setSelected(false);
                }
                tabContainer.getChildAt(position).setSelected(true);
            }

            @Override public void onPageScrollStateChanged(int state) {}
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }
}
