/*
 * Shows the turns saved in the local Room database in three tabs. onCreate sets the status bar
 * colour and back button, then getTurns reads every turn on one background thread into the static
 * turns list. Meanwhile checkTurns polls on the main thread every 500 ms until the list is set,
 * then builds the tabs. setUpViewPager adds the canceled, referenced and taken fragments in that
 * order and calls start on each 250 ms after the adapter is attached. The list is public and
 * static, so other classes can read it once it is loaded.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.database.AppDatabase;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.fragments.offline.OfflineCanceledTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.offline.OfflineReferencedTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.offline.OfflineTakenTurnsFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class OfflineModeTurnsActivity extends AppCompatActivity {

    //Models
    public static List<Turn> turns;
    /**
     * Counts delayed rechecks in checkTurns. After 10 of them no more are scheduled, so if the
     * read takes longer than about 5.5 s (the first wait plus ten more, 500 ms each) the tabs are
     * never built.
     */
    private int tryNum=0;

    //Fragments
    private OfflineReferencedTurnsFragment offlineReferencedTurnsFragment;
    private OfflineTakenTurnsFragment offlineTakenTurnsFragment;
    private OfflineCanceledTurnsFragment offlineCanceledTurnsFragment;

    //UI
    private TabLayout tablayout;

    //Database
    private AppDatabase db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_mode_turns);

        //Initialize Variable
        turns=null;

        initAC();
        getTurns();
    }

    private void initAC() {
        //Set Color Of Status Bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(OfflineModeTurnsActivity.this, R.color.colorPrimary));//Set Color
        }

        //Back Button Press
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> onBackPressed());

    }

    private void getTurns(){
        //Initialize Database
        db = Room.databaseBuilder(this, AppDatabase.class, "db").build();

        //Execute Queries
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try{
                // Runs off the main thread, since Room rejects queries on the main thread by
                // default. The database is closed right after, so every getTurns call builds a
                // fresh instance. If getAll or close throws, turns stays null and polling gives up
                // without tabs.
                turns = db.TurnDBDao().getAll();
                db.close();
                System.out.println("OfflineModeActivity "+turns.size());
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        // The worker thread ends once the read is done.
        executor.shutdown();

        //Check Result Of Getting Turns From database
        checkTurns();
    }

    private void checkTurns(){
        if(turns!=null){
            intialTabLayout();
        }else{
            // A Handler made without a looper binds to the current thread's looper, here the main
            // thread, so intialTabLayout runs on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // Example: if the read ends at 1.2 s, the check at 0.5 s sees null (tryNum 1), the
                // one at 1.0 s sees null (tryNum 2), and the one at 1.5 s builds the tabs.
                if(turns!=null)
                    intialTabLayout();
                else if(tryNum<10){
                    tryNum++;
                    checkTurns();
                }
            }, 500);
        }
    }

    private void intialTabLayout(){
        try {
            ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_vp);
            tablayout = (TabLayout) findViewById(R.id.tablayout);
            // The adapter must be set before setupWithViewPager, because the tabs are created from
            // the adapter's page titles.
            setUpViewPager(viewPager);
            tablayout.setupWithViewPager(viewPager);
            // Both typefaces are loaded once and captured by the listener, not reloaded on every
            // tab change.
            Typeface iran_sans_medium = Typeface.createFromAsset(getAssets(), Configs.fontPathM);
            Typeface iran_sans_ultra_light = Typeface.createFromAsset(getAssets(), Configs.fontPathU);

            tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    //Title text is the second child of the tab view
                    ViewGroup vg = (ViewGroup) tablayout.getChildAt(0);
                    // Takes the tab's view by position from the tab strip, which is the
                    // TabLayout's first child.
                    LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
                    ((TextView) vgTab.getChildAt(1)).setTypeface(iran_sans_medium);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ViewGroup vg = (ViewGroup) tablayout.getChildAt(0);
                    LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
                    ((TextView) vgTab.getChildAt(1)).setTypeface(iran_sans_ultra_light);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Indices follow the adapter order: 0 canceled, 1 referenced, 2 taken.
            TabLayout.Tab takenTab = tablayout.getTabAt(2);
            TabLayout.Tab canceledTab = tablayout.getTabAt(0);
            TabLayout.Tab referencedTab = tablayout.getTabAt(1);
            // Selecting each tab in turn fires the selected and unselected callbacks, so every
            // title gets its typeface (ultra light when left, medium when chosen). It ends on the
            // taken tab.
            if (canceledTab != null && referencedTab != null && takenTab != null) {
                canceledTab.select();
                referencedTab.select();
                takenTab.select();
            }
            // If taken is already selected this only reaches onTabReselected, which does nothing.
            if (takenTab != null)
                takenTab.select();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Keeps fragments and titles in two parallel lists; add appends to both, so index i of each
     * belongs to the same page. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible
     * page's fragment is resumed.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitle = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NotNull
        @Override
        public Fragment getItem(int i) {

            // The pager asks only for positions below getCount, so i stays inside the list.
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void add(Fragment fragment, String title){
            fragmentList.add(fragment);
            fragmentTitle.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitle.get(position);
        }
    }

    //Setup ViewPager
    public void setUpViewPager(ViewPager viewPager) {
        try {
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            offlineReferencedTurnsFragment = OfflineReferencedTurnsFragment.newInstance();
            offlineTakenTurnsFragment = OfflineTakenTurnsFragment.newInstance();
            offlineCanceledTurnsFragment = OfflineCanceledTurnsFragment.newInstance();

            viewPagerAdapter.add(offlineCanceledTurnsFragment, "حذف شده");
            viewPagerAdapter.add(offlineReferencedTurnsFragment, "گذشته");
            viewPagerAdapter.add(offlineTakenTurnsFragment, "آینده");
            viewPager.setAdapter(viewPagerAdapter);

            // Posted to the main thread, so start runs 250 ms after the adapter is set and never
            // inside this call.
            new Handler().postDelayed(() ->{
                offlineReferencedTurnsFragment.start();
                offlineTakenTurnsFragment.start();
                offlineCanceledTurnsFragment.start();
            }, 250);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
