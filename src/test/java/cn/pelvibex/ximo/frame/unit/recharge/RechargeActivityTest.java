/*
 * Checks the VIP purchase screen against the test server. The first test waits for the three
 * products to load, checks the default price and the chosen product, and shows that a purchase
 * ends with a failure toast and no VIP flag. The second test saves a session whose token is
 * expired and expects the screen to close, the session to be cleared and the login screen to be
 * started.
 */
package cn.pelvibex.ximo.frame.unit.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Buying VIP: the products from the server; the in-app purchase stand-in leaves the order unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Test
    public void theProductsComeFromTheServerAndBuyingEndsUnpaid() {
        // Logging in with this number gives the session whose name, 小红, the header shows.
        AppHost.logIn("13900000000");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        RecyclerView products = recharge.findViewById(R.id.rv_recharge_flower_count);
        Button affirm = recharge.findViewById(R.id.btn_recharge_affirm);
        // Waits on the adapter's count rather than on laid-out children, so all three products are
        // known to have loaded.
        AppHost.idleUntil(() -> products.getAdapter().getItemCount() == 3);
        // With nothing tapped, the button already shows the first product's price of 18.
        assertEquals("确认支付¥18", affirm.getText().toString());
        assertEquals("小红", ((TextView) recharge.findViewById(R.id.tv_mine_user_name)).getText().toString());

        // Tapping position 1 switches both the price on the button and the explanation text.
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("确认支付¥45", affirm.getText().toString());
        assertEquals("90天会员", ((TextView) recharge.findViewById(R.id.tv_recharge_flower_explain)).getText().toString());
        affirm.performClick();
        AppHost.idleUntil(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        // is_vip stays at something other than 1, because the purchase step never reports success.
        assertNotEquals(1, UserSession.getUserInfo().getIs_vip());
    }

    @Test
    public void anExpiredLoginLeadsBackToTheLogin() {
        UserInfo user = AppHost.logIn("13900000000");
        user.setToken("expired");
        // The expired token is saved back into the session, so the screen's first request is sent
        // with it.
        UserSession.saveUserInfo(user);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        AppHost.idleUntil(recharge::isFinishing);
        // The session is cleared before the login screen is opened.
        assertEquals(null, UserSession.getUserInfo());
        Intent next = shadowOf(recharge).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
