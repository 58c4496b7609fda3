package app.minenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ixvivel.game.R;

/**
 * The area a key acts on, drawn around the key in the key-mapping editor: a translucent circle
 * that fills the view, which is sized to the area.
 */
public final class AreaShapeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AreaShapeView(Context context) {
        super(context);
        paint.setColor(context.getResources().getColor(R.color.lib_color_8));
        paint.setAlpha(64);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawOval(0, 0, getWidth(), getHeight(), paint);
    }
}
