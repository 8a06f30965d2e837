/*
 * Shows a monthly learning record: it fetches statistics for one year-month and draws them as a
 * score pie with percentage labels, a word cloud and a daily line chart. `selectedMonth` is the
 * only shared state. `initView` sets it to the current month, and `onDateSelected` replaces it
 * when the user picks another month in the year-month picker. Each change leads to
 * `loadStatistics`, whose callback parses the response and redraws all three charts from one
 * parsed object.
 */
package cn.pelvibex.ximo.activity;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.DeviceInfoUtil;
import chartformat.FloatValueFormatter;
import cloud.WordCloudColors;
import cloud.WordEntry;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.MsInfo;
import cn.pelvibex.ximo.entity.Msdailylistinfo;
import cn.pelvibex.ximo.entity.Mswordlistinfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.util.TimeUtil;
import cn.pelvibex.ximo.widget.WordCloudView;
import cn.pelvibex.ximo.widget.chart.MyLineChart;
import cn.pelvibex.ximo.widget.chart.MyPieChart;

import cn.qqtheme.framework.picker.DatePicker;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_month_statistics)
public class MonthStatisticsActivity extends BaseActivity {
    @ViewInject(R.id.tv_score_80)
    private TextView tvScore80;
    @ViewInject(R.id.tv_score_70)
    private TextView tvScore70;
    @ViewInject(R.id.tv_score_60)
    private TextView tvScore60;
    @ViewInject(R.id.ll_recite_num)
    private LinearLayout llReciteNum;
    @ViewInject(R.id.tv_recite_num)
    private TextView tvReciteNum;
    @ViewInject(R.id.tv_recite_rank)
    private TextView tvReciteRank;
    @ViewInject(R.id.tw_test)
    private WordCloudView wordCloud;
    @ViewInject(R.id.chart_line)
    private MyLineChart chartLine;

    /**
     * Built on the first `showDatePicker` call and reused on later calls, so its colours, range
     * and listener are set only once.
     */
    private DatePicker datePicker;

    /**
     * Year and month joined by "-", sent as the "month" request parameter; `initData` reads it, so
     * `initView` must have set it first.
     */
    private String selectedMonth;
    @ViewInject(R.id.ll_date)
    private LinearLayout llDate;
    @ViewInject(R.id.tv_year)
    private TextView tvYear;
    @ViewInject(R.id.tv_month)
    private TextView tvMonth;
    @ViewInject(R.id.chart_pie)
    private MyPieChart chartPie;
    @ViewInject(R.id.tv_score_100)
    private TextView tvScore100;
    @ViewInject(R.id.tv_score_90)
    private TextView tvScore90;

    @Override
    protected void initData() {
        loadStatistics();
    }

    

    @Override
    protected void setListeners() {
        llDate.setOnClickListener(v -> {
            showDatePicker();
        });
    }

    

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("月学习档案");

        // Chars 0–4 are read as the year and chars 5–7 as the month, so the string must start with
        // a four-digit year, one separator and a two-digit month.
        String dateStr = TimeUtil.getCurrentTimeShort();
        String year = dateStr.substring(0, 4);
        String month = dateStr.substring(5, 7);
        tvYear.setText(year + "年");
        tvMonth.setText(month + "月");

