/*
 * Follows the same life cycle as MyProgressBar, without the button lock. init builds a hidden,
 * touch-absorbing cover with a spinner above a white 20 sp text line. It keeps content, cover and
 * words for the latest page, and a detach listener clears all three only when that page's content
 * leaves the window. showProgressBar sets the text, attaches the cover on the first show, brings
 * it to the front and makes it visible. Hiding only sets it to GONE.
 */
package com.example.wholeprocess.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.wholeprocess.R;

/**
 * 处理扫描结果时的遮罩进度条（单例），进度条下显示一行文字（扫描内容）；
 * 每个页面用自己的 android.R.id.content 重新 init，遮罩属于最后 init 的页面
 */
public class MyProgressBarWithWords {
    private static MyProgressBarWithWords instance;

    private FrameLayout content;
    private View cover;
    private TextView words;

    private MyProgressBarWithWords() {
    }

    public static synchronized MyProgressBarWithWords getInstance() {
        if (instance == null) {
            instance = new MyProgressBarWithWords();
        }
        return instance;
    }

    public void init(Context context, FrameLayout content) {
        FrameLayout cover = new FrameLayout(context);
        cover.setBackgroundColor(context.getResources().getColor(R.color.cover_black));
        cover.setClickable(true);   // 挡住下面的点击
        cover.setVisibility(View.GONE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // Centers the spinner and the text horizontally within the vertical box; the box itself is
        // centered in the cover.
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(new ProgressBar(context));
        TextView words = new TextView(context);
        words.setTextColor(context.getResources().getColor(R.color.white));
        words.setTextSize(20);
        words.setGravity(Gravity.CENTER);
        box.addView(words);
        cover.addView(box, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.content = content;
        this.cover = cover;
        this.words = words;
        // 页面销毁（content 脱离窗口）时放掉对该页面的引用
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                // Skips clearing when a newer init has already taken over, so the newer page keeps
                // its overlay.
                if (MyProgressBarWithWords.this.content == v) {
                    MyProgressBarWithWords.this.content = null;
                    MyProgressBarWithWords.this.cover = null;
                    MyProgressBarWithWords.this.words = null;
                }
            }
        });
    }

    /**
     * @param show true 显示，false 隐藏
     * @param text 显示的文字，可为 null
     */
    public void showProgressBar(boolean show, String text) {
        // Returns without effect when no page is registered or after its content has detached.
        // words is set and cleared together with cover, so it is non-null past this check.
        if (content == null || cover == null) {
            return;
        }
        if (show) {
            // A null text becomes an empty line, and the text of a previous show is always
            // overwritten.
            words.setText(text == null ? "" : text);
            // 延到显示时才挂上，setContentView 清空过 content 也不丢
            if (cover.getParent() == null) {
                content.addView(cover, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            cover.bringToFront();
            cover.setVisibility(View.VISIBLE);
        } else {
            // The text is left as it is while hidden; the next show replaces it.
            cover.setVisibility(View.GONE);
        }
    }
}
