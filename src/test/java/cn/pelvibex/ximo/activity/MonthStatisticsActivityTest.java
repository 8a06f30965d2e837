/*
 * Checks the month statistics screen against figures fetched straight from the same endpoint for
 * the month the screen shows. The count, rank, the five score shares, the pie slices, the word
 * cloud and the daily line are each derived from those figures and compared with the views. Then
 * the date dialog picks the year before, which has no recitals, and the count row must hide while
 * the shares and the cloud empty.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.http.NetworkUtils;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.widget.WordCloudView;
import cn.pelvibex.ximo.widget.chart.MyLineChart;
import cn.pelvibex.ximo.widget.chart.MyPieChart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Month statistics: the count, rank, score shares, word cloud and daily line from the server's figures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MonthStatisticsActivityTest {

    /**
     * Reads a TextView's text as a String, so assertions compare plain strings rather than
     * CharSequence objects.
     */
    private static String text(MonthStatisticsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> words(WordCloudView cloud) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < cloud.getChildCount(); i++) {
            words.add(((TextView) cloud.getChildAt(i)).getText().toString());
        }
        return words;
    }

    /** Finds the views of a type in a tree, in order. */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // A depth-first walk that adds a matching view before its children, so the list follows
        // the tree's order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void theMonthsFiguresAreDrawnAndAnEmptyMonthPickedHidesTheCount() {
        AppHost.logIn("13900000000");
        MonthStatisticsActivity screen = Robolectric.buildActivity(MonthStatisticsActivity.class).setup().get();
        // The month query is built from the labels, not the clock: the year label without 年 and
        // the month label without 月, joined by a hyphen.
        String year = text(screen, R.id.tv_year).replace("年", "");
        String month = year + "-" + text(screen, R.id.tv_month).replace("月", "");
        Map<String, String> query = new HashMap<>();
        query.put("month", month);
        // ask returns the success data as a JSON string in slot 0.
        JSONObject figures = JSON.parseObject((String) SetActivityTest.ask(NetworkUtils.buildSessionUrl("api/month_statistics/"), query, null)[0]);
        int total = figures.getIntValue("total_num");
        assertTrue("小红 recited this month", total > 0);

        MyPieChart pie = screen.findViewById(R.id.chart_pie);
        // The chart gets its data only after the screen's own request returns, so text and chart
        // checks wait for the pie.
        AppHost.idleUntil(() -> pie.getData() != null);
        assertEquals(String.valueOf(total), text(screen, R.id.tv_recite_num));
        assertEquals("月排名 " + figures.getIntValue("rank"), text(screen, R.id.tv_recite_rank));
        int[] labels = {R.id.tv_score_60, R.id.tv_score_70, R.id.tv_score_80, R.id.tv_score_90, R.id.tv_score_100};
        int slices = 0;
        for (int i = 0; i < labels.length; i++) {
            // For i from 0 to 4 the key runs score_60, score_70 and so on up to score_100,
            // matching the label order.
            int n = figures.getIntValue("score_" + (60 + 10 * i));
            slices += n > 0 ? 1 : 0;
            // A share is n*100/total to one decimal: with n = 1 and total = 3 the label reads
            // "33.3%". An empty bucket shows "0%", not "0.0%".
            assertEquals(n == 0 ? "0%" : String.format("%.1f%%", n * 100f / total), text(screen, labels[i]));
        }
        // Only non-empty buckets become slices; with counts 0, 2, 0, 1, 0 the pie has 2 entries.
        assertEquals(slices, pie.getData().getEntryCount());

        List<String> words = new ArrayList<>();
        for (Object w : figures.getJSONArray("word_list")) words.add(((JSONObject) w).getString("word"));
        WordCloudView cloud = screen.findViewById(R.id.tw_test);
        // The cloud holds one TextView per word, in the same order as word_list.
        assertEquals(words, words(cloud));

        int days = 0;
        // Days with a count of zero are left out of the line chart, so its entry count equals the
        // days with at least one recital.
        for (Object d : figures.getJSONArray("daily_list")) days += ((JSONObject) d).getIntValue("num") > 0 ? 1 : 0;
        assertEquals(days, ((MyLineChart) screen.findViewById(R.id.chart_line)).getData().getEntryCount());

        // a year earlier nobody recited
        screen.findViewById(R.id.ll_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker in tree order is taken as the year, and set one below the year
        // shown.
        find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>()).get(0).setValue(Integer.parseInt(year) - 1);
        List<TextView> buttons = find(picker.getWindow().getDecorView(), TextView.class, new ArrayList<>());
        // The confirm button is found by its text 确定 among every TextView in the dialog.
        buttons.stream().filter(b -> "确定".contentEquals(b.getText())).findFirst().get().performClick();
        assertEquals(String.valueOf(Integer.parseInt(year) - 1) + "年", text(screen, R.id.tv_year));
        // The count row hides only after the server answers for the new year, so the test polls
        // for that before checking the emptied views.
        AppHost.idleUntil(() -> screen.findViewById(R.id.ll_recite_num).getVisibility() == View.GONE);
        assertEquals("0%", text(screen, R.id.tv_score_100));
        assertEquals(0, cloud.getChildCount());
    }
}
