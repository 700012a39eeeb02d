/*
 * Turns a list of BoardsOverview entries into RecyclerView rows that show the board and how many
 * bags are scanned onto it. Taps and long presses are passed on with the row's position at the
 * time of the event. The caller's list is kept as-is and read on every bind and count, so the
 * caller changes it and then notifies the adapter.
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
import com.example.wholeprocess.offlineLoad.model.BoardsOverview;

import java.util.List;

/**
 * 离线装车板箱列表适配器：每行一个本地板箱（板箱号、已装行李数），点击进入装车、长按删除
 */
public class OLManifestRecyclerViewAdapter extends RecyclerView.Adapter<OLManifestRecyclerViewAdapter.BoardViewHolder> {

    private Context mContext;
    private List<BoardsOverview> dataList;
    private OnItemClickLitener mOnItemClickLitener;
    private OnItemLongClickLitener mOnItemLongClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickLitener {
        void onItemLongClick(View view, int position);
    }

    public OLManifestRecyclerViewAdapter(List<BoardsOverview> dataList, Context mContext) {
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
    public BoardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, which leaves the attach to RecyclerView and
        // keeps the layout params from the row layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_offline_load_manifest_item, parent, false);
        return new BoardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BoardViewHolder holder, int position) {
        BoardsOverview item = dataList.get(position);
        holder.board.setText(item.getBoard());
        // getScan_count returns an int that must be made into a String; setText(int) would look it
        // up as a resource id instead.
        holder.scanCount.setText(Integer.toString(item.getScan_count()));
        // A new listener pair is made on each bind. The position is read from the holder on click,
        // not captured here, so inserts or removals after binding still give the right index or
        // NO_POSITION (-1).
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
                // Always true, so a long press never also triggers the click handler, even with no
                // long-press listener set.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the board and count views found once when the row is created.
     */
    static class BoardViewHolder extends RecyclerView.ViewHolder {
        TextView board;
        TextView scanCount;

        BoardViewHolder(View itemView) {
            super(itemView);
            board = itemView.findViewById(R.id.board);
            scanCount = itemView.findViewById(R.id.scanCount);
        }
    }
}
