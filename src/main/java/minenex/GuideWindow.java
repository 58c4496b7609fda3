package minenex;

import android.content.Context;
import android.view.View;

/**
 * The guide layer over the game while a macro is edited, showing the macro's anchor. Nothing in
 * the tree creates it (OverlayManager.guideWindow stays null); FloatMacroView gives it the anchor
 * of an imported macro and removes it when editing starts.
 */
public class GuideWindow extends View {
    public int anchor;

    public GuideWindow(Context context) {
        super(context);
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
        invalidate();
    }
}
