/*
 * Keeps a registry of device quirks, built once from DefaultQuirks, and lets callers look up a
 * quirk by its class.
 */
package camera.quirks;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

/**
 * 相机Quirks类
 */
public class CameraQuirks {

    private static final Quirks registry = new Quirks(DefaultQuirks.getDefaultQuirks());

    /** 获取Quirk */
    public static <T extends Quirk> T getQuirk(Class<T> quirkClass) {
        return registry.get(quirkClass);
    }
}
