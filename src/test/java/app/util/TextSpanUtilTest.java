/*
 * Checks TextSpanUtil's two helpers on a plain TextView. highlightText puts the given
 * ClickableSpan over the keyword and sets a LinkMovementMethod so the link reacts to touch.
 * underlineText adds one UnderlineSpan for each occurrence of the keyword. The range helper reads
 * a span as start and end offsets, with the end exclusive.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextSpanUtilTest {

    private static int[] range(Spanned text, Object span) {
        return new int[]{text.getSpanStart(span), text.getSpanEnd(span)};
    }

    /** The privacy notice: the policy's name becomes a link. */
    @Test
    public void theKeywordBecomesClickable() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        ClickableSpan link = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        TextSpanUtil.highlightText(view, "请阅读《隐私政策》后同意", "《隐私政策》", link);
        Spanned text = (Spanned) view.getText();
        assertEquals("请阅读《隐私政策》后同意", text.toString());
        // The keyword follows three characters and is six long, counting both book-title marks, so
        // the span covers offsets 3 to 9.
        assertArrayEquals(new int[]{3, 9}, range(text, text.getSpans(0, text.length(), ClickableSpan.class)[0]));
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);

        // An empty text must leave the view empty without failing, even though the keyword cannot
        // be found in it.
        TextSpanUtil.highlightText(view, "", "《隐私政策》", link);
        assertEquals("", view.getText().toString());
    }

    @Test
    public void everyMatchIsUnderlined() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        TextSpanUtil.underlineText(view, "查看会员权益，再查看会员权益", "查看会员权益");
        Spanned text = (Spanned) view.getText();
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        assertEquals(2, spans.length);
        int[][] ranges = {range(text, spans[0]), range(text, spans[1])};
        // The ranges are sorted by start so the check does not depend on the order in which
        // getSpans returns them.
        java.util.Arrays.sort(ranges, (a, b) -> a[0] - b[0]);
        // The keyword is six characters long, so the first match runs from 0 to 6; the comma and
        // the one character after it push the second match to 8 to 14.
        assertArrayEquals(new int[]{0, 6}, ranges[0]);
        assertArrayEquals(new int[]{8, 14}, ranges[1]);
    }
}
