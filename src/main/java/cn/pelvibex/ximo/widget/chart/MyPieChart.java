/*
 * Pie chart view that shows slices as percentages, colors each slice from its entry label and
 * hides labels, legend and description. setPieData either updates the single existing data set
 * (new colors, then new values) or builds a data set with a FloatValueFormatter bound to this
 * chart. setPieValueFloat switches that formatter's flag and stores it, so the value is also used
 * for data built later.
 */
package cn.pelvibex.ximo.widget.chart;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import chartformat.FloatValueFormatter;

import cn.pelvibex.ximo.R;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.data.PieData;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

public class MyPieChart extends PieChart {

    private boolean pieValueFloat = false;

    /**
     * Adds one color, in entry order, for each entry whose label is one of the five score keys:
     * labels score_90 then score_100 give [vip_pie_chart_1, vip_pie_chart_0]. Other labels add
     * nothing, so the list can be shorter than the entries. Labels must be non-null, since a
     * switch on a null String throws NullPointerException.
     */
    private List<Integer> scoreColors(List<PieEntry> entities) {
        List<Integer> colors = new ArrayList<>();
        for (PieEntry entity : entities) {
            String label = entity.getLabel();
            switch (label) {
                case "score_100":
                    colors.add(ContextCompat.getColor(getContext(), R.color.vip_pie_chart_0));
                    break;
                case "score_90":
                    colors.add(ContextCompat.getColor(getContext(), R.color.vip_pie_chart_1));
                    break;
                case "score_80":
                    colors.add(ContextCompat.getColor(getContext(), R.color.vip_pie_chart_2));
                    break;
                case "score_70":
                    colors.add(ContextCompat.getColor(getContext(), R.color.vip_pie_chart_3));
                    break;
                case "score_60":
                    colors.add(ContextCompat.getColor(getContext(), R.color.vip_pie_chart_4));
                    break;
            }
        }
        return colors;
    }

    public void setPieValueFloat(boolean pieValueFloat) {
        PieData data = getData();
        if (data != null && data.getDataSetCount() > 0) {
            // A pie holds one data set, so only index 0 is touched.
            PieDataSet dataSet = (PieDataSet) data.getDataSetByIndex(0);
            ValueFormatter formatter = dataSet.getValueFormatter();
            if (formatter instanceof FloatValueFormatter) {
                FloatValueFormatter valueFormatter = (FloatValueFormatter) formatter;
                valueFormatter.setFloat(pieValueFloat);
            }
        }
        this.pieValueFloat = pieValueFloat;
    }

    public void setPieData(List<PieEntry> list) {
        if (list != null && list.size() > 0) {
            PieData data = getData();
            if (data != null && data.getDataSetCount() > 0) {
                PieDataSet dataSet = (PieDataSet) data.getDataSetByIndex(0);
                // Colors are rebuilt from the new list so they follow its labels in the new order.
                dataSet.setColors(scoreColors(list));
                dataSet.setValues(list);
                data.notifyDataChanged();
                notifyDataSetChanged();
            } else {
                PieDataSet pieDataSet = new PieDataSet(list, "");
                pieDataSet.setSliceSpace(0f);
                pieDataSet.setSelectionShift(3f);
                pieDataSet.setColors(scoreColors(list));
                data = new PieData(pieDataSet);
                data.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
                data.setValueTextSize(10f);
                // With percent values switched on in initChart, the numbers this formatter
                // receives are shares of the total.
                FloatValueFormatter formatter = new FloatValueFormatter(this);
                formatter.setFloat(pieValueFloat);
                data.setValueFormatter(formatter);
                setData(data);
            }
        } else {
            setData(null);
        }

        // The animation also runs on the clearing path.
        animateY(800);
        invalidate();
    }

    private void initChart() {
        setNoDataText("暂无数据");
        setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary)); // change the color of the text
        Paint paint = getPaint(7);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14,getResources().getDisplayMetrics())); // change the font size of the text
        setDrawEntryLabels(false); // hide the entry labels on the Pie Chart
        // Slices of 30 and 10 are shown as 75 and 25.
        setUsePercentValues(true); // in %

        setHighlightPerTapEnabled(true); // make it clickable

        setDrawHoleEnabled(true);
        // radius of center hole
        setHoleRadius(60f);

        setRotationEnabled(true); // allow rotating the chart by touch

        // start angle of the first item
        setRotationAngle(-90f);

        // 禁用描述
        getDescription().setEnabled(false);

        // 触摸结束减速系数
        setDragDecelerationFrictionCoef(0.95f);

        // 入场动画
        animateX(800);

        // no legend
        getLegend().setEnabled(false);
    }

    public MyPieChart(Context context) {
        this(context, null);
    }

    public MyPieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart();
    }
}
