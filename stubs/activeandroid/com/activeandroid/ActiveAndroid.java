// Stand-in for the ActiveAndroid ORM, which is not served here: a small working ORM over android.database.sqlite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    private ActiveAndroid() {
    }

    /** Opens epinoyload.db, replacing any database opened earlier, and forgets which tables exist. */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        created.clear();
        helper = new SQLiteOpenHelper(context, "epinoyload.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** Internal, for Model and From: creates the model's table if needed and returns its quoted name. */
    public static synchronized String tableFor(Class<? extends Model> type) {
        String table = quote(type.getAnnotation(Table.class).name());
        if (created.contains(type)) {
            return table;
        }
        // Ids are not AUTOINCREMENT: a table emptied and filled again in the same order (a catalogue
        // synced again) gives its rows the same ids, so a list shown before the sync stays valid.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (\"Id\" INTEGER PRIMARY KEY");
        for (Field field : Model.columns(type)) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(quote(column.name())).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT REPLACE");
            }
        }
        SQLiteDatabase db = getDatabase();
        db.execSQL(sql.append(')').toString());
        // A table created inside a transaction vanishes if it is rolled back, so only remember it outside one.
        if (!db.inTransaction()) {
            created.add(type);
        }
        return table;
    }

    static String quote(String name) {
        return '"' + name + '"';
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER"; // whole numbers, booleans (0/1), Date (millis) and Model references (row id)
    }
}
