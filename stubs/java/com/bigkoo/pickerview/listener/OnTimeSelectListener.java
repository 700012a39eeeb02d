// Small working replacement for Android-PickerView's OnTimeSelectListener:
// called with the chosen date when the time picker dialog is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
