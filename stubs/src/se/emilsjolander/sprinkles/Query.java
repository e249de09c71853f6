// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

public final class Query {

    private Query() {
    }

    public static <T extends Model> OneQuery<T> one(Class<T> clazz, String sql, Object... args) {
        return new OneQuery<T>(clazz, sql, args);
    }

    public static <T extends Model> ManyQuery<T> many(Class<T> clazz, String sql, Object... args) {
        return new ManyQuery<T>(clazz, sql, args);
    }

    public static <T extends Model> ManyQuery<T> all(Class<T> clazz) {
        return new ManyQuery<T>(clazz, "SELECT * FROM " + ModelInfo.tableName(clazz));
    }

    static String[] toStrings(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }
}
