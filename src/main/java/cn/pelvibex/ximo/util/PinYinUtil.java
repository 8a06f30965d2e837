/*
 * Converts Chinese text to Hanyu pinyin with pinyin4j, and each method builds its own lowercase
 * output format with ü kept as a Unicode character. The two-argument getPinYin picks one reading
 * per character, with tone marks, and separates characters by spaces. getPinYinArr returns every
 * reading of just the first character. The one-argument getPinYin joins toneless readings without
 * separators. No state is kept between calls.
 */
package cn.pelvibex.ximo.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

    /**
     * 将字符串转化为拼音
     *
     * @param chinese 汉字串
     * @return 汉语拼音
     */
    public static String getPinYin(String chinese, int readingIndex) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        StringBuilder pinYinStr = new StringBuilder();
        // The input must not be null, and trimming removes only outer whitespace; inner spaces are
        // kept as characters and separated like any other.
        char[] charArray = chinese.trim().toCharArray();
        String[] pinYinArr;
        for (int i = 0; i < charArray.length; i++) {
            try {
                pinYinArr = PinyinHelper.toHanyuPinyinStringArray(charArray[i],
                        format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
                // A format error leaves the character to be appended as it stands.
                pinYinArr = null;
            }
            // Characters with no pinyin, such as digits, Latin letters or punctuation, are kept as
            // they are (pinyin4j 2.5.1 gives them an empty array). Every character is separated by
            // one space.
            if (null == pinYinArr || pinYinArr.length == 0)
                pinYinStr.append(Character.toString(charArray[i]));
            else {
                // The same readingIndex is applied to every character, and a character with fewer
                // readings falls back to its first; a negative index would throw.
                pinYinStr.append(readingIndex < pinYinArr.length ? pinYinArr[readingIndex] : pinYinArr[0]);
            }
            // The check stops a trailing space after the last character.
            if (i != charArray.length - 1) {
                pinYinStr.append(" ");
            }
        }
        return pinYinStr.toString();
    }


    /**
     * Returns all readings of the first character only, with tone numbers (hang2). It returns an
     * empty array for a non-Chinese character, and throws when the trimmed input is empty.
     */
    public static String[] getPinYinArr(String chinese) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        char[] charArray = chinese.trim().toCharArray();
        String[] pinYinArr = null;
        try {
            pinYinArr = PinyinHelper.toHanyuPinyinStringArray(charArray[0],
                    format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On a format error this method returns null instead of an array.
            e.printStackTrace();
        }
        return pinYinArr;
    }

    /**
     * Null or empty input returns "#" instead of pinyin.
     */
    public static String getPinYin(String input) {
        if (TextUtils.isEmpty(input)) {
            return "#";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 不带声调
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        StringBuilder pinYinStr = new StringBuilder();
        char[] chars = input.trim().toCharArray();
        for (char ch : chars) {
            try {
                String value = String.valueOf(ch);
                // Only characters in U+4E00 to U+9FA5 are converted, each to its first reading,
                // and all other characters pass through, so "中国A" gives "zhongguoA".
                if (!TextUtils.isEmpty(value) && value.matches("[\\u4E00-\\u9FA5]")) {
                    pinYinStr.append(PinyinHelper.toHanyuPinyinStringArray(ch,
                            format)[0]);
                } else {
                    pinYinStr.append(ch);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The exception is thrown before anything is appended, so the character is dropped
                // from the result.
                e.printStackTrace();
            }
        }
        return pinYinStr.toString();
    }


}
