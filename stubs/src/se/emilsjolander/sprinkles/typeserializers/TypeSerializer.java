// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

public interface TypeSerializer<T> {
    T unpack(Cursor c, String columnName);

    void pack(T object, ContentValues cv, String columnName);

    SqlType getSqlType();
}
