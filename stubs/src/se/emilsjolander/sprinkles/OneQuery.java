// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

import android.database.Cursor;

public class OneQuery<T extends Model> {

    private final Class<T> clazz;
    private final String sql;
    private final Object[] args;

    OneQuery(Class<T> clazz, String sql, Object[] args) {
        this.clazz = clazz;
        this.sql = sql;
        this.args = args;
    }

    /** The first row of the result, or null when there is none. */
    public T get() {
        Cursor c = Sprinkles.getDatabase().rawQuery(sql, Query.toStrings(args));
        try {
            return c.moveToFirst() ? ModelInfo.unpack(clazz, c) : null;
        } finally {
            c.close();
        }
    }
}
