package cn.pelvibex.ximo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class PinYinUtilTest {

    @Test
    public void charactersGetTheirToneMarkedReadingOneSpaceApart() {
        assertEquals("chuáng qián", PinYinUtil.getPinYin("床前", 0));
        assertEquals("lǜ", PinYinUtil.getPinYin("绿", 0));
        // What has no reading is kept as it is.
        assertEquals("yuè ？", PinYinUtil.getPinYin(" 月？ ", 0));
        assertEquals("A 1", PinYinUtil.getPinYin("A1", 0));
    }

    /** A note such as 行(hang2) picks the reading of the same index with tone marks. */
    @Test
    public void aNumberedReadingPicksTheSameReadingWithToneMarks() {
        String[] readings = PinYinUtil.getPinYinArr("行");
        int hang = Arrays.asList(readings).indexOf("hang2");
        int xing = Arrays.asList(readings).indexOf("xing2");
        assertEquals("háng", PinYinUtil.getPinYin("行", hang));
        assertEquals("xíng", PinYinUtil.getPinYin("行", xing));
    }

    /** The index letters of the author list come from the toneless reading. */
    @Test
    public void theTonelessReadingRunsTogetherAndEmptyGivesHash() {
        assertEquals("libai", PinYinUtil.getPinYin("李白"));
        assertEquals("lüyan", PinYinUtil.getPinYin("吕岩"));
        assertEquals("Tom", PinYinUtil.getPinYin("Tom"));
        assertEquals("#", PinYinUtil.getPinYin(""));
    }
}
