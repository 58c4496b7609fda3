package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;

public final class ToastView extends RelativeLayout {
    /**
     * showIcon controls whether the icon is shown. A hidden icon is GONE, so it also takes no layout
     * space.
     */
    public ToastView(Context context, String text, boolean showIcon) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_toast, this);
        TextView textView = (TextView) findViewById(R.id.tv_content);
        textView.setText(text);
        // After 2 seconds, the overlay's current toast is removed.
        textView.postDelayed(new ToastDismissTask(), 2000L);
        ImageView imageView = (ImageView) findViewById(R.id.iv_icon);
        if (!showIcon) {
            imageView.setVisibility(View.GONE);
        }
    }
}
