/*
 * Creates and opens the SQLite file holding a single download table, with one row per download:
 * file and package names, icon and APK URLs, total length and bytes finished.
 */
package app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDbHelper extends SQLiteOpenHelper {
	
    public DownloadDbHelper(Context context) {
        super(context, "mydata.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists download (id integer primary key autoincrement,fileName varchar, iconUrl varchar,"
        		+ "pkName varchar, apkUrl varchar,length integer,finished integer)");
    }

    /**
     * Schema version 1 has no upgrade steps, so a version bump changes nothing.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }
}
