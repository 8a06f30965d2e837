package cn.pelvibex.ximo.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MakeScoreUtil {

    //识别文本 参考原文
    public static int makeScore(String spoken, String reference) {
        // The score is the better of the two strategies, so one strong match is enough to count.
        int sentenceScore = getMatchSentence(spoken, reference);
        int wordScore = getWordCountScore(spoken, reference);
        return Math.max(sentenceScore, wordScore);
    }

    //匹配长句
    public static int getMatchSentence(String spoken, String reference) {
        if (TextUtils.isEmpty(reference) || TextUtils.isEmpty(spoken)) {
            return 0;
        }
        // Both sides drop line breaks, spaces and the Chinese comma, full stop, enumeration comma
        // and question mark, so punctuation never affects a match.
        String referenceText = reference.replaceAll("\\n", "")
                .replaceAll("\\r", "")
                .replaceAll("，", "")
                .replaceAll("。", "")
                .replaceAll("、", "")
                .replace("？", "")
                .replaceAll(" ", "");
        String spokenText = spoken.replaceAll("\\n", "")
                .replaceAll("\\r", "")
                .replaceAll("，", "")
                .replaceAll("。", "")
                .replaceAll("、", "")
                .replace("？", "")
                .replaceAll(" ", "");
        if (TextUtils.isEmpty(referenceText) || TextUtils.isEmpty(spokenText)) {
            return 0;
        }
        // Only the spoken text is rewritten, so a reference containing 鹅鹅鹅 still matches spoken text
        // recognised as 额额额.
        if (spokenText.contains("额额额")) {
            spokenText = spokenText.replaceAll("额额额", "鹅鹅鹅");
        }
        // Substrings are tried from longest to shortest, and the first one found in the reference
        // decides the score. The cost grows with the square of the spoken text length.
        for (int tempCount = spokenText.length(); tempCount > 0; tempCount--) {
            List<String> tempList = substringsOfLength(spokenText, tempCount);
            for (int k = 0; k < tempList.size(); k++) {
                String temp = tempList.get(k);
                if (referenceText.contains(temp)) {
                    // The score is the share of the reference covered by the match, rounded. For
                    // example, a 6-character match in an 8-character reference gives 75.
                    int score = (int) (temp.length() * 1f / referenceText.length() * 100 + 0.5f);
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
    public static int getWordCountScore(String spoken, String reference) {
        if (TextUtils.isEmpty(reference) || TextUtils.isEmpty(spoken)) {
            return 0;
        }
        String referenceText = reference.replaceAll("\\n", "")
                .replaceAll("\\r", "")
                .replaceAll("，", "")
                .replaceAll("。", "")
                .replaceAll("、", "")
                .replace("？", "")
                .replaceAll(" ", "");
        String spokenText = spoken.replaceAll("\\n", "")
                .replaceAll("\\r", "")
                .replaceAll("，", "")
                .replaceAll("。", "")
                .replaceAll("、", "")
                .replace("？", "")
                .replaceAll(" ", "");
        if (TextUtils.isEmpty(referenceText) || TextUtils.isEmpty(spokenText)) {
            return 0;
        }
        if (spokenText.contains("额额额")) {
            spokenText = spokenText.replaceAll("额额额", "鹅鹅鹅");
        }
        StringBuilder matchBuilder = new StringBuilder();
        // Each spoken character that appears anywhere in the reference counts, and repeats count
        // every time. Character order is ignored.
        for (int count = 0; count < spokenText.length(); count++) {
            String temp = spokenText.substring(count, count + 1);
            if (referenceText.contains(temp)) {
                matchBuilder.append(temp);
            }
        }
        int score = (int) (matchBuilder.toString().length() * 1f / referenceText.length() * 100 + 0.5f);
        // The cap matters here: spoken "aab" against reference "ab" gives 3/2, which is 150.
        if (score > 100) {
            score = 100;
        }

        return score;
    }

    /**
     * Returns every length-n substring from left to right, which is s.length() - n + 1 items, or
     * an empty list when n is longer than s.
     */
    private static List<String> substringsOfLength(String s, int n) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < s.length(); i++)
            if (i + n > s.length())
                return list;
            else
                list.add(s.substring(i, i + n));
        return list;
    }

}
