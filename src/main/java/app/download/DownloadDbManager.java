/*
 * Wraps the download table with lookups and updates matched by apkUrl, sharing one SQLiteDatabase
 * handle among callers through a reference count. Each query opens through openReadable or
 * openWritable and ends with release. The first open fetches the handle, and the release that
 * brings the count back to zero closes it. DownloadManager also calls openWritable and release
 * directly around its insert, so every open needs exactly one matching release.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadDbManager {
	
	public DownloadDbHelper helper;
	public SQLiteDatabase database;
	/**
	 * Number of callers currently holding database; it only changes inside the synchronized open
	 * and release methods.
	 */
	public AtomicInteger openCount = new AtomicInteger();
	/**
	 * Read by getInstance, which throws until this has been assigned.
	 */
	public static DownloadDbManager instance;
	
	public DownloadDbManager(Context context) {
		helper = new DownloadDbHelper(context);
	}
	
	public final boolean exists(String apkUrl) {
		SQLiteDatabase db = openReadable();
		Cursor cursor = db.query("download", null, "apkUrl = ?", new String[]{apkUrl}, null, null, null, null);
		// True when at least one row has this apkUrl; the cursor and the shared handle are both
		// released before returning.
		boolean exists = cursor.moveToNext();
		cursor.close();
		release();
		return exists;
	}
	
	public final void update(DownloadInfo info) {
		SQLiteDatabase db = openWritable();
		ContentValues values = new ContentValues();
		values.put("fileName", info.fileName);
		values.put("iconUrl", info.iconUrl);
		values.put("pkName", info.pkName);
		values.put("apkUrl", info.apkUrl);
		values.put("length", info.length);
		values.put("finished", info.finished);
		// Overwrites every row whose apkUrl matches; a URL with no row is left as is, since
		// nothing is inserted here.
		db.update("download", values, "apkUrl = ?", new String[]{info.apkUrl});
		release();
	}
	
	public final DownloadInfo findByUrl(String apkUrl) {
		SQLiteDatabase db = openReadable();
		DownloadInfo info = null;
		Cursor cursor = db.query("download", null, "apkUrl = ?", new String[]{apkUrl}, null, null, null, null);
		// A DownloadInfo is built whenever the cursor exists, so a URL with no row gives an object
		// with default fields rather than null; with several matching rows, the last one read
		// wins.
		if(cursor != null) {
			info = new DownloadInfo();
			while(cursor.moveToNext()) {
				String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
				String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
				String pkName = cursor.getString(cursor.getColumnIndex("pkName"));
				int length = cursor.getInt(cursor.getColumnIndex("length"));
				int finished = cursor.getInt(cursor.getColumnIndex("finished"));
				
				info.fileName = fileName;
				info.iconUrl = iconUrl;
				info.pkName = pkName;
				info.apkUrl = apkUrl;
				info.length = length;
				info.finished = finished;
				// paused is not stored in the table, so a loaded entry always starts unpaused.
				info.paused = false;
			}
			cursor.close();
		}
		release();
		return info;
	}
	
	/**
	 * Returns one DownloadInfo per table row, with paused reset to false; an empty table gives an
	 * empty list.
	 */
	public final ArrayList<DownloadInfo> queryAll() {
		SQLiteDatabase db = openReadable();
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = db.rawQuery("select * from download", null);
		if(cursor != null) {
			while(cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
				String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
				String pkName = cursor.getString(cursor.getColumnIndex("pkName"));
				String apkUrl = cursor.getString(cursor.getColumnIndex("apkUrl"));
				int length = cursor.getInt(cursor.getColumnIndex("length"));
				int finished = cursor.getInt(cursor.getColumnIndex("finished"));
				info.fileName = fileName;
				info.iconUrl = iconUrl;
				info.pkName = pkName;
				info.apkUrl = apkUrl;
				info.length = length;
				info.finished = finished;
				list.add(info);
				info.paused = false;
			}
			cursor.close();
		}
		release();
		return list;
	}
	
	public static synchronized DownloadDbManager getInstance() {
		if(instance == null)
			throw new IllegalStateException("DbManager is not init in application");
		return instance;
	}
	
	public final synchronized SQLiteDatabase openWritable() {
		// Only the first opener fetches the handle; later openers get the same object until the
		// count drops back to zero.
		int count = openCount.incrementAndGet();
		if(count == 1) {
			database = helper.getWritableDatabase();
		}
		return database;
	}
	
	public final synchronized SQLiteDatabase openReadable() {
		int count = openCount.incrementAndGet();
		if(count == 1) {
			database = helper.getReadableDatabase();
		}
		return database;
	}
	
	public final synchronized void release() {
		int count = openCount.decrementAndGet();
		// The last release closes the shared handle; the next open fetches a fresh one from the
		// helper.
		if(count == 0) {
			database.close();
		}
	}
}
