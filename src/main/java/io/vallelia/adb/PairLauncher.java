/*
 * Runs PairServer as a separate app_process started from this app's own APK and returns its
 * trimmed standard output, or null when the package lookup or the JSON encoding fails.
 */
package io.vallelia.adb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public final class PairLauncher {

  public static String runPairServer(Context context, Object... args) {
    try {
      String argsJson = new JSONArray(args).toString();
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
      // Arguments travel as a JSON array, Base64-encoded without line breaks so that they stay one
      // shell word after the package name.
      String script = "export CLASSPATH=" +  appInfo.sourceDir +
              "\nexec app_process /system/bin --nice-name=pair_client " + PairServer.class.getName() +
              " " + context.getPackageName() + " " + Base64.encodeToString(argsJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
      StringWriter writer = new StringWriter();
      // ShellExecutor keeps its finished flag in static state, so holding lock keeps runs from
      // overlapping.
      synchronized (ShellExecutor.lock) {
        ShellExecutor.execute(Collections.singletonList("sh"), script, writer);
      }
      return writer.toString().trim();
    } catch (PackageManager.NameNotFoundException | JSONException ignored) {
      return null;
    }
  }
}
