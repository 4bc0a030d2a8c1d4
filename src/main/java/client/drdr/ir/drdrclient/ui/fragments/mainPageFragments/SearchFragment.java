/*
 * Runs the search screen of the main page. It builds the layout, opens a Room database, loads
 * saved search history on a background thread and shows it either as a list or as an empty
 * placeholder. The keyboard search action sets the static HomeFragment.fullname filter, records a
 * non-empty query with a use count, asks the home fragment to reload its doctor list, and switches
 * back to the Map or Home page according to the enter type. setActivity must be called before the
 * view is created, and setHomeFragment before a search is submitted; database work runs on
 * background executors and view updates are posted to the UI thread.
 */
package client.drdr.ir.drdrclient.ui.fragments.mainPageFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterSearchHistory;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.database.AppDatabase;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.enums.FragmentsType;
import client.drdr.ir.drdrclient.models.SearchHistory;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;

import java.util.List;
import java.util.concurrent.Executors;

import me.yokeyword.fragmentation.SupportFragment;

import org.jetbrains.annotations.NotNull;

public class SearchFragment extends SupportFragment {


    private View rootView;
    private EditText search_text;
    /**
     * Injected through setActivity; onCreateView dereferences it at once to build the database and
     * hide the intro, so it must be set first.
     */
    private MainActivity activity;
    private HomeFragment       homeFragment;
    private ViewGroup          container;
    private LayoutInflater     inflater;
    /**
     * Stays true until the first non-empty history load has built the adapter; later loads reuse
     * that adapter.
     */
    private boolean isFirstInit = true;
    private RecyclerView searchHistoryRecyclerView;
    private RelativeLayout empty , history;
    private AppDatabase db;
    /**
     * Written on a background thread, then read inside the runnable posted to the UI thread.
     */
    private List<SearchHistory> searchHistories;
    private RecyclerViewAdapterSearchHistory adapter;
    /**
     * Read through the activity's search fragment by the back and search handlers to pick the page
     * to return to; it is null until setEnterType runs.
     */
    private FragmentsType enterType;


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        doThisOnCreateFragment();
        return rootView;
    }

    private void doThisOnCreateFragment() {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        search_text = rootView.findViewById(R.id.search_text);
        searchHistoryRecyclerView = rootView.findViewById(R.id.recycler_view_search_history);
        empty = rootView.findViewById(R.id.empty);
        history = rootView.findViewById(R.id.history);
        // The Room handle on the local "db" database is built with the first view and kept.
        if (db == null)
            db = Room.databaseBuilder(activity, AppDatabase.class, "db").build();
        initSearchHistory();
        initActionListener();
    }

    /**
     * Hides the intro and any waiting view, then fetches all history rows off the main thread and
     * refreshes the list or the placeholder.
     */
    void initSearchHistory(){
        activity.hideDrIntro();
        if (activity.getWaiting() != null){
            activity.getWaiting().setVisibility(View.GONE);
        }

        // Each call creates its own executor, so tasks from separate calls, such as a save and a
        // reload, are not ordered against each other.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                searchHistories = db.searchHistoryDBDao().getAll();
                // The views are touched on the main thread only.
                activity.runOnUiThread(() -> {
                // A null or empty result shows the empty placeholder and hides the history block.
                if (searchHistories != null && searchHistories.size() != 0) {
                    if (isFirstInit) {
                        adapter = new RecyclerViewAdapterSearchHistory(searchHistories, activity);
                        // reverseLayout is true, so the last element of the fetched list appears
                        // at the top.
                        searchHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true));
                        searchHistoryRecyclerView.setFocusable(false);
                        searchHistoryRecyclerView.setNestedScrollingEnabled(false);
                        searchHistoryRecyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        isFirstInit = false;
                    } else {
                        // Swaps the new rows into the existing adapter instead of rebuilding the
                        // RecyclerView setup.
                        adapter.setItemsData(searchHistories);
                        adapter.notifyDataSetChanged();
                    }

                    empty.setVisibility(View.GONE);
                    history.setVisibility(View.VISIBLE);

                } else {
                    empty.setVisibility(View.VISIBLE);
                    history.setVisibility(View.GONE);
                }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Replaces any existing rows for the same query text with one new row, carrying the old count
     * plus one. For example, a stored "x" with count 2 is deleted and re-inserted with count 3 and
     * the current time; an unseen query gets count 1.
     */
    public void addSearchToDb(String query){
        Executors.newSingleThreadExecutor().execute(()->{
            try {
                int newCount = 1;
                List<SearchHistory> searchHistories = db.searchHistoryDBDao().getAll();

                // When several rows match, every one is deleted and the new count is taken from
                // the last match. Errors such as a null list are caught and only printed.
                for (int i = 0 ; i < searchHistories.size() ; i++){
                    if (query.equals(searchHistories.get(i).getQuery())){
                        db.searchHistoryDBDao().delete(searchHistories.get(i));
                        newCount = searchHistories.get(i).getCount() + 1;
                    }
                }

                SearchHistory searchHistory = new SearchHistory(System.currentTimeMillis(), query, newCount);
                db.searchHistoryDBDao().insert(searchHistory);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Deletes a single row in the background without reloading the list; the event is logged in
     * finally, so it is logged even if the delete throws.
     */
    public void removeAQuery(SearchHistory searchHistory){
        Executors.newSingleThreadExecutor().execute(() -> {
            try{
                db.searchHistoryDBDao().delete(searchHistory);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                AppController.logEvent(Event.DeleteASearch, activity);
            }
        });
    }

    /**
     * The placeholder is shown at once, before the delete finishes; the reload that follows should
     * then find no rows and keep it.
     */
    private void removeAllQuery(){
        empty.setVisibility(View.VISIBLE);
        history.setVisibility(View.GONE);
        Executors.newSingleThreadExecutor().execute(() -> {
            try{
                db.searchHistoryDBDao().deleteAll();
                initSearchHistory();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                AppController.logEvent(Event.DeleteAllSearches, activity);
            }
        });
    }

    private void initActionListener() {
        ImageView search = rootView.findViewById(R.id.search);
        ImageView back = rootView.findViewById(R.id.back);

        // Hides the keyboard and returns to Map or Home, passing that page and the Search page to
        // showHideFragment. With any other enter type, nothing is switched.
        back.setOnClickListener(v -> {
            Configs.hideSoftKeyboard(search_text, getActivity());
            if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Map.getValue()){
                activity.setLastPosition(FragmentsType.Map.getValue());
                activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Map.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
            } else
            if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Home.getValue()){
                activity.setLastPosition(FragmentsType.Home.getValue());
                activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Home.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
            }
        });

        search_text.setOnEditorActionListener((v, actionId, event) -> {

            // When offline, returning false leaves the editor action unconsumed.
            if (!Configs.netIsConnect(activity, 1)){
                return false;
            }

            // An empty search clears the shared name filter before the doctor list reloads, and
            // the query is not saved to history.
            if ( actionId == EditorInfo.IME_ACTION_SEARCH && search_text.getText().toString().length() == 0) {
                AppController.logEvent(Event.Search, activity);
                Configs.hideSoftKeyboard(search_text, activity);
                HomeFragment.fullname = null;
                homeFragment.getDoctorsListLazy();
                Configs.hideSoftKeyboard(search_text , getActivity());
                if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Map.getValue()) {
                    activity.setLastPosition(FragmentsType.Map.getValue());
                    activity.getHomeFragment().showSearchLayout();
                    activity.getMapFragment().showSearchLayout();
                    activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Map.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
                } else  if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Home.getValue()) {
                    activity.setLastPosition(FragmentsType.Home.getValue());
                    activity.getHomeFragment().showSearchLayout();
                    activity.getMapFragment().showSearchLayout();
                    activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Home.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
                }
                // Runs after the show calls above, so on an empty search both pages end with their
                // search layouts hidden.
                activity.getHomeFragment().hideSearchLayout();
                activity.getMapFragment().hideSearchLayout();
                return true;
            }

            if ( actionId == EditorInfo.IME_ACTION_SEARCH && search_text.getText().toString().length() > 0){
                AppController.logEvent(Event.Search, activity);

                Configs.hideSoftKeyboard(search_text, activity);
                // The static filter is set before getDoctorsListLazy, which runs next and reads
                // from this shared HomeFragment field.
                HomeFragment.fullname = search_text.getText().toString();
                addSearchToDb(HomeFragment.fullname);
                homeFragment.getDoctorsListLazy();

                Configs.hideSoftKeyboard(search_text, getActivity());
                if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Map.getValue()){
                    activity.setLastPosition(FragmentsType.Map.getValue());
                    activity.getHomeFragment().showSearchLayout();
                    activity.getMapFragment().showSearchLayout();
                    activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Map.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
                } else  if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Home.getValue()){
                    activity.setLastPosition(FragmentsType.Home.getValue());
                    activity.getHomeFragment().showSearchLayout();
                    activity.getMapFragment().showSearchLayout();
                    activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Home.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
                }
                return true;
            }
            // Editor actions other than search are not consumed.
            return false;
        });

        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon shows search while the field is empty and a close mark once it has
                // text, so the same button acts as a clear button.
                if (search_text.getText().toString().length() == 0) {
                    search.setImageResource(R.drawable.search);
                } else {
                    search.setImageResource(R.drawable.close_white);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        search.setOnClickListener(v -> {

            // Offline taps return before the vibration, so they give no feedback.
            if (!Configs.netIsConnect(activity, 1)){
                return;
            }

            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(20);
            }

            // An empty field shakes to prompt for input. A non-empty field is cleared, and the
            // text watcher then switches the icon back to search.
            if (search_text.getText().toString().length() == 0) {
                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                search_text.startAnimation(shake);
            }

            if (search_text.getText().toString().length() > 0) {
                search_text.setText("");
            }

        });

        ImageView delete = rootView.findViewById(R.id.delete);
        // Deletes every saved query.
        delete.setOnClickListener(view -> removeAllQuery());

        ImageView microphone = rootView.findViewById(R.id.microphone);
        microphone.setOnClickListener(view -> askSpeechInput());
    }

    /**
     * Launches the platform speech recognizer with a free-form model and the "fa" language tag,
     * under request code 100, but only while the network check passes.
     */
    private void askSpeechInput() {
        if (!Configs.netIsConnect(activity, 1)){
            return;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "جستجوی پزشک، مرکز درمانی و ...");

        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            a.printStackTrace();
        }
    }

    /**
     * Creates the fragment with an empty arguments Bundle; activity, home fragment and enter type
     * must still be injected through the setters.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public EditText getSearch_text() {
        return search_text;
    }

    public FragmentsType getEnterType() {
        return enterType;
    }

    /**
     * Package-private, so only classes in this package can change which page the search returns
     * to.
     */
    void setEnterType(FragmentsType enterType) {
        this.enterType = enterType;
    }

}
