package app.minenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

/**
 * The identify guide's spotlight: a dimmed layer over the screen with a clear circle (centre and
 * radius in screen pixels) over the control the current step looks for; the detector scans the
 * square around the circle.
 */
public final class SpotlightView extends View {
    public int centerX;
    public int centerY;
    public int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpotlightView(Context context) {
        super(context);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x99000000);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
