/*
 * Checks the rank screen's three pager tabs (month, year and all-time) against the server's
 * recital counts. The helpers switch to a tab and wait for its RecyclerView to fill. ranked() also
 * checks that places run 1, 2, 3 and that counts never rise down the list. countOf() looks a
 * learner up by name. The pager field is shared by the helpers and must be reassigned whenever the
 * activity is rebuilt.
 */
package cn.pelvibex.ximo.frame.unit.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.rank.RankListFragment;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Ranks: the month, year and all-time lists from the server's counts, most first; a month without recitals is empty. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RankListActivityTest {

    /**
     * The current activity's pager; page() and ranked() read it, so a test must set it before
     * using them and again after a recreate.
     */
    private ViewPager pager;

    private View page(int position) {
        // The fragment's root view; it is null until that fragment has been created and laid out.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private int count(RecyclerView rows, int row) {
        // Parses the count text of a laid-out row, which must be a plain integer or parseInt
        // throws.
        return Integer.parseInt(((TextView) rows.getChildAt(row).findViewById(R.id.tv_diligent_rank_count)).getText().toString());
    }

    /** Shows the tab and returns its list once it has rows, checking they are numbered and ordered by count. */
    private RecyclerView ranked(int position) {
        pager.setCurrentItem(position);
        RecyclerView rows = page(position).findViewById(R.id.rv_list);
        AppHost.idleUntil(() -> rows.getChildCount() > 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Places are checked against child order, e.g. the third child must read 3.
            assertEquals(String.valueOf(i + 1), ((TextView) rows.getChildAt(i).findViewById(R.id.tv_diligent_rank_place)).getText().toString());
            // Counts may tie but never rise: 9, 7, 7 passes, while 7 followed by 9 fails at the
            // second row.
            assertTrue(i == 0 || count(rows, i) <= count(rows, i - 1));
        }
        return rows;
    }

    /** The count in the row of the learner with this name, 0 where the learner is not ranked. */
    private int countOf(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares the view's CharSequence text directly; the first row with
            // that name wins.
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_diligent_rank_name)).getText())) {
                return count(rows, i);
            }
        }
        // A missing learner and a learner with a count of 0 give the same answer.
        return 0;
    }

    @Test
    public void theMonthYearAndAllTimeTabsRankLearnersByTheirCounts() {
        AppHost.server();
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class).setup().get();
        pager = rank.findViewById(R.id.vp_tab_pager);
        RecyclerView monthRows = ranked(0);
        int month = count(monthRows, 0);
        int xiaomingThisMonth = countOf(monthRows, "小明");
        // The year tab is only checked for numbering and order; its rows are not kept.
        ranked(1);
        RecyclerView all = ranked(2);
        // The all-time tab hides the period chips, since there is nothing to choose there.
        assertEquals(View.GONE, page(2).findViewById(R.id.rv_type).getVisibility());
        // The all-time leader's count is at least the month leader's, as it covers a longer
        // period.
        assertTrue(count(all, 0) >= month);
        assertTrue("the all-time count takes in 小明's recital of over a year ago", countOf(all, "小明") > xiaomingThisMonth);

        all.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so this is the activity started by
        // the tap above.
        Intent user = shadowOf(rank).getNextStartedActivity();
        assertEquals(UserPagerActivity.class.getName(), user.getComponent().getClassName());
        assertTrue(user.getIntExtra("user_id", 0) > 0);

        pager.setCurrentItem(0);
        ((RecyclerView) page(0).findViewById(R.id.rv_type)).getChildAt(5).performClick(); // five months back
        // Chip 0 is the current month, so chip 5 is five months back, where the seeded data leaves
        // the list empty.
        AppHost.idleUntil(() -> page(0).findViewById(R.id.load_empty).getVisibility() == View.VISIBLE);
    }

    /** A rotation keeps the month tab's six chips and its rows, and leaves no old pages behind in the fragment manager. */
    @Test
    public void aRecreateKeepsTheMonthTabAndNoStalePages() {
        AppHost.server();
        ActivityController<RankListActivity> controller = Robolectric.buildActivity(RankListActivity.class).setup();
        pager = controller.get().findViewById(R.id.vp_tab_pager);
        ranked(0);
        // recreate() builds a new activity and destroys the old one, so the old pager and its
        // pages no longer apply.
        controller.recreate();

        pager = controller.get().findViewById(R.id.vp_tab_pager);
        // The month tab must come back with all six month chips.
        assertEquals(6, ((RecyclerView) page(0).findViewById(R.id.rv_type)).getAdapter().getItemCount());
        ranked(0);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        List<Fragment> shown = Arrays.asList(pages.getItem(0), pages.getItem(1), pages.getItem(2));
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Any RankListFragment still held by the fragment manager must be one of the three
            // pages the adapter now returns; any other one would be a leftover from before the
            // rebuild.
            assertTrue(!(fragment instanceof RankListFragment) || shown.contains(fragment));
        }
    }
}
