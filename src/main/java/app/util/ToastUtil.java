package app.util;

import android.widget.Toast;

import org.xutils.x;

/**
 * Shows a short toast through the xUtils application context, needing no Activity.
 */
public class ToastUtil {

    public static void showToast(CharSequence msg) {
        Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
    }
}
