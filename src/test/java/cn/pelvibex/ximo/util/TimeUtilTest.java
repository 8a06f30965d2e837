/*
 * Checks the date helpers against values built from the current clock, so the expectations move
 * with the day the suite runs. It covers age in whole years, the twelve-year zodiac, lists of
 * recent months and years, short display dates, minute-and-second play times and whole-day
 * differences. The helper format uses the default locale, so the expected strings and the helpers'
 * output are formatted under the same settings.
 */
package cn.pelvibex.ximo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeUtilTest {

    private static String format(Calendar cal, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(cal.getTime());
    }

    /** A date the given number of years before today, moved by the given days. */
    private static String birthday(int years, int days) {
        Calendar cal = Calendar.getInstance();
        // Days are added before years are taken off. So birthday(10, -1) is yesterday's date ten
        // years back: the tenth birthday has passed and the age is 10. birthday(10, 1) is
        // tomorrow's date ten years back and gives 9.
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.add(Calendar.YEAR, -years);
        return format(cal, "yyyy-MM-dd");
    }

    @Test
    public void theAgeGrowsOnTheBirthdayItself() {
        assertEquals(10, TimeUtil.formatAge(birthday(10, 0)));
        assertEquals(10, TimeUtil.formatAge(birthday(10, -1)));
        assertEquals(9, TimeUtil.formatAge(birthday(10, 1)));
        assertEquals(10, TimeUtil.formatAge(birthday(10, -40)));
        assertEquals(9, TimeUtil.formatAge(birthday(10, 40)));
        // An empty birth date gives 0 rather than failing.
        assertEquals(0, TimeUtil.formatAge(""));
    }

    @Test
    public void theZodiacFollowsTheYearInATwelveYearCycle() {
        assertEquals("申猴", TimeUtil.calZodiac("2016-05-05"));
        assertEquals("子鼠", TimeUtil.calZodiac("2020-01-01"));
        assertEquals("未羊", TimeUtil.calZodiac("2027-12-31"));
        assertEquals("申猴", TimeUtil.calZodiac("1980"));
        assertEquals("", TimeUtil.calZodiac(""));
    }

    @Test
    public void theMonthListCountsBackAcrossYears() {
        assertEquals(new ArrayList<String>(), TimeUtil.getLastMonthList(0));
        // Every length up to two and a half years, so each year boundary is crossed.
        for (int n = 1; n <= 30; n++) {
            List<String> expected = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            // Pinning the day to the first gives every step back a day that exists in each month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < n; i++) {
                expected.add(format(cal, "yyyy-MM"));
                cal.add(Calendar.MONTH, -1);
            }
            assertEquals("n=" + n, expected, TimeUtil.getLastMonthList(n));
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(Arrays.asList(String.valueOf(year), String.valueOf(year - 1), String.valueOf(year - 2)),
                TimeUtil.getLastYearList(3));
    }

    @Test
    public void monthNamesRunFromOneToTwelve() {
        assertEquals("一", TimeUtil.formatMonthDigit(1));
        assertEquals("十", TimeUtil.formatMonthDigit(10));
        assertEquals("十一", TimeUtil.formatMonthDigit(11));
        assertEquals("十二", TimeUtil.formatMonthDigit(12));
    }

    @Test
    public void shortDatesShowTheTimeTodayTheDayThisYearAndTheDateBefore() {
        Calendar now = Calendar.getInstance();
        String today = format(now, "yyyy-MM-dd");
        assertEquals("08:30:00", TimeUtil.formatShortDate(today + " 08:30:00"));
        assertEquals("today with no time", today.substring(5), TimeUtil.formatShortDate(today));
        // This picks a day in the current year that is never today, so the helper shows month and
        // day without the year.
        String otherDay = today.endsWith("-06-15") ? "06-16" : "06-15";
        assertEquals(otherDay, TimeUtil.formatShortDate(today.substring(0, 5) + otherDay + " 08:30:00"));
        assertEquals("2000-03-04", TimeUtil.formatShortDate("2000-03-04 08:30:00"));
        assertEquals("08:30", TimeUtil.formatShortDate("08:30"));
        assertEquals("未知", TimeUtil.formatShortDate(null));
    }

    @Test
    public void playTimesShowMinutesAndSeconds() {
        // 999 ms shows 00:00, so milliseconds are truncated rather than rounded. 3 661 000 ms
        // shows 61:01, so minutes are not folded into hours.
        assertEquals("00:00", TimeUtil.formatTime("mm:ss", 999));
        assertEquals("01:01", TimeUtil.formatTime("mm:ss", 61_000));
        assertEquals("61:01", TimeUtil.formatTime("mm:ss", 3_661_000));
        assertEquals("02 分钟 05 秒", TimeUtil.formatTime("mm 分钟 ss 秒", 125_000));
    }

    /** The VIP days left: whole days between two times, February 29 included in a leap year. */
    @Test
    public void daysBetweenCountWholeDays() {
        assertEquals(2, TimeUtil.formatDateToDays("2024-02-28 10:00:00", "2024-03-01 10:00:00"));
        assertEquals(1, TimeUtil.formatDateToDays("2023-02-28 10:00:00", "2023-03-01 10:00:00"));
        // One second short of a full day counts as 0, so partial days are dropped.
        assertEquals(0, TimeUtil.formatDateToDays("2024-01-01 10:00:00", "2024-01-02 09:59:59"));
        assertEquals(366, TimeUtil.formatDateToDays("2024-01-01", "2025-01-01"));
    }
}
