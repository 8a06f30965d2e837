package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiHangInfo;
import cn.pelvibex.ximo.entity.WordInfo;

@RunWith(RobolectricTestRunner.class)
public class ContentAdapterTest {

    private static TangShiHangInfo line(String text) {
        List<WordInfo> words = new ArrayList<>();
        for (char c : text.toCharArray()) {
            WordInfo w = new WordInfo();
            w.setWord(String.valueOf(c));
            w.setTone_word(String.valueOf(c));
            words.add(w);
        }
        TangShiHangInfo info = new TangShiHangInfo();
        info.setWords(words);
        return info;
    }

    /** A tap on a character goes to the tone-word listener, a long press to the word listener, each with line and place. */
    @Test
    public void tapAndLongPressReportLineAndCharacter() {
        Application app = RuntimeEnvironment.getApplication();
        ContentAdapter adapter = new ContentAdapter(app, null);
        List<String> tone = new ArrayList<>();
        List<String> word = new ArrayList<>();
        adapter.setOnToneWordClickListener((hang, pos, w) -> tone.add(hang + ":" + pos + ":" + w.getWord()));
        adapter.setOnWordClickListener((hang, pos, w) -> word.add(hang + ":" + pos + ":" + w.getWord()));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        adapter.setNewData(new ArrayList<>(Arrays.asList(line("床前明月光"), line("疑是地上霜"))));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        RecyclerView second = list.getChildAt(1).findViewById(R.id.rv_poem_line);
        View cell = second.getChildAt(2).findViewById(R.id.ll_shi_word);
        cell.performClick();
        assertEquals(Arrays.asList("1:2:地"), tone);
        assertEquals(0, word.size());
        cell.performLongClick();
        assertEquals(Arrays.asList("1:2:地"), word);

        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }
}
