// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    /** Called before each save; subclasses may fill in columns here. */
    protected void beforeSave() {
    }

    /**
     * Inserts the row, or replaces the row with the same primary key. A new auto-increment key is
     * written back into the model.
     */
    public boolean save() {
        beforeSave();
        SQLiteDatabase db = Sprinkles.getDatabase();
        ContentValues cv = ModelInfo.pack(this);
        long id = db.insertWithOnConflict(ModelInfo.tableName(getClass()), null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            return false;
        }
        Field auto = ModelInfo.autoIncrementField(getClass());
        if (auto != null) {
            try {
                if (auto.getType() == int.class) {
                    auto.setInt(this, (int) id);
                } else {
                    auto.setLong(this, id);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** Deletes the row with this model's primary key. */
    public void delete() {
        List<String> args = new ArrayList<String>();
        String where = ModelInfo.keyWhere(this, args);
        Sprinkles.getDatabase().delete(ModelInfo.tableName(getClass()), where,
                args.toArray(new String[args.size()]));
    }
}
