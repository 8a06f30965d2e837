/*
 * Checks that the listen button on poem 5's page starts the SystemPoemPlayer singleton with that
 * poem. The play screen, built from the same intent, must show the lyrics and the one-minute
 * length, hide the next button, and pause, seek and resume through the shared player. The player
 * is stopped at the end because the singleton outlives the screens.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import me.wcy.lrcview.LrcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A poem's own recording: opened from the poem's page, it plays with its lyrics from the server; a drag while paused moves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SystemPoemPlayActivityTest {

    @Test
    public void thePoemsRecordingPlaysWithItsLyrics() {
        AppHost.server();
        AppHost.startServices();
        // Every data source the shadow media player meets reports a duration of 60000 ms, which is
        // why the total time reads 01:00.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SystemPoemPlayer player = SystemPoemPlayer.getInstance();
        PoemDetailActivity detail = Robolectric.buildActivity(PoemDetailActivity.class,
                new Intent().putExtra("id", 5)).setup().get();
        View listen = detail.findViewById(R.id.iv_detail_listen);
        // The tap repeats until the page has loaded and a start is queued.
        AppHost.idleUntil(() -> {
            listen.performClick();
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent open = shadowOf(detail).getNextStartedActivity();
        // Playback starts from the listen tap, before the play screen exists, so the player is
        // checked first.
        AppHost.idleUntil(player::isPlaying);
        assertEquals("咏鹅", player.getPlayPoem().getPoemTitle());

        SystemPoemPlayActivity play = Robolectric.buildActivity(SystemPoemPlayActivity.class, open).setup().get();
        LrcView lrc = play.findViewById(R.id.lrc_view_full);
        AppHost.idleUntil(lrc::hasLrc);
        assertEquals("01:00", ((TextView) play.findViewById(R.id.tv_total_time)).getText().toString());
        assertEquals(View.GONE, play.findViewById(R.id.iv_next).getVisibility());
        View playButton = play.findViewById(R.id.iv_play);
        // The play button's selected state tracks playback. Tapping it pauses the player and
        // clears the state.
        assertTrue(playButton.isSelected());
        playButton.performClick();
        assertTrue(player.isPausing());
        assertFalse(playButton.isSelected());
        SeekBar bar = play.findViewById(R.id.sb_progress);
        // Replays a drag through the bar's own listener: start tracking, set progress to 4000,
        // stop tracking. 4000 ms then shows as 00:04.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(4000);
        drag.onStopTrackingTouch(bar);
        assertEquals("00:04", ((TextView) play.findViewById(R.id.tv_current_time)).getText().toString());
        playButton.performClick();
        assertTrue(player.isPlaying());
        // The singleton player would keep playing into later tests, so it is stopped here.
        player.stopPlay();
    }
}
