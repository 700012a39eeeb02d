/*
 * A TwoWayGridImageAdapter built with true as its third constructor argument; the add-picture
 * listener is passed through unchanged.
 */
package com.example.wholeprocess.photopicker;

import android.content.Context;

import com.example.wholeprocess.widget.TwoWayGridImageAdapter;

/**
 * 只显示图片的九宫格适配器：即只读模式的TwoWayGridImageAdapter（无添加格、无删除按钮）
 */
public class GridImageAdapterOnlyDisplay extends TwoWayGridImageAdapter {

    public GridImageAdapterOnlyDisplay(Context context, onAddPicClickListener mOnAddPicClickListener) {
        super(context, mOnAddPicClickListener, true);
    }
}
