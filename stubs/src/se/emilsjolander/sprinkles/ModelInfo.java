// Stand-in for the Sprinkles ORM fork (se.emilsjolander.sprinkles), which no repository serves:
// a small ORM over Android's SQLite with only the members the app calls.
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.PrimaryKey;
import se.emilsjolander.sprinkles.annotations.Table;
import se.emilsjolander.sprinkles.exceptions.NoTableAnnotationException;
import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * Reads a model class by reflection: its table, its @Column fields, and how each maps to a column.
 */
class ModelInfo {

    static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        if (table == null) {
            throw new NoTableAnnotationException();
        }
        return table.value();
    }

    static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static String columnName(Field f) {
        return f.getAnnotation(Column.class).value();
    }

    static boolean isKey(Field f) {
        return f.isAnnotationPresent(PrimaryKey.class) || f.isAnnotationPresent(AutoIncrementPrimaryKey.class);
    }

    static String createTableSql(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        List<String> keys = new ArrayList<String>();
        boolean autoIncrement = false;
        List<Field> fields = columns(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columnName(f)).append(' ').append(sqlType(f.getType()).name());
            if (f.isAnnotationPresent(AutoIncrementPrimaryKey.class)) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
                autoIncrement = true;
            } else if (f.isAnnotationPresent(PrimaryKey.class)) {
                keys.add(columnName(f));
            }
        }
        if (!autoIncrement && !keys.isEmpty()) {
            sql.append(", PRIMARY KEY (").append(android.text.TextUtils.join(", ", keys)).append(')');
        }
        return sql.append(')').toString();
    }

    private static SqlType sqlType(Class<?> type) {
        if (type == String.class) {
            return SqlType.TEXT;
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return SqlType.REAL;
        }
        if (type.isPrimitive() || type == Integer.class || type == Long.class || type == Boolean.class) {
            return SqlType.INTEGER;
        }
        return serializer(type).getSqlType();
    }

    private static TypeSerializer serializer(Class<?> type) {
        TypeSerializer serializer = Sprinkles.instance.serializers.get(type);
        if (serializer == null) {
            throw new IllegalStateException("No type serializer registered for " + type.getName());
        }
        return serializer;
    }

    @SuppressWarnings("unchecked")
    static ContentValues pack(Object model) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                String name = columnName(f);
                Object value = f.get(model);
                Class<?> type = f.getType();
                if (f.isAnnotationPresent(AutoIncrementPrimaryKey.class) && ((Number) value).longValue() == 0) {
                    continue; // the database assigns it on insert
                }
                if (value == null) {
                    cv.putNull(name);
                } else if (type == String.class) {
                    cv.put(name, (String) value);
                } else if (type == boolean.class || type == Boolean.class) {
                    cv.put(name, ((Boolean) value) ? 1 : 0);
                } else if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
                    cv.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    cv.put(name, ((Number) value).longValue());
                } else {
                    serializer(type).pack(value, cv, name);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    static <T> T unpack(Class<T> clazz, Cursor c) {
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            for (Field f : columns(clazz)) {
                int idx = c.getColumnIndex(columnName(f));
                if (idx < 0 || c.isNull(idx)) {
                    continue;
                }
                Class<?> type = f.getType();
                if (type == String.class) {
                    f.set(model, c.getString(idx));
                } else if (type == boolean.class || type == Boolean.class) {
                    f.set(model, c.getInt(idx) != 0);
                } else if (type == int.class || type == Integer.class) {
                    f.set(model, c.getInt(idx));
                } else if (type == long.class || type == Long.class) {
                    f.set(model, c.getLong(idx));
                } else if (type == short.class) {
                    f.set(model, c.getShort(idx));
                } else if (type == float.class || type == Float.class) {
                    f.set(model, c.getFloat(idx));
                } else if (type == double.class || type == Double.class) {
                    f.set(model, c.getDouble(idx));
                } else {
                    f.set(model, serializer(type).unpack(c, columnName(f)));
                }
            }
            return model;
        } catch (Exception e) {
            throw new RuntimeException("Cannot read " + clazz.getName() + " from the cursor", e);
        }
    }

    /** "key1 = ? AND key2 = ?" over the primary key columns, with their values in args. */
    static String keyWhere(Object model, List<String> args) {
        StringBuilder where = new StringBuilder();
        try {
            for (Field f : columns(model.getClass())) {
                if (isKey(f)) {
                    if (where.length() > 0) {
                        where.append(" AND ");
                    }
                    where.append(columnName(f)).append(" = ?");
                    Object value = f.get(model);
                    args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return where.toString();
    }

    static Field autoIncrementField(Class<?> clazz) {
        for (Field f : columns(clazz)) {
            if (f.isAnnotationPresent(AutoIncrementPrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }
}
