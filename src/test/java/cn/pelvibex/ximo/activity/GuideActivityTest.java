/*
 * Builds GuideActivity directly and checks its pager and its row of dots together: four pages,
 * four dots, and only the current page's dot selected as the page changes. Pressing btn_go_main is
 * expected to start MainActivity, finish the guide and store three_point_zero as true in
 * preferences.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.storage.PrefsUtils;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guide (launched directly: nothing in the app opens it): four pages, the dots follow, the last enters the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuideActivityTest {

    @Test
    public void fourPagesTheDotFollowsAndTheLastPageEntersTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        ViewGroup dots = guide.findViewById(R.id.ll_guide);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // Page 0 is current after setup, so its dot must be selected before any page change.
        assertTrue(dots.getChildAt(0).isSelected());

        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            // Each step checks that the new dot is selected and that the previous one has been
            // cleared, so a dot left selected would fail on the next page.
            assertTrue(dots.getChildAt(page).isSelected());
            assertFalse(dots.getChildAt(page - 1).isSelected());
        }

        // The loop ends on page 3, so the button is pressed while the last page is current.
        guide.findViewById(R.id.btn_go_main).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The read uses false as its default, so this check passes only if the click actually
        // wrote the flag.
        assertTrue(PrefsUtils.getBoolean(guide, "three_point_zero", false));
    }
}
