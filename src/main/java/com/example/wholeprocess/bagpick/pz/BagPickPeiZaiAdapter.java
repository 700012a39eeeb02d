/*
 * Binds a list of PzMsgModel to list rows that show flight, f_etd, status flag and send time. Rows
 * are recycled through a holder kept in the view tag. Rows whose done flag is "1" get a highlight
 * colour, and every other row gets back the background it was inflated with.
 */
package com.example.wholeprocess.bagpick.pz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.models.PzMsgModel;

import java.util.List;

public class BagPickPeiZaiAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so clearDataList empties that same list.
     */
    List<PzMsgModel> dataList;
    Context mContext;

    public BagPickPeiZaiAdapter(List<PzMsgModel> dataList, Context context) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it is not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PzViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            view = inflater.inflate(R.layout.item_bagpick_pei_zai, viewGroup, false);
            holder = new PzViewHolder();
            holder.layout_bagpick_pz_item = view.findViewById(R.id.layout_bagpick_pz_item);
            // The inflated background is saved so that a recycled row that was highlighted before
            // can be restored.
            holder.default_background = holder.layout_bagpick_pz_item.getBackground();
            holder.txt_bagpick_pz_flt = view.findViewById(R.id.txt_bagpick_pz_flt);
            holder.txt_bagpick_pz_f_etd = view.findViewById(R.id.txt_bagpick_pz_f_etd);
            holder.txt_bagpick_pz_status_flag = view.findViewById(R.id.txt_bagpick_pz_status_flag);
            holder.txt_bagpick_pz_msg_send_time = view.findViewById(R.id.txt_bagpick_pz_msg_send_time);

            view.setTag(holder);
        } else {
            holder = (PzViewHolder) view.getTag();
        }

        PzMsgModel pzMsgModel = (PzMsgModel) getItem(i);
        // The done flag must be non-null, because equals is called on it. Any value other than "1"
        // restores the saved background.
        if (pzMsgModel.getDone_flag().equals("1")) {
            holder.layout_bagpick_pz_item.setBackgroundColor(Color.parseColor("#7fecad"));
        } else {
            holder.layout_bagpick_pz_item.setBackground(holder.default_background);
        }

        holder.txt_bagpick_pz_flt.setText(pzMsgModel.getFlt());
        holder.txt_bagpick_pz_status_flag.setText(pzMsgModel.getStatus_flag());
        holder.txt_bagpick_pz_msg_send_time.setText(pzMsgModel.getMsg_send_time());
        holder.txt_bagpick_pz_f_etd.setText(pzMsgModel.getF_etd());
        return view;
    }

    public void setDataList(List<PzMsgModel> dataList) {
        this.dataList = dataList;

        // Only the reference is swapped, and then the list is redrawn.
        notifyDataSetChanged();
    }

    public void clearDataList() {
        // Clears the shared list in place and then refreshes the view.
        this.dataList.clear();
        notifyDataSetChanged();
    }

    private class PzViewHolder {
        LinearLayout layout_bagpick_pz_item;
        Drawable default_background;
        TextView txt_bagpick_pz_flt;
        TextView txt_bagpick_pz_f_etd;
        TextView txt_bagpick_pz_status_flag;
        TextView txt_bagpick_pz_msg_send_time;
    }
}
