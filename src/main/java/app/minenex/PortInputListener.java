package app.minenex;

import android.view.View;
import android.widget.EditText;

/** The connect port typed on the port pad: taken as the found one would be. */
public final class PortInputListener implements View.OnClickListener {
    public final ActiveGuideView view;
    public final EditText editText;
    public final View portLayout;
    public final View contentLayout;

    public PortInputListener(ActiveGuideView view, EditText editText, View portLayout, View contentLayout) {
        this.view = view;
        this.editText = editText;
        this.portLayout = portLayout;
        this.contentLayout = contentLayout;
    }

    @Override
    public final void onClick(View v) {
        String text = editText.getText().toString();
        int port = text.isEmpty() ? 0 : Integer.parseInt(text);
        if (port <= 0 || port > 65535) {
            return;
        }
        portLayout.setVisibility(View.GONE);
        view.showPairing(port, view.findViewById(com.ixvivel.game.R.id.rl_detect_adb_port), contentLayout, null);
    }
}
