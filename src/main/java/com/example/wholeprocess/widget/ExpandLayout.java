/*
 * Shows or hides its children as a group by switching its own visibility.
 */
package com.example.wholeprocess.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可展开/收起的容器（行李挑出页的搜索条件区），收起时不占位置
 */
public class ExpandLayout extends LinearLayout {

    public ExpandLayout(Context context) {
        super(context);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        // GONE also frees the layout space, unlike INVISIBLE.
        setVisibility(GONE);
    }

    public void toggleExpand() {
        // INVISIBLE counts as collapsed here, so toggling from it expands.
        if (getVisibility() == VISIBLE) {
            collapse();
        } else {
            expand();
        }
    }
}
