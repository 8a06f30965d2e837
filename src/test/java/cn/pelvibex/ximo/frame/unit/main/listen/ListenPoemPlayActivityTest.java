/*
 * Exercises the listen player through the ListenPoemPlayer singleton, whose list and playback
 * outlive each test. The tests that fill the list themselves stop playback at the end.
 * ShadowMediaPlayer gives every data source a 60-second duration. The first test taps a finished
 * poem in the listen tab, then drives the player screen through seeking and lyrics, next, play
 * mode, pause, and the status-bar and noisy-audio broadcasts. The others cover deleting the
 * playing first poem, a late lyric answer after a skip, and the detail button with an empty list.
 * currentLine reads the centred lyric line by intercepting drawText.
 */
package cn.pelvibex.ximo.frame.unit.main.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import java.time.Duration;
import java.util.List;

import me.wcy.lrcview.LrcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Listening: a finished poem tapped in the listen tab plays in the player, whose lyrics follow the time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ListenPoemPlayActivityTest {

    @Test
    public void aTappedPoemPlaysWithItsLyricsAndTheControlsTheNotificationAndHeadphonesActOnIt() {
        AppHost.logIn("13900000000");
        AppHost.startServices();
        // Every data source reports 60000 ms and no preparation delay, so the total time reads
        // 01:00.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListenPoemPlayer player = ListenPoemPlayer.getInstance();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.vp_listen) != null);
        ViewPager pager = main.findViewById(R.id.vp_listen);
        pager.setCurrentItem(1);
        RecyclerView finished = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.rv_list);
        // The logged-in account has three finished poems; tapping row 1 both starts playback and
        // starts the player screen, whose intent is taken next.
        AppHost.idleUntil(() -> finished.getAdapter().getItemCount() == 3);
        finished.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        AppHost.idleUntil(player::isPlaying);
        assertEquals("春晓", player.getPlayPoem().getPoemTitle());
        assertEquals("春晓", ((TextView) main.findViewById(R.id.ll_listen_play).findViewById(R.id.tv_poem_name)).getText().toString());

        ListenPoemPlayActivity play = Robolectric.buildActivity(ListenPoemPlayActivity.class, open).setup().get();
        LrcView lrc = play.findViewById(R.id.lrc_view_full);
        AppHost.idleUntil(lrc::hasLrc);
        assertEquals("01:00", ((TextView) play.findViewById(R.id.tv_total_time)).getText().toString());
        SeekBar bar = play.findViewById(R.id.sb_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Between start and stop of tracking, setProgress only moves the time label (9000 ms shows
        // 00:09); the seek happens on stop, at the final 3000 ms.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(9000);
        assertEquals("the dragged position", "00:09", ((TextView) play.findViewById(R.id.tv_current_time)).getText().toString());
        bar.setProgress(3000);
        drag.onStopTrackingTouch(bar);
        assertEquals("春眠不觉晓", currentLine(lrc));
        // 2.5 s of looper time after the seek to 3 s reaches 5.5 s, which the clock shows as 00:05
        // while the lyric moves to a later line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("处处闻啼鸟", currentLine(lrc));
        assertEquals("00:05", ((TextView) play.findViewById(R.id.tv_current_time)).getText().toString());

        play.findViewById(R.id.iv_next).performClick();
        AppHost.idleUntil(player::isPlaying);
        assertEquals("咏鹅", player.getPlayPoem().getPoemTitle());

        ImageView mode = play.findViewById(R.id.iv_mode);
        // Each click moves the mode on: one click gives the shuffle toast and drawable level 1,
        // and two more reach list loop.
        mode.performClick();
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mode.getDrawable().getLevel());
        mode.performClick();
        mode.performClick();
        assertEquals("列表循环", ShadowToast.getTextOfLatestToast());

        ImageView playButton = play.findViewById(R.id.iv_play);
        // With a poem playing, the button pauses it and drops its selected state, which marks
        // playing.
        playButton.performClick();
        assertTrue(player.isPausing());
        assertFalse(playButton.isSelected());

        // The status-bar action arrives as a broadcast whose extra names the command; this one
        // resumes playback and reselects the button.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("pelvibex.intent.action.STATUS_BAR").putExtra("extra", "listen_play_pause"));
        AppHost.idleUntil(player::isPlaying);
        assertTrue(playButton.isSelected());
        // ACTION_AUDIO_BECOMING_NOISY is what the platform sends when audio output is about to
        // turn noisy, such as headphones being unplugged; the player must pause on it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idleUntil(player::isPausing);
    }

    /** Un-collecting the playing first poem (delete(0)) plays the new first poem, not the one after it. */
    @Test
    public void deletingThePlayingFirstPoemPlaysTheNewFirstPoem() {
        AppHost.server();
        AppHost.startServices();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListenPoemPlayer player = ListenPoemPlayer.getInstance();
        List<PoemInfo> poems = player.getPoemInfoList();
        // The singleton's own list is cleared and refilled with three bare poems with ids 1 to 3.
        poems.clear();
        for (int id = 1; id <= 3; id++) {
            PoemInfo poem = new PoemInfo();
            poem.setPoemId(id);
            poems.add(poem);
        }
        player.addAndPlay(poems.get(0));
        AppHost.idleUntil(player::isPlaying);
        // delete(0) removes the playing poem; the former second, now at index 0, must play rather
        // than id 3, now at index 1.
        player.delete(0);
        AppHost.idleUntil(player::isPlaying);
        assertEquals("the old second poem", 2, player.getPlayPoem().getPoemId());
        player.stopPlay(); // the player outlives the test, and its noisy receiver must not
    }

    /** A lyric answer that arrives after a skip leaves the new poem's lyrics on the screen. */
    @Test
    public void aLyricThatArrivesAfterASkipStaysOffTheNewPoem() {
        AppHost.server();
        AppHost.startServices();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListenPoemPlayer player = ListenPoemPlayer.getInstance();
        player.getPoemInfoList().clear();
        PoemInfo shown = new PoemInfo();
        shown.setPoemId(2);
        PoemInfo skipped = new PoemInfo();
        skipped.setPoemId(1);
        player.addAndPlay(shown);
        ListenPoemPlayActivity play = Robolectric.buildActivity(ListenPoemPlayActivity.class).setup().get();
        LrcView lrc = play.findViewById(R.id.lrc_view_full);
        AppHost.idleUntil(lrc::hasLrc);
        // The line shown for poem 2 is kept to compare after the late answer.
        String line = currentLine(lrc);

        player.addAndPlay(skipped); // its lyric is asked for
        player.addAndPlay(shown); // back before the answer: the cached lyric shows at once
        // The wait needs both the late lyric stored on the skipped poem and 1.5 s of wall time, so
        // any redraw it causes has run before comparing.
        long end = System.currentTimeMillis() + 1500;
        AppHost.idleUntil(() -> skipped.getAudioLrc() != null && System.currentTimeMillis() > end);
        assertEquals(line, currentLine(lrc));
        player.stopPlay();
    }

    /** With an empty play list the detail button opens nothing and says so. */
    @Test
    public void theDetailButtonWithNoPoemOpensNothing() {
        AppHost.server();
        AppHost.startServices();
        ListenPoemPlayer.getInstance().getPoemInfoList().clear();
        ListenPoemPlayActivity play = Robolectric.buildActivity(ListenPoemPlayActivity.class).setup().get();
        play.findViewById(R.id.iv_listen_poem_detail).performClick();
        // getNextStartedActivity returns null when nothing was started.
        assertNull(shadowOf(play).getNextStartedActivity());
        assertEquals("请选择播放的古诗", ShadowToast.getTextOfLatestToast());
    }

    /** The lyric line the view draws as current: the one in its middle. */
    private static String currentLine(LrcView lrc) {
        // A one-element array lets the anonymous Canvas hand its result out of drawText.
        String[] line = {""};
        // Bitmap.createBitmap rejects zero sizes, which the view has before layout, so each side
        // is at least 1.
        lrc.draw(new Canvas(Bitmap.createBitmap(Math.max(1, lrc.getWidth()), Math.max(1, lrc.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Exact float equality with half the height keeps only the centred line; if
                // nothing is drawn there, the empty string is returned.
                if (y == lrc.getHeight() / 2f) {
                    line[0] = text;
                }
            }
        });
        return line[0];
    }
}
