// Stand-in for MPAndroidChart's Description: the chart's description text. No text is ever set
// here, so the charts draw none; the app only switches it off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
