/*
 * Checks the poem search screen. Typing fills the suggestion list and turns the button into a
 * search button, and a search lists matching poems, each opening the poem detail screen. A query
 * with no matches shows the empty view. A query made only of blanks turns the button into cancel,
 * which closes the screen. The activity and its two views are built fresh before each test.
 */
package cn.pelvibex.ximo.frame.unit.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HintAdapter;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search: suggestions while typing, the results of a search, a result opens its poem; a blank box cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PoemSearchActivityTest {

    private PoemSearchActivity search;
    private SearchView box;
    private TextView go;

    @Before
    public void open() {
        // The server is started before the activity is built, so its first requests have something
        // to reach.
        AppHost.server();
        search = Robolectric.buildActivity(PoemSearchActivity.class).setup().get();
        box = search.findViewById(R.id.sv_search_input);
        go = search.findViewById(R.id.tv_search_go);
    }

    @Test
    public void typingSuggestsTitlesAndASearchListsPoemsThatOpen() {
        HintAdapter hints = (HintAdapter) ((RecyclerView) search.findViewById(R.id.rv_hint)).getAdapter();
        // Passing false leaves the query unsubmitted, so only the suggestions and the button text
        // react.
        box.setQuery("王", false);
        assertEquals("搜索", go.getText().toString());
        // Waits on the adapter, since the suggestions arrive asynchronously.
        AppHost.idleUntil(() -> hints.getItemCount() == 3);
        assertEquals("登鹳雀楼", hints.getItem(0));

        go.performClick();
        RecyclerView list = search.findViewById(R.id.rv_poem_list);
        AppHost.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("登鹳雀楼", ((TextView) list.getChildAt(0).findViewById(R.id.tv_poem_name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PoemDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first result's poem id, 3, is passed under the extra "id".
        assertEquals(3, next.getIntExtra("id", 0));

        // Passing true submits straight from the box, without tapping the button.
        box.setQuery("没有这首", true);
        AppHost.idleUntil(() -> search.findViewById(R.id.load_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aBlankBoxTurnsTheButtonIntoCancelWhichClosesTheSearch() {
        // Two spaces count as blank, so the text is trimmed before the button is chosen.
        box.setQuery("  ", false);
        assertEquals("取消", go.getText().toString());
        go.performClick();
        assertTrue(search.isFinishing());
    }
}
