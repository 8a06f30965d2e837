package cn.pelvibex.ximo.util;

import android.text.TextUtils;

public class CommonUtil {

    /**
     * Whether the text is made of decimal digits only (so Integer.parseInt reads it, within int
     * range); null and empty text are not numeric.
     */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
