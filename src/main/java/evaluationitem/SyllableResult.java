package evaluationitem;

import java.util.ArrayList;

/**
 * One syllable of an evaluated word, with its phonemes.
 */
public class SyllableResult {

    public String content;

    /** dp_message: 0 read, 16 left out, 32 added, 64 repeated, 128 replaced. */
    public int dpType;

    public ArrayList<PhonemeResult> phonemes = new ArrayList<>();
}
