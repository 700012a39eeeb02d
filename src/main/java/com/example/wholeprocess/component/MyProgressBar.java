package com.example.wholeprocess.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.example.wholeprocess.R;

/**
 * 请求进行中的遮罩进度条（单例）：每个页面在 onCreate 里用自己的 android.R.id.content 重新 init，
 * 遮罩属于最后 init 的页面；显示时禁用触发请求的按钮，隐藏时恢复
 */
public class MyProgressBar {
    private static MyProgressBar instance;

    private FrameLayout content;
    private View cover;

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
    }

    /**
     * @param view 触发请求的按钮：显示时禁用，隐藏时恢复
     * @param show true 显示，false 隐藏
     */
    public void showProgressBar(View view, boolean show) {
        if (view != null) {
            view.setEnabled(!show);
        }
        if (content == null || cover == null) {
            return;
        }
        if (show) {
            // 延到显示时才挂上，setContentView 清空过 content 也不丢
            if (cover.getParent() == null) {
                content.addView(cover, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            cover.bringToFront();
            cover.setVisibility(View.VISIBLE);
        } else {
            cover.setVisibility(View.GONE);
        }
    }
}
