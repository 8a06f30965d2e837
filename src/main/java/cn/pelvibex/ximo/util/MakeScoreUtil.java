package cn.pelvibex.ximo.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MakeScoreUtil {

    //参考答案 录入文本
    public static int makeScore(String answer, String result) {
        // The score is the better of the two strategies, so one strong match is enough to count.
        int sentenceList = getMatchSentence(answer, result);
        int wordList = getWordCountScore(answer, result);
        return Math.max(sentenceList, wordList);
    }

    //匹配长句
    public static int getMatchSentence(String answer, String result) {
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(answer)) {
            return 0;
        }
        // Both sides drop line breaks, spaces and the Chinese comma, full stop, enumeration comma
        // and question mark, so punctuation never affects a match.
        String key = result.replaceAll("\\n", "")
                .replaceAll("\\r", "")
                .replaceAll("，", "")
                .replaceAll("。", "")
                .replaceAll("、", "")
                .replace("？", "")
                .replaceAll(" ", "");
        String body = answer.replaceAll("\\n", "")
                .replaceAll("\\r", "")
                .replaceAll("，", "")
                .replaceAll("。", "")
                .replaceAll("、", "")
                .replace("？", "")
                .replaceAll(" ", "");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(body)) {
            return 0;
        }
        // Only the answer is rewritten, so a result containing 鹅鹅鹅 still matches an answer written
        // with 额额额.
        if (body.contains("额额额")) {
            body = body.replaceAll("额额额", "鹅鹅鹅");
        }
        // Substrings are tried from longest to shortest, and the first one found in the result
        // decides the score. The cost grows with the square of the answer length.
        for (int tempCount = body.length(); tempCount > 0; tempCount--) {
            List<String> tempList = getSentenceList(body, tempCount);
            for (int k = 0; k < tempList.size(); k++) {
                String temp = tempList.get(k);
                if (key.contains(temp)) {
                    // The score is the share of the result covered by the match, rounded. For
                    // example, a 6-character match in an 8-character result gives 75.
                    int score = (int) (temp.length() * 1f / key.length() * 100 + 0.5f);
                    if (score > 100) {
                        score = 100;
                    }
                    return score;
                }
            }
        }
        return 0;
    }

    //匹配单字
    public static int getWordCountScore(String answer, String result) {
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(answer)) {
            return 0;
        }
        String key = result.replaceAll("\\n", "")
                .replaceAll("\\r", "")
                .replaceAll("，", "")
                .replaceAll("。", "")
                .replaceAll("、", "")
                .replace("？", "")
                .replaceAll(" ", "");
        String body = answer.replaceAll("\\n", "")
                .replaceAll("\\r", "")
                .replaceAll("，", "")
                .replaceAll("。", "")
                .replaceAll("、", "")
                .replace("？", "")
                .replaceAll(" ", "");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(body)) {
            return 0;
        }
        if (body.contains("额额额")) {
            body = body.replaceAll("额额额", "鹅鹅鹅");
        }
        StringBuilder matchBuilder = new StringBuilder();
        // Each answer character that appears anywhere in the result counts, and repeats count
        // every time. Character order is ignored.
        for (int count = 0; count < body.length(); count++) {
            String temp = body.substring(count, count + 1);
            if (key.contains(temp)) {
                matchBuilder.append(temp);
            }
        }
        int score = (int) (matchBuilder.toString().length() * 1f / key.length() * 100 + 0.5f);
        // The cap matters here: answer "aab" against result "ab" gives 3/2, which is 150.
        if (score > 100) {
            score = 100;
        }

        return score;
    }

    /**
     * Returns every length-n substring from left to right, which is s.length() - n + 1 items, or
     * an empty list when n is longer than s.
     */
    private static List<String> getSentenceList(String s, int n) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < s.length(); i++)
            if (i + n > s.length())
                return list;
            else
                list.add(s.substring(i, i + n));
        return list;
    }

}
