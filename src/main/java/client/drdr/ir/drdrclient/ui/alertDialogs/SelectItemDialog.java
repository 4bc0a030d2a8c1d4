/*
 * A searchable single-choice list dialog shared by several screens, each identified by an int
 * status. Each constructor stores the items and title together with the host that opened it.
 * onCreate picks a RecyclerViewAdapterSelectItemDialog variant from the host and status.
 * changeDialog can later replace the list with the items of the province selected on the host
 * screen. Typing filters the current list by substring and clearing the field restores it, each
 * time with a fresh adapter.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterSelectItemDialog;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;
import client.drdr.ir.drdrclient.ui.activities.IntroDoctorActivity;
import client.drdr.ir.drdrclient.ui.activities.SelectCityAndProvinceActivity;
import client.drdr.ir.drdrclient.ui.activities.SignInAndSignUpActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MapFragment;

import java.util.ArrayList;

/**
 * The adapter does the actual selection; this class supplies the list, the status and whichever
 * host references the constructor set.
 */
public class SelectItemDialog extends Dialog {

    private RecyclerViewAdapterSelectItemDialog adapter;
    /**
     * This is the list that search and showAll work on. changeDialog replaces it and never edits
     * the list the caller passed in.
     */
    private ArrayList<SelectItem> selectItems;
    private Activity activity;
    private HomeFragment homeFragment;
    private MapFragment mapFragment;
    private FilterDialog filterDialog;
    private EditUserInfoDialog editUserInfoDialog;
    private String title;
    private RecyclerView recyclerView;
    /**
     * The status decides the window animation, the adapter variant and which screen's selected
     * province changeDialog filters by.
     */
    private int status;
    private EnterActivity enterActivity;
    private IntroDoctorActivity introDoctorActivity;

    /**
     * Package-private, and the only constructor that sets filterDialog, which makes onCreate start
     * with the kind-1 adapter.
     */
    SelectItemDialog(HomeFragment homeFragment, FilterDialog filterDialog, int status, Activity activity, ArrayList<SelectItem> selectItems, String title) {
        super(activity);
        this.selectItems = selectItems;
        this.title = title;
        this.status = status;
        this.activity = activity;
        this.filterDialog = filterDialog;
        this.homeFragment = homeFragment;
    }

    /**
     * Keeps both fragments for the adapter and leaves filterDialog null.
     */
    public SelectItemDialog(MapFragment  mapFragment, HomeFragment homeFragment, int status, Activity activity, ArrayList<SelectItem> selectItems, String title) {
        super(activity);
        this.selectItems = selectItems;
        this.title = title;
        this.status = status;
        this.activity = activity;
        this.homeFragment = homeFragment;
        this.mapFragment = mapFragment;
    }

    /**
     * Stores no host reference beyond the activity, so only the activity reaches the adapter.
     */
    public SelectItemDialog(int status, SelectCityAndProvinceActivity activity, ArrayList<SelectItem> selectItems, String title) {
        super(activity);
        this.selectItems = selectItems;
        this.title = title;
        this.status = status;
        this.activity = activity;
    }

    public SelectItemDialog(int status, SignInAndSignUpActivity activity, ArrayList<SelectItem> selectItems, String title) {
        super(activity);
        this.selectItems = selectItems;
        this.title = title;
        this.status = status;
        this.activity = activity;
    }

    /**
     * Only this constructor sets editUserInfoDialog, which refreshResult and showAll check to pick
     * the edit-user adapter.
     */
    SelectItemDialog(EditUserInfoDialog editUserInfoDialog, int status, Activity activity, ArrayList<SelectItem> selectItems, String title) {
        super(activity);
        this.editUserInfoDialog = editUserInfoDialog;
        this.selectItems = selectItems;
        this.title = title;
        this.status = status;
        this.activity = activity;
    }

    /**
     * Also stores the host as enterActivity, which initialRecyclerView passes on for status 13.
     */
    public SelectItemDialog(int status, EnterActivity activity, ArrayList<SelectItem> selectItems, String title) {
        super(activity);
        this.selectItems = selectItems;
        this.title = title;
        this.status = status;
        this.activity = activity;
        this.enterActivity = activity;
    }

    /**
     * Also keeps a typed reference to the host activity.
     */
    public SelectItemDialog(int status, IntroDoctorActivity activity, ArrayList<SelectItem> selectItems, String title) {
        super(activity);
        this.selectItems = selectItems;
        this.title = title;
        this.status = status;
        this.activity = activity;
        this.introDoctorActivity = activity;
    }

