// Stand-in for the ActiveAndroid ORM, which is not served here: a small working ORM over android.database.sqlite.
package com.activeandroid.query;

import android.database.Cursor;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only where, orderBy and limit are offered here; ActiveAndroid's From also has joins, groupBy,
 * having and offset.
 */
public final class From {
    private final Class<? extends Model> type;
    private final List<String> clauses = new ArrayList<>();
    private final List<String> args = new ArrayList<>();
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /** Adds a clause over the @Column names, ANDed with earlier ones; its ? placeholders take the args. */
    public From where(String clause, Object... values) {
        clauses.add("(" + clause + ")");
        for (Object value : values) {
            if (value instanceof Boolean b) {
                args.add(b ? "1" : "0");
            } else if (value instanceof Date d) {
                args.add(Long.toString(d.getTime()));
            } else if (value instanceof Model m) {
                args.add(String.valueOf(m.getId()));
            } else {
                args.add(value.toString());
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        StringBuilder sql = new StringBuilder("SELECT \"Id\" FROM ").append(ActiveAndroid.tableFor(type));
        List<String> bound = new ArrayList<>(args);
        if (!clauses.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", clauses));
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ?");
            bound.add(limit.toString());
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql.toString(), bound.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                result.add((T) Model.load(type, cursor.getLong(0)));
            }
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }
}
