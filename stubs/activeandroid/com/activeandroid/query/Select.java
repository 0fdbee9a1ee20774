// Stand-in for the ActiveAndroid ORM, which is not served here: a small working ORM over android.database.sqlite.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
