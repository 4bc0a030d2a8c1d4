/*
 * Room entity for one past search. The three fields become the table's columns, and since there
 * are no setters, Room rebuilds rows through the only constructor, whose parameter names match the
 * fields. An instance cannot change after it is built, so a higher count means building a new
 * instance.
 */
package client.drdr.ir.drdrclient.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A Room table of past searches: SearchHistory(date INTEGER NOT NULL PRIMARY KEY, query TEXT,
 * count INTEGER NOT NULL), the schema the committed AppDatabase_Impl creates and checks. The
 * columns are named after the fields, in this order. Rows are only built through the constructor.
 */
@Entity
public class SearchHistory {

    /**
     * The time of the search in milliseconds; it is also the key a delete goes by.
     */
    @PrimaryKey
    private long date;

    @ColumnInfo
    private String query;

    /**
     * How many times this query was searched.
     */
    @ColumnInfo
    private int count;

    public SearchHistory(long date, String query, int count) {
        this.date = date;
        this.query = query;
        this.count = count;
    }

    public long getDate() {
        return date;
    }

    public String getQuery() {
        return query;
    }

    public int getCount() {
        return count;
    }
}
