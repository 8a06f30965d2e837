/*
 * Marker popup, inflated from a layout, that shows a text for the highlighted entry and sits
 * centered above the touched point. refreshContent sets the text before the superclass lays the
 * view out, and getOffset moves the view so that its bottom center lands on the point.
 */
package cn.pelvibex.ximo.widget.chart.formatter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import cn.pelvibex.ximo.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private final TextView contentText;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentText = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show their high value with no decimals and grouped thousands. Any other
        // entry must carry a String as its data, or the cast throws ClassCastException.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentText.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            String yValue = (String) e.getData();
            contentText.setText(yValue);
        }

        // The superclass lays the view out again, so the new text's size is used when the view is
        // placed.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // A 100 by 40 marker gets the offset (-50, -40).
        int x = getWidth() / 2;
        return new MPPointF(-x, -getHeight());
    }
}
