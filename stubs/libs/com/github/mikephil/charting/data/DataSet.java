// Stand-in for MPAndroidChart's DataSet: a list of entries with the colours, value text and value
// formatter a chart draws them with.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the entries, colours and value-text settings that a chart draws with. Unlike the library,
 * the label is dropped, and setValues only swaps the list without recomputing the set's range.
 */
public abstract class DataSet<E extends Entry> implements IDataSet<E> {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() { };

    private List<E> values;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private ValueFormatter valueFormatter;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;

    /** The label would name the set in a legend; this stand-in draws no legend. */
    public DataSet(List<E> values, String label) {
        this.values = values;
    }

    public void setValues(List<E> values) {
        this.values = values;
    }

    @Override
    public int getEntryCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public E getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setColor(int color) {
        colors = new ArrayList<>(Collections.singletonList(color));
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter;
    }

    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    @Override
    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
