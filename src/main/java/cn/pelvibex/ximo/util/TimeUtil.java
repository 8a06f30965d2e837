/*
 * Converts between Date values, formatted strings and numbers, and builds display text for times.
 * Most formatters read fixed character positions of "yyyy-MM-dd HH:mm:ss"-style strings, so their
 * inputs must follow that layout. The current-time helpers format new Date() with the default
 * locale. The month and year list helpers get the current year and month by slicing that formatted
 * text. convertToDate picks a pattern from the input's shape and returns null on failure;
 * formatLoginTime and formatDateToDays check for that null before going on.
 */
package cn.pelvibex.ximo.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 主要处理Date、String、long之间的相互转换
 */
public class TimeUtil {


    /*************** get Time and Date **************/
    /**
     * 获取当前时间 long类型
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeLong() {
        return date2TimeLong(new Date());
    }

    //yyyy-MM-dd
    public static String getCurrentTimeShort() {
        return date2TimeShort(new Date());
    }

    //yyyy年MM月dd日
    public static String getCurrentTimeShortChinese() {
        return date2TimeShortChinese(new Date());
    }

    public static String getCurrentDate(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date();
        return formatter.format(date);
    }


    //获取今天是星期几
    private static int dayOfWeek() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to its Chinese weekday name.
     * The empty starting value is only returned for a value outside 1 to 7.
     */
    public static String getWeek() {
        String week = "";
        switch (dayOfWeek()) {
            case 1:
                week = "星期日";
                break;
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;
        }
        return week;
    }

    public static String getYesterdayTimeShort() {
        Date dt = new Date();
        Calendar rightNow = new GregorianCalendar();
        rightNow.setTime(dt);
        // Calendar.add rolls the month and year over, so on the first day of a month the result is
        // the last day of the previous month.
        rightNow.add(Calendar.DAY_OF_MONTH, -1);
        return date2TimeShort(rightNow.getTime());
    }

    public static List<String> getLastMonthList(int offsetMonth) {
        List<String> list = new ArrayList<>();
        if (offsetMonth <= 0) {
            return list;
        }
        // The year and month are read by position from the yyyy-MM-dd text: characters 0 to 3 and
        // 5 to 6.
        String currentDate = getCurrentTimeShort();
        String year = currentDate.substring(0, 4);
        String month = currentDate.substring(5, 7);
        int year_int = Integer.parseInt(year);
        int month_int = Integer.parseInt(month);
        int yearCount = 1;
        // yearCount is the number of calendar years the list touches, the current one included.
        // Example: month 3 and offsetMonth 5 give 2/12 = 0, plus 1 for the remainder 2, plus 1,
        // which is 2 years.
        if (offsetMonth <= month_int) {
            yearCount = 1;
        } else {
            yearCount = ((offsetMonth - month_int) / 12) + ((offsetMonth - month_int) % 12 == 0 ? 0 : 1) + 1;
        }
        int temp_year = year_int;
        for (int n = 0; n < yearCount; n++) {
            temp_year = year_int - n;
            int max = 12;
            if (n == 0) {
                max = month_int;
            }
            // Months are added newest first and padded to two digits. The current year starts at
            // its own month, and earlier years start at 12. Continuing the example: the current
            // year gives -03, -02 and -01, and the previous year gives -12 and -11.
            for (int i = 0; i < max; i++) {
                String temp = String.valueOf(max - i);
                if (temp.length() == 1) {
                    list.add(temp_year + "-0" + temp);
                } else {
                    list.add(temp_year + "-" + temp);
                }
                // This break leaves only the inner loop. The outer loop then ends because
                // yearCount covers exactly the years the requested months need.
                if (list.size() == offsetMonth) {
                    break;
                }
            }
        }
        return list;
    }

    public static List<String> getLastYearList(int offsetYear) {
        List<String> list = new ArrayList<>();
        if (offsetYear <= 0) {
            return list;
        }
        String currentDate = getCurrentTimeShort();
        String year = currentDate.substring(0, 4);
        int year_int = Integer.parseInt(year);
        // Years are listed newest first, the current year included. For example, offsetYear 3
        // gives the current year and the two years before it.
        for (int n = 0; n < offsetYear; n++) {
            int temp_year = year_int - n;
            list.add(String.valueOf(temp_year));
        }
        return list;
    }

