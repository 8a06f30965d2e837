package chartformat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

/**
 * Values of MyLineChart and MyPieChart: whole numbers, or with one decimal after setFloat(true).
 * Built with a pie that uses percent values, its slice labels end in "%".
 */
public class FloatValueFormatter extends ValueFormatter {

    private PieChart pieChart;
    private boolean isFloat;

    public FloatValueFormatter() {
    }

    public FloatValueFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    public void setFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    @Override
    public String getFormattedValue(float value) {
        return Utils.formatNumber(value, isFloat ? 1 : 0, false);
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        if (pieChart != null && pieChart.isUsePercentValuesEnabled()) return getFormattedValue(value) + "%";
        return getFormattedValue(value);
    }
}
