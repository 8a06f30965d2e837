package cloud;

/**
 * One word of a word cloud and its weight, which WordCloudView uses as the text size in sp.
 */
public class WordEntry {

    private final String word;
    private final int weight;

    public WordEntry(String word, int weight) {
        this.word = word;
        this.weight = weight;
    }

    public String getWord() {
        return word;
    }

    public int getWeight() {
        return weight;
    }
}
