/*
 * Keeps the RadioButtons nested at any depth inside its rows mutually exclusive, with the same
 * usage as RadioGroup. Every added view goes through attach, whether from addView or from a row's
 * hierarchy listener. attach gives each RadioButton an id if it has none, hooks up the shared
 * childListener and adopts a button that is already checked. When a button becomes checked, the
 * previous one is unchecked silently under protectFromCheckedChange, then checkedId is updated and
 * the group listener is told. checkedId is the only selection state, and findViewById turns it
 * back into a button.
 */
package com.example.wholeprocess.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.IdRes;

/**
 * 可以多行排列的单选组：RadioButton 可以放在里面的行布局（LinearLayout 等）中，
 * 组内任何一层的 RadioButton 互斥，用法同 RadioGroup
 */
public class MultiLineRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLineRadioGroup group, @IdRes int checkedId);
    }

    /**
     * View.NO_ID means nothing is checked; the group listener also receives NO_ID when the
     * selection is cleared.
     */
    private int checkedId = View.NO_ID;
    /**
     * True only while uncheckCurrent unchecks the old button. Without it, childListener would see
     * that uncheck, set checkedId to NO_ID and fire an extra NO_ID callback before the new id.
     */
    private boolean protectFromCheckedChange = false;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (protectFromCheckedChange) {
                return;
            }
            int id = button.getId();
            // Example: A is checked and the user taps B. B arrives here checked, uncheckCurrent(B)
            // silently unchecks A, and setCheckedId(B) fires exactly one callback, with B.
            if (isChecked) {
                uncheckCurrent(id);
                setCheckedId(id);
            } else if (id == checkedId) {
                setCheckedId(View.NO_ID);
            }
        }
    };

    // 行布局里后加的 RadioButton 也要接上
    private final OnHierarchyChangeListener rowListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            attach(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    public MultiLineRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 同 RadioGroup：没写 android:orientation 时竖排
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @IdRes
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * Passing NO_ID excludes no button from unchecking. The listener fires with NO_ID even if
     * nothing was checked.
     */
    public void clearCheck() {
        uncheckCurrent(View.NO_ID);
        setCheckedId(View.NO_ID);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Inflated and coded children both reach this overload, so every direct child is attached
        // once it is in the hierarchy.
        super.addView(child, index, params);
        attach(child);
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // An id is required because the selection is stored as an id and looked up again with
            // findViewById.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // A button that is already checked when attached becomes the selection and unchecks
            // the earlier one, so the last pre-checked button added wins.
            if (button.isChecked() && button.getId() != checkedId) {
                uncheckCurrent(button.getId());
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) view;
            row.setOnHierarchyChangeListener(rowListener);
            for (int i = 0; i < row.getChildCount(); i++) {
                attach(row.getChildAt(i));
            }
        }
    }

    /** 取消当前选中项（exceptId 即将选中的除外），不触发回调 */
    private void uncheckCurrent(int exceptId) {
        // Nothing to do when nothing is checked, or when the checked button is the one about to be
        // selected.
        if (checkedId == View.NO_ID || checkedId == exceptId) {
            return;
        }
        // findViewById searches the whole subtree, so nested buttons are found. If the id no
        // longer resolves to a RadioButton, nothing is unchecked.
        View current = findViewById(checkedId);
        if (current instanceof RadioButton) {
            protectFromCheckedChange = true;
            ((RadioButton) current).setChecked(false);
            protectFromCheckedChange = false;
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }
}
