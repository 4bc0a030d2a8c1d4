/*
 * Stand-in for the booking server's calendar code: Gregorian <-> Iranian (Jalali) dates,
 * by the 2820-year break table of the astronomical Jalali calendar.
 */
package bookingserver;

import java.time.LocalDate;

public final class Jalali {

    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    private Jalali() {
    }

    /** {year, month, day} of the Jalali date of a Gregorian date. */
    public static int[] fromGregorian(LocalDate date) {
        int gy = date.getYear();
        int jy = gy - 621;
        int[] cal = cal(jy);
        long k = date.toEpochDay() - LocalDate.of(gy, 3, cal[1]).toEpochDay();
        if (k >= 0) {
            if (k <= 185)
                return new int[]{jy, 1 + (int) (k / 31), (int) (k % 31) + 1};
            k -= 186;
        } else {
            jy--;
            k += 179;
            if (cal[0] == 1)
                k++;
        }
        return new int[]{jy, 7 + (int) (k / 30), (int) (k % 30) + 1};
    }

    /** The Gregorian date of a Jalali date. */
    public static LocalDate toGregorian(int jy, int jm, int jd) {
        int[] cal = cal(jy);
        long first = LocalDate.of(jy + 621, 3, cal[1]).toEpochDay();
        return LocalDate.ofEpochDay(first + (jm - 1) * 31L - (jm / 7) * (jm - 7) + jd - 1);
    }

    public static int monthLength(int jy, int jm) {
        if (jm <= 6)
            return 31;
        if (jm <= 11)
            return 30;
        return cal(jy)[0] == 0 ? 30 : 29;
    }

    /** "YYYY/MM/DD" with a 2-digit month and day. */
    public static String format(LocalDate date) {
        int[] j = fromGregorian(date);
        return String.format("%d/%02d/%02d", j[0], j[1], j[2]);
    }

    /** {leap (0 = leap year), day in March of Farvardin 1st}. */
    private static int[] cal(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm)
                break;
            leapJ += jump / 33 * 8 + mod(jump, 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (mod(n, 33) + 3) / 4;
        if (mod(jump, 33) == 4 && jump - n == 4)
            leapJ++;
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6)
            n = n - jump + (jump + 4) / 33 * 33;
        int leap = mod(mod(n + 1, 33) - 1, 4);
        if (leap == -1)
            leap = 4;
        return new int[]{leap, march};
    }

    private static int mod(int a, int b) {
        return a - b * (int) Math.floor((double) a / b);
    }
}
