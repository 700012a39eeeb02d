/*
 * Combines a shared request overlay with a button lock. init builds a touch-absorbing cover for
 * one page's content frame but does not attach it. showProgressBar attaches the cover lazily,
 * raises it and toggles its visibility, and separately flips the clickable flag of the triggering
 * view. Only views it changed are remembered, in a weak set. A detach listener drops the page
 * references once the current content leaves the window; after that, showing only affects the
 * view.
 */
package com.example.wholeprocess.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.example.wholeprocess.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 请求进行中的遮罩进度条（单例）：每个页面在 onCreate 里用自己的 android.R.id.content 重新 init，
 * 遮罩属于最后 init 的页面；显示时让触发请求的按钮不可点击，隐藏时恢复。只动 clickable、不动 enabled：
 * 页面在请求中自己 setEnabled(false) 锁住的按钮，隐藏后仍锁着；请求失败时按钮照样可以再点
 */
public class MyProgressBar {
    private static MyProgressBar instance;

    private FrameLayout content;
    private View cover;
    /**
     * Weak keys let views of destroyed pages be garbage-collected. Only views this class made
     * unclickable are stored, so hiding never unlocks a view that was already unclickable.
     */
    private final Set<View> held = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private MyProgressBar() {
    }

    public static synchronized MyProgressBar getInstance() {
        if (instance == null) {
            instance = new MyProgressBar();
        }
        return instance;
    }

    public void init(Context context, FrameLayout content) {
        FrameLayout cover = new FrameLayout(context);
        cover.setBackgroundColor(context.getResources().getColor(R.color.cover_black));
        cover.setClickable(true);   // 挡住下面的点击
        cover.setVisibility(View.GONE);
        ProgressBar progressBar = new ProgressBar(context);
        cover.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.content = content;
        this.cover = cover;
        // 页面销毁（content 脱离窗口）时放掉对该页面的引用
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                // Clears the references only if no later init has replaced content, so a newer
                // page's references are left untouched.
                if (MyProgressBar.this.content == v) {
                    MyProgressBar.this.content = null;
                    MyProgressBar.this.cover = null;
                }
            }
        });
    }

    /**
     * @param view 触发请求的按钮：显示时不可点击，隐藏时恢复
     * @param show true 显示，false 隐藏
     */
    public void showProgressBar(View view, boolean show) {
        // The view is handled before the content check, so the lock still applies when no page is
        // registered.
        if (view != null) {
            // Example: for a clickable button A, show(A, true) stores A and blocks it, and show(A,
            // false) removes A and restores it. If A was already unclickable, nothing is stored
            // and hiding leaves it as it is.
            if (show && view.isClickable()) {
                held.add(view);
                view.setClickable(false);
            } else if (!show && held.remove(view)) {
                view.setClickable(true);
            }
        }
        if (content == null || cover == null) {
            return;
        }
        if (show) {
            // 延到显示时才挂上，setContentView 清空过 content 也不丢
            if (cover.getParent() == null) {
                // The parent check keeps the cover from being added twice, which addView would
                // reject with IllegalStateException.
                content.addView(cover, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Raised on every show so it stays above any children the page added after the cover
            // was attached.
            cover.bringToFront();
            cover.setVisibility(View.VISIBLE);
        } else {
            // Hiding leaves the cover attached, so the next show only changes visibility.
            cover.setVisibility(View.GONE);
        }
    }
}
