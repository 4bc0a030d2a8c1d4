/*
 * Tests CalendarTool, which converts a date between Gregorian and Iranian form. The constructor
 * and setGregorianDate take a Gregorian date and setIranianDate takes an Iranian one, and the
 * getters read the other side. Each check compares a conversion with fixed expected text, or
 * converts both ways through the helpers below. The helpers rebuild Gregorian text and step one
 * day with java.util.Calendar.
 */
package client.drdr.ir.drdrclient.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * Gregorian <-> Iranian conversion against known dates, month lengths and leap years.
 */
public class CalendarToolTest {

    /**
     * The getters give ints, so the text has no zero padding, e.g. 2023-9-23, which is how the
     * expected strings are written.
     */
    private static String gregorian(CalendarTool tool) {
        return tool.getGregorianYear() + "-" + tool.getGregorianMonth() + "-" + tool.getGregorianDay();
    }

    /**
     * Calendar months start at 0, hence the -1 and the +1. add rolls over month and year ends, so
     * the day after a month's last day comes from Calendar and not from CalendarTool.
     */
    private static CalendarTool dayAfter(CalendarTool tool) {
        Calendar day = new GregorianCalendar(tool.getGregorianYear(), tool.getGregorianMonth() - 1, tool.getGregorianDay());
        day.add(Calendar.DAY_OF_MONTH, 1);
        return new CalendarTool(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Goes through the no-argument constructor and setIranianDate, so the Iranian-to-Gregorian
     * path is tested apart from the Gregorian constructor.
     */
    private static String fromIranian(int year, int month, int day) {
        CalendarTool tool = new CalendarTool();
        tool.setIranianDate(year, month, day);
        return gregorian(tool);
    }

    @Test
    public void knownDatesBothWays() {
        // Each row holds a Gregorian year, month and day, then the same day in Iranian form.
        // Several rows sit on year changes, e.g. 2025-3-20 is the last day of 1403 and 2025-3-21
        // is the first day of 1404.
        int[][] pairs = {
                {2020, 3, 20, 1399, 1, 1},
                {2021, 3, 21, 1400, 1, 1},
                {2025, 3, 20, 1403, 12, 30},
                {2025, 3, 21, 1404, 1, 1},
                {1979, 2, 11, 1357, 11, 22},
                {2000, 1, 1, 1378, 10, 11},
                {2023, 9, 23, 1402, 7, 1},
        };
        for (int[] p : pairs) {
            CalendarTool tool = new CalendarTool(p[0], p[1], p[2]);
            // The Iranian text is joined with slashes and has no padding, e.g. 1399/1/1.
            assertEquals(p[3] + "/" + p[4] + "/" + p[5], tool.getIranianDate());
            assertEquals(p[0] + "-" + p[1] + "-" + p[2], fromIranian(p[3], p[4], p[5]));
        }

        CalendarTool tool = new CalendarTool();
        tool.setGregorianDate(2024, 3, 20);
        assertEquals("1403/1/1", tool.getIranianDate());
        // The two-argument form means the first day of the month.
        tool.setIranianDate(1402, 7);
        assertEquals("2023-9-23", gregorian(tool));
        assertEquals("1402/7/1", tool.getIranianDate());
    }

    @Test
    public void monthLengthsAndLeapYears() {
        // Month 12 is left out because its length depends on the leap year and month + 1 would be
        // 13; it is checked below.
        for (int month = 1; month <= 11; month++) {
            // For month 6 the last day is 1402/6/31, and dayAfter must give 1402/7/1.
            int length = month <= 6 ? 31 : 30;
            // The last day of the month is followed by day 1 of the next one.
            CalendarTool last = new CalendarTool();
            last.setIranianDate(1402, month, length);
            assertEquals("1402/" + month + "/" + length, last.getIranianDate());
            assertEquals("1402/" + (month + 1) + "/1", dayAfter(last).getIranianDate());
            // The Gregorian side must agree as well: Calendar's day after the last day equals what
            // setIranianDate gives for day 1 of the next month.
            assertEquals(fromIranian(1402, month + 1, 1), gregorian(dayAfter(last)));
        }
        // Esfand has 30 days in the leap years 1399 and 1403, 29 in 1400-1402.
        assertEquals("2021-3-20", fromIranian(1399, 12, 30));
        // 2021-3-20 is 1399/12/30, so the next day must begin 1400.
        assertEquals("1400/1/1", dayAfter(new CalendarTool(2021, 3, 20)).getIranianDate());
        assertEquals("2024-3-19", fromIranian(1402, 12, 29));
        assertEquals("1403/1/1", new CalendarTool(2024, 3, 20).getIranianDate());
        // The day before, 2024-3-19, is 1402/12/29, so 1402 ends on day 29 and has no day 30.
        assertEquals("1402/12/29", new CalendarTool(2024, 3, 19).getIranianDate());
        assertEquals("1403/12/30", new CalendarTool(2025, 3, 20).getIranianDate());
        // 2023-3-20 is 1401/12/29 and the next day is 1402/1/1, so 1401 also has a 29-day Esfand.
        assertEquals("1401/12/29", new CalendarTool(2023, 3, 20).getIranianDate());
        assertEquals("1402/1/1", new CalendarTool(2023, 3, 21).getIranianDate());
    }

    @Test
    public void weekDays() {
        assertEquals("Friday", new CalendarTool(2020, 3, 20).getWeekDayStr());
        assertEquals("Saturday", new CalendarTool(2000, 1, 1).getWeekDayStr());
        assertEquals("Sunday", new CalendarTool(2021, 3, 21).getWeekDayStr());
        assertEquals("Thursday", new CalendarTool(2025, 3, 20).getWeekDayStr());
        CalendarTool tool = new CalendarTool();
        tool.setIranianDate(1402, 7, 1);
        // The tool is rebuilt from the Gregorian fields that setIranianDate produced, so the
        // weekday comes from the Gregorian constructor: 1402/7/1 is 2023-9-23, a Saturday.
        assertEquals("Saturday", new CalendarTool(tool.getGregorianYear(), tool.getGregorianMonth(), tool.getGregorianDay()).getWeekDayStr());
    }
}
