package evaluationparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

import evaluation.ScoreResult;
import evaluationitem.PhonemeResult;
import evaluationitem.SentenceResult;
import evaluationitem.SyllableResult;
import evaluationitem.WordResult;

/**
 * Parses the XML result of the pronunciation evaluator: xml_result, then the element of the
 * category (read_chapter, read_sentence ...), then rec_paper with the scored element of the same
 * kind (total_score), which holds sentence, word, syll and phone elements in that nesting.
 */
public class ResultParser {

    /**
     * Returns null when the text is not well-formed XML or holds no scored element inside
     * rec_paper. A missing number attribute counts as 0.
     */
    public ScoreResult parse(String xml) {
        ScoreResult result = new ScoreResult();
        boolean scored = false;
        boolean inPaper = false;
        SentenceResult sentence = null;
        WordResult word = null;
        SyllableResult syllable = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                switch (name) {
                    case "rec_paper":
                        inPaper = true;
                        break;
                    case "sentence":
                        sentence = new SentenceResult();
                        sentence.content = parser.getAttributeValue(null, "content");
                        result.sentences.add(sentence);
                        break;
                    case "word":
                        word = new WordResult();
                        word.content = parser.getAttributeValue(null, "content");
                        sentence.words.add(word);
                        break;
                    case "syll":
                        syllable = new SyllableResult();
                        syllable.content = parser.getAttributeValue(null, "content");
                        syllable.dpType = (int) number(parser, "dp_message");
                        word.syllables.add(syllable);
                        break;
                    case "phone":
                        PhonemeResult phoneme = new PhonemeResult();
                        phoneme.dpType = (int) number(parser, "dp_message");
                        phoneme.extra = (int) number(parser, "perr_msg");
                        syllable.phonemes.add(phoneme);
                        break;
                    default:
                        // The category element outside rec_paper carries no score.
                        if (inPaper && !scored && name.startsWith("read_")) {
                            result.totalScore = number(parser, "total_score");
                            scored = true;
                        }
                        break;
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return scored ? result : null;
    }

    private static float number(XmlPullParser parser, String attribute) {
        String value = parser.getAttributeValue(null, attribute);
        return value == null ? 0 : Float.parseFloat(value);
    }
}
