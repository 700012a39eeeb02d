/*
 * Detects the soft keyboard by watching the visible height of the activity's content view. The
 * factory registers a global-layout listener that runs checkKeyboard on every layout pass. The
 * listener fires only when the shown state changes, and that state starts as hidden.
 */
package com.example.wholeprocess.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：看页面可见区域高度的变化（少了超过四分之一屏算键盘弹出）
 */
public class KeyboardStateObserver {

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private final View content;
    private OnKeyboardVisibilityListener listener;
    /**
     * Starts false, so a first layout without a keyboard triggers no callback.
     */
    private boolean keyboardShown = false;

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    private void checkKeyboard() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int screenHeight = content.getRootView().getHeight();
        // The root view has no height before its first layout.
        if (screenHeight == 0) {
            return;
        }
        // Example: root 2000 px and visible bottom 1200 px gives 800 > 500, so the keyboard counts
        // as shown; a 100 px navigation bar does not.
        boolean shown = screenHeight - visible.bottom > screenHeight / 4;
        if (shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        if (listener != null) {
            if (shown) {
                listener.onKeyboardShow();
            } else {
                listener.onKeyboardHide();
            }
        }
    }
}
