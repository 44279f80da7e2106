/*
 * Answers whether an AbsListView is scrolled fully to its top or to its bottom, which a
 * pull-to-refresh container uses to decide when to take over a vertical drag. Each public check
 * delegates to a private helper that reads the adapter and the currently attached child views. A
 * null or empty adapter counts as both at the top and at the bottom.
 */
package com.lanmetor.proabslist;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * 用于处理ListView相关状态的工具类
 */
public class ListViewStateUtil {
    /**
     * 判断列表滚动到了最前, 即第一个列表项是否完全显示
     * @param listView 需要判断的列表
     * @return 是否到顶
     */
    public static boolean isToTop(AbsListView listView){
        return isFirstItemTotallyVisible(listView);
    }

    /**
     * 判断第一个列表项是否完全显示, 空列表视为到顶
     * @param listView 需要判断的列表
     * @return 是否到顶
     */
    private static boolean isFirstItemTotallyVisible(AbsListView listView){
        // Starts false, so a list scrolled past its first position, or with its first row partly
        // hidden, is not at the top.
        boolean result = false;
        Adapter adapter = listView.getAdapter();
        if (adapter != null &&!adapter.isEmpty() ){
            // With no children attached yet, a list still at position 0 is treated as being at the
            // top.
            if (listView.getFirstVisiblePosition() == 0){
                if (listView.getChildCount() == 0 ){
                    result = true;
                }else {
                    // A child's top is relative to the list, so a negative value means the first
                    // row is partly scrolled off above.
                    int firstTop = listView.getChildAt(0).getTop();
                    if (firstTop >=0){
                        result = true;
                    }
                }
            }
        }else {
            // A null or empty adapter counts as being at the top.
            result = true;
        }

        return result;
    }

    /**
     * 判断列表是否到底
     * @param listView 被判断列表
     * @return 是否到底
     */
    public static boolean isToBottom(AbsListView listView){
        return isLastItemTotallyVisible(listView);
    }

    /**
     * 最后一个可见item的底部是否在列表底部以内, 空列表视为到底
     * @param listView 被判断列表
     * @return 是否到底
     */
    private static boolean isLastItemTotallyVisible(AbsListView listView){
        // Starts true so that a null or empty adapter counts as being at the bottom.
        boolean result = true;
        Adapter adapter = listView.getAdapter();
        if (adapter != null &&!adapter.isEmpty() ){
            int lastItemPostion = adapter.getCount()-1;
            int lastPostion = listView.getLastVisiblePosition();
            // 最后可见位置允许比最后一项少一
            if (lastPostion >= lastItemPostion - 1){
                // Converts the adapter position to a child index, e.g. first visible 3 and last
                // visible 9 give child 6.
                final int lastVisiblePos = lastPostion - listView.getFirstVisiblePosition();
                final int childCount = listView.getChildCount();
                // Clamps to the last attached child in case the position outruns the children
                // actually attached.
                final int index = Math.min(lastVisiblePos, childCount - 1);
                final View lastVisibleChild = listView.getChildAt(index);
                if (lastVisibleChild != null) {
                    // Compares the child's bottom against the list's height, both in list
                    // coordinates.
                    result = lastVisibleChild.getBottom() <= listView.getHeight();
                }else{
                    // Without a matching child the list is not treated as being at the bottom.
                    result = false;
                }
            }else {
                result = false;
            }
        }

        return result;
    }


}
