/*
 * Walks a new user through binding and the profile screen. A number unknown to the StubServer is
 * entered on the binding screen with a third-party id, and the SMS code the server recorded is
 * read back and submitted. The activity that screen starts is built as the profile screen. There,
 * confirming is refused until a name and then a birth date are set; once both are, the screen
 * finishes and the session holds the name. The user info screen then shows the zodiac and age for
 * the chosen year. changeName and pickYear are public so other tests can drive the same dialogs.
 */
package cn.pelvibex.ximo.frame.unit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.main.mine.UserInfoActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Registering: a new number bound to a third-party id, then the profile (name, birth date). */
@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    /**
     * Sets the text directly; any TextWatcher on the field still fires.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search of the view tree in child order, returning the first NumberPicker or null
     * when there is none; pickYear relies on the first wheel found being the year.
     */
    private static NumberPicker firstWheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = firstWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bindingANewNumberLeadsToTheProfileWhichLogsInOnceNameAndBirthDateAreSaved() {
        StubServer server = AppHost.server();
        String mobile = LoginActivityTest.newMobile();
        // The extras the binding screen reads: a login type and a third-party id made unique by
        // the fresh number.
        Intent intent = new Intent().putExtra("loginType", 8).putExtra("thirdId", "wx-" + mobile);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        type(bind, R.id.et_mobile, mobile);
        bind.findViewById(R.id.btn_get_message_code).performClick();
        // The code is sent asynchronously and the StubServer records it per number, so the test
        // waits for it instead of reading it at once.
        AppHost.idleUntil(() -> server.lastSmsCode(mobile) != null);
        type(bind, R.id.et_message_code, server.lastSmsCode(mobile));
        bind.findViewById(R.id.btn_bind_and_login).performClick();
        // peek leaves the intent queued so getNextStartedActivity below can still take it.
        AppHost.idleUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);

        UserInfoSetActivity profile = Robolectric.buildActivity(UserInfoSetActivity.class,
                shadowOf(bind).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.btn_affirm).performClick();
        assertEquals("请设置昵称", ShadowToast.getTextOfLatestToast());

        changeName(profile, "小华");
        profile.findViewById(R.id.btn_affirm).performClick();
        assertEquals("请设置出生日", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.ll_birth_day).performClick();
        pickYear(2016);
        TextView birth = profile.findViewById(R.id.tv_birth_day);
        // Only the year is set, so the shown date is checked by its prefix; month and day stay as
        // the picker had them.
        AppHost.idleUntil(() -> birth.getText().toString().startsWith("2016-"));
        profile.findViewById(R.id.btn_affirm).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("小华", UserSession.getUserInfo().getName());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView zodiac = info.findViewById(R.id.tv_zodiac);
        AppHost.idleUntil(() -> zodiac.getText().length() > 0);
        assertEquals("申猴", zodiac.getText().toString());
        // The expected age is the current year minus 2016, so a current year ten after 2016 must
        // show 10岁.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 2016;
        assertEquals(age + "岁", ((TextView) info.findViewById(R.id.tv_age)).getText().toString());
    }

    /** Changes the name in the screen's name dialog, first confirming it empty (refused), and waits for the saved name. */
    public static void changeName(Activity screen, String name) {
        screen.findViewById(R.id.ll_nickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming before typing checks the empty-name refusal, and the dialog stays open for
        // the second attempt.
        dialog.findViewById(R.id.tv_affirm).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_input_nickname)).setText(name);
        dialog.findViewById(R.id.tv_affirm).performClick();
        TextView shown = screen.findViewById(R.id.tv_nickname);
        // The wait ends only once the screen shows the new name, so later steps see it saved.
        AppHost.idleUntil(() -> name.equals(shown.getText().toString()));
    }

    /** Turns the year wheel of the date picker on screen and submits. */
    public static void pickYear(int year) {
        // Searches the whole decor view of the latest dialog, so the wheel and button are found
        // whatever layout the picker dialog uses.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        firstWheel(picker).setValue(year);
        // The result of clickText is not checked; if no view shows this text, nothing is submitted
        // and the later wait on the birth date is never satisfied.
        clickText(picker, "确定");
    }

    /**
     * Depth-first: clicks the first TextView whose text equals the given text exactly and returns
     * performClick's result; a false result lets the search go on to later siblings, and false
     * comes back when nothing matched.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
