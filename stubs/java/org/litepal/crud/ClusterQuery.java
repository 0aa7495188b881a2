// Stand-in for LitePal 1.x's ClusterQuery: the rows of a where(...) of DataSupport.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers only find, findFirst and count, unlike LitePal's ClusterQuery, which also has select,
 * order, limit, offset and sum, average, max and min.
 */
public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        Cursor cursor = DataSupport.db(modelClass).query(DataSupport.table(modelClass), new String[]{"COUNT(*)"},
                DataSupport.clause(conditions), DataSupport.args(conditions), null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = DataSupport.db(modelClass).query(DataSupport.table(modelClass), null,
                DataSupport.clause(conditions), DataSupport.args(conditions), null, null, "id", limit);
        try {
            while (cursor.moveToNext()) list.add(DataSupport.read(modelClass, cursor));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
