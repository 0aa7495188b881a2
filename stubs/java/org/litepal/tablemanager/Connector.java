// Stand-in for LitePal 1.x's Connector: opens (or creates) the app's SQLite database.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

public class Connector {
    private static SQLiteDatabase db;
    private static Context owner;

    /** The database of the running application; tables are made per model class when first used. */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (db == null || owner != context || !db.isOpen()) {
            db = context.openOrCreateDatabase("ellatec.db", Context.MODE_PRIVATE, null);
            owner = context;
        }
        return db;
    }
}
