/*
 * Shows a paged list of topics in a pull-to-refresh list. The first creation starts a refresh 250
 * ms later. A refresh requests page 0 and replaces dataList, while a load-more requests a page
 * from pageIndex and appends to it. Each row shows the topic's picture, title, summary and two
 * counts through Holder, with pictures bound through the shared ImgPool from one Img per URL.
 * Tapping a row opens TopicActivity for the topic's id. The tab, and whether a load-more moves to
 * the next page, both come from bundle.
 */
package activity.main;

import activity.TopicActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.TabNewsItem;
import bean.wraper.NewsListDigWrapper;

import cn.ixtaro.proabslistview.FreshView;
import cn.ixtaro.proabslistview.LoadView;

import com.lanmetor.proabslist.ListStateListener;
import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;

import common.BaseFragment;
import common.FastAdapter;
import common.HttpCallBack;
import common.Requester;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MyAnimator;
import util.bitmap.FileUtil;
import util.bitmap.Img;
import util.bitmap.ImgPool;

public class FrgTopicList extends BaseFragment
        implements ListStateListener {

    private ListView listView;
    private ProAbsListView proAbsListView;

    private File cacheDir;  //图片缓存目录
    private File fileDir;   //本地图片目录

    /**
     * Zero-based page sent to the server; 0 clears and rebuilds dataList when the answer arrives.
     */
    private int pageIndex;

    /**
     * Row tap: reads the topic that Holder.setData stored under R.id.tag_obj on the row root and
     * opens it by id.
     */
    private final View.OnClickListener listenerForItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabNewsItem news = (TabNewsItem) v.getTag(R.id.tag_obj);
            Intent it = TopicActivity.getIntent(getActivity(), news.getId(), true);
            startActivity(it);
        }
    };

    /**
     * Backing store for the adapter; requestData clears it for page 0 and appends to it for later
     * pages.
     */
    private ArrayList<TabNewsItem> dataList = new ArrayList<>();

    /**
     * One Img per URL, filled by getImg and kept for the fragment's life.
     */
    private HashMap<String, Img> imgMap = new HashMap<>();
    /**
     * bindedView is the ImageView passed to bind in Holder.setData, hence the casts.
     */
    private ImgPool imgPool = new ImgPool() {
        @Override
        public void bitmapDecoded(Img<?> img, View bindedView, boolean isFistDecode) {
            ImageView iv = (ImageView) bindedView;
            iv.setImageBitmap(img.getBitmap());
            //alpha动画
            if (isFistDecode) {
                MyAnimator.alphaListPic(bindedView);
            }
        }

        // Until a bitmap is ready, the view shows the large default placeholder.
        @Override
        public void bitmapNotDecoded(View bindedView) {
            ((ImageView) bindedView).setImageResource(R.drawable.default_img_bg_large);
        }
    };

