/*
 * Static helpers for two media flows: opening the avatar preview screen and picking a single
 * image. openPreview starts HeadPreviewActivity with the URL in "head_url". When launched from an
 * Activity on API 21 or later, it adds a shared-element transition named "headPreview", which the
 * preview screen sets on its own image. openPicker configures PictureSelector with
 * GlideImageLoader for one image, cropped square and compressed. It passes the resulting file
 * path, chosen by getMediaPath, to the caller's PathCallback.
 */
package cn.pelvibex.ximo.frame.media;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.pelvibex.ximo.R;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

/**
 * 媒体功能工具类
 *
 */
public class MediaUtils {
    public static void openPreview(Context context, String url, View sharedView) {
        Intent intent = new Intent(context, HeadPreviewActivity.class);
        intent.putExtra("head_url", url);
        // 检查context是否是Activity，如果是就添加共享元素过渡动画
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Without a sharedView, a fresh ImageView that sits in no layout is used, so
                // makeSceneTransitionAnimation still receives a view carrying the name.
                View imageView = sharedView != null ? sharedView : new ImageView(activity);
                // 设置共享元素的transitionName
                imageView.setTransitionName("headPreview");
                ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, imageView, "headPreview");
                activity.startActivity(intent, activityOptions.toBundle());
            } else {
                context.startActivity(intent);
                // Must come right after startActivity so the scale-fade-in applies to this launch.
                // HeadPreviewActivity.finish plays the matching fade-out.
                activity.overridePendingTransition(R.anim.anim_scale_fade_in, 0);
            }
        } else {
            // 如果不是Activity，还是使用普通的启动方式
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Receives one file path. It is called only when the picker returns at least one item, never
     * on cancel.
     */
    public interface PathCallback {
        // 返回图片文件路径
        void onPathSelected(String path);
    }

    public static void openPicker(Activity activity, Fragment fragment, PathCallback callback) {
        // When both arguments are non-null the fragment wins. When both are null the method
        // returns without opening anything and the callback is never called.
        PictureSelector selector = null;
        // 优先使用 Fragment 的方式启动选择器
        if (fragment != null) {
            selector = PictureSelector.create(fragment);
        } else if (activity != null) {
            selector = PictureSelector.create(activity);
        }
        if (selector == null) return;
        // Single mode with direct return ends the picker on the first choice. The crop is fixed at
        // 1:1 with no grid, a camera entry is offered, and files under the minimumCompressSize
        // threshold of 100 are left uncompressed.
        selector.openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideImageLoader.getInstance())
                .isWeChatStyle(true)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .isPreviewImage(true)
                .isCompress(true)
                .minimumCompressSize(100)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .showCropGrid(false)
                .hideBottomControls(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // 图片选择器回调
                        if (result != null && result.size() > 0) {
                            // Single selection mode, so only the first entry matters.
                            LocalMedia localMedia = result.get(0);
                            String path = getMediaPath(localMedia);
                            // callback is dereferenced here without a check, so callers must pass
                            // a non-null one whenever a result can arrive.
                            callback.onPathSelected(path);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消选择
                    }
                });
    }

    // 获取图片路径，按媒体的状态选取对应的路径
    public static String getMediaPath(LocalMedia localMedia) {
        // The branches reduce to: cut and not compressed gives the cut path; neither gives the
        // Android Q copy (content URIs) or the path; compressed gives the compressed path.
        String path;
        if (localMedia.isCut() && !localMedia.isCompressed()) {
            path = localMedia.getCutPath();
        } else if (!localMedia.isCompressed() && (!localMedia.isCut() || !localMedia.isCompressed())) {
            // A content URI path cannot be opened as a file, so the copy returned by
            // getAndroidQToPath is used instead. A plain file path is used as is.
            if (PictureMimeType.isContent(localMedia.getPath())) {
                path = localMedia.getAndroidQToPath();
            } else {
                path = localMedia.getPath();
            }
        } else {
            // Reached whenever isCompressed is true. For example, with isCut true and isCompressed
            // true, both earlier conditions fail and the compressed path is returned.
            path = localMedia.getCompressPath();
        }
        return path;
    }
}
