// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

import java.util.ArrayList;
import java.util.List;

public class Migration {

    /** Each step is a SQL string or a model class whose table is created; the SQL is built when run. */
    private final List<Object> steps = new ArrayList<Object>();

    public void createTable(Class<? extends Model> clazz) {
        steps.add(clazz);
    }

    public void dropTable(Class<? extends Model> clazz) {
        steps.add("DROP TABLE IF EXISTS " + ModelInfo.tableName(clazz));
    }

    public void addRawStatement(String statement) {
        steps.add(statement);
    }

    List<String> statements() {
        List<String> sql = new ArrayList<String>();
        for (Object step : steps) {
            sql.add(step instanceof Class ? ModelInfo.createTableSql((Class<?>) step) : (String) step);
        }
        return sql;
    }
}
