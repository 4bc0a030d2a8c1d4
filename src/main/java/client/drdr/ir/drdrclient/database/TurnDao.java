/*
 * Declares the Room data access contract for the Turn table: read every row, insert one Turn or a
 * list, delete one by its key, or clear the table.
 */
package client.drdr.ir.drdrclient.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import client.drdr.ir.drdrclient.models.Turn;

import java.util.List;

@Dao
public interface TurnDao {

    @Query("SELECT * FROM Turn")
    List<Turn> getAll();

    @Insert
    void insert(Turn turn);

    @Insert
    void insertAll(List<Turn> turns);

    @Delete
    void delete(Turn turn);

    @Query("DELETE FROM Turn")
    void deleteAll();
}
