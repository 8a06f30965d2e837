package chartformat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * X-axis labels of MyLineChart taken from a list by position: the label at value 2 is the list's
 * third item; positions outside the list get no label.
 */
public class StringAxisFormatter extends ValueFormatter {

    private final List<String> labels;

    public StringAxisFormatter(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int index = Math.round(value);
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
