/*
 * Shows a list of weighted words as a cloud: notifyDataSetChanged turns each entry into a TextView
 * sized by its weight with colors taken in turn, and onLayout places each child not yet in
 * placedViews. Placement starts at a random point in the middle third of the view and walks along
 * spiral offsets until the child's box touches no placed box. Clicking a word turns it red and
 * remembers its old color, so one word at a time is highlighted.
 */
package cn.pelvibex.ximo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cloud.WordEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class WordCloudView extends FrameLayout implements View.OnClickListener {
    public WordCloudView(Context context) {
        this(context, null);
    }

    public WordCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    TextView selectedView; // 点中的TextView在被点第二下时取消点中
    int selectedColor; // 点中的TextView原本的颜色
    Random random = new Random(); // 用于生成一个随机起点(非0/0)
    /**
     * Placed children keep their position on later layout passes; only notifyDataSetChanged clears
     * this set.
     */
    HashSet<View> placedViews = new HashSet<>(); // 已布局摆放的子View集合
    // 用于LayoutParams赋值，宽高自适应
    FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    List<WordEntry> dataSet = new ArrayList<>(); // 词与权重
    /**
     * Word i takes colors[i % colors.length]; with three colors the fourth word reuses the first.
     */
    int[] colors = {Color.BLACK}; // 各词依次取用的颜色

    public void setDataSet(List<WordEntry> dataSet) {
        this.dataSet = dataSet;
    }

    // 宽高只在自适应(wrap_content)时生效
    public void setSize(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    // 按数据重建子View：一词一个TextView，字号(sp)取权重，颜色依次轮换；摆放交给onLayout
    public void notifyDataSetChanged() {
        removeAllViews();
        placedViews.clear();
        selectedView = null;
        for (int i = 0; i < dataSet.size(); i++) {
            WordEntry entry = dataSet.get(i);
            TextView textView = new TextView(getContext());
            textView.setText(entry.getWord());
            textView.setTextSize(entry.getWeight());
            textView.setTextColor(colors[i % colors.length]);
            textView.setOnClickListener(this);
            addView(textView, childLayoutParams);
        }
    }

    // 生成螺旋线上的偏移点，半径逐点递增
    private List<Point> generateSpiralPoints() {
        List<Point> points = new ArrayList<>();
        int d = 10; // 初始半径
        // About 315 points: t runs from 0 in steps of 0.1 to just below 10π, and the radius grows
        // by 1 per point, from 10 to about 324.
        for (double t = 0; t < 10 * Math.PI; t = t + 0.1) { // t取 [0, 10π)
            double angle = 5 * t + Math.PI;
            int x = Double.valueOf(Math.cos(angle) * d).intValue();
            // First point: angle π with d 10, so x = -10 and y truncates to 0.
            int y = Double.valueOf(d * Math.sin(angle)).intValue();
            d++;
            points.add(new Point(x, y));
        }
        return points;
    }

    // 判断两个区域是否重叠(包括边相交的情况)
    public static boolean intersects(Rect a, Rect b) {
        // Uses >=, so boxes that only share an edge, such as a.right = 50 and b.left = 50, count
        // as overlapping.
        return a.right >= b.left && b.right >= a.left
                && a.bottom >= b.top && b.bottom >= a.top;
    }

    public Rect centeredRect(int centerX, int centerY, int width, int height) {
        // Halves are integer-divided, so odd sizes shrink by one: center 100 with width 5 gives
        // left 98 and right 102.
        return new Rect(centerX - width / 2, centerY - height / 2,
                centerX + width / 2, centerY + height / 2);
    }

    public Rect rotatedRect(int centerX, int centerY, int width, int height,
                                   float degrees) {
        // Any nonzero rotation swaps width and height, so the box matches a quarter-turn rotation.
        if(degrees != 0) { // Swap dimensions if rotated
            int tmp = width;
            width = height;
            height = tmp;
        }
        return centeredRect(centerX, centerY, width, height);
    }

    // 计算Rotation并获取TextView的Rect区域
    public Rect boundsOf(View view) {
        // view.getLeft(): 左竖边的横坐标
        // view.getTop(): 上横边的竖坐标
        // view.getRight()：右竖边的横坐标
        // view.getBottom(): 下横边的竖坐标
        int centerX = (view.getRight() + view.getLeft()) / 2;
        int centerY = (view.getBottom() + view.getTop()) / 2;
        return rotatedRect(centerX, centerY,
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                view.getRotation());
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            TextView btn = (TextView) v;
            // The previous view is reset first; tapping the selected view again deselects it.
            if (selectedView != null) selectedView.setTextColor(selectedColor); // 之前点中的部分恢复原色
            // A second tap on the highlighted word, whose color was restored above, clears the
            // selection.
            if (selectedView == btn) {
                selectedView = null;
                return;
            }
            selectedColor = btn.getCurrentTextColor();
            btn.setTextColor(Color.RED); // 点中部分设置为红色
            selectedView = btn;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int centerX, centerY;
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (placedViews.contains(child)) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Start lies in the middle third; width 900 gives 300 to 599. A width or height under
            // 3 px makes nextInt(0) throw IllegalArgumentException.
            centerX = getWidth() / 3 + random.nextInt(getWidth() / 3);
            centerY = getHeight() / 3 + random.nextInt(getHeight() / 3);
            // 以centerX/centerY为起点，沿螺旋线生成的点依次尝试摆放
            List<Point> points = generateSpiralPoints();
            for (Iterator<Point> it = points.iterator(); it.hasNext(); ) {
                Point point = it.next();
                // Offsets add to the running center, so the path is the cumulative sum of spiral
                // points and drifts farther each step.
                centerX += point.x;
                centerY += point.y;
                // The collision box honours rotation, while the layout bounds below use the
                // unrotated measured size.
                Rect currentRect = rotatedRect(centerX, centerY, width, height, child.getRotation());
                boolean isCollision = false;
                // 将当前子布局的区域与已布局的所有子区域比较，查看是否有重叠
                for (Iterator<View> vit = placedViews.iterator(); vit.hasNext(); ) {
                    // Placed views are compared by their current layout position.
                    Rect rect = boundsOf(vit.next());
                    if (intersects(currentRect, rect)) {
                        isCollision = true;
                        break;
                    }
                }
                if (isCollision) {
                    // If every spiral point collides, the child stays unlaid and outside
                    // placedViews, so the next layout pass retries it from a new random start.
                    continue;
                }
                Rect targetRect = centeredRect(centerX, centerY, width, height);
                child.layout(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
                // 记录已摆放的子View
                placedViews.add(child);
                break;
            }
        }
    }
}
