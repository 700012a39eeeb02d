/*
 * Turns a list of EntireList flights into RecyclerView rows. Each row shows the flight, the
 * scheduled time as month-day hour:minute, the board count and the scan count, and taps and long
 * presses go to listeners set by the owning screen. The adapter keeps the caller's list object, so
 * the caller changes that list and notifies the adapter; getItemCount reads its size on every
 * call. Listeners can be set or replaced at any time, because each click handler reads the field
 * when the event fires, not when the row is bound.
 */
package com.example.wholeprocess.offlineLoad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.R;
import com.example.wholeprocess.offlineLoad.model.EntireList;
import com.example.wholeprocess.util.StringHelper;

import java.util.List;

/**
 * 离线装车航班列表适配器：每行一个本地航班（航班号、计飞时间、板箱数、已装行李数），点击进入、长按删除
 */
public class OLMainRecyclerViewAdapter extends RecyclerView.Adapter<OLMainRecyclerViewAdapter.FlightViewHolder> {

    private Context mContext;
    /**
     * The same list object passed to the constructor; it is not copied, so outside edits show up
     * on the next bind.
     */
    private List<EntireList> dataList;
    private OnItemClickLitener mOnItemClickLitener;
    private OnItemLongClickLitener mOnItemLongClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickLitener {
        void onItemLongClick(View view, int position);
    }

    public OLMainRecyclerViewAdapter(List<EntireList> dataList, Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnItemLongClickLitener(OnItemLongClickLitener mOnItemLongClickLitener) {
        this.mOnItemLongClickLitener = mOnItemLongClickLitener;
    }

    @NonNull
    @Override
    public FlightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout's own params are applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_offline_load_main_item, parent, false);
        return new FlightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FlightViewHolder holder, int position) {
        EntireList item = dataList.get(position);
        holder.flight.setText(item.getFlight());
        holder.fsdtd.setText(StringHelper.getTimeString(item.getFsdtd(), "MM-dd HH:mm"));
        // The counts are ints turned into text first; passing an int straight to setText would be
        // read as a string resource id.
        holder.boardCount.setText(Integer.toString(item.getBoardCount()));
        holder.scanCount.setText(Integer.toString(item.getScanCount()));
        // Handlers are set on every bind and ask holder.getAdapterPosition() when the click
        // happens. A row that moved after binding therefore reports its current index, which can
        // be RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickLitener != null) {
                    mOnItemLongClickLitener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even when no listener is set, so a normal
                // click is not fired as well when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holds the four TextViews found once per inflated row, so onBindViewHolder only sets text.
     */
    static class FlightViewHolder extends RecyclerView.ViewHolder {
        TextView flight;
        TextView fsdtd;
        TextView boardCount;
        TextView scanCount;

        FlightViewHolder(View itemView) {
            super(itemView);
            flight = itemView.findViewById(R.id.flight);
            fsdtd = itemView.findViewById(R.id.fsdtd);
            boardCount = itemView.findViewById(R.id.boardCount);
            scanCount = itemView.findViewById(R.id.scanCount);
        }
    }
}
