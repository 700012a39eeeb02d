/*
 * Adapter that shows luggage nodes in a ListView, one listview_node_list_item row per NodeListItem
 * in the order they were added. Callers fill it with addData or empty it with clearData, then call
 * notifyDataSetChanged themselves. getView reuses row views through a NodeViewHolder stored in
 * each view's tag, so the child views are looked up only once per row view.
 */
package com.example.wholeprocess.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanNodeView.NodeListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 行李节点列表适配器：逐条显示行李经过的节点（名称、状态、日期时间、位置、相关信息）
 */
public class MyBaseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter and starts empty; getCount and getView read it directly.
     */
    private List<NodeListItem> dataList = new ArrayList<>();//节点列表数据

    public MyBaseAdapter(Context mContext) {
        this.mContext = mContext;
    }

    //添加一个节点，调用方添加完后自行notifyDataSetChanged
    public void addData(NodeListItem item) {
        dataList.add(item);
    }

    //清空节点
    public void clearData() {
        dataList.clear();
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
        // The id is just the position, so it does not follow an item after clearData and
        // reinsertion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NodeViewHolder viewHolder;
        View view;
        // Inflating with attachToRoot false lets the parent supply layout params without adding
        // the row itself.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_node_list_item, parent, false);
            viewHolder = new NodeViewHolder();
            viewHolder.nodeName = view.findViewById(R.id.nodeName);
            viewHolder.nodeStatus = view.findViewById(R.id.nodeStatus);
            viewHolder.nodeTime = view.findViewById(R.id.nodeTime);
            viewHolder.nodeLoc = view.findViewById(R.id.nodeLoc);
            viewHolder.nodeDetail = view.findViewById(R.id.nodeDetail);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // Recycled views come from this adapter, so their tag is always the NodeViewHolder set
            // above.
            viewHolder = (NodeViewHolder) convertView.getTag();
        }

        NodeListItem item = dataList.get(position);
        viewHolder.nodeName.setText(item.getNodeName());
        viewHolder.nodeStatus.setText(item.getNodeStatus());
        // Null parts become empty strings around the single space. For example, a null date with
        // time "10:30" shows " 10:30".
        viewHolder.nodeTime.setText(notNull(item.getNodeDate()) + " " + notNull(item.getNodeTime()));
        viewHolder.nodeLoc.setText(item.getNodeLoc());
        viewHolder.nodeDetail.setText(item.getNodeDetail());
        //无相关信息时不占位
        viewHolder.nodeDetail.setVisibility(notNull(item.getNodeDetail()).equals("") ? View.GONE : View.VISIBLE);
        return view;
    }

    private String notNull(String s) {
        return s == null ? "" : s;
    }

    private class NodeViewHolder {
        TextView nodeName;
        TextView nodeStatus;
        TextView nodeTime;
        TextView nodeLoc;
        TextView nodeDetail;
    }
}
