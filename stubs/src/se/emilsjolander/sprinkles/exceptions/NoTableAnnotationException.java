// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles.exceptions;

public class NoTableAnnotationException extends RuntimeException {
    public NoTableAnnotationException() {
        super("Model class has no @Table annotation");
    }
}
