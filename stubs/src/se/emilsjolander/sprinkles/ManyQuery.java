// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

public class ManyQuery<T extends Model> {

    private final Class<T> clazz;
    private final String sql;
    private final Object[] args;

    ManyQuery(Class<T> clazz, String sql, Object... args) {
        this.clazz = clazz;
        this.sql = sql;
        this.args = args;
    }

    /** Runs the query; the caller closes the returned list. */
    public CursorList<T> get() {
        return new CursorList<T>(clazz, Sprinkles.getDatabase().rawQuery(sql, Query.toStrings(args)));
    }
}
