/*
 * Builds the settings panel for a single-touch macro step: it inflates the layout, fills a spinner
 * with touch target choices and binds the choice to the group field of the shared DeviceManager's
 * current bindStep. The constructor builds two parallel lists, display labels and string keys, so
 * a spinner position picks the key at the same index. It then preselects the spinner from the
 * step's existing group and may hide the whole target row depending on the current game.
 */
package app.minenex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;
import util.MathUtil;

public final class SingleTouchMacroView
  extends RelativeLayout
{
  /**
   * Shared singleton: edits go straight into its device.bindStep, so the step bound there is the
   * one this view changes.
   */
  public final DeviceManager deviceManager = DeviceManager.getInstance();
  
  public SingleTouchMacroView(Context context)
  {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro_sub_singletouch_normal, this);
    Resources resources = getResources();
    // Keys are looked up by spinner position and the lookup loop runs to labels.size(), so the two
    // lists must stay the same length and order.
    final ArrayList labels = new ArrayList();
    final ArrayList keys = new ArrayList();
    MathUtil.addOption(resources, R.string.touch_target_mapping, labels, keys, "mapping");
    MathUtil.addOption(resources, R.string.probe_left, labels, keys, "probe_left");
    MathUtil.addOption(resources, R.string.probe_right, labels, keys, "probe_right");
    MathUtil.addOption(resources, R.string.squat, labels, keys, "squat");
    MathUtil.addOption(resources, R.string.voldemort, labels, keys, "voldemort");
    MathUtil.addOption(resources, R.string.sight_on, labels, keys, "sight");
    MathUtil.addOption(resources, R.string.touch_target_fire, labels, keys, "fire");
    MathUtil.addOption(resources, R.string.bag, labels, keys, "bag");
    MathUtil.addOption(resources, R.string.sight_chooser, labels, keys, "sight_chooser");
    MathUtil.addOption(resources, R.string.touch_target_bag_sight1, labels, keys, "bag_sight1");
    MathUtil.addOption(resources, R.string.touch_target_bag_sight2, labels, keys, "bag_sight2");
    Spinner spinner = (Spinner)findViewById(R.id.touch_target);
    spinner.setAdapter(new ArrayAdapter(context, R.layout.settings_spinner_item, R.id.text, labels));
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Stores the key literal, not the resource label, so the saved group does not depend on
        // the display language.
        SingleTouchMacroView.this.deviceManager.device.bindStep.group = ((String)keys.get(position));
      }
      
      @Override
      public final void onNothingSelected(AdapterView<?> parent) {}
    });
    // Find the index whose key equals the stored group; if none matches, including a null group,
    // no selection is set here.
    for (int i = 0; i < labels.size(); i++)
    {
      // Calling equals on the key rather than on the group keeps a null group from throwing.
      if (((String)keys.get(i)).equals(this.deviceManager.device.bindStep.group))
      {
        spinner.setSelection(i);
        break;
      }
    }
    // Hide the touch target row when the current game has no detect target
    if (!WeaponDetectorClient.getInstance().hasDetectTarget(GameConfig.getInstance().index)) {
      // The hidden row is GONE, so it also takes up no space.
      findViewById(R.id.ll_touch_target).setVisibility(View.GONE);
    }
  }
}
