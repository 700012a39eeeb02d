/*
 * Feeds a ListView with one row per BagPickMsgModel, showing bag code and flight, status, request
 * and pick times and the responsible agent. getView inflates item_bagpick_history only when no row
 * can be reused, and caches its six views in a BagPickViewHolder stored as the view's tag, so
 * reused rows skip findViewById. The adapter reads the list it holds by reference. setDataList
 * swaps that list and clearDataList empties it, and both call notifyDataSetChanged so the ListView
 * redraws.
 */
package com.example.wholeprocess.bagpick.zj;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.models.BagPickMsgModel;

import java.util.List;

public class BagPickAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Held by reference, not copied, so the caller's later changes to this list show on the next
     * redraw, and clearDataList empties the caller's list too.
     */
    List<BagPickMsgModel> dataList;//行李列表数据

    public BagPickAdapter(List<BagPickMsgModel> dataList, Context mContext) {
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
        // The position doubles as the id, so ids only stay tied to an item while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BagPickViewHolder viewHolder;
        View view;
        // A null convertView means no row can be reused; parent is passed only for layout params,
        // and false leaves attaching the row to ListView.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_bagpick_history, parent, false);
            viewHolder = new BagPickViewHolder();
            viewHolder.layout_bagpick_item = view.findViewById(R.id.layout_bagpick_item);
            viewHolder.txt_bagpick_baggagelabel = view.findViewById(R.id.txt_bagpick_baggagelabel);
            viewHolder.txt_bagpick_status = view.findViewById(R.id.txt_bagpick_status);
            viewHolder.txt_bagpick_request_time = view.findViewById(R.id.txt_bagpick_request_time);
            viewHolder.txt_bagpick_pick_time = view.findViewById(R.id.txt_bagpick_pick_time);
            viewHolder.txt_bagpick_principal = view.findViewById(R.id.txt_bagpick_principal);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // The tag was set when this row was first inflated, so the cast finds a
            // BagPickViewHolder.
            viewHolder = (BagPickViewHolder) convertView.getTag();
        }

        BagPickMsgModel bagPickMsgModel = (BagPickMsgModel) getItem(position);
        // Each of the two status strings picks its own background color by exact match.
        if (bagPickMsgModel.getBag_status().equals("已挑出")) {
            viewHolder.layout_bagpick_item.setBackgroundColor(Color.parseColor("#70f3ff"));
        } else if (bagPickMsgModel.getBag_status().equals("查找中")) {
            viewHolder.layout_bagpick_item.setBackgroundColor(Color.parseColor("#f2ecde"));
        }
        // Checked after the status colors, so a done flag of "1" overrides them whatever the
        // status is.
        if (bagPickMsgModel.getDone_flag().equals("1")) {//完成状态 显示绿色
            viewHolder.layout_bagpick_item.setBackgroundColor(Color.parseColor("#7fecad"));
        }
        // Joins bag code and flight with a newline, so code "A1" and flight "F2" show as "A1"
        // above "F2" on two lines.
        viewHolder.txt_bagpick_baggagelabel.setText(bagPickMsgModel.getBag_code() + "" + "\n" + bagPickMsgModel.getFlt());
        viewHolder.txt_bagpick_status.setText(bagPickMsgModel.getBag_status());
        viewHolder.txt_bagpick_request_time.setText(bagPickMsgModel.getMsg_send_time());
        viewHolder.txt_bagpick_pick_time.setText(bagPickMsgModel.getBag_found_time());
        viewHolder.txt_bagpick_principal.setText(bagPickMsgModel.getCheckin_agent_name());

        return view;
    }

    public void setDataList(List<BagPickMsgModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    public void clearDataList(){
        dataList.clear();
        notifyDataSetChanged();
    }


    private class BagPickViewHolder {
        LinearLayout layout_bagpick_item;
        TextView txt_bagpick_baggagelabel;
        TextView txt_bagpick_status;
        TextView txt_bagpick_request_time;
        TextView txt_bagpick_pick_time;
        TextView txt_bagpick_principal;
    }
}
