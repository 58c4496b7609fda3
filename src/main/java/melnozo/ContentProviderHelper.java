package melnozo;

import android.app.IActivityManager;
import android.app.IActivityManager$ContentProviderHolder;

public final class ContentProviderHelper
{
  /**
   * Calls the IActivityManager method directly, with the other two arguments fixed at 0 and null.
   */
  public static IActivityManager$ContentProviderHolder getExternalProvider(
      final IActivityManager am, final String name) {
    return am.getContentProviderExternal(name, 0, null);
  }
}
