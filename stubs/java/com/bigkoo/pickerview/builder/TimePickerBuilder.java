// Small working replacement for Android-PickerView's TimePickerBuilder: collects the title, the
// shown fields (year, month, day, hour, minute, second) and the start date, and builds a
// TimePickerView. Options that only style the real library's wheel are accepted and ignored.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    /**
     * All six fields are shown by default here, whereas the library's default shows only year,
     * month and day.
     */
    private boolean[] type = new boolean[]{true, true, true, true, true, true};
    private String titleText;
    private Calendar date;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // 年月日时分秒 是否显示
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    // 初始选中的时间
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    // 滚轮样式，此替代品没有滚轮，忽略
    public TimePickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, titleText, date);
    }
}
