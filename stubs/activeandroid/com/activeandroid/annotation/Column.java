// Stand-in for the ActiveAndroid ORM, which is not served here: a small working ORM over android.database.sqlite.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ActiveAndroid's unique columns fail on a clash by default; these replace.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    /** A unique column is declared UNIQUE ON CONFLICT REPLACE: a new row with the same value replaces the old. */
    boolean unique() default false;
}
