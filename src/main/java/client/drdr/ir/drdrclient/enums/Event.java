/*
 * Enumerates user actions, each bound to a fixed int code from 1 to 40 that follows declaration
 * order, so getValue() currently equals ordinal() + 1.
 */
package client.drdr.ir.drdrclient.enums;

public enum Event {
    EnterLogin(1),
    Login(2),
    EnterSignUp(3),
    SignUp(4),
    EnterSearch(5),
    Search(6),
    DeleteAllSearches(7),
    DeleteASearch(8),
    Filter(9),
    ClickOnProficiencyOnHome(10),
    ClickOnProficiencyOnMap(11),
    ClickOnCityOnHome(12),
    ClickOnCityOnMap(13),
    EnterSort(14),
    SortByAlphabet(15),
    SortByMostVisited(16),
    SortByNewest(17),
    ClickOnMap(18),
    ShowDoctorProfile(19),
    ClickOnCenterPhone(20),
    ClickOnDirection(21),
    ShareDoctorProfile(22),
    ClickOnGetTurn(23),
    ClickOnNotifyMe(24),
    AcceptRules(25),
    NextLevel_1(26),
    NextLevel_2(27),
    GoToPayment(28),
    FinalGetTurn(29),
    DeleteTurn(30),
    ChangeTurn(31),
    ClickOnMag(32),
    ClickOnAboutUs(33),
    ClickOnShareApp(34),
    OnlineSupport(35),
    PhoneSupport(36),
    ShowBookmarks(37),
    ExitAccount(38),
    DownloadTurn(39),
    AddTurnToCalendar(40);

    /**
     * Stored explicitly rather than derived from ordinal(), so inserting or reordering constants
     * shifts ordinals but leaves every existing code as written; ClickOnMap, for example, keeps
     * 18.
     */
    private int value;

    private Event(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
