package evaluationitem;

import java.util.ArrayList;

/**
 * One word (for Chinese one character) of an evaluated sentence, with the syllables heard for it.
 */
public class WordResult {

    public String content;

    public ArrayList<SyllableResult> syllables = new ArrayList<>();
}
