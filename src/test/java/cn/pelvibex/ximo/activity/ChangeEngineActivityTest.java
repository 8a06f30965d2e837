/*
 * Checks the speech engine screen for a free user and then for a VIP user, against the server
 * AppHost starts. open builds a new ChangeEngineActivity and waits until the screen has applied
 * the user's state. The user is made VIP on the server between two opens, and a third open checks
 * that the choice saved in preferences comes back.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.storage.PrefsUtils;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Paid;

/** The speech engine choice: the evaluator engine only for VIP users; the choice is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChangeEngineActivityTest {

    private static ChangeEngineActivity open() {
        ChangeEngineActivity screen = Robolectric.buildActivity(ChangeEngineActivity.class).setup().get();
        // Either condition ends the wait: a free user gets the dimmed iflytek option, while a VIP
        // gets a checked button, so the one helper serves both cases.
        AppHost.idleUntil(() -> screen.findViewById(R.id.rb_engine_iflytek).getAlpha() != 1f
                || ((RadioGroup) screen.findViewById(R.id.rg_engine_group)).getCheckedRadioButtonId() != -1);
        return screen;
    }

    @Test
    public void onlyAVipMayPickTheEvaluatorAndTheChoiceIsKept() {
        AppHost.server();
        String mobile = AppHost.newUser().getMobile();
        RadioButton iflytek = open().findViewById(R.id.rb_engine_iflytek);
        assertFalse(iflytek.isEnabled());
        // The tolerance is zero, so the disabled option must be exactly half transparent.
        assertEquals(0.5f, iflytek.getAlpha(), 0f);

        Paid.vip(AppHost.server(), mobile);
        ChangeEngineActivity vip = open();
        assertTrue(((RadioButton) vip.findViewById(R.id.rb_engine_iflytek)).isChecked());
        vip.findViewById(R.id.rb_engine_baidu).performClick();
        // Picking baidu must store engine_type as 0; the default of 1 passed to the read would
        // show through if nothing had been saved.
        assertEquals(0, PrefsUtils.getInt(vip, "engine_type", 1));
        assertTrue(((RadioButton) open().findViewById(R.id.rb_engine_baidu)).isChecked());
    }
}
