// Stand-in for LitePal 1.x's DataSupport: a table per model class (its simple name), a column per field, over Android's SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Offers only where, save, updateAll and setToDefault, unlike LitePal's DataSupport, which also
 * has findAll, find, count, delete, deleteAll and more; litepal.xml's mapping list and version are
 * not read here.
 */
public class DataSupport {
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Set<String> MADE = new HashSet<>();
    private static SQLiteDatabase madeIn;
    private long baseObjId;
    private final Set<String> toDefault = new HashSet<>();

    /** Rows matching conditions: a where clause with ? marks, then one value per mark. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** Inserts the row, or rewrites it when this object was saved or read before. */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = db(getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) put(values, f, f.get(this));
            String table = table(getClass());
            if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{"" + baseObjId}) > 0) return true;
            baseObjId = db.insert(table, null, values);
            return baseObjId > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the fields that differ from a new object's, and those given to setToDefault, into every matching row. */
    public synchronized int updateAll(String... conditions) {
        try {
            Object fresh = create(getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) {
                Object value = f.get(this), initial = fresh == null ? null : f.get(fresh);
                if (toDefault.contains(f.getName().toLowerCase())) put(values, f, initial);
                else if (value != null && !value.equals(initial)) put(values, f, value);
            }
            if (values.size() == 0) return 0;
            return db(getClass()).update(table(getClass()), values, clause(conditions), args(conditions));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next updateAll writes this field's initial value. */
    public void setToDefault(String fieldName) {
        toDefault.add(fieldName.toLowerCase());
    }

    static String table(Class<?> c) {
        return "\"" + c.getSimpleName().toLowerCase() + "\"";
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    /** The database, with the class's table made. */
    static synchronized SQLiteDatabase db(Class<?> c) {
        SQLiteDatabase db = Connector.getDatabase();
        if (db != madeIn) {
            MADE.clear();
            madeIn = db;
        }
        // Each class's table is made on its first use in a database with CREATE TABLE IF NOT
        // EXISTS, so a field added later never becomes a column; LitePal instead builds tables
        // from litepal.xml and alters them when its version rises.
        if (MADE.add(c.getName())) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(c))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(c)) sql.append(", ").append(column(f)).append(' ').append(type(f.getType()));
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /** Fields kept as columns: not static, of a simple type. */
    static synchronized List<Field> columns(Class<?> c) {
        List<Field> list = FIELDS.get(c);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> k = c; k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || type(f.getType()) == null) continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            FIELDS.put(c, list);
        }
        return list;
    }

    private static String column(Field f) {
        return "\"" + f.getName().toLowerCase() + "\"";
    }

    /**
     * Only int, Integer, String, boolean and Boolean fields are stored here, and fields of other
     * types are skipped; LitePal also stores long, float, double and Date fields.
     */
    private static String type(Class<?> t) {
        if (t == int.class || t == Integer.class) return "INTEGER";
        if (t == String.class || t == boolean.class || t == Boolean.class) return "TEXT";
        return null;
    }

    /** Booleans are kept as "true"/"false", so where("x = ?", "true") finds them. */
    private static void put(ContentValues values, Field f, Object v) {
        String key = column(f);
        if (v == null) values.putNull(key);
        else if (v instanceof Integer) values.put(key, (Integer) v);
        else values.put(key, v.toString());
    }

    static Object create(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** The model object of the cursor's current row. */
    static <T> T read(Class<T> c, Cursor cursor) throws IllegalAccessException {
        T o = c.cast(create(c));
        for (Field f : columns(c)) {
            int i = cursor.getColumnIndex(f.getName().toLowerCase());
            if (i < 0 || cursor.isNull(i)) continue;
            Class<?> t = f.getType();
            Object v;
            if (t == int.class || t == Integer.class) v = cursor.getInt(i);
            else if (t == boolean.class || t == Boolean.class) v = "true".equals(cursor.getString(i));
            else v = cursor.getString(i);
            f.set(o, v);
        }
        ((DataSupport) o).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
        return o;
    }
}
