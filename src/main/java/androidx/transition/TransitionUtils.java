/*
 * Produces an ImageView copy of a view that is drawn into a bitmap and placed in the scene root's
 * coordinates, along with helpers that interpolate matrices and combine two animators.
 * createSnapshot builds a transform matrix and maps the view's bounds through it. It then passes
 * both to drawViewToBitmap, which renders the view into a bitmap of at most 1048576 pixels. When
 * the view is detached, drawViewToBitmap moves it into the scene root's overlay for the draw. The
 * returned ImageView is already measured and laid out to the rounded bounds.
 */
package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 动画工具类
 */
class TransitionUtils {
    /**
     * 标记是否支持覆盖
     */
    private static final boolean USE_OVERLAY = true;
    /**
     * 标记是否检查是否依附于Window上
     */
    private static final boolean CHECK_ATTACHED = true;

    /**
     * 标记是否使用Picture绘制快照
     */
    private static final boolean USE_PICTURE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * Interpolates each of the nine matrix entries linearly; for example, a scale entry going from
     * 1 to 3 gives 2 at fraction 0.5. It writes into scratch arrays and returns the same
     * mTempMatrix on every call, so a caller that keeps a result must copy it, and one instance
     * cannot serve two running animations at once.
     */
    static class MatrixEvaluator implements TypeEvaluator<Matrix> {

        final float[] mTempStartValues = new float[9];

        final float[] mTempEndValues = new float[9];

        final Matrix mTempMatrix = new Matrix();

        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
            startValue.getValues(mTempStartValues);
            endValue.getValues(mTempEndValues);
            for (int i = 0; i < 9; i++) {
                float diff = mTempEndValues[i] - mTempStartValues[i];
                // The end array is overwritten in place with the blended value, which works
                // because each entry's end value is read just before it is replaced.
                mTempEndValues[i] = mTempStartValues[i] + (fraction * diff);
            }
            mTempMatrix.setValues(mTempEndValues);
            return mTempMatrix;
        }
    }

    /**
     * 为View创建快照
     */
    static View createSnapshot(ViewGroup sceneRoot, View view, View viewInHierarchy) {
        // 构建从View到sceneRoot坐标的变换矩阵
        final Matrix matrix = new Matrix();
        // Starting from the negated scroll offset cancels the scroll of viewInHierarchy, so
        // content scrolled by 40px is shifted back by 40px before the further transforms are
        // appended.
        matrix.setTranslate(-viewInHierarchy.getScrollX(), -viewInHierarchy.getScrollY());
        d0_2.j(view, matrix);
        d0_2.k(sceneRoot, matrix);
        // 生成快照所占区域
        final RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        // Mapping the view's own 0..width by 0..height rectangle gives its footprint in the final
        // coordinates, and the rounded edges become the snapshot's layout position.
        matrix.mapRect(bounds);
        final int left = Math.round(bounds.left);
        final int top = Math.round(bounds.top);
        final int right = Math.round(bounds.right);
        final int bottom = Math.round(bounds.bottom);
        //创建ImageView，收集生成的快照
        final ImageView copy = new ImageView(view.getContext());
        copy.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // drawViewToBitmap appends its own translate and scale to this same matrix, which is fine
        // because the bounds have already been mapped and rounded above.
        final Bitmap bitmap = drawViewToBitmap(view, matrix, bounds, sceneRoot);
        // A null bitmap, from a zero-sized view or from a detached view under a detached scene
        // root, leaves the ImageView empty, but it is still sized and laid out.
        if (bitmap != null) {
            copy.setImageBitmap(bitmap);
        }
        // 和快照区域保持一致的大小
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
        // Exact specs force the copy to the rounded footprint; for example, bounds 10.4 to 110.6
        // become left 10, right 111 and width 101.
        copy.measure(widthSpec, heightSpec);
        copy.layout(left, top, right, bottom);
        return copy;
    }

    @SuppressWarnings("NewApi")
    private static Bitmap drawViewToBitmap(View view, Matrix matrix, RectF bounds, ViewGroup sceneRoot) {
        boolean needsAttachment = CHECK_ATTACHED && !view.isAttachedToWindow();
        boolean sceneRootAttached = CHECK_ATTACHED && sceneRoot != null && sceneRoot.isAttachedToWindow();
        ViewGroup parent = null;
        int indexInParent = 0;
        // A detached view is borrowed into the scene root's overlay for drawing, and if the scene
        // root is detached too there is nowhere to borrow it into, so null is returned.
        if (USE_OVERLAY && needsAttachment) {
            if (!sceneRootAttached) {
                return null;
            }
            // The parent and index are recorded before the overlay add, because adding to an
            // overlay takes the view out of its parent; they are used afterwards to put it back in
            // the same slot.
            parent = (ViewGroup) view.getParent();
            indexInParent = parent.indexOfChild(view);
            sceneRoot.getOverlay().add(view);
        }
        Bitmap bitmap = null;
        int bitmapWidth = Math.round(bounds.width());
        int bitmapHeight = Math.round(bounds.height());
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // 快照像素总数最多为 1024 * 1024
            float scale = Math.min(1f, 1048576f / (bitmapWidth * bitmapHeight));
            bitmapWidth = Math.round(bitmapWidth * scale);
            bitmapHeight = Math.round(bitmapHeight * scale);
            // Translating by the bounds' top-left first moves the footprint to the bitmap origin,
            // and the scale then shrinks it; the reverse order would scale the offset as well.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            // From Android P the drawing is recorded into a Picture and converted, and older
            // versions draw straight into a software ARGB_8888 bitmap.
            if (USE_PICTURE) {
                final Picture picture = new Picture();
                Canvas picCanvas = picture.beginRecording(bitmapWidth, bitmapHeight);
                picCanvas.concat(matrix);
                view.draw(picCanvas);
                picture.endRecording();
                bitmap = Bitmap.createBitmap(picture);
            } else {
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(bitmap);
                bitmapCanvas.concat(matrix);
                view.draw(bitmapCanvas);
            }
        }
        // The restore also runs when the size check skipped drawing, so a borrowed view goes back
        // to its recorded parent and index whether or not anything was drawn.
        if (USE_OVERLAY && needsAttachment) {
            sceneRoot.getOverlay().remove(view);
            parent.addView(view, indexInParent);
        }
        return bitmap;
    }

    /**
     * Returns the other animator when either one is null, null when both are, and otherwise an
     * AnimatorSet that starts both at the same time.
     */
    static Animator mergeAnimators(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2);
            return set;
        }
    }

}
