// Small working replacement for hongyangAndroid FlowLayout's TagFlowLayout: a FlowLayout filled
// with one view per adapter item; a click on a tag toggles its selected state (calling the
// adapter's onSelected/unSelected) and then calls the OnTagClickListener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here setAdapter only rebuilds the views, with nothing preselected; the library's
     * TagFlowLayout also checks the adapter's pre-checked positions and redraws when the adapter
     * reports a data change.
     */
    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        fill(adapter);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    private <T> void fill(TagAdapter<T> tagAdapter) {
        removeAllViews();
        int margin = (int) (5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            View tagView = tagAdapter.getView(this, i, tagAdapter.datas.get(i));
            if (tagView.getLayoutParams() == null) {
                MarginLayoutParams lp = (MarginLayoutParams) generateDefaultLayoutParams();
                lp.setMargins(margin, margin, margin, margin);
                tagView.setLayoutParams(lp);
            }
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        adapter.onSelected(position, v);
                    } else {
                        adapter.unSelected(position, v);
                    }
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }
}
