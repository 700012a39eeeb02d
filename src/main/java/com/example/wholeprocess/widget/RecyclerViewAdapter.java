/*
 * RecyclerView adapter that shows MatchChoiceBagModel candidates, one
 * recyclerview_matching_bag_item cell each with luggage code, flight and receive time. It edits
 * the caller's list in place through removeAll and replaceAll, and both notify the view. A click
 * reports the cell's current adapter position to the OnItemClickListener, if one is set.
 */
package com.example.wholeprocess.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanLossTag.MatchChoiceBagModel;

import java.util.List;

/**
 * 脱牌行李可匹配项列表适配器：每格显示一件候选行李（行李号、航班、收包时间），点击回调所在位置
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MatchViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied, so the caller's list changes too when this adapter clears or
     * refills it.
     */
    private List<MatchChoiceBagModel> dataList;//候选行李数据源
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerViewAdapter(Context mContext, List<MatchChoiceBagModel> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    //取得某一项
    public MatchChoiceBagModel getCertain(int position) {
        // Reads by index, so a position out of range throws from List.get.
        return dataList.get(position);
    }

    //清空全部项
    public void removeAll() {
        dataList.clear();
        notifyDataSetChanged();
    }

    //以新数据替换全部项
    public void replaceAll(List<MatchChoiceBagModel> list) {
        // If the caller passes the adapter's own list, clear would empty it before addAll, losing
        // every item; the same list is therefore only renotified.
        if (list != dataList) {
            dataList.clear();
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false: RecyclerView adds the cell itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_matching_bag_item, parent, false);
        return new MatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MatchViewHolder holder, int position) {
        MatchChoiceBagModel model = dataList.get(position);
        holder.matchBagCode.setText(model.getBagCode());
        holder.matchFlight.setText(model.getFlight());
        holder.matchRsTime.setText(model.getRsTime());
        // A new listener on each bind. It reads getAdapterPosition at click time so moved cells
        // report where they are now; the value is RecyclerView.NO_POSITION if the item is gone.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the three TextViews once per cell view.
     */
    static class MatchViewHolder extends RecyclerView.ViewHolder {
        TextView matchBagCode;
        TextView matchFlight;
        TextView matchRsTime;

        MatchViewHolder(View itemView) {
            super(itemView);
            matchBagCode = itemView.findViewById(R.id.matchBagCode);
            matchFlight = itemView.findViewById(R.id.matchFlight);
            matchRsTime = itemView.findViewById(R.id.matchRsTime);
        }
    }
}
