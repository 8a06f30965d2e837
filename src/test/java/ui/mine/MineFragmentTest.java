package ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.ChangeEngineActivity;
import cn.pelvibex.ximo.activity.FlowerChangeListActivity;
import cn.pelvibex.ximo.activity.MessageActivity;
import cn.pelvibex.ximo.activity.MonthStatisticsActivity;
import cn.pelvibex.ximo.activity.MyAttentionActivity;
import cn.pelvibex.ximo.activity.MyCollectOrLookActivity;
import cn.pelvibex.ximo.activity.SetActivity;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;
import cn.pelvibex.ximo.frame.unit.main.mine.UserInfoActivity;
import cn.pelvibex.ximo.frame.unit.recharge.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The mine tab of the main screen: the user's summary, and each entry opening its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MineFragmentTest {

    @Before
    public void services() {
        AppHost.server();
        AppHost.startServices();
    }

    private MainActivity openMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tab);
        tabs.getChildAt(3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static String opened(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName() + (next.hasExtra("type") ? "#" + next.getIntExtra("type", 0) : "");
    }

    @Test
    public void theUsersSummaryAndEachEntryOpensItsScreen() {
        AppHost.logIn("13800000000");
        MainActivity main = openMineTab();
        TextView name = main.findViewById(R.id.tv_mine_user_name);
        AppHost.idleUntil(() -> "小明".equals(name.getText().toString()));
        assertEquals("(" + "羊" + ")", ((TextView) main.findViewById(R.id.tv_mine_user_zodiac)).getText().toString());
        shadowOf(main).clearNextStartedActivities();

        assertEquals(MessageActivity.class.getName(), opened(main, R.id.iv_right));
        assertEquals(UserInfoActivity.class.getName(), opened(main, R.id.ll_mine_user_info));
        assertEquals(MonthStatisticsActivity.class.getName(), opened(main, R.id.ll_mine_month_statistics));
        assertEquals(FlowerChangeListActivity.class.getName(), opened(main, R.id.ll_mine_flower_detail));
        assertEquals(RechargeActivity.class.getName(), opened(main, R.id.ll_mine_buy_flower));
        assertEquals(MyCollectOrLookActivity.class.getName() + "#1", opened(main, R.id.ll_mine_my_collect));
        assertEquals(MyCollectOrLookActivity.class.getName() + "#2", opened(main, R.id.ll_mine_recent_browse));
        assertEquals(MyAttentionActivity.class.getName(), opened(main, R.id.ll_mine_my_attention));
        assertEquals(ChangeEngineActivity.class.getName(), opened(main, R.id.ll_mine_change_engine));
        assertEquals(SetActivity.class.getName(), opened(main, R.id.ll_mine_setting));
    }

    @Test
    public void loggedOutTheEntriesOpenTheLoginButSettingsOpens() {
        MainActivity main = openMineTab();
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.tv_mine_user_name)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.ll_mine_user_info));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.ll_mine_my_attention));
        assertEquals(SetActivity.class.getName(), opened(main, R.id.ll_mine_setting));
    }
}
