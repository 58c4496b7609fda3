/*
 * Classifies video frames by color. Each method converts ARGB pixels to hue, saturation and value
 * through ColorMath, counts the pixels that fall in a color band chosen by mode, and compares that
 * count, as a share of the scanned area, with fixed thresholds. The mode field, fixed at
 * construction, picks the band, whether a centered circular mask limits the scan, and which logger
 * gets the ratio; the enabled flag, set through setDebug, adds a per-row HSV dump. The region
 * finders grow a bounding rectangle from an inverted start and return it only when the ratio falls
 * in range, otherwise null. checkRect alone writes back into the caller's pixel array.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.util.AppUtils;

import imaging.ColorMath;
import melnozo.RegionDetector;
import debug.Log2;

/**
 * Detect targets based on colors
 */
public final class TargetDetector implements Detector, RegionDetector  {
  /**
   * Detection variant; 0, 1 and any other value select different color rules and logging.
   */
  public final int mode;

  /**
   * Turns on the per-row HSV text dumps in the region finders; false after construction and
   * changed only through setDebug.
   */
  public boolean enabled;

  public TargetDetector(final int mode) {
    this.mode = mode;
    this.enabled = false;
  }

  @Override
  public void setDebug(final boolean enabled) {
    // Besides the row dumps, this decides whether ratios go to AppUtils.writeLog or to Log2 or
    // AppHelpers.
    this.enabled = enabled;
  }

