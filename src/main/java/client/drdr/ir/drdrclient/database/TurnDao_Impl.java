/*
 * Persists Turn records in the Turn table through Room and reads them back. The constructor builds
 * three reusable statements against the shared RoomDatabase: a 40-column insert, a delete keyed on
 * id, and a whole-table delete. Each write method wraps its statement in a transaction that
 * commits only if the statement returns normally, so a failed batch leaves the table unchanged.
 * getAll resolves each column index by name once, then walks the cursor and fills a new Turn
 * through its setters for every row.
 */
package client.drdr.ir.drdrclient.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import client.drdr.ir.drdrclient.models.Turn;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TurnDao_Impl implements TurnDao {
  // Database shared by every statement and transaction here; all three adapters below are bound to
  // it.
  private final RoomDatabase __db;

  // Reusable INSERT for a whole Turn, used by both the single-item and the list insert.
  private final EntityInsertionAdapter __insertionAdapterOfTurn;

  // Reusable DELETE whose only parameter is the Turn id.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTurn;

  // Shared whole-table DELETE, acquired and released around each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the three statement holders; no SQL is compiled or run until a DAO method acquires
  // one of them.
  public TurnDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTurn = new EntityInsertionAdapter<Turn>(__db) {
      @Override
      public String createQuery() {
        // The column list and the forty placeholders must stay in the same order as bind indexes 1
        // to 40 below, so adding a column means adding a name, a question mark and a bind call
        // together. OR ABORT makes a row that breaks a key or unique constraint, such as a
        // repeated id, throw instead of overwriting the stored row.
        return "INSERT OR ABORT INTO `Turn`(`id`,`doctor_id`,`turn_status_id`,`first_name`,`last_name`,`turn_type_id`,`mobile`,`national_code`,`reserve_type_id`,`start_time`,`suspend_time`,`tracking_number`,`doctor_fname`,`doctor_lname`,`doctor_proficiency`,`doctor_education`,`doctor_province`,`doctor_city`,`doctor_number_visit`,`is_doctor`,`multi_doctor`,`address`,`Lat`,`Long`,`tel`,`reserve_tel`,`site_url`,`gender`,`user_status_id`,`type_of_activity`,`visitor_doctor_fname`,`visitor_doctor_lname`,`visitor_doctor_proficiency`,`visitor_doctor_education`,`visitor_doctor_number_visit`,`profile_img`,`turn_hour`,`turn_hour_suspend`,`proficiency_description`,`delete_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one Turn into the statement by position. Ints and doubles are bound directly, while
      // each String goes through a null check, because bindString refuses null and a missing value
      // has to be stored as SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, Turn value) {
        // The id is bound as a plain value, so a Turn with id 0 is stored with key 0 instead of
        // having a key assigned.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDoctor_id());
        stmt.bindLong(3, value.getTurn_status_id());
        // Example: a Turn whose first_name is null binds NULL at index 4, and getAll later reads
        // that back as null.
        if (value.getFirst_name() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirst_name());
        }
        if (value.getLast_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLast_name());
        }
        stmt.bindLong(6, value.getTurn_type_id());
        if (value.getMobile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMobile());
        }
        if (value.getNational_code() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNational_code());
        }
        // reserve_type_id is a String here, unlike the int id columns around it, so it also goes
        // through the null check.
        if (value.getReserve_type_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReserve_type_id());
        }
        if (value.getStart_time() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStart_time());
        }
        if (value.getSuspend_time() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSuspend_time());
        }
        if (value.getTracking_number() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTracking_number());
        }
        if (value.getDoctor_fname() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDoctor_fname());
        }
        if (value.getDoctor_lname() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDoctor_lname());
        }
        if (value.getDoctor_proficiency() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDoctor_proficiency());
        }
        if (value.getDoctor_education() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDoctor_education());
        }
        if (value.getDoctor_province() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getDoctor_province());
        }
        if (value.getDoctor_city() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDoctor_city());
        }
        if (value.getDoctor_number_visit() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDoctor_number_visit());
        }
        // is_doctor and multi_doctor are ints, bound with bindLong and read back with getInt.
        stmt.bindLong(20, value.getIs_doctor());
        stmt.bindLong(21, value.getMulti_doctor());
        if (value.getAddress() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAddress());
        }
        // Lat and Long are the only floating-point binds in the row.
        stmt.bindDouble(23, value.getLat());
        stmt.bindDouble(24, value.getLong());
        if (value.getTel() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getTel());
        }
        if (value.getReserve_tel() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getReserve_tel());
        }
        if (value.getSite_url() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getSite_url());
        }
        // gender, user_status_id and type_of_activity are ints that cannot be null, so they are
        // bound without a check.
        stmt.bindLong(28, value.getGender());
        stmt.bindLong(29, value.getUser_status_id());
        stmt.bindLong(30, value.getType_of_activity());
        if (value.getVisitor_doctor_fname() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getVisitor_doctor_fname());
        }
        if (value.getVisitor_doctor_lname() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getVisitor_doctor_lname());
        }
        if (value.getVisitor_doctor_proficiency() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getVisitor_doctor_proficiency());
        }
        if (value.getVisitor_doctor_education() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getVisitor_doctor_education());
        }
        if (value.getVisitor_doctor_number_visit() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getVisitor_doctor_number_visit());
        }
        if (value.getProfile_img() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getProfile_img());
        }
        if (value.getTurn_hour() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getTurn_hour());
        }
        if (value.getTurn_hour_suspend() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getTurn_hour_suspend());
        }
        if (value.getProficiency_description() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getProficiency_description());
        }
        // delete_date is the last of the forty columns, and its index must equal the placeholder
        // count in the insert SQL.
        if (value.getDelete_date() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getDelete_date());
        }
      }
    };
    this.__deletionAdapterOfTurn = new EntityDeletionOrUpdateAdapter<Turn>(__db) {
      @Override
      public String createQuery() {
        // Only the argument's id matters; a Turn whose id is not in the table deletes nothing and
        // raises no error.
        return "DELETE FROM `Turn` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Turn value) {
        // Because only the id is bound, two Turns that differ in every other field but share an id
        // delete the same row.
        stmt.bindLong(1, value.getId());
      }
    };
    // Compiled once and reused by deleteAll; each acquire must be paired with a release so the
    // statement can be handed out again.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM Turn";
        return query;
      }
    };
  }

  @Override
  public void insert(Turn turn) {
    // Throws if called from inside a suspending (coroutine) Room transaction, where this blocking
    // access is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTurn.insert(turn);
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction even when the insert throws; setTransactionSuccessful was skipped in
      // that case, so the row is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Turn> turns) {
    // The guard runs before beginTransaction, so a misuse throws before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter inserts the list one element at a time on one reused statement, all inside
      // this transaction. If the third of five Turns breaks a constraint, the first two are rolled
      // back as well. An empty list commits an empty transaction and changes nothing.
      __insertionAdapterOfTurn.insert(turns);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Turn turn) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the id-keyed DELETE for this one Turn, and the count of removed rows it
      // returns is dropped.
      __deletionAdapterOfTurn.handle(turn);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The same coroutine-transaction guard as the writes, checked before the statement is
    // acquired.
    __db.assertNotSuspendingTransaction();
    // Taken before beginTransaction and released only after endTransaction in finally, so the
    // statement goes back for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every Turn row in one statement; on an empty table it succeeds and removes
      // nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Each call returns a new list of new Turn objects; changing them does not touch the table until
  // they are passed back to insert or delete.
  @Override
  public List<Turn> getAll() {
    final String _sql = "SELECT * FROM Turn";
    // Pooled query object with zero bind arguments; it must be released in finally, after the
    // cursor closes, to return to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column index is resolved by name once, before the loop. If the result lacks any of
      // these forty columns, getColumnIndexOrThrow throws before any row is read, and the finally
      // block still closes the cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
      final int _cursorIndexOfTurnStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "turn_status_id");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfTurnTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "turn_type_id");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfNationalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "national_code");
      final int _cursorIndexOfReserveTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_type_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfSuspendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "suspend_time");
      final int _cursorIndexOfTrackingNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_number");
      final int _cursorIndexOfDoctorFname = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_fname");
      final int _cursorIndexOfDoctorLname = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_lname");
      final int _cursorIndexOfDoctorProficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_proficiency");
      final int _cursorIndexOfDoctorEducation = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_education");
      final int _cursorIndexOfDoctorProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_province");
      final int _cursorIndexOfDoctorCity = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_city");
      final int _cursorIndexOfDoctorNumberVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_number_visit");
      final int _cursorIndexOfIsDoctor = CursorUtil.getColumnIndexOrThrow(_cursor, "is_doctor");
      final int _cursorIndexOfMultiDoctor = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_doctor");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      // Lat and Long are looked up with capital letters, matching the column names in the insert
      // SQL.
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
      final int _cursorIndexOfLong = CursorUtil.getColumnIndexOrThrow(_cursor, "Long");
      final int _cursorIndexOfTel = CursorUtil.getColumnIndexOrThrow(_cursor, "tel");
      final int _cursorIndexOfReserveTel = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_tel");
      final int _cursorIndexOfSiteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_url");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfUserStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_status_id");
      final int _cursorIndexOfTypeOfActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "type_of_activity");
      final int _cursorIndexOfVisitorDoctorFname = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_doctor_fname");
      final int _cursorIndexOfVisitorDoctorLname = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_doctor_lname");
      final int _cursorIndexOfVisitorDoctorProficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_doctor_proficiency");
      final int _cursorIndexOfVisitorDoctorEducation = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_doctor_education");
      final int _cursorIndexOfVisitorDoctorNumberVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_doctor_number_visit");
      final int _cursorIndexOfProfileImg = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img");
      final int _cursorIndexOfTurnHour = CursorUtil.getColumnIndexOrThrow(_cursor, "turn_hour");
      final int _cursorIndexOfTurnHourSuspend = CursorUtil.getColumnIndexOrThrow(_cursor, "turn_hour_suspend");
      final int _cursorIndexOfProficiencyDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "proficiency_description");
      final int _cursorIndexOfDeleteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_date");
      // Sized from getCount, so an empty table returns an empty list rather than null.
      final List<Turn> _result = new ArrayList<Turn>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and stops after
      // the last.
      while(_cursor.moveToNext()) {
        final Turn _item;
        final int _tmpId;
        // A NULL in an int or double column reads back as 0 or 0.0, so NULL and zero cannot be
        // told apart in the returned Turn.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpDoctor_id;
        _tmpDoctor_id = _cursor.getInt(_cursorIndexOfDoctorId);
        final int _tmpTurn_status_id;
        _tmpTurn_status_id = _cursor.getInt(_cursorIndexOfTurnStatusId);
        final String _tmpFirst_name;
        // String columns keep NULL as null, matching the null checks in the insert bind.
        _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        final String _tmpLast_name;
        _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        final int _tmpTurn_type_id;
        _tmpTurn_type_id = _cursor.getInt(_cursorIndexOfTurnTypeId);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        final String _tmpNational_code;
        _tmpNational_code = _cursor.getString(_cursorIndexOfNationalCode);
        final String _tmpReserve_type_id;
        _tmpReserve_type_id = _cursor.getString(_cursorIndexOfReserveTypeId);
        final String _tmpStart_time;
        _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpSuspend_time;
        _tmpSuspend_time = _cursor.getString(_cursorIndexOfSuspendTime);
        final String _tmpTracking_number;
        _tmpTracking_number = _cursor.getString(_cursorIndexOfTrackingNumber);
        final String _tmpDoctor_fname;
        _tmpDoctor_fname = _cursor.getString(_cursorIndexOfDoctorFname);
        final String _tmpDoctor_lname;
        _tmpDoctor_lname = _cursor.getString(_cursorIndexOfDoctorLname);
        final String _tmpDoctor_proficiency;
        _tmpDoctor_proficiency = _cursor.getString(_cursorIndexOfDoctorProficiency);
        final String _tmpDoctor_education;
        _tmpDoctor_education = _cursor.getString(_cursorIndexOfDoctorEducation);
        final String _tmpDoctor_province;
        _tmpDoctor_province = _cursor.getString(_cursorIndexOfDoctorProvince);
        final String _tmpDoctor_city;
        _tmpDoctor_city = _cursor.getString(_cursorIndexOfDoctorCity);
        final String _tmpDoctor_number_visit;
        _tmpDoctor_number_visit = _cursor.getString(_cursorIndexOfDoctorNumberVisit);
        final int _tmpIs_doctor;
        _tmpIs_doctor = _cursor.getInt(_cursorIndexOfIsDoctor);
        final int _tmpMulti_doctor;
        _tmpMulti_doctor = _cursor.getInt(_cursorIndexOfMultiDoctor);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final double _tmpLat;
        // Coordinates come back through getDouble, mirroring bindDouble on insert.
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLong;
        _tmpLong = _cursor.getDouble(_cursorIndexOfLong);
        final String _tmpTel;
        _tmpTel = _cursor.getString(_cursorIndexOfTel);
        final String _tmpReserve_tel;
        _tmpReserve_tel = _cursor.getString(_cursorIndexOfReserveTel);
        final String _tmpSite_url;
        _tmpSite_url = _cursor.getString(_cursorIndexOfSiteUrl);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        final int _tmpUser_status_id;
        _tmpUser_status_id = _cursor.getInt(_cursorIndexOfUserStatusId);
        final int _tmpType_of_activity;
        _tmpType_of_activity = _cursor.getInt(_cursorIndexOfTypeOfActivity);
        final String _tmpVisitor_doctor_fname;
        _tmpVisitor_doctor_fname = _cursor.getString(_cursorIndexOfVisitorDoctorFname);
        final String _tmpVisitor_doctor_lname;
        _tmpVisitor_doctor_lname = _cursor.getString(_cursorIndexOfVisitorDoctorLname);
        final String _tmpVisitor_doctor_proficiency;
        _tmpVisitor_doctor_proficiency = _cursor.getString(_cursorIndexOfVisitorDoctorProficiency);
        final String _tmpVisitor_doctor_education;
        _tmpVisitor_doctor_education = _cursor.getString(_cursorIndexOfVisitorDoctorEducation);
        final String _tmpVisitor_doctor_number_visit;
        // The number_visit columns are read as Strings, just as they were bound, not as numbers.
        _tmpVisitor_doctor_number_visit = _cursor.getString(_cursorIndexOfVisitorDoctorNumberVisit);
        final String _tmpProfile_img;
        _tmpProfile_img = _cursor.getString(_cursorIndexOfProfileImg);
        final String _tmpTurn_hour;
        _tmpTurn_hour = _cursor.getString(_cursorIndexOfTurnHour);
        final String _tmpTurn_hour_suspend;
        _tmpTurn_hour_suspend = _cursor.getString(_cursorIndexOfTurnHourSuspend);
        final String _tmpProficiency_description;
        _tmpProficiency_description = _cursor.getString(_cursorIndexOfProficiencyDescription);
        final String _tmpDelete_date;
        _tmpDelete_date = _cursor.getString(_cursorIndexOfDeleteDate);
        // Unlike the insert path, a Turn is built empty here and filled through its setters, one
        // per column, in the order the values were read.
        _item = new Turn();
        _item.setId(_tmpId);
        _item.setDoctor_id(_tmpDoctor_id);
        _item.setTurn_status_id(_tmpTurn_status_id);
        _item.setFirst_name(_tmpFirst_name);
        _item.setLast_name(_tmpLast_name);
        _item.setTurn_type_id(_tmpTurn_type_id);
        _item.setMobile(_tmpMobile);
        _item.setNational_code(_tmpNational_code);
        _item.setReserve_type_id(_tmpReserve_type_id);
        _item.setStart_time(_tmpStart_time);
        _item.setSuspend_time(_tmpSuspend_time);
        _item.setTracking_number(_tmpTracking_number);
        _item.setDoctor_fname(_tmpDoctor_fname);
        _item.setDoctor_lname(_tmpDoctor_lname);
        _item.setDoctor_proficiency(_tmpDoctor_proficiency);
        _item.setDoctor_education(_tmpDoctor_education);
        _item.setDoctor_province(_tmpDoctor_province);
        _item.setDoctor_city(_tmpDoctor_city);
        _item.setDoctor_number_visit(_tmpDoctor_number_visit);
        _item.setIs_doctor(_tmpIs_doctor);
        _item.setMulti_doctor(_tmpMulti_doctor);
        _item.setAddress(_tmpAddress);
        _item.setLat(_tmpLat);
        _item.setLong(_tmpLong);
        _item.setTel(_tmpTel);
        _item.setReserve_tel(_tmpReserve_tel);
        _item.setSite_url(_tmpSite_url);
        _item.setGender(_tmpGender);
        _item.setUser_status_id(_tmpUser_status_id);
        _item.setType_of_activity(_tmpType_of_activity);
        _item.setVisitor_doctor_fname(_tmpVisitor_doctor_fname);
        _item.setVisitor_doctor_lname(_tmpVisitor_doctor_lname);
        _item.setVisitor_doctor_proficiency(_tmpVisitor_doctor_proficiency);
        _item.setVisitor_doctor_education(_tmpVisitor_doctor_education);
        _item.setVisitor_doctor_number_visit(_tmpVisitor_doctor_number_visit);
        _item.setProfile_img(_tmpProfile_img);
        _item.setTurn_hour(_tmpTurn_hour);
        _item.setTurn_hour_suspend(_tmpTurn_hour_suspend);
        _item.setProficiency_description(_tmpProficiency_description);
        _item.setDelete_date(_tmpDelete_date);
        // Rows are added in cursor order; the SELECT has no ORDER BY, so that order is whatever
        // SQLite returns.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, both on a normal return and on
      // any exception.
      _cursor.close();
      _statement.release();
    }
  }
}