//-----------------------------------------------------------------------------------------
//	生命周期
//-----------------------------------------------------------------------------------------
    private boolean isFirstCreated = true; //第一次创建，需要拉动刷新
    /**
     * Rebuilds the list, directories and indicator views on every view creation; the automatic
     * refresh runs only on the first, so a later rebuild shows the existing dataList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        proAbsListView = (ProAbsListView) inflater.inflate(R.layout.fragment_current_news_list, container, false);
        proAbsListView.setListStateListener(this);
        // Must be set before getView can reach getImg.
        fileDir = FileUtil.getFileDir();
        cacheDir = FileUtil.getCacheDir();
        setListView();
        setLoadView();
        setFreshView();
        if (isFirstCreated) {
            isFirstCreated = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proAbsListView.startFresh();
                }
            }, 250);
        }
        return proAbsListView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees part of the pool's memory whenever the fragment leaves the foreground.
        imgPool.releaseSomeMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the pool's work once the fragment is gone.
        imgPool.shutdown();
    }
//-----------------------------------------------------------------------------------------
//	自定义
//-----------------------------------------------------------------------------------------

    private void setListView() {
        listView = (ListView) proAbsListView.getAbsListView();
        // Attaches the adapter at once, so the list has one before any data arrives.
        listView.setAdapter(adapter);
    }

    private void setLoadView() {
        LoadView loadView = new LoadView(getActivity());
        proAbsListView.setLoadView(loadView);
    }

    private void setFreshView() {
        FreshView freshView = new FreshView(getActivity());
        proAbsListView.setFreshView(freshView);
    }

    @Override
    public void onScrollWhileFreshViewVisible(int percentage) {
    }

    @Override
    public void onScrollWhileLoadViewVisible(int percentage) {
    }

    @Override
    public void onStartFreshing() {
        // A refresh always restarts at page 0, which onSucceed takes as the signal to clear
        // dataList.
        pageIndex = 0;
        requestData();
    }

    @Override
    public void onStartLoading() {
        // When the bundle's canLoadMore is false or missing, pageIndex stays the same and the
        // current index is requested again; with pageIndex 0 that is page 0, which onSucceed
        // treats as a reset.
        if (bundle.getBoolean("canLoadMore"))
            pageIndex++;
        requestData();   //获取指定index以后的数据
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        if (proAbsListView != null) proAbsListView.startFresh();
    }

    /**
     * Reads the tab from bundle, so setBundle must have run first. The callbacks read pageIndex
     * when the answer arrives, not when the request was sent.
     */
    private void requestData() {
        Requester.getDigTabNewsList(bundle.getInt("tab"), pageIndex, new HttpCallBack<NewsListDigWrapper>() {
            @Override
            public void onSucceed(NewsListDigWrapper newsGroupWraper) {
                // A null data list leaves dataList unchanged, but the indicators are still
                // stopped.
                if (newsGroupWraper.getData() != null) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    dataList.addAll(newsGroupWraper.getData());
                    // Page 0 sets the adapter again, returning the list to its top; later pages
                    // only notify, so the scroll position stays.
                    if (pageIndex == 0) {
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                cancelFreshing();
            }

            @Override
            protected void onNetError() {
                super.onNetError();
                // A failed load-more asks for the same page again next time.
                if (pageIndex > 0) pageIndex--;
                cancelFreshing();
            }

            @Override
            protected void onServerError(NewsListDigWrapper data) {
                super.onServerError(data);
                // Same rollback as onNetError: a failed request at pageIndex 2 leaves it at 1, so
                // the next load-more asks for 2 again; 0 stays at 0.
                if (pageIndex > 0) pageIndex--;
                cancelFreshing();
            }

            // Stops both indicators, because the same callback serves a refresh and a load-more.
            private void cancelFreshing() {
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }
        });
    }

//-----------------------------------------------------------------------------------------
//	自定义2
//-----------------------------------------------------------------------------------------
    private Img getImg(String url) {
        // On a miss, builds the Img from cacheDir and fileDir, so this must not run before
        // onCreateView has set them.
        Img img = imgMap.get(url);
        if (img == null) {
            img = new Img<>(cacheDir, fileDir, url);
            imgMap.put(url, img);
        }
        return img;
    }

    private FastAdapter adapter = new FastAdapter() {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabNewsItem tabNewsItem = dataList.get(position);
            Holder holder;
            // Only a new row inflates the layout and builds a Holder, which attaches the click
            // listener once; a recycled row reuses the Holder kept in its plain tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_topic, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.setData(tabNewsItem);
            return convertView;
        }
    };

    private class Holder {
        private View rootView;
        private ImageView ivTopicPic;
        private TextView tvTopicTitle, tvTopicSummary, tvArticleNum, tvNewsNum;

        /**
         * rootView is kept so that setData can retag the row with each new item.
         */
        public Holder(View v) {
            rootView = v;
            ivTopicPic = f(R.id.iv_topic_pic, v);
            tvTopicTitle = f(R.id.tv_topic_title, v);
            tvTopicSummary = f(R.id.tv_topic_summary, v);
            tvArticleNum = f(R.id.tv_article_num, v);
            tvNewsNum = f(R.id.tv_news_num, v);
            v.setOnClickListener(listenerForItem);
            v.setClickable(true);
        }

        public void setData(TabNewsItem tabNewsTopic) {
            // The row root carries the current item under R.id.tag_obj, where listenerForItem
            // reads it after a tap.
            rootView.setTag(R.id.tag_obj, tabNewsTopic);
            // The pool attaches this URL's image to ivTopicPic, replacing whatever a recycled row
            // showed before.
            imgPool.bind(getImg(tabNewsTopic.getImg()), ivTopicPic);
            tvNewsNum.setText(tabNewsTopic.getNews_num());
            tvArticleNum.setText(tabNewsTopic.getArticles_num());
            tvTopicSummary.setText(tabNewsTopic.getSummary());
            tvTopicTitle.setText(tabNewsTopic.getTitle());
        }
    }
}
