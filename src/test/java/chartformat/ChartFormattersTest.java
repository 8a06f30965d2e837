package chartformat;

import static org.junit.Assert.assertEquals;


import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChartFormattersTest {

    /** Whole numbers or one decimal; "%" only on the slices of a pie that uses percent values. */
    @Test
    public void valuesAreWholeOrOneDecimalAndPercentSlicesEndInPercent() {
        FloatValueFormatter values = new FloatValueFormatter();
        assertEquals("3", values.getFormattedValue(3f));
        values.setFloat(true);
        assertEquals("3.0", values.getFormattedValue(3f));

        PieChart pie = new PieChart(RuntimeEnvironment.getApplication(), null, 0);
        FloatValueFormatter slices = new FloatValueFormatter(pie);
        PieEntry entry = new PieEntry(1f, "score_100");
        assertEquals("33", slices.getPieLabel(33.3f, entry));
        pie.setUsePercentValues(true);
        assertEquals("33%", slices.getPieLabel(33.3f, entry));
    }

    /** Day labels by position; the axis runs one past the last day, which gets no label. */
    @Test
    public void axisLabelsComeFromTheListByPosition() {
        StringAxisFormatter days = new StringAxisFormatter(Arrays.asList("1", "2", "3"));
        assertEquals("2", days.getAxisLabel(1f, null));
        assertEquals("", days.getAxisLabel(3f, null));
    }
}