    public static String calZodiac(String birthday) {
        String zodiacStr = "";
        if (!TextUtils.isEmpty(birthday)) {
            // Only the first four characters are read as the year. The table is keyed on the year
            // modulo 12: it starts with 申猴 at remainder 0 and moves one sign on per remainder. An
            // empty birthday gives an empty string.
            String year = birthday.substring(0, 4);
            int y = Integer.parseInt(year) % 12;
            switch (y) {
                case 0:
                    zodiacStr = "申猴";
                    break;
                case 1:
                    zodiacStr = "酉鸡";
                    break;
                case 2:
                    zodiacStr = "戌狗";
                    break;
                case 3:
                    zodiacStr = "亥猪";
                    break;
                case 4:
                    zodiacStr = "子鼠";
                    break;
                case 5:
                    zodiacStr = "丑牛";
                    break;
                case 6:
                    zodiacStr = "寅虎";
                    break;
                case 7:
                    zodiacStr = "卯兔";
                    break;
                case 8:
                    zodiacStr = "辰龙";
                    break;
                case 9:
                    zodiacStr = "巳蛇";
                    break;
                case 10:
                    zodiacStr = "午马";
                    break;
                case 11:
                    zodiacStr = "未羊";
                    break;
            }
        }
        return zodiacStr;
    }

    /*************** convert time to String **************/
    public static String date2Time(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    //yyyy-MM-dd HH:mm:ss
    public static String date2TimeLong(Date date) {
        return date2Time(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
    }

    //yyyy-MM-dd
    private static String date2TimeShort(Date date) {
        return date2Time(date, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
    }

    //yyyy年MM月dd日
    private static String date2TimeShortChinese(Date date) {
        return date2Time(date, new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()));
    }

    /*************** convert String to date **************/
    public static Date convertToDate(String timeStr) {
        Date date = null;
        try {
            SimpleDateFormat simpleDateFormat = null;
            if (!TextUtils.isEmpty(timeStr)) {
                // The pattern is chosen by the text's shape. Without a colon, yyyy-MM-dd is used.
                // With a colon, up to 13 characters (yyyy-MM-dd HH) is read to the hour, up to 16
                // (yyyy-MM-dd HH:mm) to the minute, and anything longer to the second. A parse
                // failure is logged and leaves null, and so does empty input.
                if (timeStr.contains(":")) {
                    if (timeStr.length() <= 13) {
                        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault());
                    } else if (timeStr.length() <= 16) {
                        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    } else {
                        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    }
                } else {
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                }
                date = simpleDateFormat.parse(timeStr);
            }
        } catch (ParseException e) {
            Log.e("TimeUtils_error", "Could not parse date" + e.getMessage());
        }
        return date;
    }

    /*************** format time or date to String **************/

    public static String formatLoginTime(String timeStr) {
        // Empty or unparsable input shows "----". Anything else becomes relative text such as 3天前.
        String string = "";
        if (TextUtils.isEmpty(timeStr) || convertToDate(timeStr) == null) {
            string = "----";
        } else {
            string = convertToShowStr(timeStr);
        }
        return string;
    }

    public static String formatSeconds(long seconds) {
        // Example: 3725 seconds gives 1 hour with 125 seconds left, then 2 minutes and 5 seconds,
        // so "01:02:05". Each part is padded only below 10, so 100 or more hours print three or
        // more digits.
        long hour = seconds / (60 * 60);
        seconds = seconds - hour * 60 * 60;
        long minute = seconds / 60;
        long second = seconds - minute * 60;
        String minute_str, hour_str, second_str;
        if (hour < 10) {
            hour_str = "0" + hour;
        } else {
            hour_str = String.valueOf(hour);
        }
        if (minute < 10) {
            minute_str = "0" + minute;
        } else {
            minute_str = String.valueOf(minute);
        }
        if (second < 10) {
            second_str = "0" + second;
        } else {
            second_str = String.valueOf(second);
        }
        return hour_str + ":" + minute_str + ":" + second_str;
    }

    public static String formatMilliseconds(long seconds) {
        // Integer division drops the part below one second, so 1999 ms becomes 1 second.
        seconds = seconds / 1000;
        return formatSeconds(seconds);
    }

    /**
     * Expects "yyyy-MM-dd HH:mm..." text. Shorter than 10 characters returns it unchanged. The
     * same day keeps the part after index 11, the same year (or today with no time) gives MM-dd,
     * and other years give yyyy-MM-dd.
     */
    public static String formatShortDate(String timeStr) {
        String string = "未知";
        if (TextUtils.isEmpty(timeStr)) {
            string = "未知";
        } else {
            if (timeStr.length() < 10) {
                return timeStr;
            }
            String currentTimeStr = getCurrentDate("yyyy-MM-dd");
            String currentYear = currentTimeStr.substring(0, 4);
            String strYear = timeStr.substring(0, 4);
            // Only the first 4 and then the first 10 characters are compared with today, so the
            // time part never affects which branch is taken.
            if (currentYear.equals(strYear)) {
                String currentShortStr = currentTimeStr.substring(0, 10);
                String strShort = timeStr.substring(0, 10);
                if (currentShortStr.equals(strShort) && timeStr.length() > 11) {
                    string = timeStr.substring(11);
                } else {
                    string = timeStr.substring(5, 10);
                }
            } else {
                string = timeStr.substring(0, 10);
            }
        }
        return string;
    }

    public static int formatAge(String strBirthDay) {
        if (TextUtils.isEmpty(strBirthDay)) {
            return 0;
        }
        // These fixed positions need at least the yyyy-MM-dd layout; a shorter string throws
        // StringIndexOutOfBoundsException.
        String year = strBirthDay.substring(0, 4);
        String month = strBirthDay.substring(5, 7);
        String day = strBirthDay.substring(8, 10);
        String nowDate = getCurrentTimeLong();
        String nowYear = nowDate.substring(0, 4);
        String nowMonth = nowDate.substring(5, 7);
        String nowDay = nowDate.substring(8, 10);
        //计算年份差
        int age = Integer.parseInt(nowYear) - Integer.parseInt(year);
        //计算月份差
        if (nowMonth.equals(month)) {
            //若月份相同，计算天数差
            if (nowDay.compareTo(day) < 0) {
                age = age - 1;
            }
        } else {
            //若月份不同,直接计算月份差
            if (nowMonth.compareTo(month) < 0) {
                age = age - 1;
            }
        }
        return age;
    }

    public static String formatLongDate(String date) {
        String string = "";
        if (TextUtils.isEmpty(date)) {
            string = "----";
        } else {
            // Expects yyyy-MM-dd at the start of the text. Leading zeros are dropped from the
            // month and day, so -03-07 becomes 3月7日.
            String year = date.substring(0, 4);
            String month = date.substring(5, 7);
            if (month.startsWith("0")) {
                month = month.substring(1, 2);
            }
            String day = date.substring(8, 10);
            if (day.startsWith("0")) {
                day = day.substring(1, 2);
            }
            string = year + "年" + month + "月" + day + "日";
        }
        return string;
    }

    public static String formatShortChineseDate(String date) {
        String string = "";
        if (TextUtils.isEmpty(date)) {
            string = "----";
        } else {
            //date format yyyy-MM-dd HH:mm:ss
            String month = date.substring(5, 7);
            if (month.startsWith("0")) {
                month = month.substring(1, 2);
            }
            String day = date.substring(8, 10);
            if (day.startsWith("0")) {
                day = day.substring(1, 2);
            }
            string = month + "月" + day + "日";
        }
        return string;
    }

    /**
     * 根据时间格式返回时间差
     * "mm 分钟 ss 秒"
     * "mm:ss"
     */
    public static String formatTime(String style, long milliseconds) {
        // Minutes do not wrap at 60: 3,725,000 ms gives 62 minutes and 5 seconds, which the style
        // "mm:ss" turns into "62:05". Every occurrence of mm and ss in the style is replaced.
        int minute = (int) (milliseconds / 60000);
        int second = (int) (milliseconds / 1000 % 60);
        String minuteString = String.format(Locale.getDefault(), "%02d", minute);
        String secondString = String.format(Locale.getDefault(), "%02d", second);
        style = style.replace("mm", minuteString);
        style = style.replace("ss", secondString);
        return style;
    }

    private static int formatMonthToDays(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                if (getYearType(year) == 0) {
                    return 29;
                } else {
                    return 28;
                }
        }
    }

