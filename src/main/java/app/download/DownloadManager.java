/*
 * Keeps the in-memory tasks and threads, keyed by apkUrl, on top of the stored rows. stopTask sets
 * the paused flag that the thread polls. DownloadDbManager needs its instance set before the first
 * getInstance call here, because the constructor fetches it.
 */
package app.download;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public final class DownloadManager {
	
	public static DownloadManager instance;
	public HashMap<String, DownloadInfo> tasks = new HashMap<String, DownloadInfo>();
	public HashMap<String, DownloadThread> threads = new HashMap<String, DownloadThread>();
	/**
	 * Handed to each thread when it starts, so a listener set later only reaches threads started
	 * afterwards.
	 */
	public DownloadListener2 listener;
	public DownloadDbManager dbManager;

	public DownloadManager() {
		dbManager = DownloadDbManager.getInstance();
	}

	public static synchronized DownloadManager getInstance() {
		if(instance == null) {
			synchronized (DownloadManager.class) {
				if(instance == null)
					instance = new DownloadManager();
			}
		}
		return instance;
	}
	
	public final void addTask(DownloadInfo info) {
		if(dbManager.exists(info.apkUrl) == false) {
			SQLiteDatabase database = dbManager.openWritable();
			ContentValues values = new ContentValues();
			values.put("fileName", info.fileName);
			values.put("iconUrl", info.iconUrl);
			values.put("pkName", info.pkName);
			values.put("apkUrl", info.apkUrl);
			values.put("length", info.length);
			values.put("finished", info.finished);
			database.insert("download", null, values);
			dbManager.release();
			tasks.put(info.apkUrl, info);
		}else {
			// For a known URL the stored row is loaded, but an existing in-memory entry is kept,
			// so a running task's live object is not replaced.
			DownloadInfo infoDb = dbManager.findByUrl(info.apkUrl);
			if(tasks.containsKey(info.apkUrl) == false) {
				tasks.put(info.apkUrl, infoDb);
			}
		}
	}
	
	public final void startTask(String url) {
		DownloadInfo info = dbManager.findByUrl(url);
		// Must come before the thread is built, because the DownloadThread constructor reads this
		// map entry and marks it as downloading.
		tasks.put(url, info);
		DownloadThread thread = new DownloadThread(url, dbManager, listener);
		thread.start();
		threads.put(url, thread);
	}
	
	public final void stopTask(String url) {
		DownloadInfo info = tasks.get(url);
		if(info != null) {
			if(info.downloading) {
				DownloadInfo info2 = tasks.get(url);
				if(info2 != null)
					info2.paused = true;
			}
		}
		// The entry is removed even when nothing is running; a running thread keeps its own
		// reference to the info, so it still sees paused.
		tasks.remove(url);
	}
	
	

}
