// Stand-in for MPAndroidChart's Legend: the list of data set labels. The app switches it off, and
// the charts of this stand-in draw no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
