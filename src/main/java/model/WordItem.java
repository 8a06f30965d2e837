package model;

/**
 * A word of the word wall (widget/textwall/view/TextWall): its text, weight and text size in sp;
 * TextWall sets its length and colour from the weight.
 */
public class WordItem {

    private final String text;
    private final float weight;
    private final int textSize;
    private int length;
    private int colorId;

    public WordItem(String text, float weight, int textSize) {
        this.text = text;
        this.weight = weight;
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    public float getWeight() {
        return weight;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }
}
