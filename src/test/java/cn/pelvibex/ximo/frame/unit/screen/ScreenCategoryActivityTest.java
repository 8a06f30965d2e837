/*
 * Checks the screening screen. The left list picks a category (author, form, age or dynasty) and
 * the right pager shows that category's choices. A choice starts the results screen with a
 * screen_type and either an id or, for a dynasty, a name. row() finds any visible text and returns
 * the RecyclerView row that holds it. choose() uses row() to tap a category and then a choice, and
 * returns the started intent. The second test checks that a tap on a row whose position is being
 * refreshed is ignored.
 */
package cn.pelvibex.ximo.frame.unit.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.CategoryAdapter;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;

import com.gjiazhe.wavesidebar.WaveSideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screening: authors under their initials with the side index, volumes, ages and dynasties; a choice opens its poems. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreenCategoryActivityTest {

    /**
     * The activity built by the current test, which choose() reads.
     */
    private ScreenCategoryActivity screen;

    /** The row (a direct child of its list) holding the visible text, or null. */
    private static View row(View v, String text) {
        // Hidden and gone subtrees are skipped, so off-screen pager pages and hidden rows never
        // match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The search is depth-first in child order, so when two visible views carry the
                // same text, the first one reached wins.
                View found = row(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent choose(String category, String item) {
        row(screen.findViewById(R.id.rv_classify), category).performClick();
        View pager = screen.findViewById(R.id.vp_classify);
        // The pager page for the new category fills in later, so the method waits until the item
        // is visible.
        AppHost.idleUntil(() -> row(pager, item) != null);
        row(pager, item).performClick();
        // Returns and removes the intent that the choice started, so consecutive calls each see
        // only their own intent.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachCategoryListsItsChoicesAndAChoiceOpensItsPoems() {
        AppHost.server();
        screen = Robolectric.buildActivity(ScreenCategoryActivity.class).setup().get();
        RecyclerView authors = screen.findViewById(R.id.rv_subcategory);
        // Waits for all 15 authors before the side index is used, so the scroll target exists.
        AppHost.idleUntil(() -> authors.getAdapter().getItemCount() == 15);

        // Touching H (the eighth of A-Z and #) on the side index scrolls the authors to the first under H.
        WaveSideBar index = screen.findViewById(R.id.wsb_subcategory);
        // The bar is split into 27 equal cells for A to Z and #, and the touch lands in the middle
        // of cell 7 (H). For example, with 540 px between the paddings each cell is 20 px, so y is
        // the top padding plus 150.
        float y = index.getPaddingTop() + (7 + 0.5f) * (index.getHeight() - index.getPaddingTop() - index.getPaddingBottom()) / 27f;
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, index.getWidth() / 2f, y, 0));
        // Idling the main looper lets the posted scroll run before the first visible position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        int first = ((LinearLayoutManager) authors.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("贺知章", ((CategoryAdapter) authors.getAdapter()).getItemInfo(first).getName());

        Intent author = choose("作者", "李白");
        // Authors use type 0, forms 1, ages 2 and dynasties 3.
        assertEquals(0, author.getIntExtra("screen_type", -1));
        assertEquals(1, author.getIntExtra("screen_id", 0));
        Intent volume = choose("体裁", "五言绝句");
        assertEquals(1, volume.getIntExtra("screen_type", -1));
        assertEquals(1, volume.getIntExtra("screen_id", 0));
        Intent age = choose("年龄段", "3岁");
        assertEquals(2, age.getIntExtra("screen_type", -1));
        assertEquals(3, age.getIntExtra("screen_id", 0));
        Intent dynasty = choose("朝代", "宋");
        assertEquals(3, dynasty.getIntExtra("screen_type", -1));
        // A dynasty is passed by its name, not by an id.
        assertEquals("宋", dynasty.getStringExtra("screen_name"));
    }

    @Test
    public void aSecondQuickTapOnTheCategoryListIsIgnored() {
        AppHost.server();
        screen = Robolectric.buildActivity(ScreenCategoryActivity.class).setup().get();
        RecyclerView authors = screen.findViewById(R.id.rv_subcategory);
        AppHost.idleUntil(() -> authors.getAdapter().getItemCount() == 15);

        // The first tap refreshes the list, so until the next layout the second row has no position.
        RecyclerView list = screen.findViewById(R.id.rv_classify);
        View author = row(list, "作者");
        // The tap on 体裁 refreshes the list, so the 作者 view is left without an adapter position
        // until the next layout.
        row(list, "体裁").performClick();
        assertEquals(RecyclerView.NO_POSITION, list.getChildAdapterPosition(author));
        author.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager stays on page 1 (体裁); a handled tap on 作者 would have moved it to page 0.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vp_classify)).getCurrentItem());
    }
}
