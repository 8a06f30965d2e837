package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiHangInfo;
import cn.pelvibex.ximo.entity.WordInfo;

@RunWith(RobolectricTestRunner.class)
public class TangShiAdapterTest {

    private static WordInfo word(String word, String spell, boolean wrong) {
        WordInfo info = new WordInfo();
        info.setWord(word);
        info.setSpell(spell);
        info.setSpell_error(wrong);
        return info;
    }

    /** A studied line shows each character under its pinyin, the wrongly read ones in red. */
    @Test
    public void aStudiedLineMarksTheWronglyReadCharactersRed() {
        Application app = RuntimeEnvironment.getApplication();
        TangShiHangInfo line = new TangShiHangInfo();
        line.setFenshu(85);
        line.setWords(Arrays.asList(word("床", "chuáng", false), word("前", "qián", true)));
        TangShiAdapter adapter = new TangShiAdapter(app, Arrays.asList(line));

        TangShiAdapter.TangShiHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("85", holder.scoreText.getText().toString());

        RecyclerView.Adapter words = holder.sentenceList.getAdapter();
        assertEquals(2, words.getItemCount());
        int[] expected = {Color.WHITE, app.getColor(R.color.red)};
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder cell = words.createViewHolder(holder.sentenceList, 0);
            words.bindViewHolder(cell, i);
            TextView spell = cell.itemView.findViewById(R.id.tv_shi_word_spell);
            TextView content = cell.itemView.findViewById(R.id.tv_shi_word_content);
            assertEquals(line.getWords().get(i).getWord(), content.getText().toString());
            assertEquals(line.getWords().get(i).getSpell(), spell.getText().toString());
            assertEquals(expected[i], content.getCurrentTextColor());
            assertEquals(expected[i], spell.getCurrentTextColor());
        }
    }
}
