/*
 * Shows baggage search results in a ListView, one row per BagPickSearchResultDisplayBean with
 * label, flight, ETD, passenger and destination. getView inflates item_bagpick_search_result only
 * when no row can be reused and keeps its five TextViews in a ViewHolder tag. Recycled rows just
 * get new text. setDataList replaces the list and clear empties it, each followed by
 * notifyDataSetChanged so the ListView refreshes.
 */
package com.example.wholeprocess.bagpick.zj;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wholeprocess.R;

import java.util.List;

public class BagPickNormalAdapter extends BaseAdapter {
    /**
     * Same reference the caller passed in, so clear() also empties the caller's list.
     */
    List<BagPickSearchResultDisplayBean> dataList;
    Context mContext;

    public BagPickNormalAdapter(List<BagPickSearchResultDisplayBean> dataList, Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position serves as the id, so ids do not follow items across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            v = View.inflate(mContext, R.layout.item_bagpick_search_result, null);
            viewHolder.txt_baggagelabel = v.findViewById(R.id.txt_bagpick_search_result_baggagelabel);
            viewHolder.txt_flight = v.findViewById(R.id.txt_bagpick_search_result_flight);
            viewHolder.txt_ETDtime = v.findViewById(R.id.txt_bagpick_search_result_ETDtime);
            viewHolder.txt_passenger_name = v.findViewById(R.id.txt_bagpick_search_result_passenger_name);
            viewHolder.txt_destination = v.findViewById(R.id.txt_bagpick_search_result_destination);
            v.setTag(viewHolder);
        } else {
            // Rows made by this adapter carry the ViewHolder tag set at inflation, so the cast
            // holds.
            viewHolder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        BagPickSearchResultDisplayBean model = (BagPickSearchResultDisplayBean) getItem(position);
        // All five fields are written on every call, so a recycled row shows none of its earlier
        // item's text.
        viewHolder.txt_baggagelabel.setText(model.getBaggageLabel());
        viewHolder.txt_flight.setText(model.getFlight());
        viewHolder.txt_ETDtime.setText(model.getEtd());
        viewHolder.txt_passenger_name.setText(model.getPassenger());
        viewHolder.txt_destination.setText(model.getDestination());

        return v;
    }

    public void setDataList(List<BagPickSearchResultDisplayBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView txt_baggagelabel;
        TextView txt_flight;
        TextView txt_ETDtime;
        TextView txt_passenger_name;
        TextView txt_destination;

    }
}
