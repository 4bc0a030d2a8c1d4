/*
 * Room DAO for the SearchHistory table, covering reading, inserting and deleting rows.
 */
package client.drdr.ir.drdrclient.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import client.drdr.ir.drdrclient.models.SearchHistory;

import java.util.List;

@Dao
public interface SearchHistoryDao {
    @Query("SELECT * FROM SearchHistory")
    List<SearchHistory> getAll();

    @Query("DELETE FROM SearchHistory")
    void deleteAll();

    @Insert
    void insert(SearchHistory searchHistory);

    @Delete
    void delete(SearchHistory searchHistory);
}
