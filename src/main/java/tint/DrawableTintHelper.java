/*
 * Applies a tint to a drawable, using the compat tint API or a color filter depending on the
 * platform level. Null input returns null, and without a tint list only devices below API 23 get
 * the drawable mutated.
 */
package tint;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableTintHelper {

  public static Drawable wrapAndTint(Drawable drawable,
                                     ColorStateList tintList,
                                     PorterDuff.Mode mode) {
    boolean VectorEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    if (drawable == null) return null;
    if (tintList != null) {
      // Wrapping then mutating gives this drawable its own state, so the tint does not reach
      // others sharing it; the wrapped object is what gets returned.
      drawable = DrawableCompat.wrap(drawable).mutate();
      DrawableCompat.setTintList(drawable, tintList);
      // Only set the tint mode if specified
      if (mode != null) {
        DrawableCompat.setTintMode(drawable, mode);
      }
    } else if (VectorEnabled) {
      drawable.mutate();
    }
    return drawable;
  }

  public static void setTint(Drawable drawable, int tint) {
    // Color.TRANSPARENT (0) means no tint: on API 21 the color filter is cleared, and elsewhere
    // the tint list is set to null.
    boolean hasTint = (tint != Color.TRANSPARENT);
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      if (hasTint) {
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
      } else {
        drawable.setColorFilter(null);
      }
    } else {
      if (hasTint) {
        DrawableCompat.setTint(drawable, tint);
      } else {
        DrawableCompat.setTintList(drawable, null);
      }
    }
  }
}
