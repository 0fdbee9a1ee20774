// Stand-in for the ActiveAndroid ORM, which is not served here: a small working ORM over android.database.sqlite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.activeandroid.annotation.Column;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {
    private Long id;

    public final Long getId() {
        return id;
    }

    /** Inserts the row when it has no id yet, else updates it; returns the row id (-1 if the insert failed). */
    public final Long save() {
        String table = ActiveAndroid.tableFor(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                put(values, ActiveAndroid.quote(field.getAnnotation(Column.class).name()), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (id != null) {
            db.update(table, values, "\"Id\" = ?", new String[] {id.toString()});
            return id;
        }
        long rowId = db.insert(table, "\"Id\"", values);
        if (rowId != -1) {
            id = rowId;
        }
        return rowId;
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.tableFor(getClass()), "\"Id\" = ?",
                new String[] {String.valueOf(id)});
    }

    /**
     * Every call builds a new object; ActiveAndroid returns the instance from its cache, so two
     * loads of one row there give the same object.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        String sql = "SELECT * FROM " + ActiveAndroid.tableFor(type) + " WHERE \"Id\" = ?";
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, new String[] {Long.toString(id)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((Model) model).id = id;
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                if (!cursor.isNull(index)) {
                    field.set(model, read(cursor, index, field.getType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The @Column fields of the class and its superclasses below Model, made accessible. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String s) {
            values.put(key, s);
        } else if (value instanceof Boolean b) {
            values.put(key, b ? 1 : 0);
        } else if (value instanceof Date d) {
            values.put(key, d.getTime());
        } else if (value instanceof Model m) {
            values.put(key, m.id); // an unsaved reference (null id) is stored as NULL
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(i);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(i);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(i));
        }
        return load(type.asSubclass(Model.class), cursor.getLong(i));
    }
}