    // Reloads the list with the items of the province selected on the screen the status belongs to
    public void changeDialog(int status, Activity activity, ArrayList<SelectItem> selectItems, String title) {
        // The list is reset before the status check, so a status outside 3 to 16 leaves an empty
        // list while the title, status and adapter stay as they were.
        this.selectItems = new ArrayList<>();
        if (status == 3 || status == 4) {
            // Statuses 3/4 and 7/8 prepend an "all" entry with ids 0, 0 and use the filter-dialog
            // adapter (kind 1).
            this.selectItems.add(new SelectItem("همـه", 0, 0));
            for (int i = 0; i < selectItems.size(); i++) {
                // Keeps an item only if its province id equals the id of HomeFragment's selected
                // province. For example, with province 5 selected and items with province ids 5, 7
                // and 5, the list becomes the all entry plus the two province-5 items.
                if (HomeFragment.selectedProvince.getId() == selectItems.get(i).getProvinceId()) {
                    this.selectItems.add(selectItems.get(i));
                }
            }

            this.title = title;
            this.status = status;
            this.activity = activity;

            // This lookup relies on the layout set in onCreate, so changeDialog is meant for a
            // dialog that has already been created.
            TextView alertTitle = findViewById(R.id.alert_title);
            alertTitle.setText(title);

            initialRecyclerView(1);
        } else if (status == 5 || status == 6) {
            // No "all" entry here. Kind 2 selects the adapter wired to editUserInfoDialog.
            for (int i = 0; i < selectItems.size(); i++) {
                // Filters by the province chosen in the edit-user dialog.
                if (EditUserInfoDialog.selectedProvince.getId() == selectItems.get(i).getProvinceId()) {
                    this.selectItems.add(selectItems.get(i));
                }
            }

            this.title = title;
            this.status = status;
            this.activity = activity;

            TextView alertTitle = findViewById(R.id.alert_title);
            alertTitle.setText(title);

            initialRecyclerView(2);
        } else if (status == 7 || status == 8) {
            this.selectItems.add(new SelectItem("همـه", 0, 0));
            for (int i = 0; i < selectItems.size(); i++) {
                // Same filter and adapter as statuses 3/4, read from HomeFragment's selected
                // province.
                if (HomeFragment.selectedProvince.getId() == selectItems.get(i).getProvinceId()) {
                    this.selectItems.add(selectItems.get(i));
                }
            }

            this.title = title;
            this.status = status;
            this.activity = activity;

            TextView alertTitle = findViewById(R.id.alert_title);
            alertTitle.setText(title);

            initialRecyclerView(1);
        } else if (status == 9 || status == 10) {
            // Statuses 9 to 16 have no "all" entry and use the plain adapter (kind 0).
            for (int i = 0; i < selectItems.size(); i++) {
                // Filters by the province selected on the sign-in screen.
                if (SignInAndSignUpActivity.selectedProvince.getId() == selectItems.get(i).getProvinceId()) {
                    this.selectItems.add(selectItems.get(i));
                }
            }

            this.title = title;
            this.status = status;
            this.activity = activity;

            TextView alertTitle = findViewById(R.id.alert_title);
            alertTitle.setText(title);

            initialRecyclerView(0);
        } else if (status == 11 || status == 12) {
            for (int i = 0; i < selectItems.size(); i++) {
                // Filters by the province selected on the city-and-province screen.
                if (SelectCityAndProvinceActivity.selectedProvince.getId() == selectItems.get(i).getProvinceId()) {
                    this.selectItems.add(selectItems.get(i));
                }
            }

            this.title = title;
            this.status = status;
            this.activity = activity;

            TextView alertTitle = findViewById(R.id.alert_title);
            alertTitle.setText(title);

            initialRecyclerView(0);
        } else if (status == 13 || status == 14) {
            for (int i = 0; i < selectItems.size(); i++) {
                // Filters by the province selected on the enter screen.
                if (EnterActivity.selectedProvince.getId() == selectItems.get(i).getProvinceId()) {
                    this.selectItems.add(selectItems.get(i));
                }
            }

            this.title = title;
            this.status = status;
            this.activity = activity;

            TextView alertTitle = findViewById(R.id.alert_title);
            alertTitle.setText(title);

            initialRecyclerView(0);
        } else if (status == 15 || status == 16) {
            for (int i = 0; i < selectItems.size(); i++) {
                // Filters by the province selected on the intro-doctor screen.
                if (IntroDoctorActivity.selectedProvince.getId() == selectItems.get(i).getProvinceId()) {
                    this.selectItems.add(selectItems.get(i));
                }
            }

            this.title = title;
            this.status = status;
            this.activity = activity;

            TextView alertTitle = findViewById(R.id.alert_title);
            alertTitle.setText(title);

            initialRecyclerView(0);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_item_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only the home-fragment statuses get the dialog animation; other statuses keep the
        // window's default.
        if (status == 3 || status == 4 || status == 7 || status == 8)
            getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;

        ImageButton close = findViewById(R.id.close);
        // Waits 200 ms, then calls the base Dialog dismiss.
        close.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(super::dismiss, 200));

        TextView alertTitle = findViewById(R.id.alert_title);
        alertTitle.setText(title);

        EditText editText = findViewById(R.id.edit_text);
        ImageView search = findViewById(R.id.search);

        // Only the filter-dialog constructor sets filterDialog, so only it starts with the kind-1
        // adapter. All others start with kind 0, including the EditUserInfoDialog constructor.
        if (filterDialog == null)
            initialRecyclerView(0);
        else
            initialRecyclerView(1);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text filters the list; clearing the field restores the full current list
                // through showAll with the same adapter kind.
                if (s.length() >= 1) {
                    search.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    // Statuses 1, 2, 9 and 10 use the adapter without filterDialog. All others
                    // pass filterDialog, which is null unless the filter-dialog constructor was
                    // used; the edit-user dialog's lists keep the adapter wired to that dialog.
                    if (status == 1 || status == 2 || status == 9 || status == 10) {
                        refreshResult(s.toString(), 0);
                    } else {
                        refreshResult(s.toString(), 1);
                    }
                } else {
                    search.setBackgroundColor(activity.getResources().getColor(R.color.textLight));
                    if (status == 1 || status == 2 || status == 9 || status == 10) {
                        showAll(0);
                    } else {
                        showAll(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same rule as other search fields: an empty search action shakes the field and is
        // consumed, otherwise it passes on.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (editText.getText().toString().length() == 0) {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    editText.startAnimation(shake);
                    return true;
                }
                return false;
            }
            return false;
        });
    }

    /**
     * Kind 0 builds the adapter with the fragments and without filterDialog. Any other kind uses
     * the edit-user variant when editUserInfoDialog is set, and otherwise the filterDialog
     * variant.
     */
    private void refreshResult(String s, int adapterKind) {
        ArrayList<SelectItem> selectItemsList = new ArrayList<>();
        boolean empty = false;

        for (int i = 0; i < this.selectItems.size(); i++) {
            // Case-sensitive substring match over the current list, including any all entry added
            // by changeDialog. For example, typing "ab" over items "abc", "cab" and "xyz" keeps
            // the first two.
            if (this.selectItems.get(i).getTitle().contains(s)) {
                selectItemsList.add(this.selectItems.get(i));
            }
        }

        // No match gives one placeholder item with empty=true, so the adapter can treat that row
        // differently from a real choice.
        if (selectItemsList.size() == 0) {
            selectItemsList.add(new SelectItem("نتیجه ای یافت نشد!"));
            empty = true;
        }
        if (adapterKind == 0)
            this.adapter = new RecyclerViewAdapterSelectItemDialog(mapFragment, homeFragment, selectItemsList, getContext(), this, empty, status, activity);
        else if (editUserInfoDialog != null)
            this.adapter = new RecyclerViewAdapterSelectItemDialog(homeFragment, editUserInfoDialog, selectItemsList, getContext(), this, empty, status, activity);
        else
            this.adapter = new RecyclerViewAdapterSelectItemDialog(mapFragment, homeFragment, filterDialog, selectItemsList, getContext(), this, empty, status, activity);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the stored list unfiltered, using the same three-way adapter choice as refreshResult
     * and with empty always false.
     */
    private void showAll(int adapterKind) {
        if (adapterKind == 0)
            this.adapter = new RecyclerViewAdapterSelectItemDialog(mapFragment, homeFragment, selectItems, getContext(), this, false, status, activity);
        else if (editUserInfoDialog != null)
            this.adapter = new RecyclerViewAdapterSelectItemDialog(homeFragment, editUserInfoDialog, selectItems, getContext(), this, false, status, activity);
        else
            this.adapter = new RecyclerViewAdapterSelectItemDialog(mapFragment, homeFragment, filterDialog, selectItems, getContext(), this, false, status, activity);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initialRecyclerView(int adapterKind) {
        if (adapterKind == 0) {
            // Status 13 passes the enterActivity field, which only the EnterActivity constructor
            // sets; every other case passes activity.
            if (status == 13) {
                this.adapter = new RecyclerViewAdapterSelectItemDialog(mapFragment, homeFragment, selectItems, getContext(), this, false, status, enterActivity);
            } else {
                this.adapter = new RecyclerViewAdapterSelectItemDialog(mapFragment, homeFragment, selectItems, getContext(), this, false, status, activity);
            }
        } else if (adapterKind == 1) {
            this.adapter = new RecyclerViewAdapterSelectItemDialog(mapFragment, homeFragment, filterDialog, selectItems, getContext(), this, false, status, activity);
        } else {
            // Kind 2 comes only from changeDialog for statuses 5/6. It wires editUserInfoDialog
            // and passes no mapFragment or filterDialog.
            this.adapter = new RecyclerViewAdapterSelectItemDialog(homeFragment, editUserInfoDialog, selectItems, getContext(), this, false, status, activity);
        }

        // The view is looked up and its layout manager replaced on every call, so changeDialog
        // resets the list view in full.
        recyclerView = findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Keeps up to 32 off-screen rows bound and turns on drawing cache for faster scrolling.
        recyclerView.setItemViewCacheSize(32);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
}
