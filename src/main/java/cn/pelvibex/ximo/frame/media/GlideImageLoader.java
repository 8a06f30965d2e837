package cn.pelvibex.ximo.frame.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.pelvibex.ximo.R;

import com.bumptech.glide.b_2;
import com.bumptech.glide.request.e_2;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import d6.c_2;

import j6.h_2;

import z.x_2;
import z.y_2;
import z5.a_2;

/**
 * 采用Glide图片加载库
 *
 */
class GlideImageLoader implements a_2 {
    private static GlideImageLoader instance;

    private GlideImageLoader() {
    }

    /**
     * Lazily created. The class lock with a second null check keeps concurrent first calls from
     * creating two instances.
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
    public void a(Context context, String url, ImageView imageView) {
        b_2.t(context).m().w0(url).t0(imageView);
    }

    @Override
    public void b(Context context, String url, ImageView imageView) {
        // Requests 180 by 180 and shows the placeholder drawable until the bitmap arrives. The
        // bitmap is wrapped in x_2 before it is set.
        b_2.t(context)
                .k()
                .w0(url)
                .T(180, 180)
                .c()
                .b0(0.5f)
                .a(new e_2().U(R.drawable.picture_image_placeholder))
                .q0(new y2.b_2(imageView) {
                    @Override
                    protected void p(Bitmap resource) {
                        x_2 circularBitmapDrawable =
                                y_2.a(context.getResources(), resource);
                        circularBitmapDrawable.e(8.0f);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });

    }

    @Override
    public void c(Context context, String url, ImageView imageView) {
        b_2.t(context).r(url).t0(imageView);
    }

    /**
     * b() on the callback fires both on failure and on success, so it marks the end of loading
     * either way. a() fires only when g runs with a placeholder. The callback may be null.
     */
    @Override
    public void d(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, c_2 callback) {
        b_2.t(context).k().w0(url).q0(new y2.e_2<Bitmap>(imageView) {
            @Override
            public void d(Drawable errorDrawable) {
                super.d(errorDrawable);
                if (callback != null) {
                    callback.b();
                }
            }

            @Override
            public void g(Drawable placeholder) {
                super.g(placeholder);
                if (callback != null) {
                    callback.a();
                }
            }

            @Override
            protected void p(Bitmap resource) {
                if (callback != null) {
                    callback.b();
                }
                // Exactly one of the two views is left visible, chosen by h_2.r from the bitmap's
                // width and height. A null resource leaves both views as they were.
                if (resource != null) {
                    boolean eqLongImage = h_2.r(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                    if (eqLongImage) {
                        // 加载长图
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        // Double-tap zoom takes 100 ms.
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setDoubleTapZoomDpi(2);
                        // Starts at scale 0, centre (0, 0) and orientation 0.
                        longImageView.setImage(com.luck.picture.lib.widget.longimage.a_2.b(resource),
                                new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    @Override
    public void e(Context context, String url, ImageView imageView) {
        // Same placeholder as b, but with a 200 by 200 request.
        b_2.t(context)
                .r(url)
                .T(200, 200)
                .c()
                .a(new e_2().U(R.drawable.picture_image_placeholder))
                .t0(imageView);
    }
}
