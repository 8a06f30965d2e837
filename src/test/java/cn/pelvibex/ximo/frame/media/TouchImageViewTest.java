/*
 * Checks TouchImageView gestures by feeding hand-built MotionEvents straight to onTouchEvent on a
 * 1000×1000 view showing a 500×250 drawable. Results are read by mapping the drawable's bounds
 * through the view's image matrix. One test covers the initial fit, a one-finger drag at the
 * fitted scale, and a tap. The other pinches outward and checks both the scale cap and that the
 * edges stay covered. All events share one downTime, so each time argument is an offset from the
 * start of the gesture.
 */
package cn.pelvibex.ximo.frame.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    /**
     * Taken once per test instance; touch adds its time argument to it for the event time, so a
     * tap and a drag differ only in the offsets passed.
     */
    private final long downTime = SystemClock.uptimeMillis();

    /**
     * Builds the view in an AppCompat-themed context, gives it a 500×250 drawable and a 1000×1000
     * layout; the click listener sets clicked[0] so a test can tell whether a gesture counted as a
     * click.
     */
    private TouchImageView fittedView(boolean[] clicked) {
        Application app = RuntimeEnvironment.getApplication();
        TouchImageView view = new TouchImageView(
                new ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat));
        ShapeDrawable picture = new ShapeDrawable();
        picture.setIntrinsicWidth(500);
        picture.setIntrinsicHeight(250);
        view.setImageDrawable(picture);
        // Layout alone gives the view its size; the first assertion shows the fit is computed for
        // this size.
        view.layout(0, 0, 1000, 1000);
        view.setOnClickListener(v -> clicked[0] = true);
        return view;
    }

    private RectF shown(TouchImageView view) {
        // The drawable's intrinsic bounds, so the mapped rectangle is where the picture sits in
        // the view.
        RectF rect = new RectF(0, 0, 500, 250);
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Each array in points is one pointer's x and y; pointer ids run from 0 in argument order, so
     * the second array is pointer 1, matching the index encoded in the pointer-down action.
     */
    private void touch(TouchImageView view, int action, long time, float[]... points) {
        int count = points.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + time, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** The picture starts fitted and centred; one finger neither drags it nor clicks, a tap clicks. */
    @Test
    public void startsFittedAndATapClicksWhileADragAtFitDoesNothing() {
        boolean[] clicked = {false};
        TouchImageView view = fittedView(clicked);
        // Fitting scales by 1000/500 = 2: the width fills 0..1000 and the height becomes 500,
        // centred with 250 above and below.
        assertEquals(new RectF(0, 250, 1000, 750), shown(view));

        touch(view, MotionEvent.ACTION_DOWN, 0, new float[]{500, 500});
        // A move of 200 by 100 at the fitted scale; the unchanged rectangle shows a drag does
        // nothing at fit, and since the finger moved before lifting, no click is counted.
        touch(view, MotionEvent.ACTION_MOVE, 50, new float[]{700, 600});
        touch(view, MotionEvent.ACTION_UP, 100, new float[]{700, 600});
        assertEquals(new RectF(0, 250, 1000, 750), shown(view));
        assertFalse(clicked[0]);

        // Down and up at the same point 50 ms apart count as a tap.
        touch(view, MotionEvent.ACTION_DOWN, 200, new float[]{500, 500});
        touch(view, MotionEvent.ACTION_UP, 250, new float[]{500, 500});
        assertTrue(clicked[0]);
    }

    /** A pinch zooms at most fourfold and never opens a gap at an edge the picture overlaps. */
    @Test
    public void aPinchZoomsAtMostFourfoldAndKeepsTheEdgesCovered() {
        TouchImageView view = fittedView(new boolean[1]);
        // Shifting index 1 into the action's pointer-index bits makes this the second finger,
        // pointer 1, going down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, MotionEvent.ACTION_DOWN, 0, new float[]{100, 900});
        touch(view, pointerDown, 10, new float[]{100, 900}, new float[]{300, 900});
        // The span grows from 200 to 200 + step × 410; at step 10 the fingers are at 0 and 4300, a
        // span 21.5 times the start, far past the cap.
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, 10 + step * 20,
                    new float[]{100 - step * 10, 900}, new float[]{300 + step * 400, 900});
        }

        RectF rect = shown(view);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The fitted scale was 2, so a fourfold cap gives 8 in the matrix.
        assertEquals(8f, values[Matrix.MSCALE_X], 0.001f);
        // At scale 8 the picture is 4000×2000, larger than the view both ways, so it must cover
        // the view on all four sides.
        assertTrue(rect.left <= 0 && rect.right >= 1000);
        assertTrue(rect.top <= 0 && rect.bottom >= 1000);
    }
}
