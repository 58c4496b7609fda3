/*
 * Click handler that fires the guide broadcast, then launches the guide for the panel, then
 * removes the current overlay view.
 */
package app.minenex;

import android.view.View;

public final class ApplyClickListener2
  implements View.OnClickListener
{
  public final ActiveGuideView panel;
  
  public ApplyClickListener2(ActiveGuideView guideView)
  {
    panel = guideView;
  }
  
  @Override
  public final void onClick(View view)
  {
    panel.sendGuideBroadcast();
    ActiveGuideView.launchGuide(panel);
    OverlayManager.getInstance().removeCurrentView();
  }
}
