// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CursorList<T extends Model> {

    private final Class<T> clazz;
    private final Cursor cursor;

    CursorList(Class<T> clazz, Cursor cursor) {
        this.clazz = clazz;
        this.cursor = cursor;
    }

    /** Reads every row into a list and closes the cursor; a later close does nothing more. */
    public List<T> asList() {
        List<T> list = new ArrayList<T>();
        if (cursor.moveToFirst()) {
            do {
                list.add(ModelInfo.unpack(clazz, cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void close() {
        cursor.close();
    }
}
