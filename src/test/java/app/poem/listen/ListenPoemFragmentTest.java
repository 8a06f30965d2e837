package app.poem.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;
import app.util.LoginUtil;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SegmentTabLayout;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.Paid;

/** The listen tab's rules: a guest is sent to the login, the controls want a poem, members get favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ListenPoemFragmentTest {

    private static MainActivity openListenTab() {
        AppHost.server();
        AppHost.startServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.vp_listen) != null);
        return main;
    }

    @Test
    public void aGuestIsAskedToLogInAndTheControlsWantAPoem() {
        MainActivity main = openListenTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_go_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_listen_content).getVisibility());
        main.findViewById(R.id.btn_go_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ListenPoemPlayer.getInstance().getPoemInfoList().clear();
        main.findViewById(R.id.ll_listen_play).findViewById(R.id.iv_next).performClick();
        assertEquals("请选择播放的古诗", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberGetsTheFavouritesFirstAndAnEmptyListShowsSo() {
        AppHost.server();
        String mobile = "137" + (10000000 + (int) (Math.random() * 89999999));
        logInBySms(mobile);
        Paid.vip(AppHost.server(), mobile);
        MainActivity main = openListenTab();
        AppHost.idleUntil(() -> UserSession.getUserInfo().getIs_vip() == 1);
        SegmentTabLayout tabs = main.findViewById(R.id.stl_listen);
        AppHost.idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals("收藏", tabs.getTitleView(0).getText().toString());
        ViewPager pager = main.findViewById(R.id.vp_listen);
        View favourites = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        AppHost.idleUntil(() -> favourites.findViewById(R.id.load_empty).getVisibility() == View.VISIBLE);
    }

    /** Signs a new number in by SMS code, as the login screen does. */
    private static void logInBySms(String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        String[] got = new String[1];
        post("api/new_mobile_vcode/", params, got);
        params.put("vcode", AppHost.server().lastSmsCode(mobile));
        params.put("logintype", 1);
        got[0] = null;
        post("api/auth_new/", params, got);
        LoginUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), JSON.parseObject(got[0], UserInfo.class));
    }

    private static void post(String path, Map<String, Object> params, String[] got) {
        HttpClient.getInstance().postJson(NetworkUtils.buildBaseUrl(path), params, new HttpClient.JsonCallback() {
            @Override
            public void onFailure(int code, String message) {
                got[0] = "failed: " + message;
            }

            @Override
            public void onError2(Throwable th, boolean onCallback) {
                got[0] = "failed: " + th;
            }

            @Override
            public void onSuccess2(String result) {
                got[0] = result;
            }
        });
        AppHost.idleUntil(() -> got[0] != null);
        assertFalse(got[0], got[0].startsWith("failed"));
    }
}
