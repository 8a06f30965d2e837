package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.pelvibex.ximo.entity.MusicInfo;

@RunWith(RobolectricTestRunner.class)
public class MusicAdapterTest {

    /** A tap moves the selection to the tapped track and reports it; the soundless entry is "no music". */
    @Test
    public void tapSelectsAndReportsTrack() {
        Application app = RuntimeEnvironment.getApplication();
        List<MusicInfo> musics = new ArrayList<>();
        MusicInfo track = new MusicInfo();
        track.setSound("bg/1.mp3");
        musics.add(track);
        musics.add(new MusicInfo());
        MusicAdapter adapter = new MusicAdapter(app, null);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new MusicAdapter.OnMusicItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked.add(position);
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        adapter.setNewData(musics);
        adapter.selectItem(1);
        layout(list);

        assertEquals("音乐1", text(list, 0).getText().toString());
        assertEquals("无音乐", text(list, 1).getText().toString());
        assertTrue(text(list, 1).isSelected());

        list.getChildAt(0).performClick();
        layout(list);
        assertEquals(1, clicked.size());
        assertEquals(0, (int) clicked.get(0));
        assertTrue(text(list, 0).isSelected());
        assertFalse(text(list, 1).isSelected());
    }

    private static TextView text(RecyclerView list, int i) {
        return (TextView) list.getChildAt(i);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
