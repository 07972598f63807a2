/*
 * Caches server responses in a local SQLite database, one row per request string, holding the
 * response text plus creation and update times in milliseconds. The static block builds the table,
 * index and query SQL once from SQLiteUtils models. init must supply a Context first, because the
 * lazily created singleton helper and clean both use it. saveResult trims the oldest rows and then
 * updates or inserts, readResult returns the stored row or null, and deleteResult and clean remove
 * one row or the whole database file.
 */
package com.fenvivex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvivex.database.SQLiteUtils.Column;
import com.fenvivex.database.SQLiteUtils.Database;
import com.fenvivex.database.SQLiteUtils.Property;
import com.fenvivex.database.SQLiteUtils.Table;

/**
 * 将服务器返回的内容缓存到数据库中
 */
public class ServerResultSQLiteOpenHepler extends SQLiteOpenHelper {
    public static final String TAG = ServerResultSQLiteOpenHepler.class
            .getSimpleName();
    private static final String DATABASE_NAME = "sr";
    private static final Table RESULTS_TABLE = new Table("results");
    private static final Column CREATE_TIME_COLUMN = new Column(
            "create_time", "bigint(20)");
    private static final Column UPDATE_TIME_COLUMN = new Column(
            "update_time", "bigint(20)");
    private static final Column REQUEST_CONTENT_COLUMN = new Column(
            "request_content", "varchar(256)", Property.PrimaryKey, Property.NotNull); // 最长256字节
    private static final Column RESULT_CONTENT_COLUMN = new Column(
            "result_content", "varchar(1024)");
    private static final Database DATABASE = new Database(DATABASE_NAME);
    private static final String CREATE_INDEX_SQL;
    private static final String SQL_WHERE;
    private static final String SELECT_RESULT_SQL;
    private static final String SELECT_COUNT_SQL;
    private static final String DELETE_OLD_SQL;
    private static final int MAX_LINE_COUNT = 10000; // 最大保存条数

    static {
        RESULTS_TABLE.addColumn(CREATE_TIME_COLUMN, UPDATE_TIME_COLUMN,
                REQUEST_CONTENT_COLUMN, RESULT_CONTENT_COLUMN);
        // Must run before onCreate executes getCreateTableSQL; without it that text stays null.
        RESULTS_TABLE.makeCreateTableSQL();
        DATABASE.addTable(RESULTS_TABLE);
        // Column and table toString return bare names, so this reads CREATE INDEX
        // update_time_index ON results ( update_time );
        CREATE_INDEX_SQL = "CREATE INDEX " + UPDATE_TIME_COLUMN
                + "_index ON " + RESULTS_TABLE + " ( " + UPDATE_TIME_COLUMN
                + " );";
        SQL_WHERE = REQUEST_CONTENT_COLUMN + " = ? ";
        SELECT_RESULT_SQL = "SELECT " + RESULTS_TABLE + "."
                + UPDATE_TIME_COLUMN + " , " + RESULTS_TABLE + "."
                + CREATE_TIME_COLUMN + " , " + RESULTS_TABLE + "."
                + RESULT_CONTENT_COLUMN + " FROM " + RESULTS_TABLE + " WHERE "
                + REQUEST_CONTENT_COLUMN + " = ?";
        SELECT_COUNT_SQL = "SELECT COUNT  (*) FROM " + RESULTS_TABLE + " ;";
        // saveResult fills %d with how many rows to drop; the subquery picks that many request
        // keys with the smallest update_time.
        DELETE_OLD_SQL = "DELETE FROM " + RESULTS_TABLE + " WHERE "
                + REQUEST_CONTENT_COLUMN + " IN (" + "SELECT "
                + REQUEST_CONTENT_COLUMN + " FROM " + RESULTS_TABLE
                + "  ORDER BY  " + UPDATE_TIME_COLUMN + " LIMIT %d );";
    }

    public static void init(Context context) {
        // Must be called before any other method here; the constructor and clean both read
        // sContext.
        sContext = context;
    }

    private static Context sContext;
    private static ServerResultSQLiteOpenHepler sInstance;

