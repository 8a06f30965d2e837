/*
 * Parses a small speech-evaluation XML reply and checks the tree it yields. The total score comes
 * from the inner scored read_chapter. Sentences, words, syllables and phonemes follow in document
 * order, each with its dp_message and perr_msg values. Input without a scored element, or input
 * that is not XML, yields null instead of a partial result.
 */
package evaluationparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evaluation.ScoreResult;
import evaluationitem.SentenceResult;
import evaluationitem.WordResult;

@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {

    /**
     * The outer read_chapter has no total_score; only the one nested in rec_paper has it, so the
     * parser has to take that one.
     */
    private static final String RESULT = "<?xml version=\"1.0\" ?><xml_result>"
            + "<read_chapter lan=\"cn\" type=\"study\" version=\"7,0,0,1024\"><rec_paper>"
            + "<read_chapter accuracy_score=\"70.0\" total_score=\"66.5\" is_rejected=\"false\" except_info=\"0\">"
            + "<sentence content=\"床前\" total_score=\"100.0\">"
            + "<word content=\"床\"><syll content=\"床\" dp_message=\"0\">"
            + "<phone content=\"ch\" dp_message=\"0\" perr_msg=\"0\"/><phone content=\"uang\" dp_message=\"0\" perr_msg=\"0\"/>"
            + "</syll></word>"
            + "<word content=\"前\"><syll content=\"sil\" dp_message=\"0\"/><syll content=\"前\" dp_message=\"0\">"
            + "<phone content=\"q\" dp_message=\"0\" perr_msg=\"0\"/><phone content=\"ian\" dp_message=\"0\" perr_msg=\"2\"/>"
            + "</syll></word></sentence>"
            + "<sentence content=\"明月\" total_score=\"33.0\">"
            + "<word content=\"明\"><syll content=\"明\" dp_message=\"16\"><phone content=\"m\" dp_message=\"16\"/></syll></word>"
            + "</sentence></read_chapter></rec_paper></read_chapter></xml_result>";

    /** The scored element inside rec_paper gives the total; every level keeps its marks in order. */
    @Test
    public void parsesTheScoreAndTheMarksOfEverySentenceWordAndPhone() {
        ScoreResult result = new ResultParser().parse(RESULT);

        assertEquals(66.5f, result.totalScore, 0f);
        assertEquals(2, result.sentences.size());
        SentenceResult first = result.sentences.get(0);
        assertEquals("床前", first.content);
        assertEquals(2, first.words.size());
        WordResult mispronounced = first.words.get(1);
        assertEquals("前", mispronounced.content);
        // The syllable with content sil is kept as an entry of its own, which puts the character's
        // syllable at index 1.
        assertEquals("sil", mispronounced.syllables.get(0).content);
        assertEquals(0, mispronounced.syllables.get(1).phonemes.get(0).extra);
        // A phone's perr_msg arrives as its extra field.
        assertEquals(2, mispronounced.syllables.get(1).phonemes.get(1).extra);
        WordResult leftOut = result.sentences.get(1).words.get(0);
        assertEquals(16, leftOut.syllables.get(0).dpType);
        assertEquals(16, leftOut.syllables.get(0).phonemes.get(0).dpType);
        // A phone with no perr_msg attribute gets 0 in extra. dp_message is read on the syllable
        // as well as on each phone.
        assertEquals(0, leftOut.syllables.get(0).phonemes.get(0).extra);
    }

    /** A result without a scored element, or not XML at all, gives null. */
    @Test
    public void givesNullForATextWithoutAScore() {
        // A read_chapter with no total_score is enough to give null.
        assertNull(new ResultParser().parse("<xml_result><read_chapter lan=\"cn\"/></xml_result>"));
        // Malformed input also comes back as null instead of an exception reaching the caller.
        assertNull(new ResultParser().parse("not xml <"));
    }
}
