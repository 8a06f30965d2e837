/*
 * Measures a RatioLayout built with ratio 1.5 and one child that fills it, under each kind of
 * measure spec. When the side named by the orientation is exact, the other side is derived from
 * the ratio and the child is measured to that size as well. Otherwise the layout measures as a
 * plain FrameLayout would.
 */
package cn.pelvibex.ximo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelvibex.ximo.R;

@RunWith(RobolectricTestRunner.class)
public class RatioLayoutTest {

    private static RatioLayout layout(String orientation) {
        Application app = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratio, "1.5")
                .addAttribute(R.attr.ratioOrientation, orientation)
                .build();
        RatioLayout layout = new RatioLayout(app, attrs);
        layout.addView(new View(app), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private static int spec(int size, int mode) {
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    /** The exact side named by the orientation sets the other by the ratio; else a FrameLayout. */
    @Test
    public void theFillingSideSetsTheOtherByTheRatio() {
        RatioLayout wide = layout("horizontal");
        wide.measure(spec(1080, MeasureSpec.EXACTLY), spec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(1080, wide.getMeasuredWidth());
        // 1080 wide divided by the ratio 1.5 gives 720 high, and the child is handed that height
        // too.
        assertEquals(720, wide.getMeasuredHeight());
        assertEquals(720, wide.getChildAt(0).getMeasuredHeight());

        RatioLayout tall = layout("vertical");
        tall.measure(spec(0, MeasureSpec.UNSPECIFIED), spec(300, MeasureSpec.EXACTLY));
        // Vertical orientation multiplies instead: 300 high times 1.5 gives 450 wide.
        assertEquals(450, tall.getMeasuredWidth());
        assertEquals(300, tall.getMeasuredHeight());

        RatioLayout loose = layout("horizontal");
        loose.measure(spec(1080, MeasureSpec.AT_MOST), spec(300, MeasureSpec.EXACTLY));
        // A horizontal layout with an AT_MOST width is not exact, so no ratio applies and the
        // exact height of 300 is kept.
        assertEquals(300, loose.getMeasuredHeight());
    }
}
