package vn.belvelin.android.viecnha.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseUtil {
    private SQLiteDatabase db;
    public DatabaseUtil(Context context) {
        AppDataHelper appDataHelper = new AppDataHelper(context);
        // A single connection is opened here and kept for the life of this object; closeDatabase
        // releases it.
        db = appDataHelper.getReadableDatabase();
    }

    /**
     * get the version from version table with its id
     * @param id id of the table
     * @return the stored version, or 0 if there is no row for this id
     */
    public int getVersion(int id) {
        // The id is an int, so concatenating it into the SQL cannot inject text.
        Cursor c = db.rawQuery("SELECT * FROM " + AppDataHelper.TABLE_VERSION + " WHERE " +
                AppDataHelper.KEY_ID + "=" + id, null);
        c.moveToFirst();
        // An empty result leaves the cursor after the last row, so an id without a row reads as
        // version 0, the same as a list that was never loaded.
        int version = 0;
        if (!c.isAfterLast())
            version = c.getInt(c.getColumnIndexOrThrow(AppDataHelper.KEY_VERSION));
        c.close();
        return version;
    }

    /**
     * query data from database
     * @param query
     * @return Cursor
     */
    public Cursor query(String query) {
        // Raw SQL with no bound arguments; any values must already be inside the query text, and
        // the caller must close the returned cursor.
        return db.rawQuery(query, null);
    }

    /**
     * execute a statement that cannot return anything
     * @param query
     */
    public void excute(String query) {
        db.execSQL(query);
    }

    /**
     * insert a row to database
     * @param table table name
     * @param values a map from column names to new column values
     */
    public void insertRow(String table, ContentValues values) {
        db.insert(table, null, values);
    }

    /**
     * update rows in database
     * @param table table name
     * @param values set values
     * @param whereClause the optional WHERE clause to apply when updating
     */
    public void updateRow(String table, ContentValues values, String whereClause) {
        // The where clause is used as written with no arguments, so a null clause updates every
        // row.
        db.update(table, values, whereClause, null);
    }

    /**
     * update version of this table
     * @param id id of this table
     * @param version version of this table
     */
    public void updateVersion(int id, int version) {
        ContentValues values = new ContentValues();
        values.put(AppDataHelper.KEY_VERSION, version);
        // Updates only an existing row; if the id has no row nothing changes and no row is
        // created.
        db.update(AppDataHelper.TABLE_VERSION, values, AppDataHelper.KEY_ID + "=?", new String[]{String.valueOf(id)});
    }

    public void deleteAllRows(String table){
        // A null where clause deletes every row but keeps the table.
        db.delete(table, null, null);
    }

    /**
     * close the database
     */
    public void closeDatabase() {
        if(db != null) {
            db.close();
        }
    }

    /**
     * delete all rows from every table
     */
    public void deleteAllTable() {
        // Clearing Version sends later getVersion calls to 0 for every id, and since updateVersion
        // only updates rows, those versions cannot be written again until onCreate re-inserts the
        // rows.
        deleteAllRows(AppDataHelper.TABLE_VERSION);
        deleteAllRows(AppDataHelper.TABLE_SERVICE);
        deleteAllRows(AppDataHelper.TABLE_PROVIDER);
        deleteAllRows(AppDataHelper.TABLE_NEWS);
        deleteAllRows(AppDataHelper.TABLE_HISTORY);
        deleteAllRows(AppDataHelper.TABLE_BUILDING);
        deleteAllRows(AppDataHelper.TABLE_DISTRICT);
        deleteAllRows(AppDataHelper.TABLE_CITY);
        deleteAllRows(AppDataHelper.TABLE_CATEGORY);
        deleteAllRows(AppDataHelper.TABLE_ACTIVE_DISTRICT);
        deleteAllRows(AppDataHelper.TABLE_ACTIVE_CITY);
    }
}
