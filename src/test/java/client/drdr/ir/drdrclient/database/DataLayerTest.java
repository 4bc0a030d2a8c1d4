package client.drdr.ir.drdrclient.database;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import client.drdr.ir.drdrclient.models.SearchHistory;
import client.drdr.ir.drdrclient.models.Turn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Room database built as the app builds it (file "db", no main-thread queries), so every DAO
 * call runs on a background thread as in the app. A plain Application stands in for the app's, whose
 * start-up (Picasso, Firebase ...) plays no part here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {

    private AppDatabase db;
    private ExecutorService background;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        db = Room.databaseBuilder(context, AppDatabase.class, "db").build();
        background = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() {
        db.close();
        background.shutdown();
    }

    private <T> T off(Callable<T> call) throws Exception {
        return background.submit(call).get();
    }

    @Test
    public void searchHistoryIsSavedReadAndDeleted() throws Exception {
        SearchHistoryDao dao = db.searchHistoryDBDao();
        List<SearchHistory> rows = off(() -> {
            dao.insert(new SearchHistory(1000L, "قلب", 1));
            dao.insert(new SearchHistory(2000L, "dentist", 3));
            dao.insert(new SearchHistory(3000L, null, 1));
            return dao.getAll();
        });
        assertEquals(3, rows.size());
        SearchHistory heart = rows.get(0);
        assertEquals(1000L, heart.getDate());
        assertEquals("قلب", heart.getQuery());
        assertEquals(1, heart.getCount());
        assertEquals(3, rows.get(1).getCount());
        assertNull(rows.get(2).getQuery());

        // A delete goes by the date alone.
        rows = off(() -> {
            dao.delete(new SearchHistory(2000L, "other", 0));
            return dao.getAll();
        });
        assertEquals(2, rows.size());
        assertEquals(1000L, rows.get(0).getDate());
        assertEquals(3000L, rows.get(1).getDate());

        rows = off(() -> {
            dao.deleteAll();
            return dao.getAll();
        });
        assertTrue(rows.isEmpty());
    }

    @Test
    public void turnsAreStoredAndReadBack() throws Exception {
        Turn first = new Turn();
        first.setId(7);
        first.setDoctor_id(12);
        first.setDoctor_fname("علی");
        first.setDoctor_lname("رضایی");
        first.setStart_time("1584662400");
        first.setTurn_hour("10:30");
        first.setTracking_number("TR-7");
        first.setMulti_doctor(1);
        first.setLat(35.7);
        first.setLong(51.4);
        Turn second = new Turn();
        second.setId(8);
        second.setReserve_type_id("2");

        TurnDao dao = db.TurnDBDao();
        List<Turn> turns = off(() -> {
            dao.insertAll(Arrays.asList(first, second));
            return dao.getAll();
        });
        assertEquals(2, turns.size());
        Turn read = turns.get(0);
        assertEquals(7, read.getId());
        assertEquals(12, read.getDoctor_id());
        assertEquals("علی", read.getDoctor_fname());
        assertEquals("رضایی", read.getDoctor_lname());
        assertEquals("1584662400", read.getStart_time());
        assertEquals("10:30", read.getTurn_hour());
        assertEquals("TR-7", read.getTracking_number());
        assertEquals(1, read.getMulti_doctor());
        assertEquals(35.7, read.getLat(), 0);
        assertEquals(51.4, read.getLong(), 0);
        assertNull(read.getSuspend_time());
        assertEquals("2", turns.get(1).getReserve_type_id());

        turns = off(() -> {
            dao.delete(second);
            return dao.getAll();
        });
        assertEquals(1, turns.size());
        turns = off(() -> {
            dao.deleteAll();
            return dao.getAll();
        });
        assertTrue(turns.isEmpty());
    }
}
