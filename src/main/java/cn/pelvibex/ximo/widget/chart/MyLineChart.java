/*
 * Line chart view whose constructors run initChart to set the no-data text, zoom, marker, axes and
 * a YAxisFloatFormatter on the left axis before any data arrives. setXAxisData puts string labels
 * on the x axis. setLineDataMultiple loads one series per inner list, either updating the existing
 * data sets or building new ones. The two float setters switch the flag on formatters already
 * installed and also store it, and lineValueFloat is read whenever new LineData is built, so
 * calling setLineValueFloat before loading data still takes effect.
 */
package cn.pelvibex.ximo.widget.chart;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import chartformat.FloatValueFormatter;
import chartformat.StringAxisFormatter;
import chartformat.YAxisFloatFormatter;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.widget.chart.formatter.MyMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.data.LineData;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import androidx.core.content.ContextCompat;

public class MyLineChart extends LineChart {

    /**
     * Read only by initChart, which runs during construction while this is still false; later
     * changes reach the axis only through setYAxisValueFloat.
     */
    private boolean yAxisValueFloat = false;
    private boolean lineValueFloat = false;

    public void setYAxisValueFloat(boolean yAxisValueFloat) {
        // If the left axis formatter has been replaced by another type, only the stored flag
        // changes.
        ValueFormatter yAxisFormatter = getAxisLeft().getValueFormatter();
        if (yAxisFormatter instanceof YAxisFloatFormatter) {
            YAxisFloatFormatter formatter = (YAxisFloatFormatter) yAxisFormatter;
            formatter.setFloat(yAxisValueFloat);
        }
        this.yAxisValueFloat = yAxisValueFloat;
    }

    public void setLineValueFloat(boolean lineValueFloat) {
        LineData data = getData();
        if (data != null && data.getDataSetCount() > 0) {
            // Each data set is cast to LineDataSet. The FloatValueFormatter set on the whole
            // LineData in setLineDataMultiple is what each data set returns here.
            for (int i = 0; i < data.getDataSetCount(); i++) {
                LineDataSet dataSet = (LineDataSet) data.getDataSetByIndex(i);
                ValueFormatter formatter = dataSet.getValueFormatter();
                if (formatter instanceof FloatValueFormatter) {
                    FloatValueFormatter valueFormatter = (FloatValueFormatter) formatter;
                    valueFormatter.setFloat(lineValueFloat);
                }
            }
        }

        this.lineValueFloat = lineValueFloat;
    }

    /**
     * The formatter turns x positions into strings from the list. With initChart's minimum of 0,
     * three labels give an axis from 0 to 3 with a step of 1.
     */
    public void setXAxisData(List<String> list) {
        StringAxisFormatter formatter = new StringAxisFormatter(list);
        XAxis xAxis = getXAxis();
        xAxis.setLabelCount(list.size());
        xAxis.setLabelRotationAngle(0f);
        xAxis.setGranularity(1f);
        xAxis.setAxisMaximum(list.size());
        xAxis.setValueFormatter(formatter);
    }

    /**
     * 设置多条线的数据
     * @param list 每条线的数据点列表
     */
    public void setLineDataMultiple(List<List<Entry>> list) {
        // A null or empty list clears the data, so the chart shows its no-data text.
        if (list != null && list.size() > 0) {
            LineData lineData = getData();
            // Existing data sets are reused when the list holds the same number of lines; otherwise
            // the data is built again below. Reused lines keep the styling they were first built with.
            if (lineData != null && lineData.getDataSetCount() > 0
                    && lineData.getDataSetCount() == list.size()) {
                for (int i = 0; i < lineData.getDataSetCount(); i++) {
                    LineDataSet dataSet = (LineDataSet) lineData.getDataSetByIndex(i);
                    dataSet.setValues(list.get(i));
                }
                // Both notifications are needed after setValues: the first recomputes the data's
                // bounds, the second makes the chart recalculate its axes from them.
                lineData.notifyDataChanged();
                notifyDataSetChanged();
            } else {
                // A first load or a change in line count builds one data set per list entry, each with an empty label and
                // colored by its position.
                List<ILineDataSet> dataSetInterfaceList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    List<Entry> entries = list.get(i);
                    LineDataSet lineDataSet = new LineDataSet(entries, "");
                    // Index 0 gets the primary color, 1 the dark one, 2 the primary again, and so
                    // on.
                    int color = alternatingColor(i);
                    lineDataSet.setColor(color);
                    lineDataSet.setCircleColor(color);
                    lineDataSet.setHighLightColor(color);
                    lineDataSet.setDrawCircleHole(false);
                    lineDataSet.setLineWidth(2f);
                    lineDataSet.setCircleRadius(4f);
                    dataSetInterfaceList.add(lineDataSet);
                }
                LineData data = new LineData(dataSetInterfaceList);
                data.setValueTextSize(10f);
                // A new formatter is made for each rebuild and takes the current lineValueFloat.
                FloatValueFormatter formatter = new FloatValueFormatter();
                formatter.setFloat(lineValueFloat);
                data.setValueFormatter(formatter);

                setData(data);
            }
        } else {
            setData(null);
        }
        // The animation also runs when the data has just been cleared.
        animateX(800);
        invalidate();
    }

    // even lines use the primary color, odd lines the dark primary color
    private int alternatingColor(int index) {
        int color;
        if (index % 2 == 0) {
            color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        } else {
            color = ContextCompat.getColor(getContext(), R.color.colorPrimary_dark);
        }
        return color;
    }

    private void initChart(Context context) {
        setNoDataText("暂无数据");
        setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // The paint's text size is set from 14 dp converted to pixels with the display density.
        Paint paint = getPaint(7);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14,getResources().getDisplayMetrics()));

        setDoubleTapToZoomEnabled(false);
        setPinchZoom(true);
        setScaleEnabled(true);
        setScaleYEnabled(true);

        setDrawGridBackground(false);

        getDescription().setEnabled(false);

        animateX(800);

        // The marker is bound to this chart before it is installed, so it can refer back to the
        // chart when drawn.
        MarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view);
        mv.setChartView(this);
        setMarker(mv);

        getLegend().setEnabled(false);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Both axes start at 0, so negative values fall below the visible range.
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(10f);

        YAxis yAxisLeft = getAxisLeft();
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setGranularity(1f);
        // The axis top gets 20 percent of the data range as headroom: a maximum of 50 on a 0
        // minimum gives a top near 60.
        yAxisLeft.setSpaceTop(20f);
        yAxisLeft.setTextSize(10f);

        YAxisFloatFormatter axisFormatter = new YAxisFloatFormatter();
        axisFormatter.setFloat(yAxisValueFloat);
        yAxisLeft.setValueFormatter(axisFormatter);

        // 隐藏右侧的Y轴
        YAxis yAxisRight = getAxisRight();
        yAxisRight.setEnabled(false);
    }

    public MyLineChart(Context context) {
        this(context, null);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so every instance runs initChart right after the
     * superclass is set up.
     */
    public MyLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart(context);
    }


}
