/*
 * Tests Home's search by name and the history it keeps in Room. Each search goes through the Home
 * search bar into SearchFragment. Submitting a query reloads Home's list and saves the query. The
 * test opens the database under the name "db" and reads the rows the app writes there. search
 * waits for a saved row newer than any before it. The history section is read through views, then
 * checked against the stored rows.
 */
package client.drdr.ir.drdrclient.jobs;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.database.AppDatabase;
import client.drdr.ir.drdrclient.models.SearchHistory;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SearchFragment;

import static client.drdr.ir.drdrclient.jobs.ListHomeTest.home;
import static client.drdr.ir.drdrclient.jobs.ListHomeTest.names;
import static client.drdr.ir.drdrclient.jobs.ListHomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search by name from the Home tab (J13) with its history kept in Room. */
@RunWith(RobolectricTestRunner.class)
public class ListSearchTest extends AppTestBase {

    private AppDatabase db;

    @Before
    public void resetState() throws Exception {
        ListHomeTest.reset(true);
        // allowMainThreadQueries lets stored() run its reads directly on the test thread.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "db").allowMainThreadQueries().build();
    }

    @After
    public void closeDb() {
        // Closed after each test, so the next one builds a fresh connection.
        db.close();
    }

    private List<SearchHistory> stored() {
        return db.searchHistoryDBDao().getAll();
    }

    /** Taps the Home search bar: the search page with its history. */
    private View openSearch(MainActivity main) {
        ListHomeTest.click(home(main), R.id.search);
        SearchFragment search = main.getSearchFragment();
        assertFalse(search.isHidden());
        // Either the Home view is not visible or its fragment is hidden, so search has taken the
        // Home tab's place.
        assertTrue(home(main).getVisibility() != View.VISIBLE || main.getHomeFragment().isHidden());
        return search.getView();
    }

    private void search(MainActivity main, String query) {
        View page = openSearch(main);
        TextView box = page.findViewById(R.id.search_text);
        box.setText(query);
        // The newest date stored before this search, 0 when empty; only a row dated after it
        // counts as this search's save.
        long last = stored().stream().mapToLong(SearchHistory::getDate).max().orElse(0);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the save deletes the query's old row and then writes the new one, dated now
        assertTrue(idleUntil(() -> stored().stream().anyMatch(h -> h.getQuery().equals(query) && h.getDate() > last), 10));
    }

    private String history(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view_search_history);
        // Gives an empty string while the history section is hidden, so a missing or cleared
        // history reads as no rows.
        return page.findViewById(R.id.history).getVisibility() == View.VISIBLE ? viewText(list) : "";
    }

    @Test
    public void j13_searchByNameKeepsAHistoryToRunAgainAndDelete() {
        MainActivity main = ListHomeTest.openTehran();
        View page = openSearch(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
        // Back from the empty search page, with no history yet.
        page.findViewById(R.id.back).performClick();

        search(main, "کریمی");
        assertEquals("رضا کریمی|", names(main));
        assertFalse(main.getHomeFragment().isHidden());
        assertEquals("کریمی", ((TextView) home(main).findViewById(R.id.searched)).getText().toString());
        assertTrue(screenText(main).contains("رضا کریمی"));
        search(main, "نوری");
        assertEquals("حسین نوری|", names(main));

        page = openSearch(main);
        // History loads from Room asynchronously, so the test waits until the latest query
        // appears.
        idleUntil(() -> history(main.getSearchFragment().getView()).contains("نوری"), 5);
        String rows = history(page);
        assertTrue(rows, rows.contains("کریمی") && rows.contains("نوری") && rows.contains("ثانیه پیش"));
        // Tapping a history row runs its query again and returns to Home.
        tap(page.findViewById(R.id.recycler_view_search_history), "کریمی");
        assertEquals("رضا کریمی|", names(main));
        assertFalse(main.getHomeFragment().isHidden());

        // the tap saved "کریمی" again (count 2); the page shows the history read after that save
        assertTrue(idleUntil(() -> stored().stream().anyMatch(h -> h.getCount() == 2), 5));
        page = openSearch(main);
        assertTrue(idleUntil(() -> history(main.getSearchFragment().getView()).contains("2 مرتبه"), 5));
        View nouri = ListHomeTest.find(page.findViewById(R.id.recycler_view_search_history), "نوری");
        ((View) nouri.getParent().getParent()).findViewById(R.id.close).performClick();
        idleUntil(() -> stored().size() == 1, 5);
        assertEquals("کریمی", stored().get(0).getQuery());
        assertFalse(history(page).contains("نوری"));

        // delete clears the whole history; afterwards the empty view shows and the history section
        // is gone.
        page.findViewById(R.id.delete).performClick();
        idleUntil(() -> stored().isEmpty(), 5);
        idleUntil(() -> false, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.history).getVisibility());
    }

    @Test
    public void repeatedQueryIsKeptOnceWithItsCountRaised() {
        MainActivity main = ListHomeTest.openTehran();
        search(main, "محمدی");
        search(main, "احمدی");
        search(main, "محمدی");
        List<SearchHistory> rows = stored();
        // Repeating a query keeps one row for it, so three searches leave two rows.
        assertEquals(2, rows.size());
        SearchHistory again = rows.stream().filter(h -> h.getQuery().equals("محمدی")).findFirst().get();
        assertEquals(2, again.getCount());
        // The repeat also re-dates its row, so it is newer than the search made between.
        assertTrue(again.getDate() > rows.stream().filter(h -> h.getQuery().equals("احمدی")).findFirst().get().getDate());
        View page = openSearch(main);
        idleUntil(() -> history(main.getSearchFragment().getView()).contains("2 مرتبه"), 5);
        assertTrue(history(page), history(page).contains("( 2 مرتبه )"));
    }
}
