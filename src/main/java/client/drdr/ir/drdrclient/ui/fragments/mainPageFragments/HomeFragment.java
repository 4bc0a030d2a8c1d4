/*
 * Shows the home list of doctors and centres for the chosen province, city and category, and sends
 * the same search to the map screen. After setActivity, onCreateView builds the view once through
 * doThisOnCreateFragment, which loads the province, city, proficiency and education lists, checks
 * the app version and starts two requests built by generateUrl: a 15-row page that
 * parseJsonLazyFirst puts into doctorsLazy and the inner adapter, and an unpaged list that
 * parseJsonNormal puts into allDoctors and hands to the MapFragment. Filter, sort, search and
 * category choices live in public static fields, with matching static flags in FilterDialog that
 * the remove buttons reset; getDoctorsListLazy reloads both lists from them. Scrolling near the
 * end appends a null loading row and fetches the next page through sendReqLazyLoadContinue and
 * parseJsonLazy, while failed requests retry against one shared limit of 20.
 */
package client.drdr.ir.drdrclient.ui.fragments.mainPageFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.Interface.OnLoadMoreListener;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterCategory;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.enums.FragmentsType;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.IntroDoctorActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.SignInAndSignUpActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.FilterDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.ForceUpdateDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.NormalSelectItemDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.OptionalUpdateDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SelectItemDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SortDialog;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import com.android.volley.Request;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends SupportFragment {
    /**
     * Name typed into the search screen; generateUrl adds it as fullname only when it is non-null
     * and non-empty, so the back button's "" drops the filter while null also keeps
     * showSearchLayout from switching bars.
     */
    public static String fullname;
    /**
     * Unpaged list for the map, requested with have_location=1; parseJsonNormal replaces the whole
     * list object on each accepted response instead of refilling it, so code holding the old
     * reference keeps the old rows.
     */
    public static ArrayList<Doctor> allDoctors;
    /**
     * Paged list behind the inner adapter. A null entry is the loading row that the load-more
     * listener appends and sendReqLazyLoadContinue removes; getItemViewType and getItemId check
     * for it.
     */
    public static ArrayList<Doctor> doctorsLazy;
    /**
     * Sort code chosen in SortDialog: 0 means none, and generateUrl sends 15 as sort=1 and 25 as
     * sort=2, passing any other nonzero code unchanged.
     */
    public static int sort = 0;
    /**
     * Set by generateUrl to sort == 15; initialRecyclerViewLazy reads it to reverse the freshly
     * parsed first page.
     */
    public static boolean reverseSort = false;
    /**
     * City, proficiency, education and province lists, filled by the get* requests and created
     * afresh only when doThisOnCreateFragment first builds the view; setDoctorCounts later adds
     * doctor counts to the province and city entries.
     */
    public static ArrayList<SelectItem> city;
    public static ArrayList<SelectItem> proficiency;
    public static ArrayList<SelectItem> education;
    public static ArrayList<SelectItem> province;
    /**
     * Selected items; null means no filter on that field. generateUrl fills selectedProvince from
     * the signed-in client when it is null and a client exists, so after the first URL it is
     * usually set.
     */
    public static SelectItem selectedCity;
    public static SelectItem selectedProficiency;
    public static SelectItem selectedEducation;
    public static SelectItem selectedProvince;
    /**
     * -1 means unset. Gender and location are sent as gender and is_office; the workshift value is
     * reset by the remove buttons and tested only when choosing the empty-result message.
     */
    public static int selectedGender = -1;
    public static int selectedLocation = -1;
    public static int selectedWorkshift = -1;
    /**
     * Distance filter and the user's position; generateUrl and refreshFiltersAndSort apply it only
     * when all three are nonzero, so a position exactly at 0 latitude or longitude turns it off.
     */
    public static double distance = 0;
    public static double userLat = 0;
    public static double userLong = 0;
    public static int selectedUserStatusId = 0;
    public static boolean canOpenFilters = true;
    /**
     * Set back to true when a load finishes, fails or is abandoned because the device is offline.
     */
    public static boolean canLoadAgain = true;
    /**
     * When true, generateUrl adds turningOnly=1 and refreshFiltersAndSort counts it as one filter.
     */
    public static boolean turningOnly = false;
    /**
     * Category number starting at 1: it is sent as type_of_activity, selects the category row at
     * position selectedCat - 1, and in the adapter 1 picks the doctor row layout while other
     * values pick the centre row layout.
     */
    public static int selectedCat = 1;
    public static int lastSelectedCat = 1;
    /**
     * Raised by one when the city list and when the province list finishes parsing;
     * setDoctorCounts waits for it to reach 2.
     */
    private int doctorCountReadyToInitialFlag = 0;
    /**
     * Number of extra 500 ms polls setDoctorCounts has made; it stops rescheduling at 20, so it
     * gives up about 10.5 s after its first check.
     */
    private int tryAgaindoctorCount = 0;
    private MainActivity activity;
    /**
     * isLoading is true while a page request is out; isLoadingAllDoctors is true while the unpaged
     * map list is out.
     */
    public boolean isLoading = false;
    public boolean isLoadingAllDoctors = true;
    /**
     * Page size sent as limit; the load-more listener also compares the list size with it to
     * decide whether another page is worth asking for.
     */
    private int limit = 15;
    /**
     * One retry counter shared by every request method in this fragment and only ever raised, so
     * all failures together get at most 20 retries for the life of the fragment.
     */
    private int errorNumberWhenLoadList = 0;
    private TextView info1, info2;
    private LinearLayout filter_val, filter_remove, sort_val;
    private RelativeLayout gone_layout;
    private RecyclerViewAdapterCategory category;
    private RecyclerView category_recycler_view, recyclerView;
    private TextView filter_count, sort_type;
    private MapFragment mapFragment;
    private View rootView;
    /**
     * nanoTime start of the newest unpaged request whose response was handled; parseJsonNormal
     * drops responses that started earlier.
     */
    private long currentRequesteTime = 0;
    private RecyclerViewAdapterHomeLazyLoad adapterLazyLoad;
    private LinearLayoutManager lM;
    /**
     * Arguments of onCreateView, kept so doThisOnCreateFragment can be called without parameters.
     */
    LayoutInflater inflater;
    ViewGroup container;
    Bundle savedInstanceState;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three arguments are stored before doThisOnCreateFragment runs because it inflates
        // from them; the same rootView is returned on later calls, and onDestroyView detaches it
        // from its old parent so it can be reattached.
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;

        doThisOnCreateFragment();

        return rootView;
    }

    /**
     * Builds the view, listeners and first requests only while rootView is null; later calls only
     * recolour the status bar and reload the header image. activity must already be set through
     * setActivity, since almost every step uses it.
     */
    public void doThisOnCreateFragment() {
        try {

            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_home, container, false);
                filter_val = rootView.findViewById(R.id.filter_val);
                sort_val = rootView.findViewById(R.id.sort_val);
                filter_remove = rootView.findViewById(R.id.filter_remove);
                filter_count = rootView.findViewById(R.id.filter_count);
                sort_type = rootView.findViewById(R.id.sort_type);
                info1 = rootView.findViewById(R.id.info1);
                info2 = rootView.findViewById(R.id.info2);
                recyclerView = rootView.findViewById(R.id.home_recycler_view);
                gone_layout = rootView.findViewById(R.id.gone_layout);
                // The list's layout manager is kept in lM because the adapter's load-more listener
                // and scrollUp read positions from it.
                lM = new LinearLayoutManager(activity);
                recyclerView.setLayoutManager(lM);
                // New, empty lookup lists; the get* requests below fill these same objects, and
                // the selection dialogs receive them.
                proficiency = new ArrayList<>();
                education = new ArrayList<>();
                province = new ArrayList<>();
                city = new ArrayList<>();

                // Fonts, listeners and the category row all look up views inside rootView, so they
                // run after the inflate above.
                initialFonts();
                initialActionListener();
                initialCategory(true);

                try {
                    // Compares the installed versionCode with the server's version text, which
                    // must parse as an integer. Example: installed 40, server "42" with force "0"
                    // shows the optional dialog; force "1" shows the forced one; installed 42
                    // shows neither.
                    if (activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode < Integer.parseInt(MainActivity.appVersion.getVersion())) {
                        if (Integer.parseInt(MainActivity.appVersion.getForce()) == 0) {
                            new OptionalUpdateDialog(activity).show();
                        } else {
                            new ForceUpdateDialog(activity).show();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                initialFabs();

                // allDoctors gets an empty list before the requests so map code reading it
                // meanwhile finds no rows instead of null.
                allDoctors = new ArrayList<>();
                // Made before the first request so refresh and error paths can notify it; its
                // constructor adds a scroll listener to recyclerView, which therefore has to be
                // found first.
                adapterLazyLoad = new RecyclerViewAdapterHomeLazyLoad(activity);
                // Starts the first page and the map list; the four lookup requests follow, and
                // setDoctorCounts then polls until the province and city lists have arrived.
                getFirstTimeDoctorsListLazy();
                getProficiency(proficiency);
                getEducation(education);
                getProvince(province);
                getCity(city);
                setDoctorCounts();
                initialRefreshLayout();
                // Shows the stored city or province title in the city chip, if either is already
                // chosen.
                setCurrentCity();
            }

            // These two run on every call, including when the cached view is reused.
            changeStatusBarColor();
            spImageLoad();
        } catch (Exception e) {
            // Any failure while building is only printed, so the view may be returned partly set
            // up.
            e.printStackTrace();
        }
    }

    /**
     * Builds the horizontal category row from MainActivity.cats. The layout manager is reversed,
     * so the first category sits at the right end. firstTime wraps the adapter in alpha and scale
     * entry animations; this fragment passes only true.
     */
    private void initialCategory(boolean firstTime) {

        category = new RecyclerViewAdapterCategory(MainActivity.cats.getCategory(), activity);

        category_recycler_view = rootView.findViewById(R.id.category_recycler_view);
        category_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true));
        category_recycler_view.setFocusable(false);
        category_recycler_view.setNestedScrollingEnabled(true);
        if (firstTime) {
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(category);
            ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            category_recycler_view.setAdapter(animationAdapter);
        }else{
            category_recycler_view.setAdapter(category);
        }
        // The view cache holds as many items as there are categories, so scrolled-out items are
        // kept rather than rebound.
        category_recycler_view.setItemViewCacheSize(MainActivity.cats.getCategory().size());
        category_recycler_view.setDrawingCacheEnabled(true);
        category_recycler_view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // Categories are numbered from 1 but positions from 0: selectedCat 3 scrolls to position
        // 2.
        changeCatPosition(selectedCat - 1);
    }

    /**
     * Skipped while the row has not been built yet, since category_recycler_view is null until
     * initialCategory runs.
     */
    public void changeCatPosition(int newPosition) {
        if (category_recycler_view != null) {
            category_recycler_view.smoothScrollToPosition(newPosition);

        }
    }

    private void spImageLoad() {
        ImageView spImage = rootView.findViewById(R.id.sp_image);
        Picasso.get().load(R.drawable.g1).into(spImage);
    }

    /**
     * A chosen city's title wins over the province's; titles longer than 20 characters are cut to
     * their first 20 and get "...", so a 25-character title becomes 23 characters. generateUrl
     * repeats this for each request.
     */
    private void setCurrentCity() {
        TextView cityText = rootView.findViewById(R.id.city_text);

        if (selectedCity != null) {
            String title = selectedCity.getTitle();
            if (title.length() > 20)
                title = title.substring(0, 20) + "...";
            cityText.setText(title);
        } else if (selectedProvince != null) {
            String title = selectedProvince.getTitle();
            if (title.length() > 20)
                title = title.substring(0, 20) + "...";
            cityText.setText(title);
        }
    }

    private void initialRefreshLayout() {
        final SwipyRefreshLayout mSwipyRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        mSwipyRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The direction argument is ignored, so pulling either end reloads the first page; the
        // response handlers turn the spinner off.
        mSwipyRefreshLayout.setOnRefreshListener(direction -> {
            refreshDoctorsListLazy();
        });
    }

    private void setDoctorCounts() {
        // Runs on the main thread's looper every 500 ms until both lookup lists are ready (flag
        // 2), then adds server counts. Example with count rows (province 5, city 10, 3) and
        // (province 5, city 11, 4): province 5 gains 7, because province counts are added up,
        // while cities 10 and 11 get 3 and 4, because a city takes the count of its last matching
        // row.
        new Handler().postDelayed(() -> {
            if (doctorCountReadyToInitialFlag == 2) {
                if (MainActivity.doctorCounts != null) {
                    for (int i = 0; i < province.size(); i++) {
                        for (int j = 0; j < MainActivity.doctorCounts.size(); j++) {
                            if (province.get(i).getId() == MainActivity.doctorCounts.get(j).getProvince_id()) {
                                province.get(i).setCount(province.get(i).getCount() + MainActivity.doctorCounts.get(j).getCount());
                            }
                        }
                    }

                    for (int i = 0; i < city.size(); i++) {
                        for (int j = 0; j < MainActivity.doctorCounts.size(); j++) {
                            if (city.get(i).getId() == MainActivity.doctorCounts.get(j).getCity_id()) {
                                city.get(i).setCount(MainActivity.doctorCounts.get(j).getCount());
                            }
                        }
                    }
                }

            } else {
                if (tryAgaindoctorCount < 20) {
                    tryAgaindoctorCount++;
                    setDoctorCounts();
                }
            }
        }, 500);
    }

    /**
     * Change Status Bar Color
     */
    private void changeStatusBarColor() {
        // Status bar colouring needs API 21; clearing the translucent flag and asking to draw
        // system bar backgrounds lets the primary colour show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    /**
     * Show Tap Target Guide View
     *
     * @param activity              Activity
     * @param view                  View Target
     * @param text                  Text of Instruction
     * @param outerCircleColor      Color
     * @param icon                  Drawable resource target
     * @param nextShowInstructionId Next Target Id
     */
    public void showGuide(final Activity activity, View view, String text, int outerCircleColor, int icon, int nextShowInstructionId) {
        // Shows one step of the feature tour on a view and, when it is tapped, may show the next
        // step. nextShowInstructionId picks what follows: 1 leads to the filters bar, 3 to 5 to
        // parts of the map screen through mapFragment, which must be set; other values end the
        // chain. Each next step is shown only if its preference flag is still false, and the flag
        // is set right after.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathL);

        // A nonzero icon draws that drawable as the target; 0 uses the library's default target.
        // The listeners of both branches are the same.
        if (icon != 0) {
            //custom target icon
            TapTargetView.showFor(activity,
                    TapTarget.forView(view, text)
                            // All options below are optional
                            .outerCircleColor(outerCircleColor)      // Specify a color for the outer circle
                            .outerCircleAlpha(.9f)            // Specify the alpha amount for the outer circle
                            .targetCircleColor(R.color.white)   // Specify a color for the target circle
                            .titleTextSize(17)                  // Specify the size (in sp) of the title text
                            .titleTextColor(R.color.white)      // Specify the color of the title text
                            .textTypeface(typeface)     // Specify a typeface for the text
                            .dimColor(R.color.black)            // If set, will dim behind the view with 30% opacity of the given color
                            .drawShadow(false)                   // Whether to draw a drop shadow or not
                            .cancelable(true)                  // Whether taps anywhere on the screen should dismiss the view
                            .tintTarget(true)                   // Whether to tint the target view's color
                            .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                            .targetRadius(75)                  // Specify the target radius (in dp))
                            .drawShadow(true)                   // Whether to draw a drop shadow or not
                            .icon(activity.getResources().getDrawable(icon)),                     // Specify a custom drawable to draw as the target
                    new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                        @Override
                        public void onTargetClick(TapTargetView view1) {
                            super.onTargetClick(view1);
                            // Value 1 is what the home tab step passes; the filters step it opens
                            // passes 2, which has no branch, so the home chain stops there.
                            if (nextShowInstructionId == 1) {
                                if (!AppPreferencesHelper.getInstance(activity).getGuide2()) {
                                    showGuide(activity, rootView.findViewById(R.id.filters_layout), "فیلتر ها\n\nدر این قسمت میتونید با توجه به ویژگی های مورد نظرتون پزشکان رو فیلتر کنید", R.color.colorPrimary, 0, 2);
                                    AppPreferencesHelper.getInstance(activity).setGuide2(true);

                                }
                            } else if (nextShowInstructionId == 3) {
                                if (!AppPreferencesHelper.getInstance(activity).getGuide4()) {
                                    showGuide(activity, mapFragment.getRootView().findViewById(R.id.right_layout), "تخصص\n\nاز این قسمت میتونید تخصص خاصی رو روی نقشه انتخاب و فیلتر کنید", R.color.colorPrimary, 0, 4);
                                    AppPreferencesHelper.getInstance(activity).setGuide4(true);

                                }
                            } else if (nextShowInstructionId == 4) {
                                if (!AppPreferencesHelper.getInstance(activity).getGuide5()) {
                                    showGuide(activity, mapFragment.getRootView().findViewById(R.id.center_layout), "شهر و استان\n\nاز این قسمت میتونید استان یا شهر مورد نظرتون رو انتخاب و نقشه رو فیلتر کنید", R.color.colorPrimary, 0, 5);
                                    AppPreferencesHelper.getInstance(activity).setGuide5(true);

                                }
                            } else if (nextShowInstructionId == 5) {
                                if (!AppPreferencesHelper.getInstance(activity).getGuide6()) {
                                    showGuide(activity, mapFragment.getRootView().findViewById(R.id.setting_fab), "تنظیمات نقشه\n\nاز این قسمت میتونید موقعیت خودتون رو پیدا کنید و تنظیمات نقشه رو تغییر بدین تنظیماتی از قبیل مسیریاب ، ترافیک و حالت نقشه", R.color.colorPrimary, R.drawable.settings, 6);
                                    AppPreferencesHelper.getInstance(activity).setGuide6(true);
                                }
                            }
                        }
                    });
        } else {
            //default target icon
            TapTargetView.showFor(activity,
                    TapTarget.forView(view, text)
                            // All options below are optional
                            .outerCircleColor(outerCircleColor)      // Specify a color for the outer circle
                            .outerCircleAlpha(.9f)            // Specify the alpha amount for the outer circle
                            .targetCircleColor(R.color.white)   // Specify a color for the target circle
                            .titleTextSize(17)                  // Specify the size (in sp) of the title text
                            .titleTextColor(R.color.white)      // Specify the color of the title text
                            .textTypeface(typeface)     // Specify a typeface for the text
                            .dimColor(R.color.black)            // If set, will dim behind the view with 30% opacity of the given color
                            .drawShadow(false)                   // Whether to draw a drop shadow or not
                            .cancelable(true)                  // Whether taps anywhere on the screen should dismiss the view
                            .tintTarget(true)                   // Whether to tint the target view's color
                            .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                            .targetRadius(75)                  // Specify the target radius (in dp))
                            .drawShadow(true),                   // Whether to draw a drop shadow or not
                    new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                        @Override
                        public void onTargetClick(TapTargetView view1) {
                            super.onTargetClick(view1);
                            // Same chain as the custom-icon branch above; only the target drawing
                            // differs.
                            if (nextShowInstructionId == 1) {
                                if (!AppPreferencesHelper.getInstance(activity).getGuide2()) {
                                    showGuide(activity, rootView.findViewById(R.id.filters_layout), "فیلتر ها\n\nدر این قسمت میتونید با توجه به ویژگی های مورد نظرتون پزشکان رو فیلتر کنید", R.color.colorPrimary, 0, 2);
                                    AppPreferencesHelper.getInstance(activity).setGuide2(true);

                                }
                            } else if (nextShowInstructionId == 3) {
                                if (!AppPreferencesHelper.getInstance(activity).getGuide4()) {
                                    showGuide(activity, mapFragment.getRootView().findViewById(R.id.right_layout), "تخصص\n\nاز این قسمت میتونید تخصص خاصی رو روی نقشه انتخاب و فیلتر کنید", R.color.colorPrimary, 0, 4);
                                    AppPreferencesHelper.getInstance(activity).setGuide4(true);

                                }
                            } else if (nextShowInstructionId == 4) {
                                if (!AppPreferencesHelper.getInstance(activity).getGuide5()) {
                                    showGuide(activity, mapFragment.getRootView().findViewById(R.id.center_layout), "شهر و استان\n\nاز این قسمت میتونید استان یا شهر مورد نظرتون رو انتخاب و نقشه رو فیلتر کنید", R.color.colorPrimary, 0, 5);
                                    AppPreferencesHelper.getInstance(activity).setGuide5(true);

                                }
                            } else if (nextShowInstructionId == 5) {
                                if (!AppPreferencesHelper.getInstance(activity).getGuide6()) {
                                    showGuide(activity, mapFragment.getRootView().findViewById(R.id.setting_fab), "تنظیمات نقشه\n\nاز این قسمت میتونید موقعیت خودتون رو پیدا کنید و تنظیمات نقشه رو تغییر بدین تنظیماتی از قبیل مسیریاب ، ترافیک و حالت نقشه", R.color.colorPrimary, R.drawable.settings, 6);
                                    AppPreferencesHelper.getInstance(activity).setGuide6(true);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The scroll-to-top button starts hidden; the list's scroll listener shows it when the user
     * scrolls upwards.
     */
    private void initialFabs() {
        FloatingActionButton scroll_up = rootView.findViewById(R.id.fab_scroll_up);
        scroll_up.hide();
    }

    /**
     * Wires the header controls. Most handlers first call Configs.netIsConnect and do nothing when
     * it returns false; the search field does not check the network. Dialogs receive
     * activity.getHomeFragment() rather than this, and the province dialog also gets the map
     * fragment and code 7.
     */
    private void initialActionListener() {
        RelativeLayout filter_layout = rootView.findViewById(R.id.filters_layout);
        CardView card_layout = rootView.findViewById(R.id.doctor_intro_card);
        CardView card_layout2 = rootView.findViewById(R.id.doctor_intro_card2);
        card_layout.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            // User id 0 means nobody is signed in, so the sign-in screen opens with EnterMode 2
            // instead of the doctor intro screen.
            if (AppPreferencesHelper.getInstance(activity).getUserId() == 0) {
                Intent i = new Intent(activity, SignInAndSignUpActivity.class);
                i.putExtra("EnterMode", 2);
                startActivity(i);
            } else
                startActivity(new Intent(activity, IntroDoctorActivity.class));
        });

        // The second intro card behaves exactly like the first.
        card_layout2.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            if (AppPreferencesHelper.getInstance(activity).getUserId() == 0) {
                Intent i = new Intent(activity, SignInAndSignUpActivity.class);
                i.putExtra("EnterMode", 2);
                startActivity(i);
            } else
                startActivity(new Intent(activity, IntroDoctorActivity.class));
        });

        filter_layout.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            new FilterDialog(activity, activity.getHomeFragment()).show();
        });

        RelativeLayout city_layout = rootView.findViewById(R.id.city);
        RelativeLayout sort_layout = rootView.findViewById(R.id.sort);

        city_layout.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            AppController.logEvent(Event.ClickOnCityOnHome, activity);
            new SelectItemDialog(activity.getMapFragment(), activity.getHomeFragment(), 7, activity, province, "انتخاب استان").show();
        });

        sort_layout.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            new SortDialog(activity, activity.getHomeFragment()).show();
        });

        final LinearLayout search = rootView.findViewById(R.id.search);
        // Switches the bottom page to the search fragment, prefills it with the current name and
        // puts the cursor after it (a 5-letter name gives selection 5), or clears it when there is
        // none, then opens the keyboard.
        search.setOnClickListener(v -> {
            AppController.logEvent(Event.EnterSearch, activity);
            activity.getSearchFragment().initSearchHistory();
            activity.getSearchFragment().setEnterType(FragmentsType.Home);
            activity.setLastPosition(FragmentsType.Search.getValue());
            activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Search.getValue()), activity.getMainPageFragments().get(FragmentsType.Home.getValue()));
            if (activity.getSearchFragment().getSearch_text() != null) {
                if (fullname != null) {
                    activity.getSearchFragment().getSearch_text().setText(fullname);
                    activity.getSearchFragment().getSearch_text().setSelection(fullname.length());
                } else
                    activity.getSearchFragment().getSearch_text().setText("");
            }
            Configs.showKeyboard(activity.getSearchFragment().getSearch_text(), activity);
        });

        RelativeLayout right_layout = rootView.findViewById(R.id.right_layout);
        right_layout.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            AppController.logEvent(Event.ClickOnProficiencyOnHome, activity);
            // Builds a new list with an extra first item made with zeros, then the proficiencies,
            // so the shared proficiency list itself is not changed; code 2 tells the dialog what
            // is being chosen.
            ArrayList<SelectItem> selectItems = new ArrayList<>();
            selectItems.add(new SelectItem("همـه", 0, 0));
            selectItems.addAll(proficiency);
            new NormalSelectItemDialog(this, 2, activity, selectItems, "انتخاب تخصص", null).show();
        });

        ImageView back = rootView.findViewById(R.id.back);
        // Leaving search sets fullname to "" so the next URL has no name filter, reloads both
        // lists and returns both fragments to their normal header.
        back.setOnClickListener(v -> {
            fullname = "";
            getDoctorsListLazy();
            mapFragment.hideSearchLayout();
            hideSearchLayout();
        });

        TextView searched = rootView.findViewById(R.id.searched);
        // Tapping the shown search text reopens the search screen through the same handler.
        searched.setOnClickListener(v -> {
            search.callOnClick();
        });

        // The proficiency label opens the same selection dialog as the right-hand button.
        info1.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            AppController.logEvent(Event.ClickOnProficiencyOnHome, activity);
            ArrayList<SelectItem> selectItems = new ArrayList<>();
            selectItems.add(new SelectItem("همـه", 0, 0));
            selectItems.addAll(proficiency);
            new NormalSelectItemDialog(this, 2, activity, selectItems, "انتخاب تخصص", null).show();
        });

        // The place label opens the same province dialog as the city chip.
        info2.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            AppController.logEvent(Event.ClickOnCityOnHome, activity);
            new SelectItemDialog(activity.getMapFragment(), activity.getHomeFragment(), 7, activity, province, "انتخاب استان").show();
        });

    }

    private void initialFonts() {
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        // Tints the main spinner with the primary colour; the typefaces come from the asset paths
        // in Configs.
        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        Typeface mediumFont = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathM);
        Typeface lightFont = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathL);

        TextView sort_text = rootView.findViewById(R.id.sort_text);
        TextView city_text = rootView.findViewById(R.id.city_text);
        TextView gone_text = rootView.findViewById(R.id.gone_text);
        TextView gone_text_sp = rootView.findViewById(R.id.gone_text_sp);
        TextView doctor_intro_text = rootView.findViewById(R.id.doctor_intro_text);

        sort_text.setTypeface(lightFont);
        city_text.setTypeface(lightFont);
        doctor_intro_text.setTypeface(lightFont);

        gone_text.setTypeface(mediumFont);
        gone_text_sp.setTypeface(mediumFont);
    }

    /**
     * Arguments are empty; the activity and map fragment are passed in afterwards through
     * setActivity and setMapFragment.
     */
    public static HomeFragment newInstance() {

        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Fetches cities and appends them to the given list without clearing it. Each entry's id and
     * province id are parsed from strings; missing keys keep the SelectItem defaults. Success
     * raises the readiness flag for setDoctorCounts; a parse failure keeps the items added so far
     * and skips that raise, so the counts are never applied.
     */
    private void getCity(ArrayList<SelectItem> cityList) {
        MosiReq stringRequest = new MosiReq(Request.Method.GET, Configs.city, response -> {
            try {
                String responseReplacement = Configs.getResponseClear(response);
                JSONArray jsonArray = new JSONObject(responseReplacement).getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SelectItem item = new SelectItem();
                    if (jsonObject.has("id"))
                        item.setId(Integer.parseInt(jsonObject.getString("id")));
                    if (jsonObject.has("title"))
                        item.setTitle(jsonObject.getString("title"));
                    if (jsonObject.has("province_id"))
                        item.setProvinceId(Integer.parseInt(jsonObject.getString("province_id")));

                    cityList.add(item);
                }
                doctorCountReadyToInitialFlag++;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            // On a network error the request is repeated with the same list while the shared
            // counter is below 20.
            new ErrorHandler(activity, error);
            int errorNumber = 20;
            if (errorNumberWhenLoadList < errorNumber) {
                errorNumberWhenLoadList++;
                getCity(cityList);
            }
        });

        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Same as getCity for provinces, and also raises the readiness flag on success.
     */
    private void getProvince(ArrayList<SelectItem> provinceList) {

        MosiReq stringRequest = new MosiReq(Request.Method.GET, Configs.province, response -> {
            try {
                String responseReplacement = Configs.getResponseClear(response);
                JSONArray jsonArray = new JSONObject(responseReplacement).getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SelectItem item = new SelectItem();

                    if (jsonObject.has("id"))
                        item.setId(Integer.parseInt(jsonObject.getString("id")));
                    if (jsonObject.has("title"))
                        item.setTitle(jsonObject.getString("title"));
                    if (jsonObject.has("province_id"))
                        item.setProvinceId(Integer.parseInt(jsonObject.getString("province_id")));

                    provinceList.add(item);
                }
                doctorCountReadyToInitialFlag++;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            new ErrorHandler(activity, error);
            int errorNumber = 20;
            if (errorNumberWhenLoadList < errorNumber) {
                errorNumberWhenLoadList++;
                getProvince(provinceList);
            }
        });

        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Same parsing for proficiencies; it does not touch the readiness flag, since doctor counts
     * are kept per province and city only.
     */
    private void getProficiency(ArrayList<SelectItem> proficiencyList) {

        MosiReq stringRequest = new MosiReq(Request.Method.GET, Configs.proficiency, response -> {
            try {
                String responseReplacement = Configs.getResponseClear(response);
                JSONArray jsonArray = new JSONObject(responseReplacement).getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SelectItem item = new SelectItem();

                    if (jsonObject.has("id"))
                        item.setId(Integer.parseInt(jsonObject.getString("id")));
                    if (jsonObject.has("title"))
                        item.setTitle(jsonObject.getString("title"));
                    if (jsonObject.has("province_id"))
                        item.setProvinceId(Integer.parseInt(jsonObject.getString("province_id")));

                    proficiencyList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            new ErrorHandler(activity, error);
            int errorNumber = 20;
            if (errorNumberWhenLoadList < errorNumber) {
                errorNumberWhenLoadList++;
                getProficiency(proficiencyList);
            }
        });

        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Same parsing for education levels, also without touching the readiness flag.
     */
    private void getEducation(ArrayList<SelectItem> educationList) {

        MosiReq stringRequest = new MosiReq(Request.Method.GET, Configs.education, response -> {
            try {
                String responseReplacement = Configs.getResponseClear(response);
                JSONArray jsonArray = new JSONObject(responseReplacement).getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SelectItem item = new SelectItem();

                    if (jsonObject.has("id"))
                        item.setId(Integer.parseInt(jsonObject.getString("id")));
                    if (jsonObject.has("title"))
                        item.setTitle(jsonObject.getString("title"));
                    if (jsonObject.has("province_id"))
                        item.setProvinceId(Integer.parseInt(jsonObject.getString("province_id")));

                    educationList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            new ErrorHandler(activity, error);
            int errorNumber = 20;
            if (errorNumberWhenLoadList < errorNumber) {
                errorNumberWhenLoadList++;
                getEducation(educationList);
            }
        });

        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * First load. Offline, it only hides the loading overlay and returns. Inside, the local
     * gone_layout is the not-found layout and shadows the field, which is the loading overlay.
     */
    public void getFirstTimeDoctorsListLazy() {
        if (!Configs.netIsConnect(activity, 1)) {
            gone_layout.setVisibility(View.GONE);
            canLoadAgain = true;
            return;
        }
        ProgressBar mProgress = rootView.findViewById(R.id.progressBar);
        LinearLayout gone_layout = rootView.findViewById(R.id.not_found_layout);
        LinearLayout not_found_sp = rootView.findViewById(R.id.not_found_sp);
        not_found_sp.setVisibility(View.GONE);
        gone_layout.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);


        // Offset 0 asks for the first 15-row page in mode 1; start -1 makes generateUrl leave out
        // the paging parameters for the map list. Labels are refreshed right away from the current
        // filters.
        sendReqLazyLoadFirst(1, generateUrl(0));
        sendReqNormal(generateUrl(-1));
        refreshFiltersAndSort();
    }

    /**
     * Pull-to-refresh: reloads only the first page, in mode 2, and leaves the map list as it is.
     * Offline, it stops the spinner instead.
     */
    public void refreshDoctorsListLazy() {
        if (!Configs.netIsConnect(activity, 1)) {
            SwipyRefreshLayout mSwipyRefreshLayout = rootView.findViewById(R.id.refresh_layout);
            mSwipyRefreshLayout.setRefreshing(false);
            gone_layout.setVisibility(View.GONE);
            canLoadAgain = true;
            return;
        }
        isLoading = true;
        LinearLayout not_found_sp = rootView.findViewById(R.id.not_found_sp);
        not_found_sp.setVisibility(View.GONE);
        sendReqLazyLoadFirst(2, generateUrl(0));
    }

    /**
     * Full reload after a filter, sort, place, search or category change: shows the overlay, shows
     * the map's waiting view when the map tab is selected, empties both lists so the old rows
     * disappear at once, then requests page and map list in mode 3.
     */
    public void getDoctorsListLazy() {
        gone_layout.setVisibility(View.VISIBLE);
        activity.refreshDrIntro();
        if (!Configs.netIsConnect(activity, 1)) {
            gone_layout.setVisibility(View.GONE);
            canLoadAgain = true;
            return;
        }
        if (activity.getBottomBar().getSelectedIndex() == FragmentsType.Map.getValue()) {
            activity.getWaiting().setVisibility(View.VISIBLE);
            Configs.print("waiting show 1");
        }
        isLoadingAllDoctors = true;
        isLoading = true;
        if (doctorsLazy != null) {
            doctorsLazy.clear();
            if (adapterLazyLoad != null)
                adapterLazyLoad.notifyDataSetChanged();
        }
        if (allDoctors != null)
            allDoctors.clear();
        ProgressBar mProgress = rootView.findViewById(R.id.progressBar);
        LinearLayout gone_layout = rootView.findViewById(R.id.not_found_layout);
        RelativeLayout gone_layout2 = rootView.findViewById(R.id.gone_layout);
        LinearLayout not_found_sp = rootView.findViewById(R.id.not_found_sp);
        not_found_sp.setVisibility(View.GONE);
        gone_layout.setVisibility(View.GONE);
        gone_layout2.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);


        sendReqLazyLoadFirst(3, generateUrl(0));
        sendReqNormal(generateUrl(-1));
        refreshFiltersAndSort();
    }

    /**
     * Counts active filters for the badge on home and map: turning only, proficiency, education,
     * gender, location, and distance when all three of its values are nonzero. Province, city and
     * sort are not counted. Example: turningOnly with gender 1 gives 2; nothing set hides both
     * badges.
     */
    private void refreshFiltersAndSort() {
        try {
            int filterCount = 0;
            if (turningOnly)
                filterCount++;
            if (selectedProficiency != null)
                filterCount++;
            if (selectedEducation != null)
                filterCount++;
            if (selectedGender != -1)
                filterCount++;
            if (selectedLocation != -1)
                filterCount++;
            if (distance != 0 && userLat != 0 && userLong != 0)
                filterCount++;

            if (filterCount == 0) {
                filter_val.setVisibility(View.GONE);
                activity.getMapFragment().getFilter_val().setVisibility(View.GONE);
            } else {
                filter_count.setText(String.valueOf(filterCount));
                activity.getMapFragment().getFilter_count().setText(String.valueOf(filterCount));
                filter_val.setVisibility(View.VISIBLE);
                activity.getMapFragment().getFilter_val().setVisibility(View.VISIBLE);
            }

            // The remove listeners are set again on each refresh, replacing the previous ones.
            // Both reset the filter fields and FilterDialog's flags, with rows back to status 1,
            // and reload; province, city, sort, name and category stay as they are.
            activity.getMapFragment().getFilter_remove().setOnClickListener(v -> {
                distance = 0;
                selectedEducation = null;
                selectedProficiency = null;
                selectedGender = -1;
                selectedLocation = -1;
                selectedWorkshift = -1;
                FilterDialog.proficiencyFilter = false;
                FilterDialog.educationFilter = false;
                FilterDialog.genderFilter = false;
                FilterDialog.locationFilter = false;
                FilterDialog.distanceFilter = false;
                FilterDialog.turningOnlyFilter = false;
                FilterDialog.row1Status = 1;
                FilterDialog.row2Status = 1;
                FilterDialog.row3Status = 1;
                turningOnly = false;
                getDoctorsListLazy();
            });
            filter_remove.setOnClickListener(v -> {
                distance = 0;
                selectedEducation = null;
                selectedProficiency = null;
                selectedGender = -1;
                selectedLocation = -1;
                selectedWorkshift = -1;
                turningOnly = false;
                FilterDialog.proficiencyFilter = false;
                FilterDialog.educationFilter = false;
                FilterDialog.genderFilter = false;
                FilterDialog.locationFilter = false;
                FilterDialog.distanceFilter = false;
                FilterDialog.turningOnlyFilter = false;
                FilterDialog.row1Status = 1;
                FilterDialog.row2Status = 1;
                FilterDialog.row3Status = 1;
                FilterDialog.turningOnlyFilter = false;
                getDoctorsListLazy();
            });

            // Sort codes 0, 1, 3, 15 and 25 each set the label; any other code leaves the previous
            // label and visibility in place.
            if (sort == 0) {
                sort_val.setVisibility(View.GONE);
                activity.getMapFragment().getSort_val().setVisibility(View.GONE);
            } else if (sort == 25) {
                sort_val.setVisibility(View.VISIBLE);
                activity.getMapFragment().getSort_val().setVisibility(View.VISIBLE);
                sort_type.setText("حروف الفبا");
                activity.getMapFragment().getSort_type().setText("حروف الفبا");
            } else if (sort == 1) {
                sort_val.setVisibility(View.VISIBLE);
                activity.getMapFragment().getSort_val().setVisibility(View.VISIBLE);
                sort_type.setText("جدیدترین");
                activity.getMapFragment().getSort_type().setText("جدیدترین");
            } else if (sort == 3) {
                sort_val.setVisibility(View.VISIBLE);
                activity.getMapFragment().getSort_val().setVisibility(View.VISIBLE);
                sort_type.setText("پربازدیدترین");
                activity.getMapFragment().getSort_type().setText("پربازدیدترین");
            } else if (sort == 15) {
                sort_val.setVisibility(View.VISIBLE);
                activity.getMapFragment().getSort_val().setVisibility(View.VISIBLE);
                sort_type.setText("قدیمی ترین");
                activity.getMapFragment().getSort_type().setText("قدیمی ترین");
            }

            // Builds HTML labels: info1 shows the chosen proficiency, info2 the province and,
            // after a separator, the city; each label is hidden when its value is unset. The
            // proficiency choice also swaps the right-hand icon between two drawables on home and
            // map.
            String resultsLabel = "<b>نتایج بر اساس</b>  (  ";
            String proficiencyLabel = "";
            String placeLabel = "";
            if (selectedProficiency != null) {
                info1.setVisibility(View.VISIBLE);
                resultsLabel += "<span style='color:#6e848f'>تخصص : </span><b>" + selectedProficiency.getTitle() + "</b>" + "<span style='color:#6e848f'>  |  </span>";
                proficiencyLabel += "<span style='color:#6e848f'>تخصص : </span><b>" + selectedProficiency.getTitle() + "</b>" + "<span style='color:#6e848f'></span>";
                ImageView right = rootView.findViewById(R.id.right);
                right.setImageResource(R.drawable.asssss);
                activity.getMapFragment().getRight().setImageResource(R.drawable.asssss);
            } else {
                info1.setVisibility(View.GONE);
                ImageView right = rootView.findViewById(R.id.right);
                right.setImageResource(R.drawable.drdrdr);
                activity.getMapFragment().getRight().setImageResource(R.drawable.drdrdr);
            }
            if (selectedProvince != null) {
                info2.setVisibility(View.VISIBLE);
                resultsLabel += "<span style='color:#6e848f'>استان و شهر : </span><b>" + selectedProvince.getTitle() + "</b>" + " ";
                placeLabel += "<span style='color:#6e848f'>استان و شهر : </span><b>" + selectedProvince.getTitle() + "</b>" + " ";
                if (selectedCity != null) {
                    resultsLabel += " ، " + "<b>" + selectedCity.getTitle() + "</b>" + "<span style='color:#6e848f'>  |  </span>";
                    placeLabel += " ، " + "<b>" + selectedCity.getTitle() + "</b>" + "<span style='color:#6e848f'></span>";
                } else {
                    resultsLabel += "<span style='color:#6e848f'>  |  </span>";
                    placeLabel += "<span style='color:#6e848f'></span>";
                }
            } else {
                info2.setVisibility(View.GONE);
            }
            // The 40 characters cut off are the trailing separator span, which is exactly 40
            // characters long.
            String resultsSummary = resultsLabel.substring(0, resultsLabel.length() - 40) + " ) ";

            info1.setText(Html.fromHtml(proficiencyLabel));
            info2.setText(Html.fromHtml(placeLabel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendReqNormal(String url) {
        // The map list asks only for doctors with a location. The retry below passes url, not
        // fullUrl, so the suffix is not added twice.
        String fullUrl = url + "&have_location=1";
        isLoadingAllDoctors = true;
        // Start time of this request, passed to parseJsonNormal to drop responses overtaken by a
        // newer request.
        Long startTime = System.nanoTime();

        MosiReq stringRequest = new MosiReq(Request.Method.GET, fullUrl, response -> {
            String responseReplacement = Configs.getResponseClear(response);
            Configs.print("UUU2 " + responseReplacement);
            parseJsonNormal(responseReplacement, startTime);
            SwipyRefreshLayout mSwipyRefreshLayout = rootView.findViewById(R.id.refresh_layout);
            mSwipyRefreshLayout.setRefreshing(false);
        }, error -> {
            new ErrorHandler(activity, error);
            int errorNumber = 20;
            if (errorNumberWhenLoadList < errorNumber) {
                errorNumberWhenLoadList++;
                sendReqNormal(url);
            }
        });
        AppController.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the first page. mode 1 is the first load, 2 a pull-to-refresh and 3 a filtered
     * reload; only mode 1 hides the loading overlay here, and parseJsonLazyFirst hides it after a
     * successful parse whatever the mode.
     */
    private void sendReqLazyLoadFirst(int mode, String url) {
        MosiReq stringRequest = new MosiReq(Request.Method.GET, url, response -> {
            String responseReplacement = Configs.getResponseClear(response);
            if (mode == 1) {
                gone_layout.setVisibility(View.GONE);
                canLoadAgain = true;
            }
            parseJsonLazyFirst(mode, responseReplacement);
            SwipyRefreshLayout mSwipyRefreshLayout = rootView.findViewById(R.id.refresh_layout);
            mSwipyRefreshLayout.setRefreshing(false);
        }, error -> {
            new ErrorHandler(activity, error);
            // On error the map's waiting view is hidden and isLoading cleared before the retry,
            // which keeps the same mode and URL.
            activity.getWaiting().setVisibility(View.GONE);
            isLoading = false;
            int errorNumber = 20;
            if (errorNumberWhenLoadList < errorNumber) {
                errorNumberWhenLoadList++;
                sendReqLazyLoadFirst(mode, url);
            }
        });
        AppController.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Handles a response only if its request started after the newest one handled. Example: A
     * starts at 100 and B at 200; B answers first and sets 200; A then has 100, which is not
     * greater, so it is dropped and the map is just refreshed. Equal start times are dropped too.
     */
    private void parseJsonNormal(String response, long startTime) {

        // ignore responses that are older than the last one handled
        if (currentRequesteTime == 0)
            currentRequesteTime = startTime;
        else if (currentRequesteTime < startTime) {
            currentRequesteTime = startTime;
        } else {
            isLoadingAllDoctors = false;
            if (mapFragment != null)
                mapFragment.refreshDataFromHomeFragment();
            return;
        }
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("response");
            // A fresh list replaces allDoctors here, so a parse error after this point leaves the
            // map with a partial list, which the catch blocks then clear.
            allDoctors = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Doctor mItem = new Doctor();


                // The profile image defaults to a URL built from the id; an "image" value that is
                // not the text null replaces it further down.
                if (jsonObject.has("id")) {
                    mItem.setId(jsonObject.getString("id"));
                    mItem.setProfile_img("http://clinic.example/images/site/" + jsonObject.getString("id") + ".jpg");
                }
                if (jsonObject.has("first_name"))
                    mItem.setFirst_name(jsonObject.getString("first_name"));
                if (jsonObject.has("last_name"))
                    mItem.setLast_name(jsonObject.getString("last_name"));
                if (jsonObject.has("create_time"))
                    mItem.setCreate_time(jsonObject.getString("create_time"));
                if (jsonObject.has("proficiency"))
                    mItem.setProficiency(jsonObject.getString("proficiency"));
                if (jsonObject.has("education"))
                    mItem.setEducation(jsonObject.getString("education"));
                if (jsonObject.has("province"))
                    mItem.setProvince(jsonObject.getString("province"));
                if (jsonObject.has("city"))
                    mItem.setCity(jsonObject.getString("city"));
                if (jsonObject.has("is_doctor"))
                    mItem.setIs_doctor(Integer.parseInt(jsonObject.getString("is_doctor")));
                if (jsonObject.has("multi_doctor"))
                    mItem.setMulti_doctor(jsonObject.getString("multi_doctor"));
                if (jsonObject.has("doctor_sys_num"))
                    mItem.setDoctor_sys_num(jsonObject.getString("doctor_sys_num"));
                if (jsonObject.has("firstEmptyTime"))
                    mItem.setFirstEmptyTime(jsonObject.getString("firstEmptyTime"));
                if (jsonObject.has("address"))
                    mItem.setAddress(jsonObject.getString("address"));
                // A JSON null read through getString comes back as the text "null", so lat and
                // long then become 0 instead of failing to parse.
                if (jsonObject.has("lat")) {
                    if (jsonObject.getString("lat") == null)
                        mItem.setLat(0.);
                    else if (!jsonObject.getString("lat").equals("null"))
                        mItem.setLat(Double.parseDouble(jsonObject.getString("lat")));
                    else
                        mItem.setLat(0.);
                }
                if (jsonObject.has("long")) {
                    if (jsonObject.getString("long") == null)
                        mItem.setLong(0.);
                    else if (!jsonObject.getString("long").equals("null"))
                        mItem.setLong(Double.parseDouble(jsonObject.getString("long")));
                    else
                        mItem.setLong(0.);
                }
                if (jsonObject.has("tel"))
                    mItem.setTel(jsonObject.getString("tel"));
                if (jsonObject.has("reserve_tel"))
                    mItem.setReserve_tel(jsonObject.getString("reserve_tel"));
                if (jsonObject.has("number_visit"))
                    mItem.setNumber_visit(jsonObject.getString("number_visit"));
                if (jsonObject.has("gender"))
                    mItem.setGender(Integer.parseInt(jsonObject.getString("gender")));
                if (jsonObject.has("user_status_id"))
                    mItem.setUser_status_id(Integer.parseInt(jsonObject.getString("user_status_id")));
                if (jsonObject.has("type_of_activity"))
                    mItem.setType_of_activity(Integer.parseInt(jsonObject.getString("type_of_activity")));
                if (jsonObject.has("proficiency_description"))
                    mItem.setProficiency_description(jsonObject.getString("proficiency_description"));
                if (jsonObject.has("image")) {
                    if (!jsonObject.getString("image").equals("null"))
                        mItem.setProfile_img("http://clinic.example/images/site/" + jsonObject.getString("image"));
                }
                // isNull skips JSON nulls, so payment, payment amount and city_check keep the
                // Doctor defaults when the server sends null.
                if (jsonObject.has("payment") && !jsonObject.isNull("payment"))
                    mItem.setPayment(jsonObject.getString("payment"));
                if (jsonObject.has("payment_amount") && !jsonObject.isNull("payment_amount"))
                    mItem.setPaymentAmount(jsonObject.getString("payment_amount"));
                if (jsonObject.has("city_check") && !jsonObject.isNull("city_check"))
                    mItem.setCity_check(jsonObject.getInt("city_check"));

                allDoctors.add(mItem);
            }
            Configs.print("allDoctors = " + allDoctors.size());
            isLoadingAllDoctors = false;
        } catch (JSONException e) {
            // A malformed response leaves allDoctors empty instead of partly filled.
            e.printStackTrace();
            if (allDoctors != null)
                allDoctors.clear();
        } catch (NullPointerException e) {
            e.printStackTrace();
            allDoctors.clear();
        } finally {
            // Runs on success and on the caught failures: the map is refreshed, its waiting view
            // hidden and its view set up again, but only while a map fragment is attached.
            isLoadingAllDoctors = false;
            if (mapFragment != null) {
                mapFragment.refreshDataFromHomeFragment();
                activity.getWaiting().setVisibility(View.GONE);
                mapFragment.doThisOnCreateFragment();
            }
        }

    }

    /**
     * Replaces doctorsLazy with the first page and rebuilds the list through
     * initialRecyclerViewLazy. The not-found views are reset and the overlay and spinner shown
     * first, so a failed parse starts from a known state.
     */
    private void parseJsonLazyFirst(int mode, String response) {

        ProgressBar mProgress = rootView.findViewById(R.id.progressBar);
        LinearLayout gone_layout = rootView.findViewById(R.id.not_found_layout);
        RelativeLayout gone_layout2 = rootView.findViewById(R.id.gone_layout);
        LinearLayout not_found_sp = rootView.findViewById(R.id.not_found_sp);
        TextView not_found_text_sp = rootView.findViewById(R.id.gone_text_sp);
        not_found_sp.setVisibility(View.GONE);
        gone_layout.setVisibility(View.GONE);
        gone_layout2.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("response");
            // A new list object each time; the adapter built in initialRecyclerViewLazy reads this
            // static field on every call.
            doctorsLazy = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Doctor mItem = new Doctor();

                if (jsonObject.has("id")) {
                    mItem.setId(jsonObject.getString("id"));
                    mItem.setProfile_img("http://clinic.example/images/site/" + jsonObject.getString("id") + ".jpg");
                }
                if (jsonObject.has("first_name"))
                    mItem.setFirst_name(jsonObject.getString("first_name"));
                if (jsonObject.has("last_name"))
                    mItem.setLast_name(jsonObject.getString("last_name"));
                if (jsonObject.has("create_time"))
                    mItem.setCreate_time(jsonObject.getString("create_time"));
                if (jsonObject.has("proficiency"))
                    mItem.setProficiency(jsonObject.getString("proficiency"));
                if (jsonObject.has("education"))
                    mItem.setEducation(jsonObject.getString("education"));
                if (jsonObject.has("province"))
                    mItem.setProvince(jsonObject.getString("province"));
                if (jsonObject.has("city"))
                    mItem.setCity(jsonObject.getString("city"));
                if (jsonObject.has("is_doctor"))
                    mItem.setIs_doctor(Integer.parseInt(jsonObject.getString("is_doctor")));
                if (jsonObject.has("multi_doctor"))
                    mItem.setMulti_doctor(jsonObject.getString("multi_doctor"));
                if (jsonObject.has("doctor_sys_num"))
                    mItem.setDoctor_sys_num(jsonObject.getString("doctor_sys_num"));
                if (jsonObject.has("firstEmptyTime"))
                    mItem.setFirstEmptyTime(jsonObject.getString("firstEmptyTime"));
                if (jsonObject.has("address"))
                    mItem.setAddress(jsonObject.getString("address"));
                if (jsonObject.has("lat")) {
                    if (jsonObject.getString("lat") == null)
                        mItem.setLat(0.);
                    else if (!jsonObject.getString("lat").equals("null"))
                        mItem.setLat(Double.parseDouble(jsonObject.getString("lat")));
                    else
                        mItem.setLat(0.);
                }
                if (jsonObject.has("long")) {
                    if (jsonObject.getString("long") == null)
                        mItem.setLong(0.);
                    else if (!jsonObject.getString("long").equals("null"))
                        mItem.setLong(Double.parseDouble(jsonObject.getString("long")));
                    else
                        mItem.setLong(0.);
                }
                if (jsonObject.has("tel"))
                    mItem.setTel(jsonObject.getString("tel"));
                if (jsonObject.has("reserve_tel"))
                    mItem.setReserve_tel(jsonObject.getString("reserve_tel"));
                if (jsonObject.has("number_visit"))
                    mItem.setNumber_visit(jsonObject.getString("number_visit"));
                if (jsonObject.has("gender"))
                    mItem.setGender(Integer.parseInt(jsonObject.getString("gender")));
                if (jsonObject.has("user_status_id"))
                    mItem.setUser_status_id(Integer.parseInt(jsonObject.getString("user_status_id")));
                if (jsonObject.has("type_of_activity"))
                    mItem.setType_of_activity(Integer.parseInt(jsonObject.getString("type_of_activity")));
                if (jsonObject.has("proficiency_description"))
                    mItem.setProficiency_description(jsonObject.getString("proficiency_description"));
                // Unlike parseJsonNormal, a JSON null image is tested with isNull; an image file
                // name replaces the id-based URL.
                if (jsonObject.has("image") && !jsonObject.isNull("image")) {
                    mItem.setProfile_img("http://clinic.example/images/site/" + jsonObject.getString("image"));
                }
                if (jsonObject.has("payment") && !jsonObject.isNull("payment"))
                    mItem.setPayment(jsonObject.getString("payment"));
                if (jsonObject.has("city_check") && !jsonObject.isNull("city_check"))
                    mItem.setCity_check(jsonObject.getInt("city_check"));

                doctorsLazy.add(mItem);
            }
            // The new adapter is built only after all rows parsed; hiding the overlay and clearing
            // isLoading follow it.
            initialRecyclerViewLazy();
            gone_layout2.setVisibility(View.GONE);
            canLoadAgain = true;
            isLoading = false;
        } catch (JSONException e) {
            // A response without a readable "response" array lands here: the generic not-found
            // view replaces the overlay and the spinner stops.
            e.printStackTrace();
            isLoading = false;
            gone_layout.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            // with no filter but a province, tell the user that no doctor has registered there yet
            if (selectedGender == -1 && selectedLocation == -1 && selectedWorkshift == -1 && selectedProficiency == null && selectedEducation == null && fullname == null && selectedCat == 1 && selectedProvince != null) {
                // Compares with the signed-in client's own province, and below with its city, to
                // choose between the "your province/city" wording and the "this province/city"
                // wording. MainActivity.client's province id must parse as an integer; the city ids are
                // compared as text.
                if (selectedProvince.getId() == Integer.parseInt(MainActivity.client.getProvince_id())) {
                    not_found_sp.setVisibility(View.VISIBLE);
                    gone_layout.setVisibility(View.GONE);
                    not_found_text_sp.setText("هنوز در استان شما\nپزشکی ثبت نام نکرده است");
                    if (selectedCity != null) {
                        if (String.valueOf(selectedCity.getId()).equals(MainActivity.client.getCity_id()))
                            not_found_text_sp.setText("هنوز در شهر شما\nپزشکی ثبت نام نکرده است");
                        else
                            not_found_text_sp.setText("هنوز در این شهر\nپزشکی ثبت نام نکرده است");
                    }
                } else {
                    not_found_sp.setVisibility(View.VISIBLE);
                    gone_layout.setVisibility(View.GONE);
                    not_found_text_sp.setText("هنوز در این استان\nپزشکی ثبت نام نکرده است");
                    if (selectedCity != null)
                        not_found_text_sp.setText("هنوز در این شهر\nپزشکی ثبت نام نکرده است");
                }
            }
            // The list is emptied and the adapter told, so rows from the previous search do not
            // stay visible under the not-found view.
            if (doctorsLazy != null)
                doctorsLazy.clear();
            if (adapterLazyLoad != null)
                adapterLazyLoad.notifyDataSetChanged();
            // With a filter flag and an active distance filter, the overlay and the generic
            // not-found view are shown instead of the province message.
            if ((FilterDialog.proficiencyFilter || FilterDialog.educationFilter || FilterDialog.genderFilter || FilterDialog.locationFilter || FilterDialog.distanceFilter || FilterDialog.turningOnlyFilter) && (distance != 0 && userLat != 0 && userLong != 0)) {
                gone_layout2.setVisibility(View.VISIBLE);
                gone_layout.setVisibility(View.VISIBLE);
                not_found_sp.setVisibility(View.GONE);
            }
            canLoadAgain = true;
        } catch (NullPointerException e) {
            // A null field, such as a view or the adapter, ends parsing here; the list is emptied
            // so no half-built page is shown.
            e.printStackTrace();
            isLoading = false;
            if (doctorsLazy != null)
                doctorsLazy.clear();
            adapterLazyLoad.notifyDataSetChanged();
            canLoadAgain = true;
        } finally {
            // isLoading is cleared on every path, including exceptions not caught above.
            isLoading = false;
        }
    }


    /**
     * Builds a new adapter over doctorsLazy, sets up the scroll-to-top button, starts the first
     * tour step once, and installs the load-more listener. With reverseSort the page is copied in
     * reverse: [A, B, C] becomes [C, B, A].
     */
    private void initialRecyclerViewLazy() {
        if (reverseSort) {
            ArrayList<Doctor> reversed = new ArrayList<>();
            for (int i = doctorsLazy.size() - 1; i >= 0; i--) {
                reversed.add(doctorsLazy.get(i));
            }
            doctorsLazy.clear();
            doctorsLazy = reversed;
        }
        // The previous adapter's load-more listener and the scroll-up listener below are replaced,
        // not added to.
        recyclerView.clearOnScrollListeners();
        adapterLazyLoad = new RecyclerViewAdapterHomeLazyLoad(activity);
        recyclerView = rootView.findViewById(R.id.home_recycler_view);
        // The existing layout manager is reused so lM keeps pointing at the manager the list
        // actually uses.
        if (lM != null)
            recyclerView.setLayoutManager(lM);
        else {
            lM = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(lM);
        }

        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(true);
        // Stable ids come from getItemId, which uses each Doctor's hashCode and NO_ID for the
        // loading row.
        adapterLazyLoad.setHasStableIds(true);

        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapterLazyLoad);
        recyclerView.setAdapter(alphaAdapter);
        // Keeps up to 500 off-screen rows bound instead of rebinding them on scroll.
        recyclerView.setItemViewCacheSize(500);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        FloatingActionButton scroll_up = rootView.findViewById(R.id.fab_scroll_up);
        // Jumps straight to the top without animation and hides the button.
        scroll_up.setOnClickListener(v -> {
            recyclerView.scrollToPosition(0);
            scroll_up.hide();
        });
        scroll_up.hide();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up shows the button and the activity's doctor intro card; scrolling
                // down hides both; coming to rest at the top, where the list cannot scroll up,
                // hides the button.
                if (dy < 0) {
                    if (!scroll_up.isShown()) {
                        scroll_up.show();
                        activity.showDrIntro();
                    }
                }

                if (dy > 0) {
                    if (scroll_up.isShown()) {
                        scroll_up.hide();
                        activity.hideDrIntro();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    scroll_up.hide();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Both branches hide the button, so the filter flags do not change what happens here.
        if (FilterDialog.proficiencyFilter || FilterDialog.educationFilter || FilterDialog.genderFilter || FilterDialog.locationFilter || FilterDialog.distanceFilter || FilterDialog.turningOnlyFilter) {
            scroll_up.hide();
        } else {
            scroll_up.hide();
        }
        SwipyRefreshLayout mSwipyRefreshLayout = rootView.findViewById(R.id.refresh_layout);

        mSwipyRefreshLayout.setRefreshing(false);

        // Shows the first tour step once. The flag is written both through AppPreferencesHelper
        // and to the "PREFERENCE" file. The bar makes its tab views on its first layout, so the
        // step waits for the Home tab's view when the first page comes before that.
        if (!AppPreferencesHelper.getInstance(activity).getGuide1()) {
            View bar = activity.getBottomBar();
            ViewTreeObserver.OnGlobalLayoutListener guide1 = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View tab_home = bar.findViewById(R.id.tab_home);
                    if (tab_home == null)
                        return;
                    bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showGuide(activity, tab_home, "خانه \n\nدر این قسمت به صورت پیش فرض لیست پزشکان استان خود را مشاهده میکنید", R.color.tab3, R.drawable.home, 1);
                }
            };
            bar.getViewTreeObserver().addOnGlobalLayoutListener(guide1);
            // Called once directly so the step shows at once when the tab view already exists; if
            // not, the listener waits for a layout pass that has the tab and then removes itself.
            guide1.onGlobalLayout();
            // The flag is stored as soon as the step is scheduled, so it is not scheduled again on
            // the next first page.
            AppPreferencesHelper.getInstance(activity).setGuide1(true);
            activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("guide1", true).apply();
        }

        // Appends the null loading row and asks for more only when the list looks full. The insert
        // notice is posted because adapter changes are not allowed during a scroll callback.
        // Example: 15 rows plus the null make 16, start is 15 and 16 >= 15 sends offset 15; 7 rows
        // plus the null make 8, so no request is made and the null is removed again.
        adapterLazyLoad.setOnLoadMoreListener(() -> {
            doctorsLazy.add(null);
            try {
                recyclerView.post(() -> adapterLazyLoad.notifyItemInserted(doctorsLazy.size() - 1));
                // Cleared so recycled holders are not reused for a row of the other view type.
                recyclerView.getRecycledViewPool().clear();
                if (doctorsLazy.size() > 0) {
                    // start equals the number of real rows before the null, which is the offset of
                    // the next page.
                    int start = doctorsLazy.size() - 1;

                    if (doctorsLazy.size() >= limit)
                        lazyLoadAllModes(start);
                    else {
                        // This path never calls setLoaded, so isLoadingLazy stays true and this
                        // adapter fires no further load-more. The sentinel goes after the posted
                        // insert is reported, at the index it was inserted at.
                        recyclerView.post(() -> {
                            doctorsLazy.remove(doctorsLazy.size() - 1);
                            adapterLazyLoad.notifyItemRemoved(doctorsLazy.size());
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Requests the page starting at start. Offline, it stops the refresh spinner and hides the
     * overlay; on the map tab it shows the activity's waiting view while loading.
     */
    private void lazyLoadAllModes(int start) {

        if (!Configs.netIsConnect(activity, 1)) {
            SwipyRefreshLayout mSwipyRefreshLayout = rootView.findViewById(R.id.refresh_layout);
            mSwipyRefreshLayout.setRefreshing(false);
            gone_layout.setVisibility(View.GONE);
            canLoadAgain = true;
            return;
        }
        if (activity.getBottomBar().getSelectedIndex() == FragmentsType.Map.getValue()) {
            activity.getWaiting().setVisibility(View.VISIBLE);
            Configs.print("waiting show 2");
        }
        isLoading = true;


        sendReqLazyLoadContinue(generateUrl(start));

    }

    /**
     * Builds the doctors query from the static choices. urlIndex 1 means no "?" yet, so the first
     * parameter gets "?" and the rest "&". Example: province 8, proficiency 12, sort 15, category
     * 1, start 30 gives
     * "?province=8&proficiency=12&sort=1&type_of_activity=1&newSort=1&limit=15&offset=30" after
     * Configs.clientDoctors.
     */
    private String generateUrl(int start) {
        int urlIndex = 1;
        String url = Configs.clientDoctors;
        if (HomeFragment.selectedProvince != null) {
            url += ("?province=" + HomeFragment.selectedProvince.getId());
            urlIndex++;
        } else if (MainActivity.client != null) {
            // With no chosen province, the signed-in client's province becomes the selection, id
            // and second number both from its province id text, which must parse as an integer;
            // this also makes later labels and empty messages see a province.
            HomeFragment.selectedProvince = new SelectItem(MainActivity.client.getProvince(), Integer.parseInt(MainActivity.client.getProvince_id()), Integer.parseInt(MainActivity.client.getProvince_id()));
            url += ("?province=" + HomeFragment.selectedProvince.getId());
            urlIndex++;
        }

        if (HomeFragment.selectedCity != null) {
            if (urlIndex != 1)
                url += ("&city=" + HomeFragment.selectedCity.getId());
            else {
                urlIndex++;
                url += ("?city=" + HomeFragment.selectedCity.getId());
            }
        }

        if (selectedProficiency != null) {
            if (urlIndex != 1) {
                url += ("&proficiency=" + selectedProficiency.getId());
            } else {
                urlIndex++;
                url += ("?proficiency=" + selectedProficiency.getId());
            }
        }

        if (selectedEducation != null) {
            if (urlIndex != 1) {
                url += ("&education=" + selectedEducation.getId());
            } else {
                urlIndex++;
                url += ("?education=" + selectedEducation.getId());
            }
        }

        if (selectedLocation != -1) {
            if (urlIndex != 1) {
                url += ("&is_office=" + selectedLocation);
            } else {
                urlIndex++;
                url += ("?is_office=" + selectedLocation);
            }
        }
        if (selectedGender != -1) {
            if (urlIndex != 1) {
                url += ("&gender=" + selectedGender);
            } else {
                urlIndex++;
                url += ("?gender=" + selectedGender);
            }
        }

        // The name is URL-encoded as UTF-8, so a space becomes "+"; if the encoding were
        // unsupported, the raw name would be used.
        if (fullname != null && fullname.length() > 0) {
            if (urlIndex != 1) {
                try {
                    url += ("&fullname=" + URLEncoder.encode(fullname, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    url += ("?fullname=" + fullname);
                    e.printStackTrace();
                }
            } else {
                urlIndex++;

                try {
                    url += ("?fullname=" + URLEncoder.encode(fullname, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    url += ("?fullname=" + fullname);
                    e.printStackTrace();
                }
            }
        }

        if (turningOnly) {
            if (urlIndex != 1) {
                url += ("&turningOnly=" + 1);
            } else {
                urlIndex++;
                url += ("?turningOnly=" + 1);
            }
        }
        // Sort codes are translated for the server: 15 is sent as 1, 25 as 2, and any other
        // nonzero code as it is. 15 alone sets reverseSort: the newest order, reversed, gives the
        // oldest first.
        reverseSort = sort == 15;
        if (sort != 0) {
            if (sort == 15) {
                if (urlIndex != 1) {
                    url += ("&sort=" + 1);

                } else {
                    urlIndex++;
                    url += ("?sort=" + 1);
                }

            } else if (sort == 25) {

                if (urlIndex != 1) {
                    url += ("&sort=" + 2);
                } else {
                    urlIndex++;
                    url += ("?sort=" + 2);
                }

            } else {
                if (urlIndex != 1) {
                    url += ("&sort=" + sort);
                } else {
                    urlIndex++;
                    url += ("?sort=" + sort);
                }

            }
        }
        // Applied only when distance and both coordinates are nonzero, the same test
        // refreshFiltersAndSort uses for its count. distance is sent in kilometres as chosen, so
        // 1.5 is sent as 1.5.
        if (distance != 0 && userLat != 0 && userLong != 0) {
            // Appended with "&" whatever urlIndex is, with distance and coordinates written by
            // Java's double-to-text conversion.
            url += ("&distance=" + distance + "&lat=" + userLat + "&long=" + userLong);
        }

        // The city chip is updated on every URL build with the same 20-character cut as
        // setCurrentCity.
        TextView cityText = rootView.findViewById(R.id.city_text);

        if (selectedCity != null) {
            String title = selectedCity.getTitle();
            if (title.length() > 20)
                title = title.substring(0, 20) + "...";
            cityText.setText(title);
        } else if (selectedProvince != null) {
            String title = selectedProvince.getTitle();
            if (title.length() > 20)
                title = title.substring(0, 20) + "...";
            cityText.setText(title);
        }

        // type_of_activity is appended with "&" for any nonzero category, without changing
        // urlIndex.
        if (selectedCat != 0) {
            url += ("&type_of_activity=" + selectedCat);
        }

        // start -1 is the unpaged map list; any other value adds newSort, the 15-row limit and the
        // offset.
        if (start != -1) {

            if (urlIndex != 1) {
                url += "&newSort=1";
            } else {
                url += "?newSort=1";
            }
            url += "&limit=" + limit;
            url += "&offset=" + start;
        }
        Configs.print("UUU " + url);
        return url;
    }

// Loading data continue here

    private void sendReqLazyLoadContinue(String url) {
        MosiReq stringRequest = new MosiReq(Request.Method.GET, url, response -> {
            String responseReplacement = Configs.getResponseClear(response);
            if (doctorsLazy.size() > 0) {
                doctorsLazy.remove(doctorsLazy.size() - 1);
                adapterLazyLoad.notifyItemRemoved(doctorsLazy.size());
            }
            parseJsonLazy(responseReplacement);
            isLoading = false;
            SwipyRefreshLayout mSwipyRefreshLayout = rootView.findViewById(R.id.refresh_layout);
            mSwipyRefreshLayout.setRefreshing(false);

        }, error -> {
            new ErrorHandler(activity, error);
            isLoading = false;
            int errorNumber = 20;
            if (errorNumberWhenLoadList < errorNumber) {
                errorNumberWhenLoadList++;
                sendReqLazyLoadContinue(url);
            }
        });

        AppController.getInstance(activity).addToRequestQueue(stringRequest);
    }
// Parse listener data from server

    private void parseJsonLazy(String response) {
        Configs.print("abcdefg   " + response);
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("response");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Doctor mItem = new Doctor();

                if (jsonObject.has("id")) {
                    mItem.setId(jsonObject.getString("id"));
                    mItem.setProfile_img("http://clinic.example/images/site/" + jsonObject.getString("id") + ".jpg");
                }
                if (jsonObject.has("first_name"))
                    mItem.setFirst_name(jsonObject.getString("first_name"));
                if (jsonObject.has("last_name"))
                    mItem.setLast_name(jsonObject.getString("last_name"));
                if (jsonObject.has("create_time"))
                    mItem.setCreate_time(jsonObject.getString("create_time"));
                if (jsonObject.has("proficiency"))
                    mItem.setProficiency(jsonObject.getString("proficiency"));
                if (jsonObject.has("education"))
                    mItem.setEducation(jsonObject.getString("education"));
                if (jsonObject.has("province"))
                    mItem.setProvince(jsonObject.getString("province"));
                if (jsonObject.has("city"))
                    mItem.setCity(jsonObject.getString("city"));
                if (jsonObject.has("is_doctor"))
                    mItem.setIs_doctor(Integer.parseInt(jsonObject.getString("is_doctor")));
                if (jsonObject.has("multi_doctor"))
                    mItem.setMulti_doctor(jsonObject.getString("multi_doctor"));
                if (jsonObject.has("doctor_sys_num"))
                    mItem.setDoctor_sys_num(jsonObject.getString("doctor_sys_num"));
                if (jsonObject.has("firstEmptyTime"))
                    mItem.setFirstEmptyTime(jsonObject.getString("firstEmptyTime"));
                if (jsonObject.has("address"))
                    mItem.setAddress(jsonObject.getString("address"));
                if (jsonObject.has("lat")) {
                    if (jsonObject.getString("lat") == null)
                        mItem.setLat(0.);
                    else if (!jsonObject.getString("lat").equals("null"))
                        mItem.setLat(Double.parseDouble(jsonObject.getString("lat")));
                    else
                        mItem.setLat(0.);
                }
                if (jsonObject.has("long")) {
                    if (jsonObject.getString("long") == null)
                        mItem.setLong(0.);
                    else if (!jsonObject.getString("long").equals("null"))
                        mItem.setLong(Double.parseDouble(jsonObject.getString("long")));
                    else
                        mItem.setLong(0.);
                }
                if (jsonObject.has("tel"))
                    mItem.setTel(jsonObject.getString("tel"));
                if (jsonObject.has("reserve_tel"))
                    mItem.setReserve_tel(jsonObject.getString("reserve_tel"));
                if (jsonObject.has("number_visit"))
                    mItem.setNumber_visit(jsonObject.getString("number_visit"));
                if (jsonObject.has("gender"))
                    mItem.setGender(Integer.parseInt(jsonObject.getString("gender")));
                if (jsonObject.has("user_status_id"))
                    mItem.setUser_status_id(Integer.parseInt(jsonObject.getString("user_status_id")));
                if (jsonObject.has("type_of_activity"))
                    mItem.setType_of_activity(Integer.parseInt(jsonObject.getString("type_of_activity")));
                if (jsonObject.has("proficiency_description"))
                    mItem.setProficiency_description(jsonObject.getString("proficiency_description"));
                if (jsonObject.has("image")) {
                    if (!jsonObject.getString("image").equals("null"))
                        mItem.setProfile_img("http://clinic.example/images/site/" + jsonObject.getString("image"));
                }
                if (jsonObject.has("payment") && !jsonObject.isNull("payment"))
                    mItem.setPayment(jsonObject.getString("payment"));
                if (jsonObject.has("city_check") && !jsonObject.isNull("city_check"))
                    mItem.setCity_check(jsonObject.getInt("city_check"));

                // Rows go on the end of the existing list in server order.
                doctorsLazy.add(mItem);
            }
            adapterLazyLoad.notifyDataSetChanged();
            adapterLazyLoad.setLoaded();
            canLoadAgain = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            adapterLazyLoad.notifyDataSetChanged();
            canLoadAgain = true;
        }
    }

    /**
     * Swaps the normal header for the search header showing the current name; nothing changes
     * while fullname is null.
     */
    public void showSearchLayout() {
        if (fullname != null) {
            LinearLayout search_ll = rootView.findViewById(R.id.search_ll);
            LinearLayout normal_ll = rootView.findViewById(R.id.normal_ll);
            TextView searched = rootView.findViewById(R.id.searched);
            normal_ll.setVisibility(View.GONE);
            search_ll.setVisibility(View.VISIBLE);
            searched.setText(fullname);
        }
    }

    /**
     * Restores the normal header; the back button calls it together with the map fragment's
     * version.
     */
    public void hideSearchLayout() {
        LinearLayout search_ll = rootView.findViewById(R.id.search_ll);
        LinearLayout normal_ll = rootView.findViewById(R.id.normal_ll);
        search_ll.setVisibility(View.GONE);
        normal_ll.setVisibility(View.VISIBLE);
    }

    /**
     * When the last fully visible row is past 20, the list jumps to row 20 first so the smooth
     * scroll to the top covers at most 20 rows; row 120 visible thus gives a jump and a 20-row
     * animation. Without a layout manager it jumps straight to the top.
     */
    public void scrollUp() {
        if (recyclerView != null) {
            if (lM != null) {
                if (lM.findLastCompletelyVisibleItemPosition() > 20) {
                    recyclerView.scrollToPosition(20);
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            } else
                recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Has to be called before onCreateView, because building the view and every request use this
     * activity.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Adapter over the static doctorsLazy; it reads selectedCat and selectedCity from the fragment
     * when binding. Its constructor puts the load-more trigger on the fragment's list: when the
     * item count is at most the last visible position plus 10, it sets isLoadingLazy and calls the
     * listener once, until setLoaded clears it. Example: 15 items with row 5 last visible gives 15
     * <= 15, so it fires.
     */
    class RecyclerViewAdapterHomeLazyLoad extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener mOnLoadMoreListener;
        private boolean isLoadingLazy;
        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;
        private Activity activity;
        private int lastPosition = -1;
        /**
         * Shared by every row of this adapter: after a tap, further taps on any row are ignored
         * for one second.
         */
        private boolean clickFlag = true;

        RecyclerViewAdapterHomeLazyLoad(MainActivity activity) {
            this.activity = activity;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    totalItemCount = lM.getItemCount();
                    lastVisibleItem = lM.findLastVisibleItemPosition();
                    if (!isLoadingLazy && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        isLoadingLazy = true;
                        if (mOnLoadMoreListener != null) {
                            try {
                                mOnLoadMoreListener.onLoadMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns only these two types.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_view_item_home_light, parent, false);
                return new normalViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);

                return new loadingViewHolder(view);
            }
            return null;

        }

        /**
         * The hashCode of the Doctor object is used as the id, so a re-parsed row gets a new one.
         */
        @Override
        public long getItemId(int position) {
            // The null loading row has no Doctor; it takes NO_ID.
            return doctorsLazy.get(position) == null ? RecyclerView.NO_ID : doctorsLazy.get(position).hashCode();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Binds a row for category 1 (doctors) or for other categories (centres). Position is
            // the bind-time position, which the click handlers capture.
            if (holder instanceof normalViewHolder) {
                normalViewHolder viewHolder = (normalViewHolder) holder;
                // city_check 3 shows a red whole-country badge; 2 shows an orange whole-province
                // badge only while a city is chosen, since without one the list is province-wide
                // already; other values hide it.
                if (doctorsLazy.get(position).getCity_check() != 0) {
                    if (doctorsLazy.get(position).getCity_check() == 3) {
                        viewHolder.other_country.setText("کل کشور");
                        viewHolder.other_country.setTextColor(activity.getResources().getColor(R.color.red));
                        viewHolder.other_country.setBackgroundResource(R.drawable.layout_all_city_red);
                        viewHolder.other_country.setVisibility(View.VISIBLE);
                    } else if (doctorsLazy.get(position).getCity_check() == 2) {
                        if (selectedCity == null) {
                            viewHolder.other_country.setVisibility(View.GONE);
                        } else {
                            viewHolder.other_country.setText("کل استان");
                            viewHolder.other_country.setTextColor(activity.getResources().getColor(R.color.orange));
                            viewHolder.other_country.setBackgroundResource(R.drawable.layout_all_city_orange);
                            viewHolder.other_country.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewHolder.other_country.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.other_country.setVisibility(View.GONE);
                }
                // The approval tick shows for user_status_id up to 9.
                if (doctorsLazy.get(position).getUser_status_id() <= 9) {
                    viewHolder.approve_icon.setVisibility(View.VISIBLE);
                } else
                    viewHolder.approve_icon.setVisibility(View.GONE);
                if (selectedCat == 1) {
                    // A payment value of "1" shows the payment strip and hides the plain divider;
                    // any other value or null shows the divider.
                    if (doctorsLazy.get(position).getPayment() != null) {
                        if (doctorsLazy.get(position).getPayment().equals("1")) {
                            viewHolder.payment_layout.setVisibility(View.VISIBLE);
                            viewHolder.divider_plus.setVisibility(View.GONE);
                        } else {
                            viewHolder.payment_layout.setVisibility(View.GONE);
                            viewHolder.divider_plus.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewHolder.payment_layout.setVisibility(View.GONE);
                        viewHolder.divider_plus.setVisibility(View.VISIBLE);
                    }

                    if (doctorsLazy.get(position).getDrIntro() != 1) {
                        viewHolder.item_card.setVisibility(View.VISIBLE);
                        // Above status 6 the button is drawn outlined with the view label;
                        // otherwise filled with the get-turn label. Both set every normal and
                        // pressed colour, so recycled holders keep nothing from their previous
                        // row.
                        if (doctorsLazy.get(position).getUser_status_id() > 6) {
                            viewHolder.get_turn_button.setNormalTextColor(this.activity.getResources().getColor(R.color.green));
                            viewHolder.get_turn_button.setNormalStrokeColor(this.activity.getResources().getColor(R.color.green));
                            viewHolder.get_turn_button.setNormalBackgroundColor(this.activity.getResources().getColor(R.color.white));
                            viewHolder.get_turn_button.setNormalStrokeWidth(2);
                            viewHolder.get_turn_button.setPressedTextColor(this.activity.getResources().getColor(R.color.white));
                            viewHolder.get_turn_button.setPressedStrokeColor(this.activity.getResources().getColor(R.color.green));
                            viewHolder.get_turn_button.setPressedBackgroundColor(this.activity.getResources().getColor(R.color.green));
                            viewHolder.get_turn_button.setPressedStrokeWidth(2);
                            viewHolder.get_turn_button.setText("مشاهده");
                        } else {
                            viewHolder.get_turn_button.setNormalTextColor(this.activity.getResources().getColor(R.color.white));
                            viewHolder.get_turn_button.setNormalStrokeColor(this.activity.getResources().getColor(R.color.darkGreen));
                            viewHolder.get_turn_button.setNormalBackgroundColor(this.activity.getResources().getColor(R.color.green1));
                            viewHolder.get_turn_button.setNormalStrokeWidth(2);
                            viewHolder.get_turn_button.setPressedTextColor(this.activity.getResources().getColor(R.color.white));
                            viewHolder.get_turn_button.setPressedStrokeColor(this.activity.getResources().getColor(R.color.darkGreen));
                            viewHolder.get_turn_button.setPressedBackgroundColor(this.activity.getResources().getColor(R.color.darkGreen));
                            viewHolder.get_turn_button.setPressedStrokeWidth(2);
                            viewHolder.get_turn_button.setText("دریافت نوبت");
                        }
                        String title = null;

                        // is_doctor 0 shows the bare name; any other value puts the doctor title
                        // in front.
                        if (doctorsLazy.get(position).getIs_doctor() == 0) {
                            title = (doctorsLazy.get(position).getFirst_name() + " " + doctorsLazy.get(position).getLast_name());
                            viewHolder.title_text.setText(title);
                        } else {
                            title = ("دکتر " + doctorsLazy.get(position).getFirst_name() + " " + doctorsLazy.get(position).getLast_name());
                            viewHolder.title_text.setText(title);
                        }


                        // A null first free time, or the text "null", shows no date; the label
                        // then depends on user_status_id up to 9 or above it.
                        if (doctorsLazy.get(position).getFirstEmptyTime() != null) {
                            viewHolder.first_empty_turn_text.setText("اولین نوبت :");

                            try {
                                if (doctorsLazy.get(position).getFirstEmptyTime().equals("null")) {
                                    viewHolder.first_empty_turn_text.setText("");
                                    if (doctorsLazy.get(position).getUser_status_id() <= 9) {
                                        viewHolder.first_empty_turn_value_text.setText("تمام نوبت ها پر شده");
                                        viewHolder.first_empty_turn_value_text.setTextColor(this.activity.getResources().getColor(R.color.orange));
                                        viewHolder.first_empty_turn_value_text.setText("");
                                    } else {
                                        viewHolder.first_empty_turn_value_text.setText("نوبت دهی هنوز فعال نیست");
                                        viewHolder.first_empty_turn_value_text.setTextColor(this.activity.getResources().getColor(R.color.textLight));
                                    }
                                } else {
                                    viewHolder.first_empty_turn_text.setText("اولین نوبت :");
                                    viewHolder.first_empty_turn_value_text.setTextColor(this.activity.getResources().getColor(R.color.colorPrimary));
                                    // convert the shamsi date yyyy/mm/dd to show like : 13 اردیبهشت 98
                                    String newDate = null;
                                    // Splits year/month/day. Example "1398/02/13": day "13", month
                                    // "02" picks the second name from the switch, year "98",
                                    // giving "13" + month name + "98". Day "05" drops its zero to
                                    // "5", while "20" survives because it is swapped out before
                                    // zeros are removed.
                                    String[] fullDate = doctorsLazy.get(position).getFirstEmptyTime().split("/");
                                    String day = fullDate[2];
                                    // drop the leading zero of the day but keep the zeros of 10, 20 and 30
                                    day = day.replace("10", "؟");
                                    day = day.replace("20", "!");
                                    day = day.replace("30", "#");
                                    day = day.replace("0", "");
                                    day = day.replace("؟", "10");
                                    day = day.replace("!", "20");
                                    day = day.replace("#", "30");
                                    String month = fullDate[1];
                                    String monthName;

                                    switch (month) {
                                        case "01":
                                            monthName = "فروردین";
                                            break;
                                        case "02":
                                            monthName = "اردیبهشت";
                                            break;
                                        case "03":
                                            monthName = "خرداد";
                                            break;
                                        case "04":
                                            monthName = "تیر";
                                            break;
                                        case "05":
                                            monthName = "مرداد";
                                            break;
                                        case "06":
                                            monthName = "شهریور";
                                            break;
                                        case "07":
                                            monthName = "مهر";
                                            break;
                                        case "08":
                                            monthName = "آبان";
                                            break;
                                        case "09":
                                            monthName = "آذر";
                                            break;
                                        case "10":
                                            monthName = "دی";
                                            break;
                                        case "11":
                                            monthName = "بهمن";
                                            break;
                                        case "12":
                                            monthName = "اسفند";
                                            break;
                                        default:
                                            monthName = null;
                                            break;
                                    }
                                    String year = fullDate[0];
                                    // An unknown month code leaves only the two-digit year.
                                    newDate = (monthName != null ? day + " " + monthName : "") + " " + year.substring(2);
                                    viewHolder.first_empty_turn_value_text.setText(newDate);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            viewHolder.first_empty_turn_text.setText("");

                            if (doctorsLazy.get(position).getUser_status_id() <= 9) {
                                viewHolder.first_empty_turn_value_text.setText("تمام نوبت ها پر شده");
                                viewHolder.first_empty_turn_value_text.setTextColor(this.activity.getResources().getColor(R.color.orange));
                                viewHolder.first_empty_turn_value_text.setText("");
                            } else {
                                viewHolder.first_empty_turn_value_text.setText("نوبت دهی هنوز فعال نیست");
                                viewHolder.first_empty_turn_value_text.setTextColor(this.activity.getResources().getColor(R.color.textLight));
                            }
                        }
                        // Education and proficiency make the line unless proficiency_description
                        // has at least 2 characters and is not the text "null".
                        String description = doctorsLazy.get(position).getEducation() + " " + doctorsLazy.get(position).getProficiency();
                        String pd = doctorsLazy.get(position).getProficiency_description();
                        if (pd != null && !pd.equals("null") && pd.length() >= 2)
                            description = pd;
                        viewHolder.descrption_text.setText(description);
                        if (doctorsLazy.get(position).getNumber_visit() != null)
                            viewHolder.view_text.setText(doctorsLazy.get(position).getNumber_visit());

                        // Placeholder while the photo loads: for a doctor, gender 0 picks one
                        // drawable and other genders the other; non-doctors get a third.
                        int picture = doctorsLazy.get(position).getIs_doctor() == 1 ? (doctorsLazy.get(position).getGender() == 0 ? R.drawable.p1_1 : R.drawable.p1_0) : R.drawable.p1;

                        Picasso.get()
                                .load(Uri.parse(doctorsLazy.get(position).getProfile_img()))
                                .resize(128, 128)
                                .centerCrop()
                                .placeholder(picture)
                                .into(viewHolder.icon);
                        if (doctorsLazy.get(position).getAddress() != null) {
                            // The text "null" is removed from the stored address itself, then the
                            // city is put in front; an address of 5 characters or fewer after that
                            // shows the no-address label.
                            doctorsLazy.get(position).setAddress(doctorsLazy.get(position).getAddress().replace("null", ""));
                            viewHolder.address_text.setText(doctorsLazy.get(position).getCity() + "، " + doctorsLazy.get(position).getAddress());
                            if (doctorsLazy.get(position).getAddress().length() <= 5)
                                viewHolder.address_text.setText("هنوز آدرسی ثبت نشده");
                        } else {
                            viewHolder.address_text.setText("هنوز آدرسی ثبت نشده");
                        }
                        // Newlines become spaces so the address stays on one line.
                        viewHolder.address_text.setText(viewHolder.address_text.getText().toString().replace("\n", " "));
                        // Visit counts shrink with integer division: 2,500,000 gives "2 M", 45,300
                        // gives "45 k", 999 stays "999". The text must parse as an integer.
                        String visitCount = Integer.parseInt(doctorsLazy.get(position).getNumber_visit()) >= 1000000 ? (Integer.parseInt(doctorsLazy.get(position).getNumber_visit()) / 1000000) + " M" : (Integer.parseInt(doctorsLazy.get(position).getNumber_visit()) >= 1000 ? (Integer.parseInt(doctorsLazy.get(position).getNumber_visit()) / 1000) + " k" : doctorsLazy.get(position).getNumber_visit());
                        viewHolder.view_text.setText(visitCount);
                        // Opens the profile with this row's Doctor as the "Doctor" extra; on API
                        // 21 and later the photo is shared with the new screen under the
                        // transition name set here.
                        viewHolder.item_card.setOnClickListener(view -> {
                            if (!Configs.netIsConnect(activity, 1))
                                return;
                            if (clickFlag) {
                                clickFlag = false;
                                new Handler().postDelayed(() -> clickFlag = true, 1000);
                                try {
                                    Intent doctor_profile = new Intent(activity, DoctorProfileActivity.class);
                                    doctor_profile.putExtra("Doctor", doctorsLazy.get(position));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        viewHolder.icon.setTransitionName("thumbnailTransition");

                                        Pair<View, String> p1 = Pair.create(viewHolder.icon, viewHolder.icon.getTransitionName());
                                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);

                                        activity.startActivity(doctor_profile, options.toBundle());
                                    } else
                                        activity.startActivity(doctor_profile);
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        // The button opens the same profile as tapping the card, with the same
                        // one-second guard.
                        viewHolder.get_turn_button.setOnClickListener(view -> {
                            if (!Configs.netIsConnect(activity, 1))
                                return;
                            if (clickFlag) {
                                clickFlag = false;
                                new Handler().postDelayed(() -> clickFlag = true, 1000);

                                try {
                                    Intent doctor_profile = new Intent(activity, DoctorProfileActivity.class);
                                    doctor_profile.putExtra("Doctor", doctorsLazy.get(position));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        viewHolder.icon.setTransitionName("thumbnailTransition");
                                        Pair<View, String> p1 = Pair.create(viewHolder.icon, viewHolder.icon.getTransitionName());
                                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);

                                        activity.startActivity(doctor_profile, options.toBundle());
                                    } else
                                        activity.startActivity(doctor_profile);
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }
                } else {
                    // Centre rows: the button always uses the outlined view style, and the
                    // free-time line shows the phone number, or the not-registered label when it
                    // is null, empty or the text "null".
                    viewHolder.payment_layout.setVisibility(View.GONE);
                    viewHolder.get_turn_button.setNormalTextColor(this.activity.getResources().getColor(R.color.green));
                    viewHolder.get_turn_button.setNormalStrokeColor(this.activity.getResources().getColor(R.color.green));
                    viewHolder.get_turn_button.setNormalBackgroundColor(this.activity.getResources().getColor(R.color.white));
                    viewHolder.get_turn_button.setNormalStrokeWidth(2);
                    viewHolder.get_turn_button.setPressedTextColor(this.activity.getResources().getColor(R.color.white));
                    viewHolder.get_turn_button.setPressedStrokeColor(this.activity.getResources().getColor(R.color.green));
                    viewHolder.get_turn_button.setPressedBackgroundColor(this.activity.getResources().getColor(R.color.green));
                    viewHolder.get_turn_button.setPressedStrokeWidth(2);
                    viewHolder.get_turn_button.setText("مشاهده");
                    viewHolder.first_empty_turn_text.setText("شماره تماس :");
                    if (doctorsLazy.get(position).getTel() != null) {
                        if (doctorsLazy.get(position).getTel().equals("null") || doctorsLazy.get(position).getTel().equals(""))
                            viewHolder.first_empty_turn_value_text.setText("ثبت نشده");
                        else
                            viewHolder.first_empty_turn_value_text.setText(doctorsLazy.get(position).getTel());
                    } else
                        viewHolder.first_empty_turn_value_text.setText("ثبت نشده");
                    if (doctorsLazy.get(position).getDrIntro() != 1) {
                        viewHolder.item_card.setVisibility(View.VISIBLE);
                        String title = (doctorsLazy.get(position).getFirst_name() + " " + doctorsLazy.get(position).getLast_name());
                        viewHolder.title_text.setText(title);
                        // The default description names the category at index selectedCat - 1 of
                        // MainActivity.cats, so category 4 uses the fourth entry.
                        String description = "مراکز پزشکی : " + MainActivity.cats.getCategory().get(selectedCat - 1).getTitle();
                        String pd = doctorsLazy.get(position).getProficiency_description();
                        if (pd != null && !pd.equals("null") && pd.length() >= 2)
                            description = pd;
                        viewHolder.descrption_text.setText(description);
                        if (doctorsLazy.get(position).getNumber_visit() != null)
                            viewHolder.view_text.setText(doctorsLazy.get(position).getNumber_visit());
                        // Placeholders for categories 2 to 6 have their own drawables; any other
                        // category uses the first.
                        int picture = selectedCat == 2 ? R.drawable.p2 : (selectedCat == 3 ? R.drawable.p3 : (selectedCat == 4 ? R.drawable.p4 : (selectedCat == 5 ? R.drawable.p5 : (selectedCat == 6 ? R.drawable.p6 : R.drawable.p1))));
                        Picasso.get()
                                .load(Uri.parse(doctorsLazy.get(position).getProfile_img()))
                                .placeholder(picture)
                                .centerCrop()
                                .resize(128, 128)
                                .into(viewHolder.icon);
                        if (doctorsLazy.get(position).getAddress() != null) {
                            doctorsLazy.get(position).setAddress(doctorsLazy.get(position).getAddress().replace("null", ""));
                            viewHolder.address_text.setText(doctorsLazy.get(position).getCity() + "، " + doctorsLazy.get(position).getAddress());
                            if (doctorsLazy.get(position).getAddress().length() <= 5)
                                viewHolder.address_text.setText("هنوز آدرسی ثبت نشده");
                        } else {
                            viewHolder.address_text.setText("هنوز آدرسی ثبت نشده");
                        }
                        viewHolder.address_text.setText(viewHolder.address_text.getText().toString().replace("\n", " "));
                        // Centre rows shorten only to thousands: 1,500 gives "1 k", 999 stays
                        // "999".
                        String visitCount = Integer.parseInt(doctorsLazy.get(position).getNumber_visit()) >= 1000 ? (Integer.parseInt(doctorsLazy.get(position).getNumber_visit()) / 1000) + " k" : doctorsLazy.get(position).getNumber_visit();
                        viewHolder.view_text.setText(visitCount);
                        viewHolder.item_card.setOnClickListener(view -> {
                            if (!Configs.netIsConnect(activity, 1))
                                return;
                            if (clickFlag) {
                                clickFlag = false;
                                new Handler().postDelayed(() -> clickFlag = true, 1000);
                                try {
                                    Intent doctor_profile = new Intent(activity, DoctorProfileActivity.class);
                                    doctor_profile.putExtra("Doctor", doctorsLazy.get(position));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        viewHolder.icon.setTransitionName("thumbnailTransition");

                                        Pair<View, String> p1 = Pair.create(viewHolder.icon, viewHolder.icon.getTransitionName());
                                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);

                                        activity.startActivity(doctor_profile, options.toBundle());
                                    } else
                                        activity.startActivity(doctor_profile);
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        viewHolder.get_turn_button.setOnClickListener(view -> {
                            if (!Configs.netIsConnect(activity, 1))
                                return;
                            if (clickFlag) {
                                clickFlag = false;
                                new Handler().postDelayed(() -> clickFlag = true, 1000);
                                try {
                                    Intent doctor_profile = new Intent(activity, DoctorProfileActivity.class);
                                    doctor_profile.putExtra("Doctor", doctorsLazy.get(position));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        viewHolder.icon.setTransitionName("thumbnailTransition");
                                        Pair<View, String> p1 = Pair.create(viewHolder.icon, viewHolder.icon.getTransitionName());
                                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);

                                        activity.startActivity(doctor_profile, options.toBundle());
                                    } else
                                        activity.startActivity(doctor_profile);
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }
                }

            } else if (holder instanceof loadingViewHolder) {
                // The loading row's spinner is made indeterminate and tinted like the main one.
                loadingViewHolder loadingHolder = (loadingViewHolder) holder;
                loadingHolder.progressBar.setIndeterminate(true);
                loadingHolder.progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

            }
        }

        @Override
        public int getItemViewType(int position) {
            // The null entry added by the load-more listener is the only row drawn as a spinner.
            return doctorsLazy.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // Zero rows while doctorsLazy has not been created yet.
            return doctorsLazy == null ? 0 : doctorsLazy.size();
        }

        void setLoaded() {
            // Re-arms the load-more trigger; parseJsonLazy calls it after appending a page.
            isLoadingLazy = false;
        }

        void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }
    }

    /**
     * Holder for the loading row; it only holds the spinner.
     */
    static class loadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        loadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Accessors for the home badge, sort chip, remove button and their texts, mirroring the ones
     * this fragment calls on the MapFragment.
     */
    public LinearLayout getFilter_val() {
        return filter_val;
    }


    public LinearLayout getSort_val() {
        return sort_val;
    }

    public LinearLayout getFilter_remove() {
        return filter_remove;
    }

    public TextView getFilter_count() {
        return filter_count;
    }

    public TextView getSort_type() {
        return sort_type;
    }

    @Override
    public void onDestroyView() {
        // for avoiding messing creating new views on a view already has a parent
        if (rootView != null) {
            // rootView is kept and returned again by the next onCreateView, so it is taken out of
            // its old parent here. removeAllViews clears every child of that parent, and a null
            // parent throws, which is caught and printed.
            try {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // for avoiding messing creating new views on a view already has a parent
        if (rootView != null) {
            // Same detach as in onDestroyView; if the view was detached there, getParent is null
            // and the exception is printed.
            try {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    /**
     * Needed for the map refresh in parseJsonNormal, the back button and tour steps 3 to 5;
     * parseJsonNormal skips the map while it is null.
     */
    public void setMapFragment(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    /**
     * Holder for a doctor or centre row; icon and ItemPicture both point at the same image view,
     * which is why the cut-and-paste lint warning is suppressed.
     */
    public class normalViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        final ImageView approve_icon;
        public TextView title_text;
        TextView other_country;
        TextView descrption_text;
        TextView view_text;
        TextView address_text;
        TextView first_empty_turn_text;
        TextView first_empty_turn_value_text;
        ImageView ItemPicture;
        LinearLayout item_card;
        StateButton get_turn_button;
        LinearLayout payment_layout;
        LinearLayout divider_plus;
        TextView payment_text;

        @SuppressLint("CutPasteId")
        normalViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_picture);
            approve_icon = itemView.findViewById(R.id.approve_icon);
            title_text = itemView.findViewById(R.id.title_text);
            other_country = itemView.findViewById(R.id.other_country);
            descrption_text = itemView.findViewById(R.id.descrption_text);
            view_text = itemView.findViewById(R.id.view_text);
            address_text = itemView.findViewById(R.id.address_text);
            first_empty_turn_text = itemView.findViewById(R.id.first_empty_turn_text);
            first_empty_turn_value_text = itemView.findViewById(R.id.first_empty_turn_value_text);
            ItemPicture = itemView.findViewById(R.id.item_picture);
            item_card = itemView.findViewById(R.id.item_card);
            get_turn_button = itemView.findViewById(R.id.get_turn_button);
            payment_layout = itemView.findViewById(R.id.payment_layout);
            divider_plus = itemView.findViewById(R.id.divider_plus);
            payment_text = itemView.findViewById(R.id.payment_text);
        }
    }

}