    private static int getYearType(int year) {
        if (year % 4 == 0 || year % 400 == 0) {
            return 1;
        }
        return 2;
    }

    private static int formatYearToDays(int year) {
        if (getYearType(year) == 0) {
            return 366;
        } else {
            return 365;
        }
    }


    public static String formatMonthDigit(int month) {
        String string = "";
        // Months 1 to 11 map to Chinese numerals. The default branch covers 12 and also any value
        // outside that range, which yields 十二.
        switch (month) {
            case 1:
                string = "一";
                break;
            case 2:
                string = "二";
                break;
            case 3:
                string = "三";
                break;
            case 4:
                string = "四";
                break;
            case 5:
                string = "五";
                break;
            case 6:
                string = "六";
                break;
            case 7:
                string = "七";
                break;
            case 8:
                string = "八";
                break;
            case 9:
                string = "九";
                break;
            case 10:
                string = "十";
                break;
            case 11:
                string = "十一";
                break;
            default:
                string = "十二";
                break;
        }
        return string;
    }

    public static String formatMinutesDays(long minutes) {
        String string = "";
        // Example: 1505 minutes gives 1 day with 65 minutes left, then 1 hour and 5 minutes, so
        // "1天1小时5分钟". Zero parts are left out once a larger unit is shown, so 1440 gives "1天".
        // With no day or hour, the minutes always appear, so 0 gives "0分钟".
        long days = minutes / (24 * 60);
        long remainder = minutes - days * 24 * 60;
        long hour = remainder / 60;
        long minute = remainder - hour * 60;
        if (days != 0) {
            string = string + days + "天";
        }
        if (hour != 0) {
            string = string + hour + "小时";
        }
        if (days != 0 || hour != 0) {
            if (minute != 0) {
                string = string + minute + "分钟";
            }
        } else {
            string = string + minute + "分钟";
        }
        return string;
    }

