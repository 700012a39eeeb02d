/*
 * ScrollView subclass with no behaviour of its own; its three constructors only forward to
 * ScrollView, so it can be built from XML or from code.
 */
package com.example.wholeprocess.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 页面外层滚动容器（内含按全高测量的 MyListView）
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
