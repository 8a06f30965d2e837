/*
 * Checks that the pie chart's decimal switch and the line chart's y-axis switch change the labels
 * of formatters that are already attached. It also checks that pie slices take their colours from
 * their labels.
 */
package cn.pelvibex.ximo.widget.chart;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.pelvibex.ximo.R;

@RunWith(RobolectricTestRunner.class)
public class MyChartsTest {

    /** The float mode reaches formatters built later and those already built; colours go by label. */
    @Test
    public void floatModeReachesEveryFormatterAndSlicesAreColouredByScore() {
        Application app = RuntimeEnvironment.getApplication();
        MyPieChart pie = new MyPieChart(app);
        pie.setPieValueFloat(true);
        pie.setPieData(Arrays.asList(new PieEntry(1, "score_100"), new PieEntry(3, "score_60")));
        PieDataSet slices = pie.getData().getDataSetByIndex(0);
        assertEquals("25.0%", slices.getValueFormatter().getPieLabel(25f, null));
        pie.setPieValueFloat(false);
        // The data set was built while float mode was on, yet its formatter follows the later
        // switch back, so it reads the chart's current setting on every call.
        assertEquals("25%", slices.getValueFormatter().getPieLabel(25f, null));
        assertEquals(app.getColor(R.color.vip_pie_chart_0), slices.getColor(0));
        // Slice colours follow the label, not the position: score_100 takes the first pie colour
        // and score_60 the fifth.
        assertEquals(app.getColor(R.color.vip_pie_chart_4), slices.getColor(1));

        MyLineChart line = new MyLineChart(app);
        ValueFormatter axis = line.getAxisLeft().getValueFormatter();
        assertEquals("2", axis.getAxisLabel(2f, null));
        line.setYAxisValueFloat(true);
        assertEquals("2.0", axis.getAxisLabel(2f, null));
    }
}
