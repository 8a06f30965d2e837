// Stand-in for pagerbottomtabstrip's OnTabItemSelectedListener: told when the bar's selection
// moves to another tab, or when the selected tab is selected again.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {

    /** old is the tab selected before, -1 for none. */
    void onSelected(int index, int old);

    void onRepeat(int index);
}
