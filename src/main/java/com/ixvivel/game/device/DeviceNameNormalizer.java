/*
 * Maps a raw device name to a display name using a JSON array of entries, each holding a "name"
 * and a "package" list of regular expressions, all kept on one shared instance. NormalizerLoadTask
 * downloads that array in the background and, back on the main thread, installs it as the owner's
 * entries. Until entries is set, normalize returns its input unchanged.
 */
package com.ixvivel.game.device;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvivel.game.util.AppUtils;

import app.core.HttpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceNameNormalizer {
    public long lastUpdate = 0;
    public boolean loading = false;
    public JSONArray entries = null;

    public static DeviceNameNormalizer instance;

    public static DeviceNameNormalizer getInstance() {
        if (instance == null) {
            instance = new DeviceNameNormalizer();
        }
        return instance;
    }

    // Returns the name of the first entry whose "package" patterns match, else the input
    public String normalize(String name) {
        String ret = name;
        if (entries != null) {
            try {
                boolean matched = false;
                for (int i = 0; i < entries.length(); i++) {
                    final JSONObject entry = entries.getJSONObject(i);
                    final JSONArray package_obj = entry.getJSONArray("package");
                    for (int j = 0; j < package_obj.length(); j++) {
                        final String expression = package_obj.getString(j);
                        // Patterns are compiled on every call, and find() matches anywhere in the
                        // name. So with an entry {"name":"Pad X","package":["^abc","xyz"]}, the
                        // input "my-xyz-1" returns "Pad X". The first matching entry in array
                        // order wins.
                        final Pattern pattern = Pattern.compile(expression);
                        final Matcher matcher = pattern.matcher(name);
                        if (matcher.find()) {
                            matched = true;
                            ret = entry.getString("name");
                            break;
                        }
                    }
                    if (matched) break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static final class NormalizerLoadTask extends AsyncTask<String, Integer, String> {
        public final DeviceNameNormalizer owner;
        public NormalizerLoadTask(DeviceNameNormalizer owner) {
            this.owner = owner;
        }
        @Override
        public final String doInBackground(String[] urls) {
            return HttpHelper.get(urls[0], null);
        }
        @Override
        public final void onPostExecute(String result) {
            owner.loading = false;
            owner.lastUpdate = System.currentTimeMillis();
            if (!TextUtils.isEmpty(result)) {
                try {
                    owner.entries = new JSONArray(result);
                } catch (Exception ignored){}
            }
            AppUtils.logLong("Normalizer: " + result);
        }
    }
}
