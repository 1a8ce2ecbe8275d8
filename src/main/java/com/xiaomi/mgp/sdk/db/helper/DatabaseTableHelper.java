/*
 * Defines the local SQLite database, which holds a pay table and an order table, and creates both
 * the first time it is opened. When the schema version changes, both tables are dropped and
 * rebuilt, so every stored row is discarded instead of migrated.
 */
package com.xiaomi.mgp.sdk.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseTableHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which wipes both tables.
     */
    public static final int MGP_DB_VERSION = 1;
    public static final String MGP_DB_NAME = "mi_mgp_db";
    public static final String TABLE_ORDER = "mgp_order_table";
    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_ORDER_INDEX = "id";
    public static final String COLUMN_ORDER_STATE_CODE = "order_state_code";
    public static final String COLUMN_ORDER_QUERY_COUNT = "order_query_count";

    public static final String TABLE_PAY = "mgp_pay_table";
    public static final String COLUMEN_PAY_ID = "id";
    public static final String COLUMEN_PAY_ORDER_ID = "order_id";
    public static final String COLUMEN_PAY_CHANNEL_ID = "channel_id";
    public static final String COLUMEN_PAY_POST_JSON = "post_json";
    public static final String COLUMEN_PAY_TRY_COUNT = "try_count";

    /**
     * Declaring "id" as "integer primary key" makes it an alias of the SQLite rowid, so an insert
     * that leaves it out gets a value assigned automatically.
     */
    private static final String CREATE_TABLE_ORDER = "CREATE TABLE " + TABLE_ORDER + " ("
            + COLUMN_ORDER_INDEX + " integer primary key , "
            + COLUMN_ORDER_ID + " text,"
            + COLUMN_ORDER_STATE_CODE + " integer ,"
            + COLUMN_ORDER_QUERY_COUNT + " integer)";

    private static final String CREATE_TABLE_PAY =
            "CREATE TABLE " + TABLE_PAY + " (" +
                    COLUMEN_PAY_ID + " integer primary key , " +
                    COLUMEN_PAY_ORDER_ID + " text," +
                    COLUMEN_PAY_CHANNEL_ID + " text," +
                    COLUMEN_PAY_POST_JSON + " text," +
                    COLUMEN_PAY_TRY_COUNT + " integer)";

    public DatabaseTableHelper(Context context) {
        super(context, MGP_DB_NAME, null, MGP_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet.
        db.execSQL(CREATE_TABLE_PAY);
        db.execSQL(CREATE_TABLE_ORDER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
        onCreate(db);
    }
}
