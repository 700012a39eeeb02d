/*
 * Turns local ReconfirmDetail load records into rows showing bag code, flight, board, time, staff
 * and upload state. A tap reports the row's position as it is when tapped. Rows have no long-press
 * handling. The list passed in is kept and read directly, so the caller changes it and notifies
 * the adapter.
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
import com.example.wholeprocess.offlineLoad.model.ReconfirmDetail;
import com.example.wholeprocess.util.StringHelper;

import java.util.List;

/**
 * 离线装车记录上传列表适配器：每行一条本地装车记录（行李号、航班、板箱、时间、操作人、是否已上传），点击回调所在位置
 */
public class OLUploadRecyclerViewAdapter extends RecyclerView.Adapter<OLUploadRecyclerViewAdapter.RecordViewHolder> {

    private Context mContext;
    /**
     * Kept by reference; the adapter never changes it, only reads by position and size.
     */
    private List<ReconfirmDetail> dataList;
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public OLUploadRecyclerViewAdapter(List<ReconfirmDetail> dataList, Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_offline_load_upload_item, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecordViewHolder holder, int position) {
        ReconfirmDetail item = dataList.get(position);
        holder.bagcode.setText(item.getBagcode());
        holder.flight.setText(item.getFlight());
        holder.board.setText(item.getBoard());
        // getT() is formatted with the same month-day hour:minute pattern used by the flight list.
        holder.time.setText(StringHelper.getTimeString(item.getT(), "MM-dd HH:mm"));
        holder.staff.setText(item.getStaff());
        // Boolean.TRUE.equals treats a null upload flag as not uploaded instead of throwing when
        // unboxing; only an explicit TRUE shows the uploaded label.
        holder.upload.setText(Boolean.TRUE.equals(item.getUpload()) ? "已上传" : "未上传");
        // The position is read from the holder when clicked, so it follows list changes made after
        // this bind and can be NO_POSITION (-1) during removal.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holds the six TextViews looked up once per row when the view holder is created.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView bagcode;
        TextView flight;
        TextView board;
        TextView time;
        TextView staff;
        TextView upload;

        RecordViewHolder(View itemView) {
            super(itemView);
            bagcode = itemView.findViewById(R.id.bagcode);
            flight = itemView.findViewById(R.id.flight);
            board = itemView.findViewById(R.id.board);
            time = itemView.findViewById(R.id.time);
            staff = itemView.findViewById(R.id.staff);
            upload = itemView.findViewById(R.id.upload);
        }
    }
}
