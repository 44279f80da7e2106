/*
 * Shows a paged list of point-tab news in a pull-to-refresh list. onCreateView builds the
 * ProAbsListView and, on the first creation only, starts a refresh 250 ms later. A refresh sets
 * pageIndex to 0 and a load-more raises it; both call requestData, whose callback replaces or
 * extends dataList and then stops both indicators. The adapter binds each row through Holder,
 * which hands the picture to the shared ImgPool through one cached Img per URL. Tapping a row
 * opens the detail screen, and tapping its topic button opens the topic screen.
 */
package activity.main;

import activity.DetailPointActivity;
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

import bean.NewsItemOld;
import bean.TabPointNewsItem;
import bean.wraper.NewsListPointWrapper;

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

public class FrgArticleList extends BaseFragment
        implements ListStateListener {

    private ListView listView;
    private ProAbsListView proAbsListView;

    private File cacheDir;  //图片缓存目录
    private File fileDir;   //本地图片目录

    /**
     * Zero-based page sent to the server; 0 means the list is rebuilt, and higher values append to
     * it.
     */
    private int pageIndex;

    /**
     * Row tap: reads the item that getView stored under R.id.tag_obj and copies its id, topic id,
     * title, topic title (as summary) and image into a NewsItemOld, which is the type
     * DetailPointActivity.getIntent takes.
     */
    private final View.OnClickListener listenerForItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabPointNewsItem news = (TabPointNewsItem) v.getTag(R.id.tag_obj);
            NewsItemOld newsItem = new NewsItemOld();
            newsItem.setId(news.getId());
            newsItem.setTopicId(news.getTopic().getId());
            newsItem.setTitle(news.getTitle());
            newsItem.setSummary(news.getTopic().getTitle());
            newsItem.setImg(news.getImg());
            Intent it = DetailPointActivity.getIntent(getActivity(), newsItem, true);
            startActivity(it);
        }
    };

    /**
     * Backing store for the adapter; requestData clears it for page 0 and appends to it for later
     * pages.
     */
    private ArrayList<TabPointNewsItem> dataList = new ArrayList<>();
    private int duration = 500;

    private HashMap<String, Img> imgMap = new HashMap<>();
    /**
     * Keeps one Img per URL for the fragment's life, so a recycled row bound again to the same URL
     * reuses the same object. On a miss it is built from cacheDir and fileDir, which are only set
     * in onCreateView, so this must not run before that.
     */
    private Img getImg(String url) {
        Img img = imgMap.get(url);
        if (img == null) {
            img = new Img<>(cacheDir, fileDir, url);
            imgMap.put(url, img);
        }
        return img;
    }

    /**
     * bindedView is the ImageView that Holder.setData passed to bind, hence the casts in both
     * callbacks.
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


    //生命周期方法------------
    private boolean isFirstCreated = true;
    /**
     * Runs each time the view is rebuilt, so the directories, list and indicator views are set up
     * again each time. isFirstCreated limits the automatic refresh to the first build, so a
     * rebuilt view shows the existing dataList without a new request.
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
    public void onDestroy() {
        super.onDestroy();
        // Ends the pool's work once the fragment is gone.
        imgPool.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees part of the pool's memory whenever the fragment leaves the foreground.
        imgPool.releaseSomeMemory();
    }
    //生命周期方法------------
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
        // pageIndex is incremented before the request and rolled back if it fails.
        pageIndex++;
        requestData();   //获取指定index以后的数据
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        if (proAbsListView != null) proAbsListView.startFresh();
    }

    /**
     * Reads the tab from bundle, so setBundle must have run before any refresh or load. The
     * callbacks read pageIndex when the answer arrives, not when the request was sent.
     */
    private void requestData() {
        Requester.getPointTabNewsList(bundle.getInt("tab"), pageIndex, new HttpCallBack<NewsListPointWrapper>() {
            @Override
            public void onSucceed(NewsListPointWrapper newsGroupWraper) {
                // A null data list leaves dataList unchanged, but the indicators are still stopped
                // below.
                if (newsGroupWraper.getData() != null) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    dataList.addAll(newsGroupWraper.getData());
                    // Only the item at index 0 is flagged to show its topic; after an append,
                    // index 0 is still the first item of page 0.
                    if (!dataList.isEmpty()) {
                        dataList.get(0).setShowTopic(true);
                    }
                    // Page 0 sets the adapter again, which also returns the list to its top; later
                    // pages only notify, so the scroll position stays.
                    if (pageIndex == 0) {
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                cancelFreshing();
            }

            // Stops both indicators, because the same callback serves a refresh and a load-more.
            private void cancelFreshing() {
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }

            @Override
            protected void onNetError() {
                super.onNetError();
                // A failed load-more asks for the same page again next time.
                if (pageIndex > 0) pageIndex--;
                cancelFreshing();
            }

            @Override
            protected void onServerError(NewsListPointWrapper data) {
                super.onServerError(data);
                // Same rollback as onNetError: a failed load of page 3 returns pageIndex to 2, so
                // the next load-more asks for 3 again; page 0 stays at 0.
                if (pageIndex > 0) pageIndex--;
                cancelFreshing();
            }
        });
    }

    private void setLoadView() {
        LoadView loadView = new LoadView(getActivity());
        proAbsListView.setLoadView(loadView);
    }

    private void setListView() {
        // Attaches the adapter at once, so the list has one before any data arrives.
        listView = (ListView) proAbsListView.getAbsListView();
        listView.setAdapter(adapter);
    }

    private void setFreshView() {
        FreshView refreshView = new FreshView(getActivity());
        proAbsListView.setFreshView(refreshView);
    }








    private View.OnClickListener listenerShowNews = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup tag = (ViewGroup) v.getTag(R.id.tag_obj);
            ((TabPointNewsItem) v.getTag()).setShowTopic(false);
        }
    };
    /**
     * Topic button tap: the item comes from the plain tag set in Holder.setData, and its topic id
     * opens TopicActivity.
     */
    private View.OnClickListener listenerShowTopic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup tag = (ViewGroup) v.getTag(R.id.tag_obj);
            TabPointNewsItem news = (TabPointNewsItem) v.getTag();
            Intent it = TopicActivity.getIntent(getActivity(), news.getTopic().getId(), true);
            startActivity(it);
        }
    };
    private FastAdapter adapter = new FastAdapter() {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabPointNewsItem tabNewsItem = dataList.get(position);
            Holder holder;
            // Only a new row inflates the layout and builds a Holder, which attaches the click
            // listeners once; a recycled row reuses the Holder kept in its plain tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news_with_one_pic, parent, false);
                holder = new Holder((ViewGroup) convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.setData(tabNewsItem);
            // The item goes under R.id.tag_obj, apart from the Holder in the plain tag, so that
            // listenerForItem can read it after a tap.
            convertView.setTag(R.id.tag_obj, tabNewsItem);
            return convertView;
        }
    };

    private class Holder {
        private ImageView imgOne;
        private TextView tvNewsTitle, tvNewsMediaSrc;
        private View btShowTopic;

        /**
         * Listeners are set here once per inflated row; setData only changes the tags they read.
         */
        public Holder(ViewGroup v) {
            imgOne = f(R.id.img_one, v);
            tvNewsMediaSrc = f(R.id.tv_news_src, v);
            tvNewsTitle = f(R.id.tv_news_title, v);
            btShowTopic = f(R.id.bt_show_topic, v);
            btShowTopic.setOnClickListener(listenerShowTopic);

            v.setClickable(true);
            v.setOnClickListener(listenerForItem);
        }

        public void setData(TabPointNewsItem news) {
            proAbsListView.setTag(R.id.tag_obj, news);
            // The topic button carries its own item, because it does not read the row's
            // R.id.tag_obj tag.
            btShowTopic.setTag(news);
            // The pool attaches this URL's image to imgOne, replacing whatever a recycled row
            // showed before.
            imgPool.bind(getImg(news.getImg()), imgOne);
            tvNewsTitle.setText(news.getTitle());
            tvNewsMediaSrc.setText(news.getMedia());
        }
    }

}
