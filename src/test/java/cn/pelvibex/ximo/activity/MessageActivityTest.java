/*
 * Robolectric tests of the message screen, run against the test server that the @Before starts for
 * each test. call sends requests as the logged-in account, so one account can like and comment on
 * a recital before the other account opens its messages. openMessages waits until the list has
 * rows, and row finds a laid-out row by its content text. Taps are checked through the intents the
 * activity starts. Opening a fresh screen afterwards shows whether the read state was kept.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.http.NetworkUtils;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Messages: what others did to my recitals, from the server; a tap marks read and opens the target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MessageActivityTest {

    @Before
    public void server() {
        AppHost.server();
    }

    /** Calls the server as the logged-in user does and waits for its answer. */
    private static void call(String path, Map<String, Object> body) {
        // The id 5 and type 0 query is sent only on a GET; when a body is given, the query is
        // dropped and ask posts the body as JSON instead.
        Map<String, String> query = new HashMap<>();
        query.put("id", "5");
        query.put("type", "0");
        SetActivityTest.ask(NetworkUtils.buildSessionUrl(path), body == null ? query : null, body);
    }

    private static MessageActivity openMessages() {
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = messages.findViewById(R.id.rv_message);
        // The list fills from a server answer after setup, so without this wait the adapter could
        // still be empty when rows are searched.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return messages;
    }

    /** Lays the list out and returns the row whose content holds the text. */
    private static View row(MessageActivity messages, String text) {
        RecyclerView list = messages.findViewById(R.id.rv_message);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then measuring and laying out by hand makes RecyclerView bind position
            // i. Without it, findViewHolderForAdapterPosition returns null for rows not yet on
            // screen.
            list.scrollToPosition(i);
            // 1080 by 1920 pixels is the configured 360dp by 640dp screen at xxhdpi's factor of 3.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.tv_message_content)).getText().toString().contains(text)) {
                return item;
            }
        }
        // Failing with the searched text makes a missing message clear in the report, and lets
        // callers use row itself as an assertion.
        throw new AssertionError("no message with " + text);
    }

    @Test
    public void aCommentAndALikeFromAnotherUserAreListedAndATapMarksReadAndOpensTheRecital() {
        // 小红 likes and comments on 小明's recital 5 (静夜思)
        AppHost.logIn("13900000000");
        // Removing the like first means the add that follows always creates a fresh like, whatever
        // an earlier run left on the server.
        call("api/zan/remove/", null);
        call("api/zan/add/", null);
        // nanoTime makes the comment text unique, so row matches this run's comment and not an
        // older one with the same words.
        String comment = "第" + System.nanoTime() + "次听了";
        Map<String, Object> body = new HashMap<>();
        body.put("grade", 4.5f);
        body.put("content", comment);
        body.put("duration", 0);
        call("api/comment/add/5/", body);

        AppHost.logIn("13800000000");
        MessageActivity messages = openMessages();
        // The returned row is unused: row throws when no like message is listed, so this line is
        // the check.
        row(messages, "小红 赞了你背诵的《静夜思》");
        View item = row(messages, comment);
        assertEquals("评论", ((TextView) item.findViewById(R.id.tv_message_title)).getText().toString());
        // Before the tap the unread mark shows; after the round trip, a fresh screen must hide it.
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_message_read).getVisibility());

        item.performClick();
        // The tap reaches the server before anything opens, so the test polls until an activity
        // start is queued rather than reading it at once.
        AppHost.idleUntil(() -> shadowOf(messages).peekNextStartedActivity() != null);
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(UserPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("reciteId", 0));

        // A new activity loads the list again from the server, so a hidden mark here means the
        // read state was stored there, not only in the old screen.
        MessageActivity again = openMessages();
        assertEquals(View.GONE, row(again, comment).findViewById(R.id.tv_message_read).getVisibility());
    }

    @Test
    public void newsOpensDirectlyAnAlbumThroughTheServerAndASystemNoticeNothing() {
        AppHost.logIn("13800000000");
        MessageActivity messages = openMessages();

        row(messages, "新增背诵测评").performClick();
        // The news row starts its activity synchronously, so no wait is needed here, unlike the
        // album row below.
        Intent news = shadowOf(messages).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(6, news.getIntExtra("id", 0));

        row(messages, "专辑已更新").performClick();
        AppHost.idleUntil(() -> shadowOf(messages).peekNextStartedActivity() != null);
        Intent album = shadowOf(messages).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(12, album.getIntExtra("subject_id", 0));

        row(messages, "欢迎来学古诗").performClick();
        // A system notice starts nothing, so the queue of started activities stays empty.
        assertNull(shadowOf(messages).getNextStartedActivity());
    }
}
