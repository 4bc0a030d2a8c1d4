/*
 * Room's concrete database class. It creates tables, checks the schema after migrations, and hands
 * out the two DAOs. RoomOpenHelper drives the delegate below. It compares the stored identity hash
 * with the one passed in, then calls createAllTables for a new file or validateMigration after a
 * migration. The DAO getters create each implementation once per database object, and the
 * invalidation tracker watches both tables so observers are told of changes.
 */
package client.drdr.ir.drdrclient.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so the double-checked locking in searchHistoryDBDao publishes a fully built DAO to
   * other threads.
   */
  private volatile SearchHistoryDao _searchHistoryDao;

  private volatile TurnDao _turnDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to Delegate must match the version in @Database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // SearchHistory is keyed by date alone, so two rows with the same date value cannot
        // coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistory` (`date` INTEGER NOT NULL, `query` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Turn` (`id` INTEGER NOT NULL, `doctor_id` INTEGER NOT NULL, `turn_status_id` INTEGER NOT NULL, `first_name` TEXT, `last_name` TEXT, `turn_type_id` INTEGER NOT NULL, `mobile` TEXT, `national_code` TEXT, `reserve_type_id` TEXT, `start_time` TEXT, `suspend_time` TEXT, `tracking_number` TEXT, `doctor_fname` TEXT, `doctor_lname` TEXT, `doctor_proficiency` TEXT, `doctor_education` TEXT, `doctor_province` TEXT, `doctor_city` TEXT, `doctor_number_visit` TEXT, `is_doctor` INTEGER NOT NULL, `multi_doctor` INTEGER NOT NULL, `address` TEXT, `Lat` REAL NOT NULL, `Long` REAL NOT NULL, `tel` TEXT, `reserve_tel` TEXT, `site_url` TEXT, `gender` INTEGER NOT NULL, `user_status_id` INTEGER NOT NULL, `type_of_activity` INTEGER NOT NULL, `visitor_doctor_fname` TEXT, `visitor_doctor_lname` TEXT, `visitor_doctor_proficiency` TEXT, `visitor_doctor_education` TEXT, `visitor_doctor_number_visit` TEXT, `profile_img` TEXT, `turn_hour` TEXT, `turn_hour_suspend` TEXT, `proficiency_description` TEXT, `delete_date` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema hash that RoomOpenHelper checks on every open. INSERT OR REPLACE
        // keeps it a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4c4b2a944ea919b187e1313afdc359f2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `SearchHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `Turn`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so callbacks
        // can already query and observe.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers so a migration does not run into them. onOpen's tracker
        // setup recreates what it needs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity 3 matches the column count. TableInfo.Column takes (name, type, notNull,
        // primary-key position), where 1 is the first key column and 0 means not part of the key.
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsSearchHistory.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsSearchHistory.put("query", new TableInfo.Column("query", "TEXT", false, 0));
        _columnsSearchHistory.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("SearchHistory", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        // Reads the table as it really exists after migration. Any difference in a column's type,
        // nullability or key position makes equals fail.
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "SearchHistory");
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          // Throwing here stops the database from opening. The message lists the expected and
          // found schemas side by side.
          throw new IllegalStateException("Migration didn't properly handle SearchHistory(client.drdr.ir.drdrclient.models.SearchHistory).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        // Forty entries, one per column in the CREATE TABLE for Turn. Adding a field means
        // changing both places and the version.
        final HashMap<String, TableInfo.Column> _columnsTurn = new HashMap<String, TableInfo.Column>(40);
        _columnsTurn.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTurn.put("doctor_id", new TableInfo.Column("doctor_id", "INTEGER", true, 0));
        _columnsTurn.put("turn_status_id", new TableInfo.Column("turn_status_id", "INTEGER", true, 0));
        _columnsTurn.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsTurn.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        _columnsTurn.put("turn_type_id", new TableInfo.Column("turn_type_id", "INTEGER", true, 0));
        _columnsTurn.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsTurn.put("national_code", new TableInfo.Column("national_code", "TEXT", false, 0));
        _columnsTurn.put("reserve_type_id", new TableInfo.Column("reserve_type_id", "TEXT", false, 0));
        _columnsTurn.put("start_time", new TableInfo.Column("start_time", "TEXT", false, 0));
        _columnsTurn.put("suspend_time", new TableInfo.Column("suspend_time", "TEXT", false, 0));
        _columnsTurn.put("tracking_number", new TableInfo.Column("tracking_number", "TEXT", false, 0));
        _columnsTurn.put("doctor_fname", new TableInfo.Column("doctor_fname", "TEXT", false, 0));
        _columnsTurn.put("doctor_lname", new TableInfo.Column("doctor_lname", "TEXT", false, 0));
        _columnsTurn.put("doctor_proficiency", new TableInfo.Column("doctor_proficiency", "TEXT", false, 0));
        _columnsTurn.put("doctor_education", new TableInfo.Column("doctor_education", "TEXT", false, 0));
        _columnsTurn.put("doctor_province", new TableInfo.Column("doctor_province", "TEXT", false, 0));
        _columnsTurn.put("doctor_city", new TableInfo.Column("doctor_city", "TEXT", false, 0));
        _columnsTurn.put("doctor_number_visit", new TableInfo.Column("doctor_number_visit", "TEXT", false, 0));
        _columnsTurn.put("is_doctor", new TableInfo.Column("is_doctor", "INTEGER", true, 0));
        _columnsTurn.put("multi_doctor", new TableInfo.Column("multi_doctor", "INTEGER", true, 0));
        _columnsTurn.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        // Lat and Long are NOT NULL REAL columns, so an old table that allowed nulls here fails
        // validation.
        _columnsTurn.put("Lat", new TableInfo.Column("Lat", "REAL", true, 0));
        _columnsTurn.put("Long", new TableInfo.Column("Long", "REAL", true, 0));
        _columnsTurn.put("tel", new TableInfo.Column("tel", "TEXT", false, 0));
        _columnsTurn.put("reserve_tel", new TableInfo.Column("reserve_tel", "TEXT", false, 0));
        _columnsTurn.put("site_url", new TableInfo.Column("site_url", "TEXT", false, 0));
        _columnsTurn.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsTurn.put("user_status_id", new TableInfo.Column("user_status_id", "INTEGER", true, 0));
        _columnsTurn.put("type_of_activity", new TableInfo.Column("type_of_activity", "INTEGER", true, 0));
        _columnsTurn.put("visitor_doctor_fname", new TableInfo.Column("visitor_doctor_fname", "TEXT", false, 0));
        _columnsTurn.put("visitor_doctor_lname", new TableInfo.Column("visitor_doctor_lname", "TEXT", false, 0));
        _columnsTurn.put("visitor_doctor_proficiency", new TableInfo.Column("visitor_doctor_proficiency", "TEXT", false, 0));
        _columnsTurn.put("visitor_doctor_education", new TableInfo.Column("visitor_doctor_education", "TEXT", false, 0));
        _columnsTurn.put("visitor_doctor_number_visit", new TableInfo.Column("visitor_doctor_number_visit", "TEXT", false, 0));
        _columnsTurn.put("profile_img", new TableInfo.Column("profile_img", "TEXT", false, 0));
        _columnsTurn.put("turn_hour", new TableInfo.Column("turn_hour", "TEXT", false, 0));
        _columnsTurn.put("turn_hour_suspend", new TableInfo.Column("turn_hour_suspend", "TEXT", false, 0));
        _columnsTurn.put("proficiency_description", new TableInfo.Column("proficiency_description", "TEXT", false, 0));
        _columnsTurn.put("delete_date", new TableInfo.Column("delete_date", "TEXT", false, 0));
        // Neither table declares foreign keys or indices, so both sets stay empty. A table that
        // has some would not compare equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTurn = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTurn = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTurn = new TableInfo("Turn", _columnsTurn, _foreignKeysTurn, _indicesTurn);
        final TableInfo _existingTurn = TableInfo.read(_db, "Turn");
        if (! _infoTurn.equals(_existingTurn)) {
          throw new IllegalStateException("Migration didn't properly handle Turn(client.drdr.ir.drdrclient.models.Turn).\n"
                  + " Expected:\n" + _infoTurn + "\n"
                  + " Found:\n" + _existingTurn);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "4c4b2a944ea919b187e1313afdc359f2", "776555d206f8ddfc12aadafa46cd2395");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so a custom SQLite implementation can be
    // plugged in there.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps are empty and only the two named tables are
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SearchHistory","Turn");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SearchHistory`");
      _db.execSQL("DELETE FROM `Turn`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even if a delete failed. The checkpoint moves WAL content into the main
      // file before the space is reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an outer
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SearchHistoryDao searchHistoryDBDao() {
    // Fast path without a lock. The synchronized block below rechecks so that only one instance is
    // ever built.
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  @Override
  public TurnDao TurnDBDao() {
    // Same double-checked pattern as searchHistoryDBDao, locking on this database.
    if (_turnDao != null) {
      return _turnDao;
    } else {
      synchronized(this) {
        if(_turnDao == null) {
          _turnDao = new TurnDao_Impl(this);
        }
        return _turnDao;
      }
    }
  }
}
