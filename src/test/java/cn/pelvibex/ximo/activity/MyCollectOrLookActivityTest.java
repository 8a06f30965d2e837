/*
 * Tests the screen that shows either collected or looked-at poems, chosen by the type extra. add
 * stores poems through the server with a type of "1" or "2". open starts the screen for a type and
 * waits until rows arrive. After a long press and confirm, one collection is removed, and the
 * looks list stays apart from the collections.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.http.NetworkUtils;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collections and looks: the poems from the server; a tap opens one, a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyCollectOrLookActivityTest {

    /**
     * The type string decides the list the poem joins: the test adds "1" for collections and "2"
     * for looks, and open(1) and open(2) then show them apart.
     */
    private static void add(int poem, String type) {
        Map<String, Object> body = new HashMap<>();
        body.put("tangshiid", poem);
        body.put("type", type);
        SetActivityTest.ask(NetworkUtils.buildSessionUrl("api/mytangshi_add/"), null, body);
    }

    private static MyCollectOrLookActivity open(int type) {
        Intent intent = new Intent().putExtra("type", type);
        MyCollectOrLookActivity screen = Robolectric.buildActivity(MyCollectOrLookActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_my_collect_look);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void collectionsAndLooksAreListedApartATapOpensAPoemALongPressDeletesOne() {
        AppHost.server();
        AppHost.newUser();
        add(1, "1");
        add(2, "1");
        add(3, "2");

        MyCollectOrLookActivity collects = open(1);
        assertEquals("我的收藏", ((TextView) collects.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = collects.findViewById(R.id.rv_my_collect_look);
        // Poem 2 was added after poem 1 yet is listed first, so the list runs newest first.
        assertEquals(Arrays.asList("名称：春晓", "名称：静夜思"), SuggestFeedBackActivityTest.texts(list, R.id.tv_tang_shi_name));

        // Row 1 is 静夜思, whose poem id is 1, and the tap passes that id to the detail screen.
        list.getChildAt(1).performClick();
        Intent poem = shadowOf(collects).getNextStartedActivity();
        assertEquals(PoemDetailActivity.class.getName(), poem.getComponent().getClassName());
        assertEquals(1, poem.getIntExtra("id", 0));

        // performLongClick returns true only when a listener consumed the press.
        assertTrue("the long press is consumed, so no click follows", list.getChildAt(0).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete goes to the server before the row goes, so the test waits for the adapter to
        // shrink to one.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("名称：静夜思"), SuggestFeedBackActivityTest.texts(list, R.id.tv_tang_shi_name));

        MyCollectOrLookActivity looks = open(2);
        assertEquals("我的浏览", ((TextView) looks.findViewById(R.id.tv_title)).getText().toString());
        // Only poem 3, added with type "2", is among the looks; the collections above do not
        // appear here.
        assertEquals(Arrays.asList("名称：登鹳雀楼"), SuggestFeedBackActivityTest.texts(looks.findViewById(R.id.rv_my_collect_look), R.id.tv_tang_shi_name));
    }
}
