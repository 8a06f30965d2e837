/*
 * Measures a FrameLayout so its size keeps a fixed width-to-height ratio read from XML attributes.
 * With orientation 0 and an exact width spec, height is derived from width; with orientation 1 and
 * an exact height spec, width is derived from height. Children are then measured to exactly that
 * size. Any other combination, including a ratio of 0, falls back to ordinary FrameLayout
 * measuring, which also keeps the division below from seeing zero.
 */
package cn.pelvibex.ximo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.pelvibex.ximo.R;

/*
宽高比例容器布局：
    长或宽其中一个为Match_Parent，另一个为Wrap_Content或Match_Parent
    ratio -- 宽高比
    orientation -- 哪一个方向填满屏幕(即哪一边指定为Match_Parent)，默认为横向(0)，1表示纵向
*/
public class RatioLayout extends FrameLayout {

    private float ratio = 0;
    private int orientation = 0;

    public RatioLayout(Context context) {
        this(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // Attributes are read by position, so index 0 must be the ratio and index 1 the
        // orientation in the RatioLayout styleable.
        ratio = array.getFloat(0, ratio);
        orientation = array.getInt(1, orientation);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == View.MeasureSpec.EXACTLY && ratio != 0 && orientation == 0) {
            //指定宽度为精确，则设置高度，测量子View，最后设置父容器宽高
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Adding 0.5 before truncating rounds to nearest: width 1080 with ratio 1.5 gives
            // 720.5, stored as 720.
            int height = (int) (width / ratio + 0.5f);
            int newWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int newHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            measureChildren(newWidthSpec, newHeightSpec);
            setMeasuredDimension(width, height);
        } else if (heightMode == View.MeasureSpec.EXACTLY && ratio != 0 && orientation == 1) {
            //指定高度为精确，则设置宽度，测量子View，最后设置父容器宽高
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Example: height 400 with ratio 0.75 gives 300.5, truncated to 300.
            int width = (int) (height * ratio + 0.5f);
            int newWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int newHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            measureChildren(newWidthSpec, newHeightSpec);
            setMeasuredDimension(width, height);
        } else {
            //其他情况按普通FrameLayout处理
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
