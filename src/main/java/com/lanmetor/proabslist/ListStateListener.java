package com.lanmetor.proabslist;

/**
 * 监听刷新滚动状态的接口
 */
public interface ListStateListener {


    /**
     * 开始刷新
     */
    public void onStartFreshing();

    /**
     * 正在拖动刷新时回调
     * @param scrollDegree 拖动刷新的百分比
     */
    public void onScrollWhileFreshViewVisible(int scrollDegree);

    /**
     * 开始加载
     */
    public void onStartLoading();

    /**
     * 正在上拉加载时回调
     * @param scrollDegree 上拉加载的百分比
     */
    public void onScrollWhileLoadViewVisible(int scrollDegree);


}
