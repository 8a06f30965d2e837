/*
 * Builds a TabBar with selectedTab 2 and checks several things. Tapping a tab and calling
 * setSelectedPage both report to the one listener, and re-selecting the current tab reports a
 * repeat instead of a change. A message count shows as extra text only on its own tab. The helper
 * shownTexts gathers the text of visible views depth-first, so hidden labels never appear in the
 * compared lists.
 */
package cn.pelvibex.ximo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pelvibex.ximo.R;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible view ends the walk for its whole subtree, so the children of a hidden view
        // are not read either.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The attribute picks the first tab; taps and setSelectedPage reach the listener. */
    @Test
    public void selectionsReachTheListenerAndMessagesShowOnTheirTab() {
        TabBar bar = new TabBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.selectedTab, "2").build());
        ViewGroup tabs = bar.findViewById(R.id.tab);
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        List<String> calls = new ArrayList<>();
        bar.setOnTabBarItemSelectedListener(new TabBar.TabBarItemListener() {
            @Override
            public void onRepeat(int index) {
                calls.add("repeat " + index);
            }

            @Override
            public void onSelected(int index, int old) {
                calls.add(index + " from " + old);
            }
        });
        tabs.getChildAt(1).performClick();
        // The second tap lands on the tab that is already selected, which yields "repeat 1" rather
        // than "1 from 1".
        tabs.getChildAt(1).performClick();
        bar.setSelectedPage(3);
        assertEquals(Arrays.asList("1 from 2", "repeat 1", "3 from 1"), calls);
        assertTrue(tabs.getChildAt(3).isSelected());

        bar.setMessageNumber(2, 5);
        assertEquals(Arrays.asList("同学圈", "5"), shownTexts(tabs.getChildAt(2)));
        // Tab 1 still shows only its label, so the count set on tab 2 changed no other tab.
        assertEquals(Arrays.asList("听古诗"), shownTexts(tabs.getChildAt(1)));
    }
}
