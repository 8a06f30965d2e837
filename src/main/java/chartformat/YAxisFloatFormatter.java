package chartformat;

/**
 * Left-axis labels of MyLineChart: whole numbers, or with one decimal after setFloat(true).
 */
public class YAxisFloatFormatter extends FloatValueFormatter {
}
