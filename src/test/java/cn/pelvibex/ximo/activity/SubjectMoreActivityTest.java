/*
 * Tests the subject list screen against the test server. The first category's two subjects show on
 * open. Tapping the second category reloads the subject list, and a subject then opens
 * ScreenResultActivity by its name. There a poem opens with its poem id, not its row position.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.search.ScreenResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The subject list: a category shows its subjects, a subject lists its poems, a poem opens by its own id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SubjectMoreActivityTest {

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_subject_list_name)).getText().toString();
    }

    @Test
    public void aCategoryShowsItsSubjectsWhosePoemsOpenByTheirPoemId() {
        AppHost.server();
        SubjectMoreActivity more = Robolectric.buildActivity(SubjectMoreActivity.class).setup().get();
        RecyclerView categories = more.findViewById(R.id.rv_subject_list);
        RecyclerView subjects = more.findViewById(R.id.rv_childsubject_list);
        // The subject list fills after setup; two rows are the first category's subjects.
        AppHost.idleUntil(() -> subjects.getChildCount() == 2);
        assertEquals("一年级", name(subjects, 0));

        categories.getChildAt(1).performClick();
        // Polling on the first name waits for the second category's subjects to replace the
        // first's.
        AppHost.idleUntil(() -> name(subjects, 0).equals("李白诗选"));
        subjects.getChildAt(1).performClick();
        Intent subject = shadowOf(more).getNextStartedActivity();
        // The subject's name goes on as screen_name, which ScreenResultActivity uses to load its
        // poems.
        assertEquals("山水田园", subject.getStringExtra("screen_name"));

        ScreenResultActivity result = Robolectric.buildActivity(ScreenResultActivity.class, subject).setup().get();
        RecyclerView poems = result.findViewById(R.id.rv_screen_result);
        AppHost.idleUntil(() -> poems.getChildCount() == 2);
        // The row is chosen by title, since the rows' order is not checked; 春晓 must open with its
        // poem id 2.
        for (int i = 0; i < 2; i++) {
            String title = ((TextView) poems.getChildAt(i).findViewById(R.id.tv_poem_name)).getText().toString();
            if (title.equals("春晓")) {
                poems.getChildAt(i).performClick();
            }
        }
        assertEquals(2, shadowOf(result).getNextStartedActivity().getIntExtra("id", 0));
    }
}
