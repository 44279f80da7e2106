package com.lanmetor.proabslist;

import android.view.View;

/**
 * 需要在列表头部刷新的View
 */
public interface AbsFreshView {


    /**
     * 放在列表头部需要随着刷新滚动的View
     * @return View
     */
    public View getFreshView();

    /**
     * 开始刷新时回调
     */
    public void onFreshing();

    /**
     * 完成刷新时回调
     */
    public void onFreshCompleted();

    /**
     * 滚动时回调,用于显示比例
     * @param percent 滚动百分比
     */
    public void onScrollWhileFreshViewVisible(int percent);


}