    public static String formatMinutesHours(long minutes) {
        String string = "";
        // Example: 90 gives "1小时30分钟", 120 gives "2小时" and 45 gives "45分钟". Hours are never turned
        // into days.
        long hour = minutes / 60;
        long minute = minutes - hour * 60;
        if (hour == 0) {
            string = minutes + "分钟";
        } else {
            if (minute == 0) {
                string = hour + "小时";
            } else {
                string = hour + "小时" + minute + "分钟";
            }
        }
        return string;
    }

    /*************** others **************/
    private static String convertDateToShowStr(Date date) {
        // The date must not be null, since a null reaches date.getTime() and throws
        // NullPointerException. A date at or after now gives 刚刚.
        Date nowDate = new Date();
        long deltaTime = (nowDate.getTime() - date.getTime()) / 1000;
        String strShowTime = "";
        if (deltaTime <= 0) {
            return "刚刚";
        }
        //年
        long deltaValue = deltaTime / (365 * 24 * 60 * 60);
        if (deltaValue > 0) {
            if (deltaValue > 10) {
                strShowTime = "很久前";
            } else {
                strShowTime = deltaValue + "年前";
            }
            return strShowTime;
        }
        //月
        deltaValue = deltaTime / (30 * 24 * 60 * 60);
        if (deltaValue > 0) {
            strShowTime = "" + deltaValue + "个月前";
        } else {
            //日
            deltaValue = deltaTime / (24 * 60 * 60);
            if (deltaValue > 0) {
                strShowTime = "" + deltaValue + "天前";
            } else {
                //时
                deltaValue = deltaTime / (60 * 60);
                if (deltaValue > 0) {
                    strShowTime = "" + deltaValue + "小时前";
                } else {
                    //分
                    deltaValue = deltaTime / (60);
                    if (deltaValue > 0) {
                        strShowTime = "" + deltaValue + "分钟前";
                    } else {
                        //秒
                        strShowTime = "" + deltaTime + "秒前";
                    }
                }
            }
        }
        return strShowTime;
    }

    /**
     * A String goes through convertToDate, which returns null for text it cannot parse;
     * formatLoginTime checks for this before calling. Any other type of object gives null.
     */
    private static String convertToShowStr(Object object) {
        String string = null;
        if (object instanceof Date) {
            string = convertDateToShowStr((Date) object);
        } else if (object instanceof String) {
            string = convertDateToShowStr(convertToDate((String) object));
        }
        return string;
    }

    /**
     * 计算两个日期间的天数
     */
    public static int daysBetween(String smdate, String bdate) throws ParseException {
        // Both strings are parsed as yyyy-MM-dd in the default time zone. The result is bdate
        // minus smdate, so it is negative when bdate is earlier. Text that cannot be parsed throws
        // ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        // Rounding rather than cutting off handles days that are not exactly 24 hours long, such
        // as a daylight-saving change: 23 hours is 0.958 days, which rounds to 1.
        long between_days = Math.round((time2 - time1) / (1000d * 3600 * 24));

        // The long becomes an int through its decimal text; a value outside the int range throws
        // NumberFormatException.
        return Integer.parseInt(String.valueOf(between_days));
    }

    public static int daysBetween(Date smdate, Date bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and parsing again as yyyy-MM-dd drops the time of day, so two times on the
        // same calendar day give 0.
        smdate = sdf.parse(sdf.format(smdate));
        bdate = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        long between_days = Math.round((time2 - time1) / (1000d * 3600 * 24));

        return Integer.parseInt(String.valueOf(between_days));
    }

    /*************** 计算两个日期的天数 **************/
    public static int formatDateToDays(String begin, String end) {
        // Both ends go through convertToDate, so each may carry a time of day. If either one fails
        // to parse, the result is 0.
        int turns = 0;
        Date begin_date = convertToDate(begin);
        Date end_date = convertToDate(end);
        if (begin_date == null || end_date == null) {
            return turns;
        }
        long begin_time = begin_date.getTime();
        long end_time = end_date.getTime();
        // Integer division cuts off toward zero: 47 hours apart gives 1 day, and minus 47 hours
        // gives -1.
        turns = (int) ((end_time - begin_time) / (1000 * 3600 * 24));
        return turns;
    }

}
