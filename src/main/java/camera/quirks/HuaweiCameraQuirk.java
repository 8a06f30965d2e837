/*
 * Marks devices whose upper-cased Build.BRAND equals one of two fixed names; the quirk reports
 * itself as always enabled.
 */
package camera.quirks;

import android.os.Build;

import androidx.camera.core.impl.Quirk;

public class HuaweiCameraQuirk implements Quirk {

    static boolean isHuaweiBrand() {
        return "HUAWEI".equals(Build.BRAND.toUpperCase()) || "HONOR".equals(Build.BRAND.toUpperCase());
    }

    public boolean isEnabled() {
        return true;
    }
}
