/*
 * Splits a recognised recitation text into pieces that line up with the clauses of a reference
 * text. The two-argument method strips punctuation, spaces, line breaks and the literal 正常 from
 * the result. It then cuts the joined characters by the character lengths of the reference
 * clauses, so pieces match by position, not by content. The one-argument method only splits the
 * result at its own punctuation and cleans each piece.
 */
package cn.pelvibex.ximo.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ReciteResultSplitUtil {

    public static List<String> splitReciteResult(String result, String origin) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(result)) {
            return list;
        }
        // The result is split at 。 and the pieces are joined again, so sentence breaks are
        // dropped. Only the character count matters for the later cut.
        String[] results = result.split("。");
        StringBuilder stringBuilder = new StringBuilder();
        for (String tempResult : results) {
            if (TextUtils.isEmpty(tempResult)) {
                continue;
            }
            tempResult = tempResult.replaceAll("\\n", "");
            tempResult = tempResult.replaceAll("\\r", "");
            tempResult = tempResult.replaceAll("，", "");
            tempResult = tempResult.replaceAll(" ", "");
            tempResult = tempResult.replaceAll("正常", "");
            stringBuilder.append(tempResult);
        }
        String result_new = stringBuilder.toString();
        String origin_new = origin;
        origin_new = origin_new.replaceAll("\\n", "");
        origin_new = origin_new.replaceAll("\\r", "");
        origin_new = origin_new.replaceAll("、", "");
        origin_new = origin_new.replaceAll(" ", "");
        // Turning 。 into ， makes every sentence end a clause separator. The trailing separator is
        // then cut off, so split yields no empty last clause.
        origin_new = origin_new.replaceAll("。", "，");
        if (origin_new.lastIndexOf("，") == (origin_new.length() - 1)) {
            origin_new = origin_new.substring(0, origin_new.length() - 1);
        }
        if (TextUtils.isEmpty(result_new)) {
            return list;
        }
        String[] split_origin = origin_new.split("，");
        String origin_new_trim = origin_new.replaceAll("，", "");

        int begin = 0;
        int end = 0;

        // Example: the reference "ab，cde。" gives the clauses ab and cde, 5 characters in all. A
        // cleaned result of abcd yields ab; then end 5 is clipped to 4, giving cd, and the loop
        // stops. A shorter result can therefore yield fewer pieces than there are clauses.
        if (result_new.length() <= origin_new_trim.length()) {
            //答对全部
            for (String temp_final : split_origin) {
                end = begin + temp_final.length();
                if (end >= result_new.length()) {
                    end = result_new.length();
                }
                String temp_str = result_new.substring(begin, end);
                list.add(temp_str);
                if (end >= result_new.length()) {
                    break;
                }
                begin = end;
            }
        } else {
            //答多了
            String startStr = result_new.substring(0, origin_new_trim.length());

            for (String temp_final : split_origin) {
                end = begin + temp_final.length();
                String temp_str = startStr.substring(begin, end);
                list.add(temp_str);
                if (end >= startStr.length()) {
                    temp_str = result_new.substring(origin_new_trim.length(), result_new.length());
                    list.add(temp_str);
                    break;
                }
                begin = end;
            }
        }

        return list;
    }

    public static List<String> splitReciteResult(String result) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(result)) {
            return list;
        }
        // ， and ？ are turned into 。 so that all three end a piece. A piece made only of spaces or
        // line breaks passes the emptiness check and is added as an empty string.
        String[] results = result.replaceAll("，", "。").replaceAll("？", "。").split("。");
        for (String t : results) {
            if (TextUtils.isEmpty(t)) {
                continue;
            }
            t = t.replaceAll("\\n", "");
            t = t.replaceAll("\\r", "");
            t = t.replaceAll(" ", "");
            t = t.replaceAll("正常", "");
            list.add(t);
        }
        return list;
    }
}
