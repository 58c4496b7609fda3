/*
 * Keeps text fetched from the network in a list of tagged entries, plus two flags that show
 * whether a fetch or a report is in progress. ReadTask downloads a URL on a worker thread and
 * then, on the main thread, appends an entry under its fixed package name with type 0. getData
 * later looks that entry up. ReportTask posts a body to a URL and only toggles its flag. Each task
 * sets its flag in onPreExecute and clears it in onPostExecute, so the flag stays set for the
 * whole request.
 */
package app.core;

import android.os.AsyncTask;

import com.ixvivel.game.util.AppUtils;

import java.util.ArrayList;

public final class DataCache {

    /**
     * Scans in insertion order and returns the data of the first type-0 entry whose key matches,
     * so after repeated reads for one key the oldest result wins. Returns null when nothing
     * matches, and also when the matching entry stored a null result.
     */
    public final String getData(String key) {
        for (CacheEntry entry : entries_) {
            if (entry.type_ == 0 && entry.key_.equals(key)) {
                return entry.data_;
            }
        }

        return null;
    }

    public boolean loading_ = false;
    public boolean reporting_ = false;
    /**
     * Appended only from ReadTask.onPostExecute, which AsyncTask runs on the main thread.
     */
    public final ArrayList<CacheEntry> entries_ = new ArrayList<CacheEntry>();

    public static final class ReadTask extends AsyncTask<String, Void, String> {

        public final DataCache cache_;
        public final String package_ = "com.tencent.tmgp.pubgmhd";
        public final int type_ = 0;

        public ReadTask(DataCache self) {
            cache_ = self;
        }

        @Override
        public final void onPreExecute() {
            cache_.loading_ = true;
        }

        @Override
        public final String doInBackground(String[] params) {
            // params[0] is the URL to fetch; executing with no arguments throws
            // ArrayIndexOutOfBoundsException.
            return HttpHelper.get(params[0], null);
        }

        @Override
        public final void onPostExecute(String result) {
            cache_.loading_ = false;
            // The result is stored as returned, with no check for null or empty text.
            CacheEntry entry = new CacheEntry(package_, type_, result);
            cache_.entries_.add(entry);
            AppUtils.logLong("read, package: " + package_ + ", data: " + result);
        }
    }

    public static final class ReportTask extends AsyncTask<String, Void, String> {

        public final DataCache cache_;

        public ReportTask(DataCache self) {
            cache_ = self;
        }

        @Override
        public final void onPreExecute() {
            cache_.reporting_ = true;
        }

        @Override
        public final String doInBackground(String[] params) {
            // params[0] is the target URL and params[1] the body, so both arguments are required.
            AppUtils.logLong(text.Strings.builder("report: ").append(params[1]).toString());
            return HttpHelper.post(params[0], null, params[1]);
        }

        @Override
        public final void onPostExecute(String result) {
            cache_.reporting_ = false;
        }
    }

    public static DataCache instance;

    /**
     * Holds a key, a numeric type tag and a payload; getData only matches tag 0.
     */
    public static final class CacheEntry {
        public String key_;
        public int type_;
        public String data_;

        public CacheEntry(String k, int t, String d) {
            key_ = k;
            type_ = t;
            data_ = d;
        }
    }
}
