/*
 * Plain holder for one month entry: year and month as numbers plus order, its text sort key.
 * Nothing here keeps order in step with year and month, so whoever fills an instance must set all
 * three.
 */
package client.drdr.ir.drdrclient.models;

/**
 * One Iranian calendar month offered for booking. order is the year followed by the two-digit
 * month (1402, 3 -> "140203"), kept as text and parsed when the months are sorted.
 */
public class CalendarMonth {

    private int year;
    private int month;
    private String order;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
