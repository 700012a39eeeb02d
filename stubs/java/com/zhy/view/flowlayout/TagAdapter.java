// Small working replacement for hongyangAndroid FlowLayout's TagAdapter: holds the tag data and
// makes one view per tag for TagFlowLayout; onSelected/unSelected are hooks called when a tag is
// toggled.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    final List<T> datas;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }
}
