/*
 * SimpleAdapter that binds rows as usual, then paints a row green when its map's status equals the
 * received-status literal and transparent otherwise.
 */
package com.example.wholeprocess.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.example.wholeprocess.R;

import java.util.List;
import java.util.Map;

/**
 * 特殊行李接收列表适配器（用法同SimpleAdapter）：状态为"已接收"的行以绿底标出
 */
public class SpecificBaagageReceiveListAdapter extends SimpleAdapter {

    /**
     * The same list passed to SimpleAdapter, so status is read from the row being bound.
     */
    private List<? extends Map<String, ?>> mData;

    public SpecificBaagageReceiveListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // An exact string match; a null, missing or non-String status falls to the else branch.
        if ("已接收".equals(mData.get(position).get("status"))) {
            view.setBackgroundColor(view.getResources().getColor(R.color.correct_light_green_good_for_white));
        } else {
            // Clearing the colour is required because row views are recycled and may still be
            // green.
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }
}
