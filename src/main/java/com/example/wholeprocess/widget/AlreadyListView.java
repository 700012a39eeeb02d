/*
 * A ListView that measures every row, so it can sit inside a ScrollView at full height.
 */
package com.example.wholeprocess.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的节点列表：按全部内容测量高度，不自己滚动
 */
public class AlreadyListView extends ListView {

    public AlreadyListView(Context context) {
        super(context);
    }

    public AlreadyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlreadyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits. AT_MOST
        // with that size makes ListView add up the heights of all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