  @Override
  public int getMode() {
    // Returns 1 whatever the mode field holds.
    return 1;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public float getMargin() {
    return 0;
  }

  @Override
  public float getOffset() {
    // Mode 1 gets 0.4, every other mode 0.6.
    return mode == 1 ? 0.4f : 0.6f;
  }

  @Override
  public float getMinScore() {
    return 0;
  }

  @Override
  public float getRatioLimit() {
    // 0.85 for mode 1, 0 for any other mode.
    return mode == 1 ? 0.85f : 0;
  }

  /**
   * Binarize the pixels inside the rectangle in place and check the share of pure red pixels
   * @param pixels All pixels
   * @param width Video width
   * @param height Video height
   * @param rect Region to check
   * @return True if the red ratio is in range
   */
  @Override
  public boolean checkRect(final int[] pixels,
                                final int width,
                                final int height,
                                final Rect rect) {
    // Only mode 1 binarizes and measures; other modes leave the pixels untouched and report false.
    if (mode != 1) {
      return false;
    }
    final float[] hsv = new float[3];
    float redSize = 0;
    // Both loops stop at the frame edge, so a rectangle reaching past the right or bottom edge is
    // scanned only in its visible part, while the ratio below still divides by the full rectangle
    // area.
    for (int y = rect.top; y < rect.bottom && y < height; y++) {
      for (int x = rect.left; x < rect.right && x < width; x++) {
        final int index = y * width + x;
        final int pixel = pixels[index];
        // hsv is filled before the alpha test but read only for opaque pixels.
        ColorMath.colorToHsv(pixel, hsv);
        // Fully transparent pixels become 0 whatever their color.
        if (Color.alpha(pixel) == 0) {
          pixels[index] = 0;
        } else {
          final float hue = hsv[0];
          // Hue is compared with ==, so only the exact hues 0, 120 and 300, with value above 0.45,
          // become white; a hue of 119.9 falls through to the next test.
          if ((hue == 120f || hue == 300f || hue == 0f) && hsv[2] > 0.45f) {
            pixels[index] = Color.WHITE;
          } else if (hue >= 25f && hue < 35f && hsv[1] > 0.7f && hsv[2] > 0.2f) {
            pixels[index] = Color.WHITE;
          } else {
            pixels[index] = Color.BLACK;
          }
        }
        // Tested on pixel, the value read before the write above, so binarizing doesn't change the
        // count; red must exceed 50 while green and blue are both exactly 0.
        if (Color.red(pixel) > 50 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
          redSize++;
        }
      }
    }
    // Example: a 10 by 10 rectangle with 20 red pixels gives 20 / 100 = 0.2, which is in range, so
    // true. An empty rectangle gives 0 / 0, which is NaN in float, and both comparisons then fail.
    final float r = redSize / (rect.height() * rect.width());
    AppHelpers.logValue("no bullet ratio: ", r);
    return r > 0.05f && r < 1;
  }

  @Override
  public Rect binarizeCenter(final int[] pixels,
                             final int width,
                             final int height,
                             final Size targetSizeInput,
                             final int[][] points) {
    // Mode 1 ignores pixels and points and returns a rectangle of the requested size centered on
    // the frame; a 1080 by 720 frame with a 200 by 100 target gives left 440, top 310, right 640,
    // bottom 410.
    if (mode == 1) {
      int x1 = (width / 2) - (targetSizeInput.getWidth() / 2);
      int y1 = (height / 2) - (targetSizeInput.getHeight() / 2);
      int x2 = (width / 2) - (targetSizeInput.getWidth() / 2) + (targetSizeInput.getWidth());
      int y2 = (height / 2) - (targetSizeInput.getHeight() / 2) + (targetSizeInput.getHeight());
      return new Rect(x1, y1, x2, y2);
    } else {
      float[] hsv = new float[3];
      float targetSize = 0;
      int targetW = targetSizeInput.getWidth(), targetH = targetSizeInput.getHeight();
      // The scan stops targetH rows and targetW columns short of the bottom and right edges, yet
      // the ratio divides by the whole frame, so those margins only lower the ratio.
      for (int y = 0; y < height - targetH; y++) {
        for (int x = 0; x < width - targetW; x++) {
          ColorMath.colorToHsv(pixels[y * width + x], hsv);
          // Hue above 15.5 up to 19.5 and saturation above 0.45 up to 0.85.
          if ((hsv[0] > 15.5f && hsv[0] <= 19.5f)
                  && (hsv[1] > 0.45f && hsv[1] <= 0.85f)) {
            targetSize++;
          }
        }
      }
      float r = targetSize / (float) (width * height);
      if (mode == 0) {
        Log2.logValue("detect: ", r);
      } else {
        AppHelpers.logValue("detect: ", r);
      }
      // A non-null result only signals a hit; the Rect is empty, not located. A 1000 by 1000 frame
      // needs more than 7500 matching pixels to pass 0.0075.
      return r > 0.0075f ? new Rect() : null;
    }
  }

  /**
   * Leaves the pixels unchanged in every mode.
   */
  @Override
  public void markRegion(final int[] pixels,
                         final int width,
                         final int height,
                         final Rect rect,
                         final float offset) {
  }

  /**
   * Detect a figure inside a rectangle
   * @param pixels All pixels
   * @param videoW Video width
   * @param videoH Video height
   * @param offset Minimum saturation
   * @param figureType Figure type
   * @param debug Use the lower ratio thresholds
   * @return Rect
   */
  @Override
  public Rect findFigureRegion(final int[] pixels,
                               final int videoW,
                               final int videoH,
                               final float offset,
                               final int figureType,
                               final boolean debug) {
    // Mode 0 and the fallback branch run the same scan and thresholds; they differ only in which
    // logger gets the ratio when debug logging is off.
    if (mode == 0) {
      // Starts inverted (left at width, right at -1) so the first match sets the edges; if nothing
      // matches the ratio is 0 and null is returned, so the inverted rectangle never escapes.
      final Rect rect = new Rect(videoW, videoH, -1, -1);
      final float[] hsv = new float[3];
      final int videoCenterX = videoW / 2, videoCenterY = videoH / 2;
      float figureSpaceSize = 0, figureSize = 0;
      for (int y = 0; y < videoH; y++) {
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < videoW; x++) {
          // Skips pixels outside a circle of radius videoW / 2 around the frame center; they count
          // in neither numerator nor denominator, so on a 100 by 100 frame the ratio is taken over
          // about 7850 pixels, not 10000.
          if (Math.hypot(x - videoCenterX, y - videoCenterY) > videoW / 2f) {
            continue;
          }
          figureSpaceSize++;
          ColorMath.colorToHsv(pixels[y * videoW + x], hsv);
          // The per-pixel text is built only with debug logging on, though a builder is created
          // for every row.
          if (isEnabled()) {
            if (sb.length() > 0) {
              sb.append("|");
            }
            sb.append(AppHelpers.formatHsvPixel(x, hsv));
          }
          // Hue strictly between 15 and 22 with saturation above offset counts toward the figure.
          if ((hsv[0] > 15f && hsv[0] < 22)
                  && hsv[1] > offset) {
            figureSize++;
            if (x < rect.left) {
              rect.left = x;
            }
            if (x > rect.right) {
              rect.right = x;
            }
            // bottom moves only when y is not a new top, so matches confined to a single row leave
            // bottom at -1.
            if (y < rect.top) {
              rect.top = y;
            } else if (y > rect.bottom) {
              rect.bottom = y;
            }
          }
        }
        if (isEnabled()) {
          // One entry per row in a log named from figure and figureType; the last argument is
          // false only for row 0 and true for later rows and for the ratio line.
          AppUtils.writeLog(AppHelpers.concat("figure", figureType), sb.toString(), y > 0);
        }
      }
      // If the mask covers no pixel, as with a zero-width frame, this is 0 / 0 = NaN and every
      // threshold test fails.
      final float r = figureSize / figureSpaceSize;
      if (isEnabled()) {
        AppUtils.writeLog(AppHelpers.concat("figure", figureType), "figure ratio: " + r, true);
      } else {
        Log2.logValue("figure ratio: ", r);
      }
      // debug lowers the floor to 0.015; otherwise both switch arms require more than 0.03, so
      // figureType changes nothing here. Example: 300 matches over 7850 masked pixels gives about
      // 0.038, accepted either way.
      return debug ? (r > 0.015f && r < 0.1f) ? rect : null : switch (figureType) {
        case 1 -> (r > 0.03f && r < 0.1f) ? rect : null;
        default -> (r > 0.03f && r < 0.1f) ? rect : null;
      };
    } else if (mode == 1) {
      // Mode 1 scans the whole frame with no circular mask and divides by videoW * videoH.
      final Rect rect = new Rect(videoW, videoH, -1, -1);
      final float[] hsv = new float[3];
      float figureSize = 0;
      for (int y = 0; y < videoH; y++) {
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < videoW; x++) {
          ColorMath.colorToHsv(pixels[y * videoW + x], hsv);
          if (isEnabled()) {
            if (sb.length() > 0) {
              sb.append("|");
            }
            sb.append(AppHelpers.formatHsvPixel(x, hsv));
          }
          // Hue from 50 up to but not including 60, saturation at least offset and value above
          // 0.5.
          if ((hsv[0] >= 50 && hsv[0] < 60)
                  && hsv[1] >= offset && hsv[2] > 0.5) {
            figureSize++;
            if (x < rect.left) {
              rect.left = x;
            }
            if (x > rect.right) {
              rect.right = x;
            }
            if (y < rect.top) {
              rect.top = y;
            } else if (y > rect.bottom) {
              rect.bottom = y;
            }
          }
        }
        if (isEnabled()) {
          AppUtils.writeLog(AppHelpers.concat("figure", figureType), sb.toString(), y > 0);
        }
      }
      final float r = figureSize / (float) (videoW * videoH);
      if (isEnabled()) {
        AppUtils.writeLog(AppHelpers.concat("figure", figureType), "figure ratio: " + r, true);
      } else {
        AppHelpers.logValue("figure ratio: ", r);
      }
      // Here figureType matters: type 1 needs more than 0.1 and other types more than 0.05, while
      // debug applies 0.05 to all; every case rejects 0.75 or more. Example: 12000 matches in a
      // 200 by 100 frame gives 0.6, accepted for any type.
      return debug ? (r > 0.05f && r < 0.75f) ? rect : null : switch (figureType) {
        case 1 -> (r > 0.1f && r < 0.75f) ? rect : null;
        default -> (r > 0.05f && r < 0.75f) ? rect : null;
      };
    } else {
      // Same rule as mode 0, but the ratio goes through AppHelpers rather than Log2 when debug
      // logging is off.
      final Rect rect = new Rect(videoW, videoH, -1, -1);
      final float[] hsv = new float[3];
      final int videoCenterX = videoW / 2, videoCenterY = videoH / 2;
      float figureSpaceSize = 0, figureSize = 0;
      for (int y = 0; y < videoH; y++) {
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < videoW; x++) {
          if (Math.hypot(x - videoCenterX, y - videoCenterY) > videoW / 2f) {
            continue;
          }
          figureSpaceSize++;
          ColorMath.colorToHsv(pixels[y * videoW + x], hsv);
          if (isEnabled()) {
            if (sb.length() > 0) {
              sb.append("|");
            }
            sb.append(AppHelpers.formatHsvPixel(x, hsv));
          }
          if ((hsv[0] > 15f && hsv[0] < 22)
                  && hsv[1] > offset) {
            figureSize++;
            if (x < rect.left) {
              rect.left = x;
            }
            if (x > rect.right) {
              rect.right = x;
            }
            if (y < rect.top) {
              rect.top = y;
            } else if (y > rect.bottom) {
              rect.bottom = y;
            }
          }
        }
        if (isEnabled()) {
          AppUtils.writeLog(AppHelpers.concat("figure", figureType), sb.toString(), y > 0);
        }
      }
      final float r = figureSize / figureSpaceSize;
      if (isEnabled()) {
        AppUtils.writeLog(AppHelpers.concat("figure", figureType), "figure ratio: " + r, true);
      } else {
        AppHelpers.logValue("figure ratio: ", r);
      }
      return debug ? (r > 0.015f && r < 0.1f) ? rect : null : switch (figureType) {
        case 1 -> (r > 0.03f && r < 0.1f) ? rect : null;
        default -> (r > 0.03f && r < 0.1f) ? rect : null;
      };
    }
  }

  /**
   * Detect the sight region by color
   * @param pixels All pixels
   * @param videoW Video width
   * @param videoH Video height
   * @param offset Minimum saturation
   * @param debug Use the lower ratio threshold
   * @return Rect
   */
  @Override
  public Rect findSightRegion(final int[] pixels,
                              final int videoW,
                              final int videoH,
                              final float offset,
                              final boolean debug) {
    // Mode 0 and the fallback share the masked hue 15 to 22 rule of findFigureRegion but accept
    // any ratio from above 0.05 (0.025 with debug) up to, but not including, 1.
    if (mode == 0) {
      final Rect rect = new Rect(videoW, videoH, -1, -1);
      final float[] hsv = new float[3];
      final int videoCenterX = videoW / 2, videoCenterY = videoH / 2;
      float sightSpaceSize = 0, sightSize = 0;
      for (int y = 0; y < videoH; y++) {
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < videoW; x++) {
          if (Math.hypot(x - videoCenterX, y - videoCenterY) > videoW / 2f) {
            continue;
          }
          sightSpaceSize++;
          ColorMath.colorToHsv(pixels[y * videoW + x], hsv);
          if (isEnabled()) {
            if (sb.length() > 0) {
              sb.append("|");
            }
            sb.append(AppHelpers.formatHsvPixel(x, hsv));
          }
          if ((hsv[0] > 15f && hsv[0] < 22)
                  && hsv[1] > offset) {
            sightSize++;
            if (x < rect.left) {
              rect.left = x;
            }
            if (x > rect.right) {
              rect.right = x;
            }
            if (y < rect.top) {
              rect.top = y;
            } else if (y > rect.bottom) {
              rect.bottom = y;
            }
          }
        }
        if (isEnabled()) {
          // Rows go to the log named sight; false is passed only for row 0.
          AppUtils.writeLog("sight", sb.toString(), y > 0);
        }
      }
      final float r = sightSize / sightSpaceSize;
      if (isEnabled()) {
        AppUtils.writeLog("sight", "sight ratio: " + r, true);
      } else {
        Log2.logValue("sight ratio: ", r);
      }
      // Example: 500 matches over 7850 masked pixels gives about 0.064, accepted with or without
      // debug.
      return debug ? (r > 0.025f && r < 1) ? rect : null : (r > 0.05f && r < 1) ? rect : null;
    } else if (mode == 1) {
      final Rect rect = new Rect(videoW, videoH, -1, -1);
      final float[] hsv = new float[3];
      float sightSize = 0;
      for (int y = 0; y < videoH; y++) {
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < videoW; x++) {
          ColorMath.colorToHsv(pixels[y * videoW + x], hsv);
          if (isEnabled()) {
            if (sb.length() > 0) {
              sb.append("|");
            }
            sb.append(AppHelpers.formatHsvPixel(x, hsv));
          }
          // The red band wraps around hue 0, covering 355 to 360 and 0 up to 5, so two comparisons
          // joined by or are needed; value is not checked here.
          if ((hsv[0] >= 355 || hsv[0] < 5)
                  && hsv[1] >= offset) {
            sightSize++;
            if (x < rect.left) {
              rect.left = x;
            }
            if (x > rect.right) {
              rect.right = x;
            }
            if (y < rect.top) {
              rect.top = y;
            } else if (y > rect.bottom) {
              rect.bottom = y;
            }
          }
        }
        if (isEnabled()) {
          AppUtils.writeLog("sight", sb.toString(), y > 0);
        }
      }
      final float r = sightSize / (float) (videoW * videoH);
      if (isEnabled()) {
        AppUtils.writeLog("sight", "sight ratio: " + r, true);
      } else {
        AppHelpers.logValue("sight ratio: ", r);
      }
      // Needs more than 0.3 of the frame (0.15 with debug); in a 100 by 100 frame, 3001 matches
      // pass without debug and 1501 pass with it.
      return debug ? (r > 0.15f && r < 1) ? rect : null : (r > 0.3f && r < 1) ? rect : null;
    } else {
      final Rect rect = new Rect(videoW, videoH, -1, -1);
      final float[] hsv = new float[3];
      final int videoCenterX = videoW / 2, videoCenterY = videoH / 2;
      float sightSpaceSize = 0, sightSize = 0;
      for (int y = 0; y < videoH; y++) {
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < videoW; x++) {
          if (Math.hypot(x - videoCenterX, y - videoCenterY) > videoW / 2f) {
            continue;
          }
          sightSpaceSize++;
          ColorMath.colorToHsv(pixels[y * videoW + x], hsv);
          if (isEnabled()) {
            if (sb.length() > 0) {
              sb.append("|");
            }
            sb.append(AppHelpers.formatHsvPixel(x, hsv));
          }
          if ((hsv[0] > 15f && hsv[0] < 22)
                  && hsv[1] > offset) {
            sightSize++;
            if (x < rect.left) {
              rect.left = x;
            }
            if (x > rect.right) {
              rect.right = x;
            }
            if (y < rect.top) {
              rect.top = y;
            } else if (y > rect.bottom) {
              rect.bottom = y;
            }
          }
        }
        if (isEnabled()) {
          AppUtils.writeLog("sight", sb.toString(), y > 0);
        }
      }
      final float r = sightSize / sightSpaceSize;
      if (isEnabled()) {
        AppUtils.writeLog("sight", "sight ratio: " + r, true);
      } else {
        AppHelpers.logValue("sight ratio: ", r);
      }
      return debug ? (r > 0.025f && r < 1) ? rect : null : (r > 0.05f && r < 1) ? rect : null;
    }
  }

  /**
   * Detect the reload indicator region
   * @param pixels All pixels
   * @param width Video width
   * @param height Video height
   * @param offset Minimum saturation
   * @param useHistogram Use the lower ratio threshold
   * @return Rect
   */
  @Override
  public Rect findRegionFast(final int[] pixels,
                             final int width,
                             final int height,
                             final float offset,
                             final boolean useHistogram) {
    // Mode 1 has no reload check and always returns null.
    if (mode == 1) {
      return null;
    } else {
      final Rect rect = new Rect(width, height, -1, -1);
      final float[] hsv = new float[3];
      final int videoCenterX = width / 2, videoCenterY = height / 2;
      float backgroundSpaceSize = 0, backgroundSize = 0;
      for (int y = 0; y < height; y++) {
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < width; x++) {
          if (Math.hypot(x - videoCenterX, y - videoCenterY) > width / 2f) {
            continue;
          }
          backgroundSpaceSize++;
          ColorMath.colorToHsv(pixels[y * width + x], hsv);
          if (isEnabled()) {
            if (sb.length() > 0) {
              sb.append("|");
            }
            sb.append(mode == 0 ? AppHelpers.formatHsvPixel(x, hsv) : AppHelpers.formatHsvPixel(x, hsv));
          }
          // Same hue and saturation rule as the masked figure and sight scans.
          if ((hsv[0] > 15f && hsv[0] < 22)
                  && hsv[1] > offset) {
            backgroundSize++;
            if (x < rect.left) {
              rect.left = x;
            }
            if (x > rect.right) {
              rect.right = x;
            }
            if (y < rect.top) {
              rect.top = y;
            } else if (y > rect.bottom) {
              rect.bottom = y;
            }
          }
        }
        if (isEnabled()) {
          if (mode == 0) {
            // Rows go to the log named reload; false is passed only for row 0.
            AppUtils.writeLog("reload", sb.toString(), y > 0);
          } else {
            AppUtils.writeLog("reload", sb.toString(), y > 0);
          }
        }
      }
      final float r = backgroundSize / backgroundSpaceSize;
      // Only the logger used with debug logging off depends on mode: Log2 for mode 0, AppHelpers
      // otherwise.
      if (isEnabled()) {
        if (mode == 0) {
          AppUtils.writeLog("reload", "reload ratio: " + r, true);
        } else {
          AppUtils.writeLog("reload", "reload ratio: " + r, true);
        }
      } else if (mode == 0) {
        Log2.logValue("reload ratio: ", r);
      } else {
        AppHelpers.logValue("reload ratio: ", r);
      }
      // Example: a masked area of 7850 pixels needs at least 55 matches to pass 0.007, or at least
      // 28 with useHistogram to pass 0.0035.
      return useHistogram ? (r > 0.0035f && r < 1) ? rect : null : (r > 0.007f && r < 1) ? rect : null;
    }
  }
}
