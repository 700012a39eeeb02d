/*
 * Drives a photo grid from a list of LocalMedia in two modes. In read-write mode an add cell
 * follows the photos while fewer than selectMax are shown, and each photo shows a delete button;
 * in read-only mode only the photos appear. getItemCount and isShowAddItem agree that the add cell
 * is the position equal to the photo count. remainList is static and shared by all instances: the
 * constructor and setList reset it. Deleting at an index removes the same index from both lists,
 * so remainList keeps the original numbers of the loaded photos still present.
 */
package com.example.wholeprocess.widget;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.wholeprocess.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片九宫格适配器（仿PictureSelector示例），两种模式：
 * 读写模式——末尾有"添加"格（未达上限时），每张图可删除；只读模式——仅显示图片。
 * remainList记录setList载入的原有图片中仍保留的那些的原序号，供页面判断原有图片是否被删除。
 */
public class TwoWayGridImageAdapter extends RecyclerView.Adapter<TwoWayGridImageAdapter.ViewHolder> {

    /**
     * Add-cell view type; both types inflate the same layout and differ only in binding.
     */
    public static final int TYPE_CAMERA = 1;//添加格
    public static final int TYPE_PICTURE = 2;//图片格

    //setList载入的图片中仍保留者的原序号
    public static List<Integer> remainList = new ArrayList<>();

    private LayoutInflater mInflater;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Maximum number of photos before the add cell disappears.
     */
    private int selectMax = 9;
    private boolean readOnly;//true：只读，不显示添加格与删除按钮
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    //点击"添加"格的回调
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public TwoWayGridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this(context, mOnAddPicClickListener, false);
    }

    public TwoWayGridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener, boolean readOnly) {
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
        this.readOnly = readOnly;
        remainList.clear();//新页面的九宫格还没有原有图片
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    //设置图片列表，并以其为原有图片重置remainList
    public void setList(List<LocalMedia> list) {
        // Stored by reference, and null is accepted; getData substitutes an empty list for reads.
        this.list = list;
        remainList.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                remainList.add(i);
            }
        }
    }

    public List<LocalMedia> getData() {
        // With a null list a fresh empty list is returned on each call, so adding to it does not
        // reach the adapter.
        return list == null ? new ArrayList<LocalMedia>() : list;
    }

    //切换为只读
    public void setR() {
        readOnly = true;
        notifyDataSetChanged();
    }

    //切换为读写
    public void setWR() {
        readOnly = false;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    @Override
    public int getItemCount() {
        // Example with selectMax 9: three photos in read-write mode give four cells, the fourth
        // being the add cell; nine photos give nine; read-only with three gives three.
        int size = getData().size();
        if (!readOnly && size < selectMax) {
            return size + 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        return isShowAddItem(position) ? TYPE_CAMERA : TYPE_PICTURE;
    }

    private boolean isShowAddItem(int position) {
        // position equals the photo count only when getItemCount has appended the add cell.
        return !readOnly && position == getData().size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_grid_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            // Cancels any photo load still pending for this recycled holder, so it cannot
            // overwrite the add icon.
            Glide.with(holder.itemView.getContext()).clear(holder.mImg);
            holder.mImg.setImageResource(android.R.drawable.ic_input_add);
            holder.mImg.setScaleType(ImageView.ScaleType.CENTER);
            // INVISIBLE keeps the delete button's space so add and photo cells have the same
            // layout.
            holder.mIvDel.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();
                    }
                }
            });
            return;
        }

        holder.mIvDel.setVisibility(readOnly ? View.INVISIBLE : View.VISIBLE);
        holder.mIvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // Checked at click time: the cell may be stale, the position may be NO_POSITION,
                // or the index may point past the photos.
                if (readOnly || index == RecyclerView.NO_POSITION || index >= list.size()) {
                    return;
                }
                list.remove(index);
                // Photos added after setList have no remainList entry, so an index past its end
                // removes only the photo.
                if (index < remainList.size()) {
                    remainList.remove(index);
                }
                notifyItemRemoved(index);
                // Rebinds the cells from the removed index on, so their click handlers read fresh
                // positions.
                notifyItemRangeChanged(index, list.size());
            }
        });

        LocalMedia media = list.get(position);
        String path;
        // A cut image that was not compressed uses the cut path; a compressed image uses the
        // compressed path even if it was cut; otherwise the original path is used.
        if (media.isCut() && !media.isCompressed()) {
            path = media.getCutPath();
        } else if (media.isCompressed()) {
            path = media.getCompressPath();
        } else {
            path = media.getPath();
        }
        holder.mImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //本地路径、content://或远程地址均交给Glide加载
        Glide.with(holder.itemView.getContext())
                .load(PictureMimeType.isContent(path) && !media.isCut() && !media.isCompressed() ? Uri.parse(path) : path)
                .centerCrop()
                .error(R.drawable.ic_baseline_error_pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mImg);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position can be RecyclerView.NO_POSITION if the cell was removed before
                    // the click arrived.
                    mItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView mIvDel;

        public ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
            mIvDel = view.findViewById(R.id.iv_del);
        }
    }
}
