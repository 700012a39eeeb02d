/*
 * Gives PictureSelector's ImageEngine its image loading through Glide. There are plain loads,
 * center-cropped thumbnails of fixed size for folder covers and grid cells, and a preview load.
 * The preview decodes to a bitmap and then shows it either in the normal ImageView or in the
 * subsampling long-image view. One instance is made on first use and shared, and it holds no other
 * state.
 */
package com.example.wholeprocess.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector的图片加载引擎，用Glide实现（单例）
 */
public class GlideEngine implements ImageEngine {

    /**
     * Null until the first createGlideEngine call.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each making an instance.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    //加载图片
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    //预览时加载图片，长图交给longImageView显示
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // asBitmap provides the width and height needed for the long-image test. The custom target
        // replaces Glide's default of putting the result straight into imageView.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // Calls super first so ImageViewTarget still applies the placeholder, then tells
                // the callback to show its loading state.
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Hides loading on failure as well, so the indicator does not stay up when the
                // image never arrives.
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // Loading is hidden before the null check, so even a null resource ends the
                // loading state.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource == null) {
                    return;
                }
                // The long path needs both a long-image view and a bitmap whose size
                // MediaUtils.isLongImg accepts. With longImageView null, every image goes to the
                // plain ImageView.
                boolean isLongImage = longImageView != null && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                if (isLongImage) {
                    // Only one of the two views is visible at a time; the other is set to GONE.
                    longImageView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    longImageView.setPanEnabled(true);
                    longImageView.setDoubleTapZoomDuration(100);
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                    longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    // Hides the long view on the normal path too, so a long image shown earlier in
                    // the same views does not stay on top.
                    if (longImageView != null) {
                        longImageView.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    //相册目录封面
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // A bitmap decoded at 180 by 180 and center-cropped, so every folder cover fills the same
        // square.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    //相册列表缩略图
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // No asBitmap here, so Glide picks the drawable type; cells are fixed at 200 by 200 and
        // center-cropped.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