        selectedMonth = year + "-" + month;
    }

    /** 加载统计数据 */
    private void loadStatistics() {
        // Every call sends a new request for `selectedMonth`; `MonthStatsCallback` redraws all
        // charts with whatever arrives.
        String msUrl = NetworkUtils.buildSessionUrl("api/month_statistics/");
        Map<String, String> params = new HashMap<>();
        params.put("month", String.valueOf(selectedMonth));
        HttpClient.getInstance().getWithParams(msUrl, params, new MonthStatsCallback());
    }

    /** 显示折线图 */
    private void showDailyChart(MsInfo msInfo) {
        List<Msdailylistinfo> list = msInfo.getDaily_list();
        List<String> labels = new ArrayList<>();
        List<List<Entry>> entryList = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        // Every day in the list gets an x-axis label, but only days with a non-zero count get a
        // point, so the line skips empty days.
        for (int i = 0; i < list.size(); i++) {
            Msdailylistinfo info = list.get(i);
            int day = info.getDay();
            labels.add(String.valueOf(day));
            int num = info.getNum();
            if (num != 0) {
                // The x value is the list index, not the day number, so each point sits over the
                // label added at the same position.
                Entry entry = new Entry(i, num);
                entry.setData(day + "号" + num + "首");
                entries.add(entry);
            }
        }
        // One line for the month, added once after the loop.
        if (entries.size() != 0) entryList.add(entries);
        chartLine.setXAxisData(labels);
        chartLine.setLineDataMultiple(entryList);
    }

    /** 显示饼状图 */
    private void showScorePie(MsInfo msInfo) {
        int total = msInfo.getTotal_num();
        // A zero total hides the count and rank row entirely; the pie and percentage labels below
        // are still set.
        if (total == 0) llReciteNum.setVisibility(View.GONE);
        else {
            llReciteNum.setVisibility(View.VISIBLE);
            tvReciteNum.setText(String.valueOf(total));
            int rank = msInfo.getRank();
            // A rank of 0 is shown as "无" instead of a number.
            if (rank == 0) tvReciteRank.setText("月排名 无");
            else tvReciteRank.setText("月排名 " + rank);
        }

        List<PieEntry> entries = new ArrayList<>();
        // One formatter bound to the pie chart turns each bucket's percentage into the same label
        // text the chart uses.
        FloatValueFormatter pieLabelFormatter = new FloatValueFormatter(chartPie);
        pieLabelFormatter.setFloat(true);

        // Each of the five score buckets follows one pattern: a non-zero count adds a slice and
        // sets its percentage label; a zero count adds no slice and shows "0%".
        int score100 = msInfo.getScore_100();
        if (score100 != 0) {
            PieEntry pieEntry = new PieEntry(score100, "score_100");
            entries.add(pieEntry);
            // The percentage is count / total × 100 in float arithmetic, e.g. 3 of 12 recitations
            // gives 25.
            String fmtStr = pieLabelFormatter.getPieLabel(score100 * 1f / total * 100, pieEntry);
            tvScore100.setText(fmtStr);
        } else tvScore100.setText("0%");

        int score90 = msInfo.getScore_90();
        if (score90 != 0) {
            PieEntry pieEntry = new PieEntry(score90, "score_90");
            entries.add(pieEntry);
            String fmtStr = pieLabelFormatter.getPieLabel(score90 * 1f / total * 100, pieEntry);
            tvScore90.setText(fmtStr);
        } else tvScore90.setText("0%");

        int score80 = msInfo.getScore_80();
        if (score80 != 0) {
            PieEntry pieEntry = new PieEntry(score80, "score_80");
            entries.add(pieEntry);
            String fmtStr = pieLabelFormatter.getPieLabel(score80 * 1f / total * 100, pieEntry);
            tvScore80.setText(fmtStr);
        } else tvScore80.setText("0%");

        int score70 = msInfo.getScore_70();
        if (score70 != 0) {
            PieEntry pieEntry = new PieEntry(score70, "score_70");
            entries.add(pieEntry);
            String fmtStr = pieLabelFormatter.getPieLabel(score70 * 1f / total * 100, pieEntry);
            tvScore70.setText(fmtStr);
        } else tvScore70.setText("0%");

        int score60 = msInfo.getScore_60();
        if (score60 != 0) {
            PieEntry pieEntry = new PieEntry(score60, "score_60");
            entries.add(pieEntry);
            String fmtStr = pieLabelFormatter.getPieLabel(score60 * 1f / total * 100, pieEntry);
            tvScore60.setText(fmtStr);
        } else tvScore60.setText("0%");

        chartPie.setPieValueFloat(true);
        chartPie.setPieData(entries);
    }

    /** 显示词云图 */
    private void showWordCloud(MsInfo msInfo) {
        List<WordEntry> wordEntries = new ArrayList<>();
        // The sum of all word counts is the denominator for each word's share below.
        int total = 0;
        for (Mswordlistinfo wordInfo : msInfo.getWord_list()) {
            total += wordInfo.getNum();
        }

        int[] screenSize = DeviceInfoUtil.getScreenSize(self);
        int width = screenSize[0];
        // `height` is the screen width in pixels converted to dp by the helper; it scales word
        // sizes and sets the cloud's second dimension.
        int height = DeviceInfoUtil.px2dp(self, width);

        Random random = new Random();
        for (Mswordlistinfo wordInfo : msInfo.getWord_list()) {
            // Example: with `height` 360, a word counted 5 times out of 20 has ratio 0.25 and
            // radius 90, so `num` is random in 0–89. If the counts sum to 0, the ratio is NaN, the
            // cast gives 0, and the word falls back to the minimum size.
            float ratio = wordInfo.getNum() * 1f / total;
            int radius = (int) (ratio * height);
            // nextInt needs a positive bound; small weights fall back to the minimum size
            int num = radius > 0 ? random.nextInt(radius) : 0;
            // The random size is clamped to 12–35. Sizes vary between loads, and the ratio only
            // sets the upper bound of the random draw.
            int size = Math.min(Math.max(num, 12), 35);
            String word = wordInfo.getWord();
            wordEntries.add(new WordEntry(word, size));
        }

        wordCloud.setDataSet(wordEntries);
        wordCloud.setSize(180, height - 20);
        wordCloud.setColors(WordCloudColors.COLORS);
        wordCloud.notifyDataSetChanged();
    }

    private class MonthStatsCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String result) {
            // A null parse result leaves all charts unchanged. Error and failure callbacks do
            // nothing either.
            MsInfo msInfo = JSON.parseObject(result, MsInfo.class);
            if (msInfo != null) {
                showScorePie(msInfo);
                showWordCloud(msInfo);
                showDailyChart(msInfo);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            
        }

        @Override
        public void onFailure(int code, String message) {
            
        }
    }

    private void onDateSelected(String year, String month) {
        tvYear.setText(year + "年");
        tvMonth.setText(month + "月");
        // Updates the labels and the month parameter before reloading, so the request uses the
        // picked month.
        selectedMonth = year + "-" + month;
        loadStatistics();
    }

    public void showDatePicker() {
        if (datePicker == null) {
            String dateStr = TimeUtil.getCurrentTimeLong();
            int year = Integer.parseInt(dateStr.substring(0, 4));
            int month = Integer.parseInt(dateStr.substring(5, 7));
            int textColor = ContextCompat.getColor(self, R.color.colorPrimary);
            datePicker = new DatePicker(this, DatePicker.YEAR_MONTH);
            datePicker.setTopLineColor(textColor);
            datePicker.setSubmitTextColor(textColor);
            datePicker.setCancelTextColor(textColor);
            datePicker.setPressedTextColor(ContextCompat.getColor(self, R.color.colorPrimary_dark));
            datePicker.setTitleTextColor(textColor);
            datePicker.setTextColor(textColor);
            // The selectable range runs from January three years back up to the current month, and
            // the current month is preselected.
            datePicker.setRangeStart(year - 3, 1);
            datePicker.setRangeEnd(year, month);
            datePicker.setSelectedItem(year, month);
            // The cast picks the year-month listener interface that the method reference
            // implements, matching the `YEAR_MONTH` mode.
            datePicker.setOnDatePickListener((DatePicker.OnYearMonthPickListener) this::onDateSelected);
        }
        datePicker.show();
    }
}
