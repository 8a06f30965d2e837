/*
 * Builds the quirk list for CameraQuirks, adding the brand quirk only when the device brand
 * matches.
 */
package camera.quirks;

import androidx.camera.core.impl.Quirk;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认Quirks类
 *
 */
public class DefaultQuirks {

    static List<Quirk> getDefaultQuirks() {
        List<Quirk> quirks = new ArrayList<>();
        if (HuaweiCameraQuirk.isHuaweiBrand()) {
            quirks.add(new HuaweiCameraQuirk());
        }
        return quirks;
    }
}
