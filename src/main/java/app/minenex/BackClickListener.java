/*
 * Closes the device-selection overlay when clicked: if the OverlayManager singleton holds a select
 * view, it is removed and both that view and its state reference are cleared.
 */
package app.minenex;

import android.view.View;

public final class BackClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        OverlayManager overlayManager = OverlayManager.getInstance();
        DeviceSelectView selectView = overlayManager.deviceSelectView;
        if (selectView != null)
        {
            overlayManager.removeFloatView(selectView);
            overlayManager.deviceSelectView = null;
            overlayManager.deviceSelectState = null;
        }
    }
}
