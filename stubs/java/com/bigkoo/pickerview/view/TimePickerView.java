// Small working replacement for Android-PickerView's TimePickerView: show() puts up a plain
// android.app.AlertDialog holding a framework DatePicker (when year/month/day are shown) and/or a
// 24-hour TimePicker (when hour/minute are shown), both in spinner mode; seconds and hidden fields
// keep their current value. The positive button ("确定") calls onTimeSelect with the chosen Date.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String titleText;
    private final Calendar selected = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          String titleText, Calendar date) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.titleText = titleText;
        if (date != null) {
            selected.setTimeInMillis(date.getTimeInMillis());
        }
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        DatePicker date = null;
        // Any one of year, month or day brings up the whole DatePicker, and hour or minute brings
        // up both; the library shows only the columns chosen in type.
        if (type[0] || type[1] || type[2]) {
            date = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
            date.setCalendarViewShown(false);
            date.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                    selected.get(Calendar.DAY_OF_MONTH));
            content.addView(date);
        }
        TimePicker time = null;
        if (type[3] || type[4]) {
            time = new TimePicker(context, null, 0, 0);
            time.setIs24HourView(true);
            time.setCurrentHour(selected.get(Calendar.HOUR_OF_DAY));
            time.setCurrentMinute(selected.get(Calendar.MINUTE));
            content.addView(time);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);

        final DatePicker datePicker = date;
        final TimePicker timePicker = time;
        new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setView(scroll)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (datePicker != null) {
                            selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (timePicker != null) {
                            selected.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            selected.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        }
                        listener.onTimeSelect(selected.getTime(),
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                    }
                })
                .show();
    }
}
