/*
 * Base for paged list fragments: it inflates a ProAbsListView with pull-to-refresh and load-more
 * views and turns that view's callbacks into calls to requestData. A refresh resets pageIndex to 0
 * and a load-more increments it first, so subclasses read pageIndex to know which page to fetch,
 * and they must stop both indicators when the request ends. The bundle's "onepage" flag turns
 * load-more off, and page start and end are reported to two analytics services on resume and
 * pause.
 */
package activity.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixtaro.proabslistview.FreshView;
import cn.ixtaro.proabslistview.LoadView;

import com.baidu.mobstat.StatService;
import com.lanmetor.proabslist.ListStateListener;
import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;
import com.umeng.analytics.MobclickAgent;

import common.BaseFragment;
import common.FastAdapter;

public abstract class BaseFrgList extends BaseFragment implements ListStateListener {
    protected ProAbsListView proAbsListView;
    protected FastAdapter listAdapter;
    protected int pageIndex;
    protected int lastFreshed;
    protected ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        proAbsListView = (ProAbsListView) inflater.inflate(R.layout.fragment_main_item_list, container, false);
        proAbsListView.setListStateListener(this);
        setListView();
        setFreshView();
        setLoadView();
        return proAbsListView;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lastFresh", lastFreshed);
    }

    //page name reported to the Umeng and Baidu statistics
    protected String pageName() {
        return "list";
    }

    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName());
        StatService.onPageStart(getActivity(), pageName());
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName());
        StatService.onPageEnd(getActivity(), pageName());
    }

    private void setListView() {
        listView = (ListView)proAbsListView.getAbsListView();
        listView.setAdapter(listAdapter);
    }

    private void setLoadView() {
        LoadView loadView = new LoadView(getActivity());
        proAbsListView.setLoadView(loadView);
        // The bundle may be set before the view exists, so it is applied here, and setBundle
        // applies any later bundle at once; a missing "onepage" key reads as false, which leaves
        // load-more on.
        if (bundle != null) {
            proAbsListView.setLoadable(!bundle.getBoolean("onepage"));
        }
    }

    private void setFreshView() {
        FreshView freshView = new FreshView(getActivity());
        proAbsListView.setFreshView(freshView);
    }

    @Override
    public void setBundle(Bundle _bundle) {
        super.setBundle(_bundle);
        if (proAbsListView != null) {
            proAbsListView.setLoadable(!_bundle.getBoolean("onepage"));
        }
    }

    @Override
    public void onScrollWhileFreshViewVisible(int percentage) {

    }

    @Override
    public void onScrollWhileLoadViewVisible(int percentage) {

    }

    @Override
    public void onStartFreshing() {
        pageIndex = 0;
        requestData(true);
    }

    @Override
    public void onStartLoading() {
        // Incremented before the request; subclasses step it back on failure so the same page is
        // requested again.
        pageIndex++;
        requestData(false);
    }

    public void checkFresh() {
        // Refreshes when the list was never refreshed or more than 600 s (10 min) have passed.
        if (lastFreshed == 0 || getCurrenTimeFlag() - lastFreshed > 600) {
            // For example, with lastFreshed 1000 a check at 1601 gives 601 and refreshes, while a
            // check at 1600 does not; 0 also serves as the never-refreshed mark.
            proAbsListView.startFresh();
        }
    }
    //返回列表顶端
    public void toTop()
    {
        proAbsListView.toTop();
    }

    /**
     * Whole seconds from System.nanoTime, whose origin is arbitrary, so a result can be compared
     * only with others taken in the same process.
     */
    protected int getCurrenTimeFlag() {
        return (int) (System.nanoTime() / 1000000000);
    }

    protected abstract void requestData(boolean isFresh);
}
