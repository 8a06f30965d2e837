/*
 * Opens the detail screen of poem 1 with the StubServer and services running, and waits until the
 * first line's nested character list has five children. It then long-presses the last character
 * and builds the activity the detail screen started from that intent. The WebView of that screen
 * must have loaded the lookup URL for the character, and the title must be set.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A character of a poem, pressed long, opens its page in the dictionary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WordExplainActivityTest {

    @Test
    public void aLongPressOnACharacterOpensItsDictionaryPage() {
        AppHost.server();
        AppHost.startServices();
        Intent poem = new Intent(RuntimeEnvironment.getApplication(), PoemDetailActivity.class).putExtra("id", 1);
        PoemDetailActivity detail = Robolectric.buildActivity(PoemDetailActivity.class, poem).setup().get();
        RecyclerView lines = detail.findViewById(R.id.rv_poem_content);
        // Each row of the outer list is itself a RecyclerView of single characters; five children
        // means the first line is fully bound, so index 4 is its last character.
        AppHost.idleUntil(() -> lines.getChildCount() > 0 && ((RecyclerView) lines.getChildAt(0)).getChildCount() == 5);

        // performLongClick returns true only when a listener consumed the press, which the message
        // ties to no tap reading the character aloud.
        assertTrue("consumed, so no tap reads it aloud", ((RecyclerView) lines.getChildAt(0)).getChildAt(4).performLongClick()); // 床前明月光
        WordExplainActivity explain = Robolectric.buildActivity(WordExplainActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        WebView page = explain.findViewById(R.id.wv_word_explain);
        assertEquals("https://hanyu.baidu.com/zici/s?wd=光", shadowOf(page).getLastLoadedUrl());
        assertEquals("释义", ((TextView) explain.findViewById(R.id.tv_title)).getText().toString());
    }
}
