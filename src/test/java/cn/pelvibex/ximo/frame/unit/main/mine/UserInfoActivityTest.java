/*
 * Drives the account screen under Robolectric. The first test creates a user and waits for the
 * screen's fields to load. It then changes the nickname, birth year and avatar, and reopens the
 * screen and the user's page to confirm the server kept the changes. It also checks that the
 * avatar opens in a preview that closes on a tap. The second test logs out through the confirm
 * dialog and follows the login screen to the agreement page. Screens fill their views only after
 * asynchronous replies, so every check waits through AppHost.idleUntil, and each step reads state
 * that the step before it stored.
 */
package cn.pelvibex.ximo.frame.unit.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.ProtocolActivity;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.media.HeadPreviewActivity;
import cn.pelvibex.ximo.frame.unit.login.BindMobileActivityTest;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.login.LoginActivityTest;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account page: name, birth date (age and zodiac) and avatar changed on the server; the avatar opened large. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Reads a view's text by id. It throws ClassCastException if the id is not a TextView, and
     * NullPointerException if the screen has no such view.
     */
    private static String text(UserInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void fieldsAndAvatarChangeOnTheServerAndTheAvatarOpensLarge() throws IOException {
        // Called first, before any user exists or any screen is built.
        AppHost.server();
        // The returned user supplies the mobile for the mask check and the user id for the user
        // page further down.
        UserInfo user = LoginActivityTest.newUser(true);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        String mobile = user.getMobile();
        // Waits until the age reads 0岁 before reading other fields, so the mobile check below sees
        // loaded data and not the layout's placeholder.
        AppHost.idleUntil(() -> "0岁".equals(text(info, R.id.tv_age)));
        // The mask keeps the first three digits, inserts four asterisks and keeps everything from
        // index 7 on. For example, 13800000000 shows as 138****0000. The mobile must be at least
        // seven characters long, or substring throws.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(info, R.id.tv_mobile));

        // The nickname set here is only confirmed later, through a freshly built screen.
        BindMobileActivityTest.changeName(info, "小青");

        // Opens the birth-date picker. pickYear then chooses 2012, and the field must come to
        // start with "2012-".
        info.findViewById(R.id.ll_brith).performClick();
        BindMobileActivityTest.pickYear(2012);
        AppHost.idleUntil(() -> text(info, R.id.tv_brith).startsWith("2012-"));
        // The zodiac follows from the picked year: 2012 gives 辰龙.
        assertEquals("辰龙", text(info, R.id.tv_zodiac));

        // The avatar row opens an AlertDialog, and its positive button is what leads to the
        // permission request.
        info.findViewById(R.id.ll_header_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The permission request follows the button asynchronously, so the test waits for it
        // before reading it.
        AppHost.idleUntil(() -> shadowOf(info).getLastRequestedPermission() != null);
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        // Robolectric never calls onRequestPermissionsResult itself. The test grants exactly what
        // was asked and delivers the result by hand with request code 0 and three granted entries.
        shadowOf(info).grantPermissions(asked);
        info.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only the class-name prefix of the started activity is checked, which is enough to show
        // the image picker was opened once permission was granted.
        assertTrue(shadowOf(info).getNextStartedActivity().getComponent().getClassName().startsWith("com.luck.picture.lib.PictureSelector"));
        // the picker answers with the image the user picked
        File picked = new File(info.getCacheDir(), "picked.png");
        // Writes a real 8x8 PNG into the cache directory, so the path handed back as the picked
        // image names a readable file.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        // Clearing toasts first means the wait below can only match the toast raised by this
        // upload.
        ShadowToast.reset();
        // Calls the picker library's static result listener directly with the one picked file,
        // just as the picker does on return.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        AppHost.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // A second screen instance loads the user afresh, so the nickname check reads saved data
        // and not the first screen's edited view.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        AppHost.idleUntil(() -> "小青".equals(text(again, R.id.tv_nickname)));
        // After the upload, the session's picture path lies under media/upload/avatar/.
        assertTrue(UserSession.getUserInfo().getPic().startsWith("media/upload/avatar/"));

        Intent page = new Intent().putExtra("user_id", user.getUser()).putExtra("user_name", "小青");
        UserPagerActivity pager = Robolectric.buildActivity(UserPagerActivity.class, page).setup().get();
        // Taps on the avatar are repeated until a start is queued, because taps made before the
        // page has loaded start nothing.
        AppHost.idleUntil(() -> {
            pager.findViewById(R.id.iv_user_pic).performClick();
            return shadowOf(pager).peekNextStartedActivity() != null;
        });
        Intent large = shadowOf(pager).getNextStartedActivity();
        // head_url must end with the session's relative picture path, so the preview receives a
        // full address built on it.
        assertTrue(large.getStringExtra("head_url").endsWith(UserSession.getUserInfo().getPic()));
        HeadPreviewActivity preview = Robolectric.buildActivity(HeadPreviewActivity.class, large).setup().get();
        // A tap on the large image is expected to finish the preview.
        preview.findViewById(R.id.iv_head_preview).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void loggingOutClearsTheUserAndOpensTheLoginWithTheServersAgreement() {
        // Logs in with a fixed mobile before the screen is built, so the screen has a user to
        // show.
        AppHost.logIn("13800000000");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Exit opens a confirm dialog. Tapping its tv_affirm view must clear the session user and
        // finish the screen.
        info.findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm).performClick();
        assertNull(UserSession.getUserInfo());
        assertTrue(info.isFinishing());

        // The started intent is fed into a real LoginActivity, so the test can follow the
        // agreement link onward.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.tv_register_protocol).performClick();
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.wv_protocol);
        // The agreement arrives as HTML loaded through loadDataWithBaseURL after a reply, so the
        // test waits for that load before searching its text.
        AppHost.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));
    }
}
