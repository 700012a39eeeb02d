// Small working replacement for Android-PickerView's OnOptionsSelectListener:
// called with the chosen option indexes when the options picker dialog is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
