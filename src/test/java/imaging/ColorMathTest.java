package imaging;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The detectors pick Color.luminance on API 24+ and ColorMath below it, and read hue ranges such
 * as 15..22 from ColorMath.colorToHsv: both must give the platform's values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // colour maths needs no app start
public class ColorMathTest {

    @Test
    public void hsvAndLuminanceMatchThePlatform() {
        float[] ours = new float[3], platform = new float[3];
        for (int r = 0; r < 256; r += 15) {
            for (int g = 0; g < 256; g += 17) {
                for (int b = 0; b < 256; b += 51) {
                    int color = Color.rgb(r, g, b);
                    ColorMath.colorToHsv(color, ours);
                    Color.colorToHSV(color, platform);
                    for (int i = 0; i < 3; i++) {
                        assertEquals(Integer.toHexString(color) + "[" + i + "]", platform[i], ours[i], 0.01f);
                    }
                    assertEquals(Integer.toHexString(color), Color.luminance(color), ColorMath.luminance(color), 1e-4);
                }
            }
        }
    }

    @Test
    public void hueBelowZeroWrapsAndGreyHasNoHue() {
        float[] hsv = new float[3];
        ColorMath.colorToHsv(0xFFFF0080, hsv);
        assertEquals(329.88f, hsv[0], 0.01f);
        ColorMath.colorToHsv(0xFF808080, hsv);
        assertEquals(0f, hsv[0], 0f);
        assertEquals(0f, hsv[1], 0f);
        assertEquals(128 / 255f, hsv[2], 1e-6f);
    }
}
