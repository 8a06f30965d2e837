/*
 * Static helpers that turn doubles into display strings, either by trimming the text from
 * String.valueOf or by formatting with DecimalFormat, plus masking of ID and phone numbers and a
 * digits-only check. No state is shared, so calls can come in any order.
 */
package cn.pelvibex.ximo.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class NumberFormatUtil {

    public static String formatPrice(double money) {
        if (money == 0) {
            return "0";
        }
        // String.valueOf always gives at least one decimal, so 12.0 becomes "12" while 12.5 stays
        // "12.5"; large values come out as "1.0E7", whose part after the point is "0E7", so they
        // are kept unchanged.
        String string = String.valueOf(money);
        String[] strings = string.split("\\.");
        if (strings.length > 1) {
            if ("0".equals(strings[1])) {
                string = strings[0];
            }
        }
        return string;
    }

    public static String formatMostTwoPosition(double money, boolean up) {
        if (money == 0) {
            return "0";
        }
        String string;
        // Adding 0.005 before truncating makes the cut round half up: 3.456 becomes 3.461, which
        // is returned as "3.46".
        if (up) {
            string = String.valueOf(money + 0.005);
        } else {
            string = String.valueOf(money);
        }
        String[] strings = string.split("\\.");
        if (strings.length > 1) {
            if (strings[1].length() >= 2) {
                // Trailing zeros are dropped, so 2.304 gives "2.3" and 5.001 gives "5".
                if ("0".equals(strings[1].substring(1, 2))) {
                    if ("0".equals(strings[1].substring(0, 1))) {
                        string = strings[0];
                    } else {
                        string = strings[0] + "." + strings[1].substring(0, 1);
                    }
                } else {
                    string = strings[0] + "." + strings[1].substring(0, 2);
                }
            } else {
                if ("0".equals(strings[1])) {
                    string = strings[0];
                } else {
                    string = strings[0] + "." + strings[1];
                }
            }
        }
        return string;
    }

    public static String formatTwoPosition(double money, boolean up) {
        if (up) {
            money = money + 0.005;
        }
        // The "#" integer part prints no leading zero, so 0.5 becomes ".50", and two decimals are
        // always shown.
        return new DecimalFormat("#.00").format(money);
    }

    public static String formatMostOnePosition(double money, boolean up) {
        if (money == 0) {
            return "0";
        }
        String string;
        if (up) {
            string = String.valueOf(money + 0.05);
        } else {
            string = String.valueOf(money);
        }
        String[] strings = string.split("\\.");
        if (strings.length > 1) {
            // Only the first decimal is kept; 4.06 with up becomes 4.11 and returns "4.1", and 4.0
            // returns "4".
            if ("0".equals(strings[1].substring(0, 1))) {
                string = strings[0];
            } else {
                string = strings[0] + "." + strings[1].substring(0, 1);
            }
        }
        return string;
    }

    public static String formatOnePosition(double money, boolean up) {
        if (up) {
            money = money + 0.05;
        }
        // As with the two-place version, 0.5 prints as ".5".
        return new DecimalFormat("#.0").format(money);
    }

    public static String formatIdentity(String id) {
        // Only 15- or 18-character strings are masked, keeping the first and last three
        // characters; null and other lengths are returned as given.
        if (!TextUtils.isEmpty(id) && (id.length() == 15 || id.length() == 18)) {
            return id.substring(0, 3) + "******" + id.substring(id.length() - 3);
        }
        return id;
    }

    public static String formatPhone(String phone) {
        // An 11-character string keeps its first three and last four characters around four stars.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        }
        return phone;
    }


    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // With matches() the whole string must be digits, so signs, decimal points and spaces
        // fail; empty input was already rejected above.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
