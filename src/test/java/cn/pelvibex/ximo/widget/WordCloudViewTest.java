package cn.pelvibex.ximo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cloud.WordEntry;

/**
 * Feeds three weighted words and two colours into a WordCloudView and checks the text views it
 * builds from them.
 */
@RunWith(RobolectricTestRunner.class)
public class WordCloudViewTest {

    /**
     * Each word becomes one text view sized by its weight, the colours taken in turn; a reload
     * replaces the words rather than adding to them.
     */
    @Test
    public void wordsAreRebuiltFromTheDataSetWithColoursInTurn() {
        Application app = RuntimeEnvironment.getApplication();
        WordCloudView cloud = new WordCloudView(app);
        cloud.setColors(new int[]{0xFFFF0000, 0xFF00FF00});
        cloud.setDataSet(Arrays.asList(new WordEntry("春", 12), new WordEntry("月", 20), new WordEntry("花", 35)));
        cloud.notifyDataSetChanged();
        // After the second notify there are still three children, not six, so a rebuild replaces
        // the earlier views.
        cloud.notifyDataSetChanged();

        assertEquals(3, cloud.getChildCount());
        TextView third = (TextView) cloud.getChildAt(2);
        assertEquals("花", third.getText().toString());
        // Dividing the pixel size by scaledDensity turns it back into sp, so a weight of 35 gives
        // a 35 sp text size.
        assertEquals(35f, third.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        // Colours cycle by index: with two colours, index 2 wraps back to the first and index 1
        // takes the second.
        assertEquals(0xFFFF0000, third.getCurrentTextColor());
        assertEquals(0xFF00FF00, ((TextView) cloud.getChildAt(1)).getCurrentTextColor());
    }
}
