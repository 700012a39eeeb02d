/*
 * Only forwards its four arguments to GridLayoutManager's constructor and adds no behavior of its
 * own.
 */
package com.example.wholeprocess.photopicker;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 图片九宫格用的网格布局管理器（随内容撑开，放在页面滚动区域中）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
