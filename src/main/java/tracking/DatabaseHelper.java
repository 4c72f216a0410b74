/*
 * Keeps one SQLiteOpenHelper per process for the RKStorage database, and creates the
 * catalystLocalStorage key/value table only when the file is new.
 */
package tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Opens React Native AsyncStorage's database, where the JS side keeps its settings.
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "RKStorage", null, 1);
    }

    /**
     * Synchronized so that racing first calls still build a single helper; using the application
     * context keeps the helper from holding an activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
