/*
 * Lists the user's collected news items, or article items when isArticle is set, in a ListView
 * inside a ProAbsListView, choosing one of three row layouts by image count. The list view calls
 * onStartFreshing or onStartLoading, which set pageIndex and call requestData. Its callback
 * replaces the list when pageIndex is 0, appends otherwise, and always stops both indicators. A
 * refresh starts on its own the first time the view is created, and again whenever setBundle is
 * called once the view exists. setArticle picks the kind requested and has to be set before that
 * first refresh.
 */
package activity.collection;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import bean.TabHybridItem;
import bean.wraper.TabNewsListWrapper;

import cn.ixtaro.proabslistview.FreshView;
import cn.ixtaro.proabslistview.LoadView;

import com.lanmetor.proabslist.ListStateListener;
import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;

import common.BaseActivity;
import common.BaseFragment;
import common.CommonHolder;
import common.FastAdapter;
import common.HttpCallBack;
import common.Requester;

import java.util.ArrayList;

import util.ToastUtil;

public class FrgNews extends BaseFragment implements ListStateListener {
    /**
     * Kept in the fragment rather than the view, so items survive when onCreateView runs again.
     */
    private ArrayList<TabHybridItem> dataList = new ArrayList<>();
    /**
     * Set to 0 on refresh and raised by one per load. It is not sent with the request; requestData
     * uses it only to choose between replacing and appending.
     */
    private int pageIndex;
    private ProAbsListView proAbsListView;
    private ListView listView;
    private FastAdapter adapter = new FastAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabHybridItem tabHybridItem = dataList.get(position);
            BaseActivity activity = (BaseActivity) getActivity();
            CommonHolder.HybridItemHolder holder;
            // New rows are inflated by view type, since ListView hands back only a convertView of
            // the same type. Recycled rows reuse the holder stored in their tag.
            if(convertView==null){
                switch (getItemViewType(position)){
                    case 0:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news_with_no_pic,parent,false);
                        break;
                    case 1:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news_with_one_pic,parent,false);
                        break;

                    case 2:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news_with_three_pics,parent,false);
                        break;

                }
                holder = new CommonHolder.HybridItemHolder(convertView,activity);
            }else{
                holder = (CommonHolder.HybridItemHolder) convertView.getTag();
            }
            holder.setData(tabHybridItem);
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Picks the layout by image count: a null or empty list gives 0, one or two images
            // give 1, three or more give 2. For example, an item with 2 images uses the
            // one-picture layout.
            TabHybridItem tabHybridItem=dataList.get(position);
            if(tabHybridItem.getImgs()==null||tabHybridItem.getImgs().isEmpty())
                return 0;
            else if(tabHybridItem.getImgs().size()<3)
                return 1;
            else
                return 2;
        }

        // Must match the number of types getItemViewType can return, since ListView recycles rows
        // per type.
        @Override
        public int getViewTypeCount() {
            return 3;
        }
    };
    private boolean isArticle=false;
    /**
     * onCreateView can run again for the same fragment, so the automatic refresh happens only on
     * the first view creation.
     */
    private boolean isFirstCreated=true;

    public void setArticle(boolean article) {
        isArticle = article;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        proAbsListView = (ProAbsListView) inflater.inflate(R.layout.fragment_main_item_list, container, false);
        proAbsListView.setListStateListener(this);
        setListView();
        setLoadView();
        setFreshView();
        if(isFirstCreated){
            isFirstCreated=false;
            // Posted 250 ms later instead of started here, so the fresh runs after onCreateView
            // has returned the view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proAbsListView.startFresh();
                }
            },250);
        }

        return proAbsListView;
    }
    private void setListView() {
        listView = (ListView) proAbsListView.getAbsListView();
        // User-driven refresh and load-more are turned off here; refreshes are started from code.
        proAbsListView.setLoadable(false);
        proAbsListView.setFreshable(false);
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


    /**
     * A refresh starts again at page 0, so onSucceed clears the list before adding to it.
     */
    @Override
    public void onStartFreshing() {
        pageIndex = 0;
        requestData();
    }

    @Override
    public void onStartLoading() {
        pageIndex++;
        requestData();
    }
    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        // Before the view exists there is nothing to refresh; the first-run fresh in onCreateView
        // covers that case.
        if (proAbsListView != null) {
            proAbsListView.startFresh();
        }
    }
    private void requestData() {
        Requester.getCollectionNewsList(new HttpCallBack<TabNewsListWrapper>() {
            @Override
            public void onSucceed(TabNewsListWrapper newsListWrapper) {
                // A null data field leaves the list unchanged, but the indicators are still
                // stopped below.
                if (newsListWrapper.getData() != null) {
                    if (pageIndex== 0)
                        dataList.clear();
                    ArrayList<TabHybridItem> list = newsListWrapper.getData();
                    // In article mode every returned item gets tb_name "article" before it is
                    // shown.
                    if(isArticle){
                        for(TabHybridItem item:list){
                            item.setTb_name("article");
                        }
                    }
                    dataList.addAll(list);
                    // An empty result shows a toast naming the kind and redraws the empty list. A
                    // first page sets the adapter again, which also puts the list back at its top.
                    // Later pages only notify the adapter.
                    if (dataList.isEmpty()) {
                        ToastUtil.showShortToast("暂无收藏的"+(isArticle?"解读":"新闻"));
                        adapter.notifyDataSetChanged();
                    } else if (pageIndex == 0) {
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
                cancelFreshing();
            }

            @Override
            protected void onServerError(TabNewsListWrapper data) {
                super.onServerError(data);
                cancelFreshing();
            }

            // Stops both indicators, since the same callback serves refresh and load-more.
            private void cancelFreshing() {
                proAbsListView.cancelFreshing();
                proAbsListView.cancelLoading();
            }
        },isArticle);
    }

}
