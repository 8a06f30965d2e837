/*
 * Implements the picture selector's image engine on top of Glide as one lazily created shared
 * instance. Each method builds a single Glide request from the given context and url and delivers
 * the result into the given view. Folder and grid thumbnails get a fixed request size, centre crop
 * and a placeholder. The long-image load waits for the decoded bitmap, then uses its proportions
 * to choose between the plain ImageView and the subsampling view. Apart from that one instance, no
 * state is kept between calls.
 */
package cn.pelvibex.ximo.frame.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.pelvibex.ximo.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * 采用Glide图片加载库
 *
 */
class GlideImageLoader implements ImageEngine {
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static GlideImageLoader instance;

    private GlideImageLoader() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        // asGif selects Glide's GIF decoding, so the view receives an animatable GIF drawable
        // rather than a still bitmap.
        Glide.with(context).asGif().load(url).into(imageView);
    }

    /**
     * sizeMultiplier 0.5 scales the 180 by 180 override, so the decoded thumbnail is about 90 by
     * 90 pixels.
     */
    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Requests 180 by 180 and shows the placeholder drawable until the bitmap arrives. The
        // bitmap is wrapped in a RoundedBitmapDrawable before it is set.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overriding setResource replaces the target's default setImageBitmap, so
                        // the view shows only the rounded drawable. The corner radius of 8 is in
                        // pixels, not dp.
                        RoundedBitmapDrawable roundedDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        roundedDrawable.setCornerRadius(8.0f);
                        imageView.setImageDrawable(roundedDrawable);
                    }
                });

    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Plain load with Glide's defaults: no placeholder, no size override and no
        // transformation.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * onHideLoading fires both on failure and on success, so it marks the end of loading either
     * way. onShowLoading fires when the load starts. The callback may be null.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // Glide drives this target in order: onLoadStarted when the request begins, then either
        // setResource or onLoadFailed. That order is why the callback always sees show before
        // hide.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The super call keeps ImageViewTarget's normal error-drawable handling before the
                // callback is told loading has ended.
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                // The super call lets ImageViewTarget put the placeholder into imageView first.
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            protected void setResource(Bitmap resource) {
                // Loading is reported finished before the view is chosen, so the indicator hides
                // even when resource is null.
                if (callback != null) {
                    callback.onHideLoading();
                }
                // Exactly one of the two views is left visible, chosen by MediaUtils.isLongImg from the bitmap's
                // width and height. A null resource leaves both views as they were.
                if (resource != null) {
                    boolean isLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                    if (isLongImage) {
                        // 加载长图
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        // The double-tap zoom animation lasts 100 ms.
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setDoubleTapZoomDpi(2);
                        // Passes a fixed initial state: scale 0, centre (0, 0) and orientation 0,
                        // instead of letting the view choose where the image starts.
                        longImageView.setImage(ImageSource.bitmap(resource),
                                new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        // Normal-proportion images go straight into imageView, which the lines
                        // above made visible.
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    /**
     * The long-image load without a loading callback.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView) {
        // Every callback use in the five-argument overload checks for null, so passing null only
        // drops the loading events.
        loadImage(context, url, imageView, longImageView, null);
    }

    /**
     * Same placeholder as loadFolderImage, but requested at 200 by 200 with no size multiplier and
     * no rounding; the default target sets the result directly.
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Same placeholder as loadFolderImage, but with a 200 by 200 request.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(imageView);
    }
}
