// Small working replacement for Android-PickerView's OptionsPickerView (one level of options):
// show() puts up a plain android.app.AlertDialog with a single-choice list of the items given to
// setPicker; the positive button ("确定") calls onOptionsSelect(chosen index, 0, 0, button).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String titleText;
    private final Integer submitColor;
    private final Integer cancelColor;
    private List<T> items;
    private int option1;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String titleText,
                             int option1, Integer submitColor, Integer cancelColor) {
        this.context = context;
        this.listener = listener;
        this.titleText = titleText;
        this.option1 = option1;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
    }

    // 一级选择器的数据（显示时读取，之后加入的项也会显示）
    public void setPicker(List<T> options1Items) {
        this.items = options1Items;
    }

    public void show() {
        int count = items == null ? 0 : items.size();
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        final int[] checked = {option1 >= 0 && option1 < count ? option1 : 0};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setSingleChoiceItems(labels, count > 0 ? checked[0] : -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked[0] = which;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (items == null || checked[0] >= items.size()) {
                            return;
                        }
                        option1 = checked[0];
                        listener.onOptionsSelect(option1, 0, 0,
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                    }
                })
                .show();
        if (submitColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
        }
        if (cancelColor != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        }
    }
}
