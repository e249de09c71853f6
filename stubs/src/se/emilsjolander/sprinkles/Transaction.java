// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

/** Begins a transaction on creation; finish commits it only when marked successful. */
public class Transaction {

    private final SQLiteDatabase db;
    private boolean successful;

    public Transaction() {
        db = Sprinkles.getDatabase();
        db.beginTransaction();
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void finish() {
        if (successful) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }
}
