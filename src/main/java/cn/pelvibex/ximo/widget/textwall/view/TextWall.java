/*
 * Word wall: setData sets each word's length and color, adds one TextView per word at random
 * margins inside the wall's current size, then builds a scale animation and starts it on child 0.
 * Each time the animation ends, the listener moves currentIndex on, wrapping to 0, and
 * showNextAnimation clears the previous child's animation and starts the same animation on the
 * next child, so the pulse loops through the words with no end. The layout listener only turns
 * firstLayout off.
 */
package cn.pelvibex.ximo.widget.textwall.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelvibex.ximo.R;

import model.WordItem;

import java.util.List;
import java.util.Random;

/**
 * Word wall that puts one TextView per word at a random spot and pulses the words one after
 * another. Each instance keeps its own animation and index.
 */
public class TextWall extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * setData only ever uses the first entry.
     */
    public static int[] colorIds={
            R.color.vip_cloudyword,
    };
    Random random=new Random();
    ScaleAnimation scaleAnimation;
    /**
     * currentIndex and childCount are shared by setData, the animation listener and
     * showNextAnimation.
     */
    private int currentIndex=0;
    int childCount;
    private boolean firstLayout=true;
    /**
     * The margins are changed only if the view's layout params are MarginLayoutParams; otherwise
     * nothing happens.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    public TextWall(Context context) {
        super(context);
    }

    public TextWall(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextWall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With 3 children, index 1 clears child 0, index 2 clears child 1, and index 0 after a wrap
     * clears child 2, then the current child starts.
     */
    void showNextAnimation(){
        if(currentIndex!=0&&getChildAt(childCount-1).getAnimation()==null) {
            getChildAt(currentIndex - 1).setAnimation(null);
        }else{
            getChildAt(childCount-1).setAnimation(null);
        }
        getChildAt(currentIndex).startAnimation(scaleAnimation);

    }
    /**
     * 本函数对象new一个Paint类型对象出来去量Text大小
     */
    public int measureText(String string,float textSize) {
        if (string== null||"".equals(string)) {
            return 0;
        }
        Paint p = new Paint();
        p.setTextSize(textSize);
        return (int) p.measureText(string);
    }
    /**
     * At a scaled density of 2, 14 sp gives 28 px.
     */
    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added while attached and removed on detach, so the tree observer does
        // not keep it.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // 判断第一次layout过程
        if (firstLayout){
            firstLayout=false;
        }
    }
    /**
     * Updates the list's items in place: weight 3 gives length 60, weight 2.7 is truncated to 2
     * and gives 40, and any weight above 10 gives 200.
     */
    public void setData(List<WordItem> list,final Context context){
        currentIndex=0;
        childCount=list.size();
        for(int i=0;i<childCount;i++){
            WordItem wordItem=list.get(i);
            if (wordItem.getWeight()<=10){
                wordItem.setLength(((int)wordItem.getWeight())*20);
            }else{
                wordItem.setLength(200);
            }
            wordItem.setColorId(colorIds[0]);
            list.set(i,wordItem);
        }
        // The loop runs backward, so the list's last word becomes child 0 and is the first to
        // animate.
        for(int i=(childCount-1);i>=0;i--){
            TextView textView=new TextView(context);
            textView.setText(list.get(i).getText());
            textView.setTextSize(list.get(i).getTextSize());//单位为sp
            textView.setTextColor(context.getResources().getColor(list.get(i).getColorId()));
            // s is 1 for a single horizontal line, and 0 for a text one em wide, which stacks the
            // characters vertically.
            int s=random.nextInt(2);//0或1
            if(s==1)
                textView.setSingleLine(true);
            else
                textView.setEms(1);//竖排
            textView.setGravity(4);
            textView.setTag(list.get(i));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WordItem wordItem=(WordItem)view.getTag();
                    Toast.makeText(context, wordItem.getText(), Toast.LENGTH_SHORT).show();
                }
            });
            addView(textView);
            //设置随机的左边距和上边距
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            // Width and height must be positive, because Random.nextInt throws
            // IllegalArgumentException for a bound of 0, so this runs only after the wall is laid
            // out.
            int height=getHeight();
            int width=getWidth();

            int x=random.nextInt(width);
            int y=random.nextInt(height);
            // Words in the right half move left by a tenth of the width plus their own width: with
            // width 1000, x 800 and a 120 px word, x becomes 580.
            if(x>(width/2)) {
                int xShift = width / 10;
                x = x - xShift -measureText(list.get(i).getText(),spToPx(list.get(i).getTextSize()));
            }
            // Words in the bottom half move up by a tenth of the height plus their extent: the
            // text width for stacked words, one text size for single-line words. With height 800,
            // y 600 and 28 px text, y becomes 492.
            if(y>(height/2)) {
                int yShift=height/10;
                if(s==0)
                    y = y - yShift -measureText(list.get(i).getText(),spToPx(list.get(i).getTextSize()));
                else
                    y = y - yShift - (int) spToPx(list.get(i).getTextSize());
            }
            layoutParams.setMargins(x,y, 0,0);
            textView.setLayoutParams(layoutParams);
        }
        // Each pass replaces the animation, so only the last one built is kept and then
        // started on every child.
        for(int i=0;i<childCount;i++){
            final TextView textView=(TextView) getChildAt(i);
            //缩放
            scaleAnimation=new ScaleAnimation(0.8f,1.3f,0.8f,1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // With 3 children, index 2 wraps to 0.
                    if(currentIndex+1==childCount)
                        currentIndex=0;
                    else
                        currentIndex++;
                    showNextAnimation();

                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            scaleAnimation.setDuration(1300);//执行时间ms
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            // Each run ends once, and its end callback starts the next child.
            scaleAnimation.setRepeatCount(0);
        }
        // The list must not be empty, since otherwise there is no child 0 to animate.
        getChildAt(0).startAnimation(scaleAnimation);
    }
}
