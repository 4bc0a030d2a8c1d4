/*
 * Room database at schema version 2 with SearchHistory and Turn tables. exportSchema is false, so
 * no schema file is written.
 */
package client.drdr.ir.drdrclient.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import client.drdr.ir.drdrclient.models.SearchHistory;
import client.drdr.ir.drdrclient.models.Turn;

@Database(entities = {SearchHistory.class, Turn.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract SearchHistoryDao searchHistoryDBDao();
    public abstract TurnDao TurnDBDao();
}
