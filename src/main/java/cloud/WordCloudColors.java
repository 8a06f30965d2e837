package cloud;

/**
 * Text colours of the month statistics word cloud; the words take them in turn.
 */
public class WordCloudColors {

    public static final int[] COLORS = {
            0xFFC8483A, 0xFF4CAF50, 0xFF2196F3, 0xFFFFC107, 0xFFFF9800, 0xFFE6A23C, 0xFF9C27B0
    };
}
