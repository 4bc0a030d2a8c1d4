/*
 * Carries booking-screen settings: two rule texts, a calendar error message, the user, an integer
 * mode and whether the rules were accepted. Each field is set and read through a plain accessor
 * with no checks.
 */
package client.drdr.ir.drdrclient.models;

public class TurnSetting {
    private String rule1;
    private String rule2;
    private String calendarErrorMessage;
    private User user;
    /**
     * Stays 0 until setUserMode is called.
     */
    private int userMode = 0;
    /**
     * Starts false. Its accessors follow the boolean bean style, isAcceptedRules and
     * setAcceptedRules, so the setter drops the field's is prefix.
     */
    private boolean isAcceptedRules = false;

    public String getRule1() {
        return rule1;
    }

    public void setRule1(String rule1) {
        this.rule1 = rule1;
    }

    public String getRule2() {
        return rule2;
    }

    public void setRule2(String rule2) {
        this.rule2 = rule2;
    }

    public String getCalendarErrorMessage() {
        return calendarErrorMessage;
    }

    public void setCalendarErrorMessage(String calendarErrorMessage) {
        this.calendarErrorMessage = calendarErrorMessage;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getUserMode() {
        return userMode;
    }

    public void setUserMode(int userMode) {
        this.userMode = userMode;
    }

    public boolean isAcceptedRules() {
        return isAcceptedRules;
    }

    public void setAcceptedRules(boolean acceptedRules) {
        isAcceptedRules = acceptedRules;
    }
}