    private ServerResultSQLiteOpenHepler() {
        // The version is fixed at 1, so the empty onUpgrade has nothing to migrate.
        super(sContext, DATABASE.getName(), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Creates every table, then the index; if any statement throws, the exception is
            // swallowed and the database file and its -journal file are deleted.
            for (Table table : DATABASE.getTables().list()) {
                db.execSQL(table.getCreateTableSQL());
            }
            db.execSQL(CREATE_INDEX_SQL);
        } catch (Exception e) {
            sContext.getDatabasePath(DATABASE.getName()).delete();
            sContext.getDatabasePath(DATABASE.getName() + "-journal")
                    .delete();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Creates one shared helper on first use; clean resets it to null, so the next call builds a
     * fresh one.
     */
    private synchronized static ServerResultSQLiteOpenHepler getInstance() {
        if (sInstance == null) {
            sInstance = new ServerResultSQLiteOpenHepler();
        }
        return sInstance;
    }

    /**
     * 缓存内容
     **/
    public synchronized static boolean saveResult(String requestContent,
                                                  String resultContent) {

        boolean result = true;
        try {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            // With MAX_LINE_COUNT 10000, a count of 10003 deletes the 3 least recently updated
            // rows, while exactly 10000 deletes nothing, so after the insert the table can hold
            // 10001 rows.
            long count = db.compileStatement(SELECT_COUNT_SQL)
                    .simpleQueryForLong();
            if (count > MAX_LINE_COUNT) {
                // 删除最久未更新的
                db.execSQL(String.format(DELETE_OLD_SQL, count - MAX_LINE_COUNT));
            }
            ContentValues values = new ContentValues();
            long time = System.currentTimeMillis();
            values.put(RESULT_CONTENT_COLUMN.toString(), resultContent);
            values.put(REQUEST_CONTENT_COLUMN.toString(), requestContent);
            values.put(UPDATE_TIME_COLUMN.toString(), time);
            // When a row for this request exists, its content and update_time are overwritten and
            // create_time is kept; only when no row changed is create_time added and a new row
            // inserted.
            int count2 = db.update(RESULTS_TABLE.toString(), values, SQL_WHERE,
                    new String[]{requestContent});
            if (count2 <= 0) {
                values.put(CREATE_TIME_COLUMN.toString(), time);
                db.insert(RESULTS_TABLE.toString(), null, values);
            }
        } catch (Exception e) {
            // Any exception is printed and makes the method return false.
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取某次请求保存的内容
     */
    public static ResultContent readResult(String requestContent) {
        // Not synchronized itself, though getInstance is. Returns null when no row matches or an
        // exception occurs; the finally block closes the cursor on every path, the early return
        // included.
        ResultContent result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getInstance().getReadableDatabase();
            cursor = db.rawQuery(SELECT_RESULT_SQL,
                    new String[]{requestContent});
            int count = cursor.getCount();
            if (count <= 0) {
                return null;
            } else {
                final int createTimeIndex = cursor
                        .getColumnIndex(CREATE_TIME_COLUMN.toString());
                final int updateTimeIndex = cursor
                        .getColumnIndex(UPDATE_TIME_COLUMN.toString());
                final int resultContentIndex = cursor
                        .getColumnIndex(RESULT_CONTENT_COLUMN.toString());
                // Moves onto the first row; because request_content is the primary key, there is
                // at most one.
                cursor.moveToNext();
                String resultString = cursor.getString(resultContentIndex);
                long createTime = cursor.getLong(createTimeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                result = new ResultContent(resultString, createTime,
                        updateTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Both times are System.currentTimeMillis values taken in saveResult.
     */
    public static class ResultContent {
        public final String resultString;
        public final long createTime;
        public final long updateTime;

        ResultContent(String resultString, long createTime, long updateTime) {
            this.resultString = resultString;
            this.createTime = createTime;
            this.updateTime = updateTime;
        }
    }

    public synchronized static void deleteResult(String requestContent) {
        try {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            db.delete(RESULTS_TABLE.toString(), REQUEST_CONTENT_COLUMN.toString()
                    + " = ? ", new String[]{requestContent});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存
     */
    public synchronized static void clean() {
        // Closes and drops the singleton before deleting the files, so later calls reopen a new
        // empty database through getInstance and onCreate.
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
        sContext.getDatabasePath(DATABASE.getName()).delete();
        sContext.getDatabasePath(DATABASE.getName() + "-journal").delete();
    }
}
