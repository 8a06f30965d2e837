package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.SpanHangInfo;
import cn.pelvibex.ximo.entity.SpanPositionInfo;

@RunWith(RobolectricTestRunner.class)
public class SpanResultAdapterTest {

    /** The evaluated recital: each character the evaluator marked wrong is red, no other. */
    @Test
    public void theMarkedCharactersAreRed() {
        Application app = RuntimeEnvironment.getApplication();
        SpanHangInfo line = new SpanHangInfo();
        line.setSentence("床前明月光");
        List<SpanPositionInfo> positions = new ArrayList<>();
        for (int p : new int[]{0, 3}) {
            SpanPositionInfo info = new SpanPositionInfo();
            info.setPosition(p);
            positions.add(info);
        }
        line.setWordPositionList(positions);
        SpanResultAdapter adapter = new SpanResultAdapter(app, Arrays.asList(line));

        SpanResultAdapter.SpanViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);
        Spanned text = (Spanned) holder.text.getText();
        assertEquals("床前明月光", text.toString());
        int red = app.getColor(R.color.red);
        for (int i = 0; i < text.length(); i++) {
            ForegroundColorSpan[] spans = text.getSpans(i, i + 1, ForegroundColorSpan.class);
            int marked = 0;
            for (ForegroundColorSpan span : spans) {
                if (text.getSpanStart(span) <= i && text.getSpanEnd(span) > i) {
                    assertEquals(red, span.getForegroundColor());
                    marked++;
                }
            }
            assertEquals("character " + i, i == 0 || i == 3 ? 1 : 0, marked);
        }
    }
}
