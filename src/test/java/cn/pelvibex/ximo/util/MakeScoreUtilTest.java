package cn.pelvibex.ximo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The recited (recognised) text comes first, the poem second: the score is the share of the poem
 * the recital covers, as the better of the longest unbroken run and the count of known characters.
 */
public class MakeScoreUtilTest {

    private static final String POEM = "床前明月光，疑是地上霜。";

    @Test
    public void punctuationSpacesAndLineBreaksDoNotCount() {
        assertEquals(100, MakeScoreUtil.makeScore("床前明月光 疑是地上霜\r\n", POEM));
        assertEquals(100, MakeScoreUtil.makeScore("床前明月光、疑是地上霜？", POEM));
    }

    @Test
    public void halfThePoemScoresHalf() {
        assertEquals(50, MakeScoreUtil.getMatchSentence("床前明月光", POEM));
        assertEquals(50, MakeScoreUtil.getWordCountScore("床前明月光", POEM));
        assertEquals(50, MakeScoreUtil.makeScore("床前明月光", POEM));
        assertEquals(0, MakeScoreUtil.makeScore("春眠不觉晓", POEM));
    }

    @Test
    public void theBetterOfRunAndCharacterCountIsTaken() {
        // Every character is right but in the wrong order: the run is one character long.
        assertEquals(10, MakeScoreUtil.getMatchSentence("霜上地是疑光月明前床", POEM));
        assertEquals(100, MakeScoreUtil.getWordCountScore("霜上地是疑光月明前床", POEM));
        assertEquals(100, MakeScoreUtil.makeScore("霜上地是疑光月明前床", POEM));
        // A wrong character breaks the run: the longest run is five of ten.
        assertEquals(50, MakeScoreUtil.getMatchSentence("床前明月光啊疑是地上霜", POEM));
    }

    @Test
    public void scoresRoundHalfUpAndStopAtHundred() {
        // 1 of 8 is 12.5, 6 of 8 is 75, 2 of 3 is 66.7.
        assertEquals(13, MakeScoreUtil.getMatchSentence("白", "白日依山尽黄河入"));
        assertEquals(75, MakeScoreUtil.getMatchSentence("白日依山尽黄", "白日依山尽黄河入"));
        assertEquals(67, MakeScoreUtil.getMatchSentence("明月", "明月光"));
        // Repeated characters count each time, but never past 100.
        assertEquals(100, MakeScoreUtil.getWordCountScore("明月明月", "明月光"));
    }

    @Test
    public void theRecognisersHomophoneForGooseIsAccepted() {
        assertEquals(100, MakeScoreUtil.makeScore("额额额，曲项向天歌", "鹅鹅鹅，曲项向天歌。"));
    }

    @Test
    public void emptyTextScoresZero() {
        assertEquals(0, MakeScoreUtil.makeScore("", POEM));
        assertEquals(0, MakeScoreUtil.makeScore("床前", ""));
        assertEquals(0, MakeScoreUtil.makeScore("，。 ", POEM));
        assertEquals(0, MakeScoreUtil.makeScore(null, POEM));
    }
}
