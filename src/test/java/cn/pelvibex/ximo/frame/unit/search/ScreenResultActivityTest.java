/*
 * Checks the results screen for one dynasty's poems, opened with type 3, name 唐 and id 103 as the
 * screening screen would send them. The helpers read looks and titles from the adapter's data, not
 * from laid-out rows, so they cover every loaded poem. The test checks the default order by looks,
 * flips it, turns on the filter that hides poems this user has learned, and then opens the first
 * poem.
 */
package cn.pelvibex.ximo.frame.unit.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PoemAdapter;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A screening choice's poems: most looked at first, the sort turns, the unlearned filter, a poem opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreenResultActivityTest {

    /**
     * Follows the adapter's data order, so index 0 is the top of the list.
     */
    private static List<Integer> looks(PoemAdapter poems) {
        List<Integer> looks = new ArrayList<>();
        for (TangShiInfo poem : poems.getData()) looks.add(poem.getLooks());
        return looks;
    }

    private static List<String> titles(PoemAdapter poems) {
        List<String> titles = new ArrayList<>();
        for (TangShiInfo poem : poems.getData()) titles.add(poem.getTitle());
        return titles;
    }

    @Test
    public void aDynastysPoemsSortByLooksBothWaysAndTheSwitchHidesTheLearnedOnes() {
        AppHost.logIn("13800000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenResultActivity.class)
                .putExtra("screen_type", 3).putExtra("screen_name", "唐").putExtra("screen_id", 103);
        ScreenResultActivity result = Robolectric.buildActivity(ScreenResultActivity.class, intent).setup().get();
        RecyclerView list = result.findViewById(R.id.rv_screen_result);
        PoemAdapter poems = (PoemAdapter) list.getAdapter();
        AppHost.idleUntil(() -> poems.getItemCount() == 5);
        List<Integer> descending = looks(poems);
        // Only the ends are compared: by default the first poem has at least as many looks as the
        // fifth.
        assertTrue(descending.get(0) >= descending.get(4));

        result.findViewById(R.id.tv_redu).performClick();
        // Waits until the first entry drops below the old maximum, which shows the flipped order
        // has loaded.
        AppHost.idleUntil(() -> looks(poems).get(0) < descending.get(0));
        assertTrue(looks(poems).get(0) <= looks(poems).get(4));

        // 静夜思 must be listed before the filter, or its absence afterwards would prove nothing.
        assertTrue(titles(poems).contains("静夜思"));
        ((CompoundButton) result.findViewById(R.id.switch_yixue)).setChecked(true);
        // The filter drops at least one of the five poems.
        AppHost.idleUntil(() -> poems.getItemCount() < 5);
        assertFalse("learned by this user", titles(poems).contains("静夜思"));

        list.getChildAt(0).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        // The opened id matches the first data item, which is child 0 while the list sits at its
        // top.
        assertEquals(poems.getData().get(0).getId(), next.getIntExtra("id", 0));
    }
}
