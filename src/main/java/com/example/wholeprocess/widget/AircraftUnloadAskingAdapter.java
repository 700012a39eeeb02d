/*
 * A SimpleAdapter that paints each row red when its map has an "error" value equal to true, and
 * paints it transparent otherwise.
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
 * 行李列表适配器（用法同SimpleAdapter）：数据项中"error"为"true"的行以红底标出，提示该行李需删除或修改
 */
public class AircraftUnloadAskingAdapter extends SimpleAdapter {

    private List<? extends Map<String, ?>> mData;

    public AircraftUnloadAskingAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // Kept separately so getView can read the row's map; the list SimpleAdapter holds is
        // private to it.
        this.mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Object error = mData.get(position).get("error");
        // Comparing String.valueOf results matches both a Boolean true and the string "true".
        if (error != null && String.valueOf(error).equals(String.valueOf(true))) {
            view.setBackgroundColor(view.getResources().getColor(R.color.error_light_red));
        } else {
            // Needed because a recycled convertView may still carry the red of an earlier row.
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }
}
