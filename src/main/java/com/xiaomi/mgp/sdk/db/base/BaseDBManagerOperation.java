/*
 * Wraps one SQLiteOpenHelper with small table operations: insert, select and delete filtered by
 * equality, select all, and update-or-insert by key. andEquals writes "col = ?" clauses joined by
 * AND and collects the values as bind arguments in the same order. query turns any cursor into a
 * list of string maps and always closes it.
 */
package com.xiaomi.mgp.sdk.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Table operations over one SQLiteOpenHelper. Values always go in as query parameters; rows
 * come back as maps of column name to the column's value as a string.
 */
public class BaseDBManagerOperation {
    private final SQLiteOpenHelper mHelper;

    private BaseDBManagerOperation(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    public static BaseDBManagerOperation getBaseDBManagerOperation(SQLiteOpenHelper helper) {
        return new BaseDBManagerOperation(helper);
    }

    public void save(String table, ContentValues values) {
        mHelper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * Rows whose columns equal every value of whereEq, with the given columns.
     */
    public ArrayList<Map<String, String>> allPrecisionFindByIdList(String table, HashMap<String, String> whereEq,
                                                                  ArrayList<String> columns) {
        ArrayList<String> args = new ArrayList<>();
        // For {uid: "7", type: "a"} the where reads "uid = ? AND type = ?" with args ["7", "a"];
        // the order follows the map's iteration, but each clause stays paired with its argument.
        String where = andEquals(whereEq, args);
        return query(table, columns, where, args.toArray(new String[0]));
    }

    public ArrayList<Map<String, String>> findByAll(String table, ArrayList<String> columns) {
        return query(table, columns, null, null);
    }

    /**
     * Updates the rows whose keyColumn equals the key in values; inserts the values when none does.
     */
    public void addOrUpdate(String table, String keyColumn, ContentValues values, DataBaseTypeEnum keyType) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String where = keyType == DataBaseTypeEnum.INTEGER
                ? keyColumn + " = CAST(? AS INTEGER)" : keyColumn + " = ?";
        // The key is read from values, so values must contain keyColumn; update returns the number
        // of rows it changed.
        int rows = db.update(table, values, where, new String[]{values.getAsString(keyColumn)});
        if (rows == 0) {
            db.insert(table, null, values);
        }
    }

    /**
     * Deletes the rows whose columns equal every value of whereEq.
     */
    public void deleteAnd(String table, Map<String, String> whereEq) {
        ArrayList<String> args = new ArrayList<>();
        String where = andEquals(whereEq, args);
        mHelper.getWritableDatabase().delete(table, where, args.toArray(new String[0]));
    }

    private static String andEquals(Map<String, String> whereEq, ArrayList<String> args) {
        StringBuilder where = new StringBuilder();
        for (Map.Entry<String, String> entry : whereEq.entrySet()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(entry.getKey()).append(" = ?");
            args.add(entry.getValue());
        }
        return where.toString();
    }

    private ArrayList<Map<String, String>> query(String table, ArrayList<String> columns, String where,
                                                 String[] args) {
        ArrayList<Map<String, String>> result = new ArrayList<>();
        // columns must be non-null, since it is turned into an array here; a null where with null
        // args selects every row.
        Cursor cursor = mHelper.getReadableDatabase().query(table, columns.toArray(new String[0]),
                where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns every column as text, so a number comes back as a string
                    // such as "42" and a NULL as a null map value.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(row);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return result;
    }
}
