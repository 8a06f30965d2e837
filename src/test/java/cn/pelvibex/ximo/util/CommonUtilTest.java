package cn.pelvibex.ximo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// MyApplication is not in the compiled set until the core cycle joins it.
@Config(application = Application.class)
public class CommonUtilTest {

    /** An ad's object opens a news item only when it is a plain number; a link or nothing does not. */
    @Test
    public void onlyDigitsCountAsNumeric() {
        assertTrue(CommonUtil.isNumeric("12"));
        assertFalse(CommonUtil.isNumeric(null));
        assertFalse(CommonUtil.isNumeric(""));
        assertFalse(CommonUtil.isNumeric("http://localhost/ad/1"));
        assertFalse(CommonUtil.isNumeric("-3"));
    }
}
