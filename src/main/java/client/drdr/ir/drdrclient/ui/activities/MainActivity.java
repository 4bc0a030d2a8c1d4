/*
 * Hosts the app's main screen: a bottom navigation bar switches between fragments that are all
 * loaded at once as roots of one container, and a timed banner asks the user to introduce a
 * doctor. onCreate counts app launches in shared preferences, reads the user, version, category
 * and bookmark data passed in the starting Intent into static fields, and starts two network
 * calls. initBottomBar must run before any tab or back handling, because it builds the fragment
 * list whose indices the bar positions, lastPosition and the FragmentsType values index into. Many
 * static fields here and in other classes act as process-wide shared state, and onDestroy resets
 * them all.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.models.AppVersion;
import client.drdr.ir.drdrclient.models.Categories;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.DoctorCount;
import client.drdr.ir.drdrclient.models.SplashData;
import client.drdr.ir.drdrclient.ui.alertDialogs.CommentDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.EditUserInfoDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.FilterDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.AccountFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.DrDrFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MapFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MyTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SearchFragment;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import co.ronash.pushe.Pushe;

import com.android.volley.Request;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import static client.drdr.ir.drdrclient.enums.FragmentsType.DrDr;
import static client.drdr.ir.drdrclient.enums.FragmentsType.Home;
import static client.drdr.ir.drdrclient.enums.FragmentsType.Map;
import static client.drdr.ir.drdrclient.enums.FragmentsType.Search;

public class MainActivity
        extends SupportActivity {

    /**
     * One instance of each main-page fragment, created in initBottomBar and also reachable through
     * the getters for other classes.
     */
    private DrDrFragment drdrFragment;
    private HomeFragment homeFragment;
    private MapFragment mapFragment;
    private AccountFragment accountFragment;
    private MyTurnsFragment myTurnsFragment;
    private SearchFragment searchFragment;

    /**
     * Static flags that other screens set and this activity reads; onResume consumes goToTurns and
     * continueToGetTurn, and onDestroy clears all three.
     */
    public static boolean continueToGetTurn = false, continueToBookmark = false, goToTurns = false;
    boolean doubleBackToExitPressedOnce = false;
    private BottomNavigation bottomNavigation;
    /**
     * Bar index to fall back to when a tab is refused for lack of network or sign-in. Only the
     * DrDr, Home and Map tabs update it, so a refused Account or My Turns tab returns to the last
     * of those, or to index 4 at start.
     */
    private int bottomBarLastTabNumber = 4;
    public RelativeLayout waiting;
    /**
     * Static data shared with other classes; filled from the Intent in onCreate, or by
     * getDoctorCount for doctorCounts, and set to null in onDestroy.
     */
    public static Client client;
    public static AppVersion appVersion;
    public static Categories cats;
    public static ArrayList<Doctor> bookmarks;
    public static ArrayList<DoctorCount> doctorCounts;
    public static String lastTurnTrackingNumber;
    private View drIntroView;
    /**
     * Becomes false once the user closes the banner, after which showDrIntro and hideDrIntro stop
     * changing its visibility.
     */
    private boolean showDrIntro = true;
    /**
     * Root fragments in bar order: 0 DrDr, 1 Account, 2 My Turns, 3 Map, 4 Home, 5 Search. Search
     * has no tab and is only shown through showHideFragment.
     */
    private ArrayList<SupportFragment> mainPageFragments = new ArrayList<>();
    /**
     * Index in mainPageFragments of the fragment now shown; it starts at 4, the Home fragment
     * loaded first, and is the fragment hidden on the next switch.
     */
    private int lastPosition = 4;
    public static boolean continueToDrIntro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The count is read before it is stored plus one, so enterAppNumber is the number of
        // earlier launches: 0 on the first run, 3 on the fourth.
        int enterAppNumber = pref.getInt("enterAppNumber", 0);
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("enterAppNumber", (enterAppNumber + 1)).apply();

        setContentView(R.layout.activity_main);
        Pushe.initialize(this, false);
        waiting = findViewById(R.id.waiting);
        int status = getIntent().getIntExtra("status", 0);
        // Status 1 resets the stored user id to 0, which the rest of this class treats as signed
        // out, and drops bookmarks. Other starts take bookmarks from SplashData and report the
        // login to the server.
        if (status == 1) {
            AppPreferencesHelper.getInstance(this).setUserId(0);

            appVersion = (AppVersion) getIntent().getSerializableExtra("appVersion");
            cats = (Categories) getIntent().getSerializableExtra("cat");
            MainActivity.bookmarks = null;
            MainActivity.client = (Client) getIntent().getSerializableExtra("client");
        } else {
            MainActivity.client = (Client) getIntent().getSerializableExtra("client");
            appVersion = (AppVersion) getIntent().getSerializableExtra("appVersion");
            SplashData splashData = (SplashData) getIntent().getSerializableExtra("splashData");
            cats = (Categories) getIntent().getSerializableExtra("cat");

            if (splashData != null) {
                bookmarks = splashData.getBookmarks();
            }

            changeLoginTime();
        }
        // The doctor count request runs on every start. initBottomBar then attaches the fragments
        // and the bar listener.
        getDoctorCount();
        initBottomBar();

        // The comment dialog opens on the 4th and 21st launch (counts 3 and 20). The doctor banner
        // is scheduled on every fourth launch after the first (counts 4, 8, 12 ...). At count 20
        // both happen.
        if (enterAppNumber == 3 || enterAppNumber == 20) {
            new CommentDialog(this).show();
        }

        if (enterAppNumber % 4 == 0 && enterAppNumber != 0) {
            initDrIntro();
        }

    }

    private void showCommentDialog() {
        // Shows the comment dialog 2000 ms later, through a Handler on the main thread.
        new Handler().postDelayed(() -> new CommentDialog(MainActivity.this).show(), 2000);
    }

    private void changeLoginTime() {
        // GET to Configs.clientEnter followed by "/" and the stored user id, for example ".../42"
        // for user 42. The success body is only printed to standard output; errors go to
        // ErrorHandler.
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientEnter + "/" + AppPreferencesHelper.getInstance(this).getUserId(),
                System.out::println, error -> new ErrorHandler(MainActivity.this, error));
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    @SuppressLint("InflateParams")
    public void initDrIntro() {
        // Everything runs 10000 ms (10 s) after the call. The banner is built, added to the root
        // layout and then hidden if a tab other than Map or Home is selected.
        new Handler().postDelayed(() -> {
            float screenHeight = getResources().getDimension(R.dimen.height);
            float bm = getResources().getDimension(R.dimen.bm) ;

            RelativeLayout mainView = findViewById(R.id.main);
            // The banner is full width, as tall as R.dimen.height, aligned to the bottom and
            // lifted by the R.dimen.bm margin, so it sits above the bottom bar.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) screenHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.BottomNavigation);
            params.bottomMargin = (int) bm;

            drIntroView = getLayoutInflater().inflate(R.layout.dr_intro_snackbar, null);
            TextView text = drIntroView.findViewById(R.id.text);
            // Selecting the TextView makes single-line marquee text scroll.
            text.setSelected(true);
            // The question names the selected province, and the city check runs second, so a
            // selected city replaces the province text. With neither selected, the layout's own
            // text stays.
            if (HomeFragment.selectedProvince != null)
                text.setText("آیا پزشکی در "+HomeFragment.selectedProvince.getTitle()+" می شناسید؟");

            if (HomeFragment.selectedCity != null)
                text.setText("آیا پزشکی در "+HomeFragment.selectedCity.getTitle()+" می شناسید؟");

            StateButton doIt = drIntroView.findViewById(R.id.button);
            ImageView close = drIntroView.findViewById(R.id.close);
            // Close hides the banner for the rest of this activity's life, because showDrIntro =
            // false turns the show and hide methods into no-ops.
            close.setOnClickListener(v -> {
                drIntroView.setVisibility(View.GONE);
                showDrIntro = false;
            });
            doIt.setOnClickListener(v -> {
                // A signed-out user (id 0) is sent to sign-in with EnterMode 2; a signed-in user
                // goes straight to IntroDoctorActivity.
                if (AppPreferencesHelper.getInstance(this).getUserId() == 0) {
                    Intent intent = new Intent(this, SignInAndSignUpActivity.class);
                    intent.putExtra("EnterMode", 2);
                    startActivity(intent);
                }
                else
                    startActivity(new Intent(this, IntroDoctorActivity.class));
            });

            mainView.addView(drIntroView, params);

            // Indices 0 to 2 are DrDr, Account and My Turns; the banner is shown only while Map or
            // Home is selected.
            if (bottomNavigation.getSelectedIndex() == 0 ||
                    bottomNavigation.getSelectedIndex() == 1 ||
                    bottomNavigation.getSelectedIndex() == 2)
                hideDrIntro();

        }, 10000);

    }

    /**
     * Rewrites the banner question from HomeFragment's current province and city, with the same
     * city-over-province order as initDrIntro. It does nothing before the banner has been created.
     */
    public void refreshDrIntro() {
        if (drIntroView != null) {
            TextView text = drIntroView.findViewById(R.id.text);
            text.setSelected(true);
            if (HomeFragment.selectedProvince != null)
                text.setText("آیا پزشکی در "+HomeFragment.selectedProvince.getTitle()+" می شناسید؟");

            if (HomeFragment.selectedCity != null)
                text.setText("آیا پزشکی در "+HomeFragment.selectedCity.getTitle()+" می شناسید؟");
        }
    }

    /**
     * Does nothing if the banner was closed or not yet created (up to 10 s after a qualifying
     * launch).
     */
    public void showDrIntro() {
        if (showDrIntro)
            if (drIntroView != null)
                drIntroView.setVisibility(View.VISIBLE);
    }

    public void hideDrIntro() {
        if (showDrIntro)
            if (drIntroView != null)
                drIntroView.setVisibility(View.GONE);
    }

    private void initBottomBar() {

        homeFragment = HomeFragment.newInstance();
        mapFragment = MapFragment.newInstance();
        myTurnsFragment = MyTurnsFragment.newInstance();
        accountFragment = AccountFragment.newInstance();
        drdrFragment = DrDrFragment.newInstance();
        searchFragment = SearchFragment.newInstance();

        // Each fragment gets a reference to the shared Home fragment and to this activity, and
        // Home gets the Map fragment, so they can call each other without lookups.
        mapFragment.setHomeFragment(homeFragment);
        myTurnsFragment.setHomeFragment(homeFragment);
        accountFragment.setHomeFragment(homeFragment);
        drdrFragment.setHomeFragment(homeFragment);
        searchFragment.setHomeFragment(homeFragment);

        homeFragment.setMapFragment(mapFragment);

        mapFragment.setActivity(this);
        myTurnsFragment.setActivity(this);
        accountFragment.setActivity(this);
        drdrFragment.setActivity(this);
        homeFragment.setActivity(this);
        searchFragment.setActivity(this);

        // This add order sets the list indices that bar positions, lastPosition and the
        // FragmentsType values are used to index.
        mainPageFragments.add(drdrFragment);
        mainPageFragments.add(accountFragment);
        mainPageFragments.add(myTurnsFragment);
        mainPageFragments.add(mapFragment);
        mainPageFragments.add(homeFragment);
        mainPageFragments.add(searchFragment);

        bottomNavigation = findViewById(R.id.BottomNavigation);

        /* Use the app font on the bottom bar */
        Typeface typeface = Typeface.createFromAsset(getAssets(), Configs.fontPathL);
        bottomNavigation.setDefaultTypeface(typeface);

        // Set selected
        bottomNavigation.setSelectedIndex(4, false);

        SupportFragment[] fragments = new SupportFragment[mainPageFragments.size()];
        for (int i = 0; i < mainPageFragments.size(); i++) {
            fragments[i] = mainPageFragments.get(i);
        }

        // All six fragments are loaded into R.id.fragment_layout at once; the index argument is 6
        // - 2 = 4, so Home is shown and the rest start hidden.
        loadMultipleRootFragment(R.id.fragment_layout, mainPageFragments.size() - 2, fragments);

        bottomNavigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {
            @Override
            public void onMenuItemSelect(@IdRes int itemId, int position, boolean fromUser) {
                // Each case shows the fragment at the tab's position, hides the one at
                // lastPosition, runs the fragment's doThisOnCreateFragment and records the new
                // position. This relies on bar positions 0 to 4 matching the list order.
                switch (itemId) {
                    case R.id.tab_account: {
                        hideDrIntro();

                        if (getWaiting() != null)
                            getWaiting().setVisibility(View.GONE);

                        // Without a connection the tab is not switched; 100 ms later the bar is
                        // moved back to bottomBarLastTabNumber, after this callback has returned.
                        if (!Configs.netIsConnect(MainActivity.this, 1)) {
                            new Handler().postDelayed(() -> bottomNavigation.setSelectedIndex(bottomBarLastTabNumber, true), 100);
                            break;
                        }

                        // Signed-out users (id 0) are moved back to the previous tab and sent to
                        // sign-in instead of seeing the account page.
                        if (AppPreferencesHelper.getInstance(MainActivity.this).getUserId() == 0) {
                            new Handler().postDelayed(() -> {
                                bottomNavigation.setSelectedIndex(bottomBarLastTabNumber, true);

                                Intent intent = new Intent(MainActivity.this, SignInAndSignUpActivity.class);
                                startActivity(intent);
                            }, 100);
                            break;
                        }

                        showHideFragment(fragments[position], fragments[lastPosition]);
                        accountFragment.doThisOnCreateFragment();
                        lastPosition = position;
                        break;
                    }

                    case R.id.tab_drdr: {
                        hideDrIntro();

                        if (getWaiting() != null)
                            getWaiting().setVisibility(View.GONE);

                        // Recorded as the fallback tab, because DrDr needs neither network nor
                        // sign-in.
                        bottomBarLastTabNumber = DrDr.getValue();

                        showHideFragment(fragments[position], fragments[lastPosition]);
                        drdrFragment.doThisOnCreateFragment();
                        lastPosition = position;
                        break;
                    }

                    case R.id.tab_home: {
                        showDrIntro();

                        if (getWaiting() != null)
                            getWaiting().setVisibility(View.GONE);

                        bottomBarLastTabNumber = Home.getValue();

                        showHideFragment(fragments[position], fragments[lastPosition]);
                        homeFragment.doThisOnCreateFragment();
                        lastPosition = position;
                        break;
                    }

                    case R.id.tab_map: {
                        // Logs a map click event before switching.
                        AppController.logEvent(Event.ClickOnMap, MainActivity.this);
                        showDrIntro();

                        bottomBarLastTabNumber = Map.getValue();

                        showHideFragment(fragments[position], fragments[lastPosition]);
                        mapFragment.doThisOnCreateFragment();
                        lastPosition = position;

                        // The switch is repeated 75 ms later. By then lastPosition already equals
                        // position, so both arguments are the Map fragment and only the show takes
                        // effect, followed by a second doThisOnCreateFragment.
                        new Handler().postDelayed(() -> {
                            showHideFragment(fragments[position], fragments[lastPosition]);
                            mapFragment.doThisOnCreateFragment();

                        }, 75);
                        break;
                    }

                    case R.id.tab_my_turn: {
                        hideDrIntro();

                        // Same network and sign-in gates as the Account tab.
                        if (!Configs.netIsConnect(MainActivity.this, 1)) {
                            new Handler().postDelayed(() -> bottomNavigation.setSelectedIndex(bottomBarLastTabNumber, true), 100);
                            break;
                        }

                        if (AppPreferencesHelper.getInstance(MainActivity.this).getUserId() == 0) {
                            new Handler().postDelayed(() -> {
                                bottomNavigation.setSelectedIndex(bottomBarLastTabNumber, true);

                                Intent intent = new Intent(MainActivity.this, SignInAndSignUpActivity.class);
                                startActivity(intent);
                            }, 100);

                            break;
                        }

                        showHideFragment(fragments[position], fragments[lastPosition]);
                        myTurnsFragment.doThisOnCreateFragment();
                        lastPosition = position;
                        break;
                    }

                }
            }

            @Override
            public void onMenuItemReselect(@IdRes int itemId, int position, boolean fromUser) {
                // Reselecting Home while Search is shown returns to Home. Search has no tab of its
                // own, so the bar still shows Home as selected.
                if (itemId == R.id.tab_home) {
                    if (lastPosition == Search.getValue()) {
                        setLastPosition(Home.getValue());
                        showHideFragment(getMainPageFragments().get(Home.getValue()),
                                getMainPageFragments().get(Search.getValue()));
                    }
                }

                // After the check above, lastPosition may have just become Home. In that case, or
                // whenever the reselected tab's fragment is the one shown, the Home list scrolls
                // to the top.
                if (position == lastPosition)
                    homeFragment.scrollUp();
            }
        });
    }

    public BottomNavigation getBottomBar() {
        return bottomNavigation;
    }

    private void getDoctorCount() {
        // The list is replaced with an empty one before the request, so readers see it empty until
        // the response arrives.
        doctorCounts = new ArrayList<>();
        String url = Configs.clientDoctorCount;

        MosiReq jsonObjReq = new MosiReq(Request.Method.GET, url,
                response -> {

                    try {
                        // The raw response is passed through Configs.getResponseClear before
                        // parsing. The result must be a JSON object with a "response" array.
                        String output = Configs.getResponseClear(response);
                        JSONObject jsonObject = new JSONObject(output);
                        JSONArray jsonArray = jsonObject.getJSONArray("response");

                        // The loop starts at index 1, so the array's first entry is never turned
                        // into a DoctorCount. An array of five entries yields four.
                        for (int i = 1; i < jsonArray.length(); i++) {
                            DoctorCount doctorCount = new DoctorCount();

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            // Each key is optional; a missing one leaves that field of the
                            // DoctorCount at its default value.
                            if (jsonObject1.has("count")) {
                                doctorCount.setCount(jsonObject1.getInt("count"));
                            }

                            if (jsonObject1.has("city_id")) {
                                doctorCount.setCity_id(jsonObject1.getInt("city_id"));
                            }

                            if (jsonObject1.has("province_id")) {
                                doctorCount.setProvince_id(jsonObject1.getInt("province_id"));
                            }

                            if (jsonObject1.has("city_name")) {
                                doctorCount.setCity_name(jsonObject1.getString("city_name"));
                            }

                            if (jsonObject1.has("province_name")) {
                                doctorCount.setProvince_name(jsonObject1.getString("province_name"));
                            }
                            doctorCounts.add(doctorCount);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> new ErrorHandler(MainActivity.this, error));

        AppController.getInstance(this).addToRequestQueue(jsonObjReq);
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    public AccountFragment getAccountFragment() {
        return accountFragment;
    }

    public SearchFragment getSearchFragment() {
        return searchFragment;
    }

    @Override
    public void onBackPressedSupport() {
        // While Search is shown, back hides the keyboard and returns to the fragment Search was
        // opened from, Map or Home. With any other enter type, nothing is switched.
        if (lastPosition == Search.getValue()) {
            Configs.hideSoftKeyboard(searchFragment.getSearch_text(), this);
            if (getSearchFragment().getEnterType().getValue() == Map.getValue()) {
                setLastPosition(Map.getValue());
                showHideFragment(getMainPageFragments().get(Map.getValue()),
                        getMainPageFragments().get(Search.getValue()));
            } else if (getSearchFragment().getEnterType().getValue() == Home.getValue()) {
                setLastPosition(Home.getValue());
                showHideFragment(getMainPageFragments().get(Home.getValue()),
                        getMainPageFragments().get(Search.getValue()));
            }
        } else {
            // From any other tab back selects Home and notifies the listener. On Home, only a
            // second press within 2000 ms exits.
            if (bottomNavigation.getSelectedIndex() != Home.getValue()) {
                bottomNavigation.setSelectedIndex(Home.getValue(), true);
            } else {
                // exit
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressedSupport();
                    // Resets the selected category to 1 on exit, as onDestroy also does.
                    HomeFragment.selectedCat = 1;

                } else {
                    this.doubleBackToExitPressedOnce = true;
                    Configs.showToast("برای خروج دوبار کلید بازگشت را بزنید", this);
                    // Clears the flag after 2 s, so the two presses must fall inside that window.
                    new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every return to this screen.
        continueToGetTurn = false;
        if (goToTurns) {
            SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            // Counts the times this screen was entered with goToTurns set. The value is read
            // before the increment, so 0, 3 and 9 mean the 1st, 4th and 10th time, when the
            // comment dialog is shown after 2 s.
            int getTurn = pref.getInt("getTurn", 0);
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("getTurn", (getTurn + 1)).apply();
            goToTurns = false;
            // Clicking the tab view runs the My Turns branch of the bar listener, with its network
            // and sign-in checks, before the fragment is moved to its taken-turns list.
            bottomNavigation.findViewById(R.id.tab_my_turn).callOnClick();
            myTurnsFragment.goToTakenTurns();

            if (getTurn == 0 || getTurn == 3 || getTurn == 9) {
                showCommentDialog();
            }
        }

        if (continueToDrIntro) {
            // The flag is cleared before starting the activity, so it opens only once per request.
            continueToDrIntro = false;
            startActivity(new Intent(MainActivity.this, IntroDoctorActivity.class));
        }

    }

    public RelativeLayout getWaiting() {
        // The view is looked up again on every call and the field refreshed, rather than relying
        // on the value stored in onCreate.
        waiting = findViewById(R.id.waiting);
        return waiting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static state in this and other classes outlives the activity inside the same process.
        // Resetting it here lets a new MainActivity start with default filters, selections and
        // shared data.
        try {

            client = null;
            appVersion = null;
            bookmarks = null;
            doctorCounts = null;
            cats = null;
            goToTurns = false;
            lastTurnTrackingNumber = null;
            continueToGetTurn = false;
            continueToBookmark = false;
            continueToDrIntro = false;
            // Filter and selection values go back to the same defaults: -1 for the selected
            // gender, location and workshift, 1 for the category, 0 for sort and location numbers.
            HomeFragment.allDoctors = null;
            HomeFragment.proficiency = null;
            HomeFragment.education = null;
            HomeFragment.province = null;
            HomeFragment.city = null;
            HomeFragment.selectedGender = -1;
            HomeFragment.selectedLocation = -1;
            HomeFragment.selectedWorkshift = -1;
            HomeFragment.selectedProficiency = null;
            HomeFragment.selectedEducation = null;
            HomeFragment.selectedProvince = null;
            HomeFragment.selectedCity = null;
            HomeFragment.fullname = null;
            HomeFragment.sort = 0;
            HomeFragment.reverseSort = false;
            HomeFragment.userLat = 0;
            HomeFragment.userLong = 0;
            HomeFragment.distance = 0;
            HomeFragment.selectedCat = 1;
            HomeFragment.lastSelectedCat = 1;
            HomeFragment.selectedUserStatusId = 0;
            EnterActivity.deviceid = null;
            IntroDoctorActivity.selectItem = null;

            SignInAndSignUpActivity.deviceid = null;
            SignInAndSignUpActivity.province = null;
            SignInAndSignUpActivity.city = null;
            SignInAndSignUpActivity.selectedProvince = null;
            SignInAndSignUpActivity.selectedCity = null;

            TurnsGivingActivity.doctor = null;
            EditUserInfoDialog.selectedProvince = null;
            EditUserInfoDialog.selectedCity = null;
            // The AppController singleton reference is cleared too.
            AppController.mInstance = null;
            EnterTurnInfoFragment.calendarHour = null;
            EnterTurnInfoFragment.doctorNotFound = false;
            EnterTurnInfoFragment.doctorId = 0;
            FilterDialog.proficiencyFilter = false;
            FilterDialog.educationFilter = false;
            FilterDialog.genderFilter = false;
            FilterDialog.locationFilter = false;
            FilterDialog.distanceFilter = false;
            FilterDialog.turningOnlyFilter = false;

            // Only a request for a garbage collection; the runtime decides whether it runs.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the reset threw.
            Configs.print("OnDestroy");
        }
    }

    /**
     * Used with showHideFragment so the next switch hides the fragment now shown; the value must
     * be an index into mainPageFragments.
     */
    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public ArrayList<SupportFragment> getMainPageFragments() {
        return mainPageFragments;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any successful result with data is read as a speech
        // recognition result. A missing or empty result list throws and is caught below.
        if (resultCode == RESULT_OK && data != null) {
            try {
                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first entry of the recognizer's result list is used as the query.
                String result = text.get(0);
                getSearchFragment().getSearch_text().setText(result);
                // Puts the cursor after the recognized text, at position result.length().
                getSearchFragment().getSearch_text().setSelection(result.length());

                Configs.hideSoftKeyboard(getSearchFragment().getSearch_text(), MainActivity.this);
                // The query is stored in HomeFragment.fullname, saved to the search history and
                // then used to reload the Home doctor list.
                HomeFragment.fullname = getSearchFragment().getSearch_text().getText().toString();

                // save search in db
                getSearchFragment().addSearchToDb(HomeFragment.fullname);

                homeFragment.getDoctorsListLazy();

                Configs.hideSoftKeyboard(getSearchFragment().getSearch_text(), MainActivity.this);

                // As with back from Search, the screen returns to the fragment Search was opened
                // from, with both Home and Map showing their search layout.
                if (getSearchFragment().getEnterType().getValue() == Map.getValue()) {
                    setLastPosition(Map.getValue());
                    getHomeFragment().showSearchLayout();
                    getMapFragment().showSearchLayout();
                    showHideFragment(getMainPageFragments().get(Map.getValue()),
                            getMainPageFragments().get(Search.getValue()));
                } else if (getSearchFragment().getEnterType().getValue() == Home.getValue()) {
                    setLastPosition(Home.getValue());
                    getHomeFragment().showSearchLayout();
                    getMapFragment().showSearchLayout();
                    showHideFragment(getMainPageFragments().get(Home.getValue()),
                            getMainPageFragments().get(Search.getValue()));
                }

            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }
}
