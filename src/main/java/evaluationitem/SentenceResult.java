package evaluationitem;

import java.util.ArrayList;

/**
 * One sentence of an evaluated reading, with its words in order.
 */
public class SentenceResult {

    public String content;

    public ArrayList<WordResult> words = new ArrayList<>();
}
