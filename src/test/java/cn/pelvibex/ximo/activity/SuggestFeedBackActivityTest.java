/*
 * Drives the feedback screen under Robolectric for a logged-in user. An entry of blanks only must
 * raise the empty-content toast. A unique entry is then submitted, and the test waits until the
 * history list holds more than one row. Both the new entry and an older entry served for that
 * account must then appear. The texts helper is package-visible so other list tests can read rows
 * the same way.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Feedback: an empty entry is refused; a new one is sent and listed in the history with the older ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SuggestFeedBackActivityTest {

    /** Lays the whole list out and gives the text of the view with this id in each row (other list tests read rows through it). */
    static List<String> texts(RecyclerView list, int id) {
        // Measuring and laying out at a fixed 1080-pixel width and a 20000-pixel height makes the
        // RecyclerView bind its rows as children; before a layout pass getChildCount can be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child must be a ViewGroup holding a TextView with the given id; a row without
            // one makes findViewById return null and the getText call throw a
            // NullPointerException.
            texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void anEmptyEntryIsRefusedAndANewOneIsListedWithTheOlder() {
        AppHost.logIn("13800000000");
        SuggestFeedBackActivity feedback = Robolectric.buildActivity(SuggestFeedBackActivity.class).setup().get();
        EditText content = feedback.findViewById(R.id.et_feedback);
        // Three spaces rather than an empty string, so the refusal covers entries that are blank
        // after trimming, not just zero-length ones.
        content.setText("   ");
        feedback.findViewById(R.id.btn_feedback_determine).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix makes the entry unique across runs against the same server, so
        // contains cannot match an older entry with the same text.
        String entry = "背诵时希望能暂停 " + System.nanoTime();
        content.setText(entry);
        feedback.findViewById(R.id.btn_feedback_determine).performClick();
        RecyclerView history = feedback.findViewById(R.id.rv_suggest);
        // Waiting for more than one row matters because the new entry alone gives a count of one,
        // which would end the wait before the older history is listed.
        AppHost.idleUntil(() -> history.getAdapter().getItemCount() > 1);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.rfl_suggest).getVisibility());
        List<String> shown = texts(history, R.id.tv_feedback_submit_content);
        assertTrue(shown.toString(), shown.contains(entry) && shown.contains("希望多加一些宋词。"));
    }
}
