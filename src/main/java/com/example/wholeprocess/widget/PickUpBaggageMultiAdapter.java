/*
 * SimpleAdapter that binds rows as usual, then sets each row's background from two Boolean flags
 * in its map.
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
 * 提取行李（多航班）列表适配器（用法同SimpleAdapter）：
 * 已匹配（"isPicked"为true）的行绿底，刚扫入（"isNew"为true）的行蓝底
 */
public class PickUpBaggageMultiAdapter extends SimpleAdapter {

    /**
     * The same list reference passed to SimpleAdapter, so flags read here match the data being
     * bound at each position.
     */
    private List<? extends Map<String, ?>> mData;

    public PickUpBaggageMultiAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, ?> map = mData.get(position);
        // isPicked is checked first, so a row that is both picked and new is green.
        // Boolean.TRUE.equals treats a missing, null or non-Boolean value, such as the string
        // "true", as false. The transparent branch resets recycled rows.
        if (Boolean.TRUE.equals(map.get("isPicked"))) {
            view.setBackgroundColor(view.getResources().getColor(R.color.correct_light_green_good_for_white));
        } else if (Boolean.TRUE.equals(map.get("isNew"))) {
            view.setBackgroundColor(view.getResources().getColor(R.color.force_blue_selected));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }
}
