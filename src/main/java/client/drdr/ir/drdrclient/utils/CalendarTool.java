package client.drdr.ir.drdrclient.utils;

import java.util.Calendar;

/**
 * One date held both in the Gregorian and in the Iranian (Jalali) calendar; setting either side
 * recomputes the other. Iranian months 1-6 have 31 days, 7-11 have 30 and Esfand (12) has 29, or
 * 30 in a leap year. Leap years follow the 33-year cycle: a year is leap when year % 33 is one of
 * 1, 5, 9, 13, 17, 22, 26, 30 (1399 and 1403 are, 1400-1402 are not). Nothing checks that a date
 * exists: an out-of-range day simply runs on into the next month.
 */
public class CalendarTool {

    private static final String[] WEEK_DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final int[] LEAP_REMAINDERS = {1, 5, 9, 13, 17, 22, 26, 30};
    /**
     * Days from 1970-01-01 to 1/1/1 of the Iranian calendar, fixed by 1399/1/1 = 2020-03-20.
     */
    private static final long IRANIAN_EPOCH = daysFromGregorian(2020, 3, 20) - daysBeforeIranianYear(1399);

    private int gregorianYear, gregorianMonth, gregorianDay;
    private int iranianYear, iranianMonth, iranianDay;
    private int weekDay;

    /**
     * Today, by the device's clock and time zone.
     */
    public CalendarTool() {
        Calendar now = Calendar.getInstance();
        setGregorianDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public CalendarTool(int year, int month, int day) {
        setGregorianDate(year, month, day);
    }

    // ----- ** *** Setters *** ** -----
    public void setGregorianDate(int year, int month, int day) {
        setDays(daysFromGregorian(year, month, day));
    }

    public void setIranianDate(int year, int month, int day) {
        setDays(daysFromIranian(year, month, day));
    }

    /**
     * The first day of the given Iranian month.
     */
    public void setIranianDate(int year, int month) {
        setIranianDate(year, month, 1);
    }

    // ----- ** *** Getters *** ** -----

    /**
     * As "year/month/day" without leading zeros, e.g. "1399/1/1".
     */
    public String getIranianDate() {
        return iranianYear + "/" + iranianMonth + "/" + iranianDay;
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianDay() {
        return gregorianDay;
    }

    /**
     * The English name of the week day, "Saturday" to "Friday".
     */
    public String getWeekDayStr() {
        return WEEK_DAYS[weekDay];
    }

    // ----- ** *** Day numbers (days since 1970-01-01) *** ** -----
    private void setDays(long days) {
        // Gregorian date from the day number (civil-from-days over 400-year eras).
        long z = days + 719468;
        long era = (z >= 0 ? z : z - 146096) / 146097;
        long doe = z - era * 146097;
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        gregorianDay = (int) (doy - (153 * mp + 2) / 5 + 1);
        gregorianMonth = (int) (mp < 10 ? mp + 3 : mp - 9);
        gregorianYear = (int) (yoe + era * 400 + (gregorianMonth <= 2 ? 1 : 0));

        // 1970-01-01 was a Thursday (index 4 from Sunday).
        weekDay = (int) (((days + 4) % 7 + 7) % 7);

        // Iranian date: find the year, then the day within it.
        int year = (int) ((days - IRANIAN_EPOCH) / 365.2422) + 1;
        while (daysFromIranian(year + 1, 1, 1) <= days)
            year++;
        while (daysFromIranian(year, 1, 1) > days)
            year--;
        int dayOfYear = (int) (days - daysFromIranian(year, 1, 1));
        iranianYear = year;
        if (dayOfYear < 186) {
            iranianMonth = dayOfYear / 31 + 1;
            iranianDay = dayOfYear % 31 + 1;
        } else {
            iranianMonth = (dayOfYear - 186) / 30 + 7;
            iranianDay = (dayOfYear - 186) % 30 + 1;
        }
    }

    private static long daysFromGregorian(int year, int month, int day) {
        long y = month <= 2 ? year - 1 : year;
        long era = (y >= 0 ? y : y - 399) / 400;
        long yoe = y - era * 400;
        long doy = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }

    private static long daysFromIranian(int year, int month, int day) {
        int daysBeforeMonth = month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30;
        return IRANIAN_EPOCH + daysBeforeIranianYear(year) + daysBeforeMonth + day - 1;
    }

    /**
     * Days from 1/1/1 to 1/1 of the given year (from 1 on): 365 a year plus one for each leap year
     * before it.
     */
    private static long daysBeforeIranianYear(int year) {
        long past = year - 1;
        long leaps = past / 33 * 8;
        long rest = past % 33;
        for (int r : LEAP_REMAINDERS)
            if (r <= rest)
                leaps++;
        return past * 365 + leaps;
    }
}
