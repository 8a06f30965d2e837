/*
 * Checks a classmate's recital player, recital 5, opened as user 13900000000. It waits for the
 * shared player to start playing and checks buffering against a 30 s clip. It then toggles play
 * and pause, likes and unlikes, posts a rated voice comment and follows back and forth. The tab
 * titles carry the counts for likes and comments, and rows() checks each pager page against them.
 * toggle() reads which way a toggle went from its toast, so the test passes whatever the starting
 * state is.
 */
package cn.pelvibex.ximo.frame.unit.useplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.CommentAdapter;
import app.adapter.ReciteAdapter;
import app.adapter.ZanAdapter;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;

import com.flyco.tablayout.SlidingTabLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A classmate's recital: it plays; like, unlike, a graded voice comment and follow; its pagers list likes, comments and other poems. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserPlayActivityTest {

    @Test
    public void aRecitalPlaysAndTakesLikesAVoiceCommentAndAFollow() throws IOException {
        AppHost.logIn("13900000000");
        AppHost.startServices();
        // Every data source reports a 30000 ms duration and no preparation delay, so playback
        // starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The seed's recital 5: 小明 reciting 静夜思; his other one is 春晓, of over a year ago.
        UserPlayActivity play = Robolectric.buildActivity(UserPlayActivity.class,
                new Intent().putExtra("reciteId", 5)).setup().get();
        // The player is a single shared instance, so it is the one the activity started.
        TorvoVioPlayer player = TorvoVioPlayer.getInstance();
        AppHost.idleUntil(player::isPlaying);
        assertEquals("静夜思", ((TextView) play.findViewById(R.id.tv_poem_title)).getText().toString());
        TextView name = play.findViewById(R.id.tv_user_name);
        AppHost.idleUntil(() -> name.getText().toString().equals("小明"));

        MediaPlayer media = player.getMediaPlayer();
        // The listener the activity registered is fetched from the MediaPlayer field and called
        // directly with 25 percent buffered.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(media, "mOnBufferingUpdateListener").onBufferingUpdate(media, 25);
        // The seek bar counts milliseconds: 25 percent of 30000 is 7500.
        assertEquals(7500, ((SeekBar) play.findViewById(R.id.sb_progress)).getSecondaryProgress());

        play.findViewById(R.id.iv_play).performClick();
        assertTrue(player.isPausing());
        play.findViewById(R.id.iv_play).performClick();
        assertTrue(player.isPlaying());

        SlidingTabLayout tabs = play.findViewById(R.id.tl_user_play);
        ViewPager pager = play.findViewById(R.id.vp_user_play);
        // Waiting for the other-recitals page also gives the tab titles time to load before counts
        // are read.
        AppHost.idleUntil(() -> rows(pager, ReciteAdapter.class) == 2);
        int likes = count(tabs, 1);
        String liked = toggle(play, R.id.iv_go_praise, "点赞成功", "取消点赞成功");
        // The expected count depends on the toast: a like adds one, an unlike removes one.
        AppHost.idleUntil(() -> count(tabs, 1) == likes + (liked.equals("点赞成功") ? 1 : -1));
        assertNotEquals(liked, toggle(play, R.id.iv_go_praise, "点赞成功", "取消点赞成功"));
        AppHost.idleUntil(() -> count(tabs, 1) == likes);
        pager.setCurrentItem(1);
        // The likes page must list as many rows as the tab title counts.
        AppHost.idleUntil(() -> rows(pager, ZanAdapter.class) == likes);

        int comments = count(tabs, 2);
        play.findViewById(R.id.tv_go_comment).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((RatingBar) comment.findViewById(R.id.rb_comment_score)).setRating(4);
        comment.findViewById(R.id.tv_affirm_comment).performClick();
        // With a rating but no content, the comment is refused with a toast.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        comment.findViewById(R.id.ll_comment_mode).performClick();
        comment.findViewById(R.id.iv_start_record).performClick();
        // The main looper's clock is moved on 3.5 s so the recording has some length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        comment.findViewById(R.id.iv_stop_record).performClick();
        // The host's recorder writes no sound; the file it names gets some.
        Files.write(Paths.get(play.recordFilePath), new byte[1600]);
        comment.findViewById(R.id.tv_affirm_comment).performClick();
        // The wait needs both the success toast and the closed dialog, so the comment has been
        // fully handled.
        AppHost.idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()) && !comment.isShowing());
        AppHost.idleUntil(() -> count(tabs, 2) == comments + 1);
        pager.setCurrentItem(2);
        AppHost.idleUntil(() -> rows(pager, CommentAdapter.class) == comments + 1);

        TextView follow = play.findViewById(R.id.tv_user_attention);
        String shown = follow.getText().toString();
        String first = toggle(play, R.id.tv_user_attention, "关注成功", "取消关注成功");
        // The text before the first tap must agree with the way the tap went: 关注成功 means it showed
        // +关注.
        assertEquals("the loaded follow state", first.equals("关注成功") ? "+关注" : "已关注", shown);
        assertEquals(first.equals("关注成功") ? "已关注" : "+关注", follow.getText().toString());
        assertNotEquals(first, toggle(play, R.id.tv_user_attention, "关注成功", "取消关注成功"));
        assertEquals(first.equals("关注成功") ? "+关注" : "已关注", follow.getText().toString());
    }

    /** A player left playing would hold a receiver of this test's application into the next test. */
    @After
    public void stopThePlayer() {
        // stopPlay() acts on the shared instance, which outlives the activity.
        TorvoVioPlayer.getInstance().stopPlay();
    }

    /** Taps a toggle and returns its answer's toast, one of the two. */
    private static String toggle(UserPlayActivity play, int id, String on, String off) {
        // Clearing earlier toasts stops a matching toast from a previous tap from ending the wait
        // early.
        ShadowToast.reset();
        play.findViewById(id).performClick();
        AppHost.idleUntil(() -> on.equals(ShadowToast.getTextOfLatestToast()) || off.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The number in a tab's title, e.g. 3 in 点赞（3）. */
    private static int count(SlidingTabLayout tabs, int tab) {
        // Every non-digit is dropped before parsing, so a title with no digits throws instead of
        // giving 0.
        return Integer.parseInt(tabs.getTitleView(tab).getText().toString().replaceAll("\\D", ""));
    }

    /** The rows of the pager's page whose list has an adapter of the class, -1 while none is shown. */
    private static int rows(ViewPager pager, Class<?> adapter) {
        // Only pages the pager currently holds as children are searched, and each page must
        // contain rv_user_play.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.rv_user_play);
            if (adapter.isInstance(list.getAdapter())) {
                return list.getAdapter().getItemCount();
            }
        }
        return -1;
    }
}
