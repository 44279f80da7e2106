/*
 * Shows the user's collected articles as a list that refreshes from page zero and loads further
 * pages on demand. A refresh or load sets pageIndex and calls requestData, whose callback clears
 * or extends the shared dataList and then ends both the refresh and load states. The adapter and
 * Holder bind each item's title, media source and image, and they tag views with the item so the
 * click listeners can open the detail or topic screen. Images are decoded through an ImgPool,
 * which is trimmed on pause and shut down on destroy.
 */
package activity.collection;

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
import util.ToastUtil;
import util.bitmap.FileUtil;
import util.bitmap.Img;
import util.bitmap.ImgPool;

public class FrgArticle extends BaseFragment implements ListStateListener {
    private ProAbsListView proAbsListView;
    private ListView listView;
    private int pageIndex;
    private File fileDir;
    private File cacheDir;
    /**
     * Rebuilds a NewsItemOld from the tapped row's item, using the topic title as the summary, and
     * opens the detail screen with it.
     */
    private final View.OnClickListener listenerForItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // the item view carries its news entry under tag key 33554432
            TabPointNewsItem news = (TabPointNewsItem) v.getTag(33554432);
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
     * Holds every loaded page in order. A refresh clears it and a load appends to it, and the
     * adapter reads it directly.
     */
    private ArrayList<TabPointNewsItem> dataList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The cache and file directories are fetched before the list is set up because getImg
        // needs both as soon as a row is bound.
        proAbsListView = (ProAbsListView) inflater.inflate(R.layout.fragment_current_news_list, container, false);
        proAbsListView.setListStateListener(this);
        fileDir = FileUtil.getFileDir();
        cacheDir = FileUtil.getCacheDir();
        setListView();
        setLoadView();
        setFreshView();
        // onCreateView can run again on the same fragment instance, so this flag makes the
        // automatic refresh happen only the first time. The refresh is posted 250 ms later instead
        // of being started directly.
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

    private int duration = 500;

    /**
     * Caches one Img per URL for the life of the fragment, so rows that are rebound to the same
     * URL reuse the same object.
     */
    private HashMap<String, Img> imgMap = new HashMap<>();

    private Img getImg(String url) {
        Img img = imgMap.get(url);
        if (img == null) {
            img = new Img(cacheDir, fileDir, url);
            imgMap.put(url, img);
        }
        return img;
    }

    /**
     * Once a bitmap is ready it is shown in the bound ImageView, with a fade-in only on its first
     * decode. Until then a default placeholder is shown.
     */
    private ImgPool imgPool = new ImgPool() {
        @Override
        public void bitmapDecoded(Img<?> img, View bindedView, boolean isFistDecode) {
            ImageView iv = (ImageView) bindedView;
            iv.setImageBitmap(img.getBitmap());
            if (isFistDecode) {
                MyAnimator.alphaListPic(bindedView);
            }
        }

        @Override
        public void bitmapNotDecoded(View bindedView) {
            ((ImageView) bindedView).setImageResource(R.drawable.default_img_bg_large);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        imgPool.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        imgPool.releaseSomeMemory();
    }


    @Override
    public void onScrollWhileFreshViewVisible(int percentage) {

    }

    @Override
    public void onScrollWhileLoadViewVisible(int percentage) {

    }

    @Override
    public void onStartFreshing() {
        // A refresh always starts again at page zero, which tells onSucceed to clear dataList
        // before adding the results.
        pageIndex = 0;
        requestData();
    }

    @Override
    public void onStartLoading() {
        // Move to the next page before requesting it; a failure does not move it back.
        pageIndex++;
        requestData();
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        if (proAbsListView != null) {
            proAbsListView.startFresh();
        }
    }

    private boolean isFirstCreated = true;

    private void requestData() {
        // The callback reads pageIndex when the response arrives, not when the request is sent, so
        // it sees the page most recently set by a refresh or load.
        Requester.getCollectionArticleList(new HttpCallBack<NewsListPointWrapper>() {

            // Ends both the refresh and load states whichever one started the request, so neither
            // indicator is left showing after an error or a success.
            private void cancelFreshing() {
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }

            @Override
            protected void onNetError() {
                super.onNetError();
                cancelFreshing();
            }

            @Override
            protected void onServerError(NewsListPointWrapper data) {
                super.onServerError(data);
                cancelFreshing();
            }

            @Override
            public void onSucceed(NewsListPointWrapper newsGroupWraper) {
                if (newsGroupWraper.getData() != null) {
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    dataList.addAll(newsGroupWraper.getData());
                    // An empty list after a refresh leads to a toast, and the adapter is told the
                    // rows are gone. A null data field skips this block entirely.
                    if (dataList.isEmpty()) {
                        ToastUtil.showShortToast("暂无收藏的观点");
                        adapter.notifyDataSetChanged();
                    } else {
                        // Only the first item is marked to show its topic, and this runs again on
                        // every successful page.
                        dataList.get(0).setShowTopic(true);
                        if (pageIndex == 0) {
                            // After a refresh the adapter is set again instead of just notified,
                            // which puts the list back at its start. For example, a response with
                            // 10 items at page 0 replaces the old rows and shows them from the
                            // top, while the same response at page 1 adds rows 11 to 20 in place.
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                cancelFreshing();
            }
        });
    }

    private void setLoadView() {
        LoadView loadView = new LoadView(getActivity());
        proAbsListView.setLoadView(loadView);
    }

    private void setListView() {
        // Starts with both the refresh and load gestures switched off, and sets the adapter while
        // dataList is still empty.
        listView = (ListView) proAbsListView.getAbsListView();
        proAbsListView.setLoadable(false);
        proAbsListView.setFreshable(false);
        listView.setAdapter(adapter);
    }

    private void setFreshView() {
        FreshView freshView = new FreshView(getActivity());
        proAbsListView.setFreshView(freshView);
    }

    private View.OnClickListener listenerShowNews = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup tag = (ViewGroup) v.getTag(33554432);
            ((TabPointNewsItem) v.getTag()).setShowTopic(false);

        }
    };
    private View.OnClickListener listenerShowTopic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the topic screen for the item stored as this button's plain tag, which
            // Holder.setData updates on every bind.
            ViewGroup tag = (ViewGroup) v.getTag(33554432);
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
            View view;
            Holder holder;
            TabPointNewsItem tabNewsItem = dataList.get(position);
            if (convertView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_news_with_one_pic, parent, false);
                holder = new Holder((ViewGroup) view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            holder.setData(tabNewsItem);
            view.setTag(33554432, tabNewsItem);
            return view;
        }
    };

    private class Holder {
        private ImageView imgOne;
        private TextView tvNewsMediaSrc, tvNewsTitle;
        private View btShowTopic;

        /**
         * Looks up the row's views and attaches both click listeners once per inflated row, so
         * recycled rows keep them. Only the per-item tags and contents change in setData.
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
            proAbsListView.setTag(33554432, news);
            btShowTopic.setTag(news);
            // The image is bound through the pool with the cached Img for this URL, so rebinding a
            // recycled ImageView switches it to the new item's image.
            imgPool.bind(getImg(news.getImg()), imgOne);
            tvNewsTitle.setText(news.getTitle());
            tvNewsMediaSrc.setText(news.getMedia());
        }
    }
}
