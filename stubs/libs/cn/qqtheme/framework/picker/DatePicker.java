// Stand-in for AndroidPicker's DatePicker: a dialog at the bottom of the screen with a top bar
// (cancel, title, submit) and one wheel (NumberPicker) each for year, month and, in YEAR_MONTH_DAY
// mode, day. The wheels stay inside the range set by setRangeStart/setRangeEnd (months and days
// follow the chosen year and month). Submit hands the choice to the listener as strings, the year
// with four digits and month and day filled to two ("2024", "03", "09"), then closes the dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {

    public static final int YEAR_MONTH_DAY = 0;
    public static final int YEAR_MONTH = 1;

    /** Marker type of the listeners setOnDatePickListener takes. */
    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    private final Activity activity;
    private final int mode;

    private int startYear;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear;
    private int endMonth = 12;
    private int endDay = 31;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private int topLineColor = Color.LTGRAY;
    private int titleTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int pressedTextColor = Color.GRAY;
    private int textColor = Color.BLACK;

    private OnDatePickListener listener;
    private Dialog dialog;
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        Calendar today = Calendar.getInstance();
        startYear = today.get(Calendar.YEAR) - 50;
        endYear = today.get(Calendar.YEAR) + 50;
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setPressedTextColor(int color) {
        pressedTextColor = color;
    }

    /** Colour of the wheels' numbers (drawn from API 29, where NumberPicker takes one). */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeStart(int year, int month) {
        setRangeStart(year, month, 1);
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setRangeEnd(int year, int month) {
        setRangeEnd(year, month, 31);
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setSelectedItem(int year, int month) {
        setSelectedItem(year, month, 1);
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = buildDialog();
        }
        // A dialog shown again starts from the last value picked, as setSelectedItem left it.
        yearWheel.setMinValue(startYear);
        yearWheel.setMaxValue(Math.max(startYear, endYear));
        yearWheel.setValue(clamp(selectedYear, startYear, endYear));
        updateMonthRange(selectedMonth);
        updateDayRange(selectedDay);
        dialog.show();
    }

    private Dialog buildDialog() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", cancelTextColor);
        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(titleTextColor);
        TextView submit = button("确定", submitTextColor);
        top.addView(cancel);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(submit);
        root.addView(top);

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        yearWheel = wheel(wheels, "年");
        monthWheel = wheel(wheels, "月");
        if (mode == YEAR_MONTH_DAY) {
            dayWheel = wheel(wheels, "日");
        }
        root.addView(wheels);

        yearWheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
            updateMonthRange(monthWheel.getValue());
            updateDayRange(dayWheel != null ? dayWheel.getValue() : 1);
        });
        monthWheel.setOnValueChangedListener((picker, oldValue, newValue) ->
                updateDayRange(dayWheel != null ? dayWheel.getValue() : 1));

        Dialog built = new Dialog(activity);
        built.requestWindowFeature(Window.FEATURE_NO_TITLE);
        built.setContentView(root);
        Window window = built.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> built.dismiss());
        submit.setOnClickListener(v -> submit());
        return built;
    }

    private void submit() {
        selectedYear = yearWheel.getValue();
        selectedMonth = monthWheel.getValue();
        selectedDay = dayWheel != null ? dayWheel.getValue() : 1;
        dialog.dismiss();
        String year = String.valueOf(selectedYear);
        String month = fillZero(selectedMonth);
        if (listener instanceof OnYearMonthDayPickListener) {
            ((OnYearMonthDayPickListener) listener).onDatePicked(year, month, fillZero(selectedDay));
        } else if (listener instanceof OnYearMonthPickListener) {
            ((OnYearMonthPickListener) listener).onDatePicked(year, month);
        }
    }

    /** Months allowed in the chosen year: the range's start and end months bound its first and last year. */
    private void updateMonthRange(int wanted) {
        int year = yearWheel.getValue();
        int min = year == startYear ? startMonth : 1;
        int max = year == endYear ? endMonth : 12;
        setRange(monthWheel, min, Math.max(min, max), wanted);
    }

    /** Days allowed in the chosen month, bounded by the month's length and the range's ends. */
    private void updateDayRange(int wanted) {
        if (dayWheel == null) {
            return;
        }
        int year = yearWheel.getValue();
        int month = monthWheel.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = 1;
        if (year == startYear && month == startMonth) {
            min = Math.min(startDay, max);
        }
        if (year == endYear && month == endMonth) {
            max = Math.min(endDay, max);
        }
        setRange(dayWheel, min, Math.max(min, max), wanted);
    }

    private static void setRange(NumberPicker wheel, int min, int max, int wanted) {
        // Narrowing the range first keeps NumberPicker from clamping against stale bounds.
        wheel.setMinValue(Math.min(min, wheel.getMinValue()));
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setValue(clamp(wanted, min, max));
    }

    private NumberPicker wheel(LinearLayout parent, String label) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(textColor);
        }
        parent.addView(wheel);
        TextView unit = new TextView(activity);
        unit.setText(label);
        unit.setTextColor(textColor);
        unit.setPadding(dp(4), 0, dp(12), 0);
        parent.addView(unit);
        return wheel;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        view.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedTextColor, color}));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String fillZero(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
