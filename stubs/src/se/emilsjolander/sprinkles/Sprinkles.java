// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

public class Sprinkles {

    /** The fork lets the app hand in its own open helper, which owns the schema. */
    public interface SprinklesOpenHelperGenerator {
        SprinklesOpenHelper getSprinklesOpenHelper(Context context);
    }

    static Sprinkles instance;

    final Map<Class<?>, TypeSerializer> serializers = new HashMap<Class<?>, TypeSerializer>();
    private final Context context;
    private final SprinklesOpenHelperGenerator generator;

    private Sprinkles(Context context, SprinklesOpenHelperGenerator generator) {
        this.context = context.getApplicationContext();
        this.generator = generator;
    }

    /** The database is opened on first use, so serializers registered right after init count for onCreate. */
    public static Sprinkles init(Context context, SprinklesOpenHelperGenerator generator) {
        instance = new Sprinkles(context, generator);
        return instance;
    }

    public <T> void registerType(Class<T> clazz, TypeSerializer<T> serializer) {
        serializers.put(clazz, serializer);
    }

    static SQLiteDatabase getDatabase() {
        if (instance == null) {
            throw new IllegalStateException("Sprinkles.init was not called");
        }
        return instance.generator.getSprinklesOpenHelper(instance.context).getWritableDatabase();
    }
}
