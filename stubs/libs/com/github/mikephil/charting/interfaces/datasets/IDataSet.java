// Stand-in for MPAndroidChart's IDataSet: what a chart and its data read from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<E extends Entry> {

    int getEntryCount();

    E getEntryForIndex(int index);

    /** The colour of the entry at this index; the colours repeat when there are fewer of them. */
    int getColor(int index);

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter formatter);

    /** In dp. */
    float getValueTextSize();

    void setValueTextSize(float size);

    int getValueTextColor();

    void setValueTextColor(int color);
}
