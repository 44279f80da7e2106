package com.lanmetor.proabslist;

import android.view.View;

/**
 * 需要在列表尾部上拉时显示的View
 */
public interface AbsLoadView {

    /**
     * 放在列表尾部的需要随着加载滚动的View
     * @return 尾部加载View
     */
    public View getLoadView();

    /**
     * 开始加载时回调
     */
    public void onLoading();

    /**
     * 完成加载时回调
     */
    public void onLoadCompleted();

    /**
     * 拖动百分比,用于处理显示
     * @param percent 滚动百分比
     */
    public void onScrollWhileLoadViewVisible(int percent);

}
