/*
 * Builds the settings panel for a slide macro step from the shared DeviceManager's current
 * bindStep. The step's holdTime chooses one of eight direction descriptions. Its offsetY is the
 * slide distance, edited through a seek bar and minus/plus buttons that keep it within
 * 0..maxValue, and the constructor clamps it before the bar is set up so the bar and the label
 * agree. A touch target spinner built like the single-touch panel's writes the chosen key to
 * bindStep.group.
 */
package app.minenex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;
import util.MathUtil;

public final class SlideMacroView
  extends RelativeLayout
{
  public final DeviceManager settings = DeviceManager.getInstance();
  /**
   * Upper bound for offsetY, set to three quarters of the rotated screen width; multiplying before
   * dividing keeps integer precision, so a width of 1080 gives 1080 * 3 / 4 = 810.
   */
  public final int maxValue;
  public final TextView valueView;
  public final SeekBar seekBar;
  
  public SlideMacroView(Context context)
  {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro_sub_slide, this);
    this.maxValue = (InputClient.getInstance().getRotatedWidth() * 3 / 4);
    TextView descView = (TextView)findViewById(R.id.desc);
    // Description text for the configured slide direction
    switch (this.settings.device.bindStep.holdTime)
    {
    // Values 0 to 7 map to up, down, left and right, then the four diagonals; any other value
    // leaves the description text untouched.
    case 0:
      descView.setText(R.string.property_setting_slide_up_desc);
      break;
    case 1:
      descView.setText(R.string.property_setting_slide_down_desc);
      break;
    case 2:
      descView.setText(R.string.property_setting_slide_left_desc);
      break;
    case 3:
      descView.setText(R.string.property_setting_slide_right_desc);
      break;
    case 4:
      descView.setText(R.string.property_setting_slide_left_up_desc);
      break;
    case 5:
      descView.setText(R.string.property_setting_slide_right_up_desc);
      break;
    case 6:
      descView.setText(R.string.property_setting_slide_left_down_desc);
      break;
    case 7:
      descView.setText(R.string.property_setting_slide_right_down_desc);
      break;
    }
    this.valueView = ((TextView)findViewById(R.id.value));
    MacroPoint step = this.settings.device.bindStep;
    // Out-of-range distances are reset to the maximum rather than to the nearest bound: with
    // maxValue 810, both -5 and 900 become 810.
    if ((step.offsetY < 0) || (step.offsetY > this.maxValue)) {
      step.offsetY = this.maxValue;
    }
    this.valueView.setText(String.valueOf(step.offsetY));
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    // setProgress clamps to the current max, so the max is set first; with the default max of 100,
    // an offsetY of 810 would otherwise show as 100.
    this.seekBar.setMax(this.maxValue);
    this.seekBar.setProgress(this.settings.device.bindStep.offsetY);
    // The listener is attached after the initial setProgress, so the start-up value is not written
    // back through it.
    this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
      {
        // Each drag or setProgress step stores the new distance at once, because fromUser is not
        // checked.
        SlideMacroView.this.settings.device.bindStep.offsetY = progress;
        SlideMacroView.this.valueView.setText(String.valueOf(progress));
      }
      
      @Override
      public final void onStartTrackingTouch(SeekBar bar) {}
      
      @Override
      public final void onStopTrackingTouch(SeekBar bar) {}
    });
    ((Button)findViewById(R.id.btn_minus)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // Minus floors at 0; the setProgress below can also fire the listener above, which writes
        // the same value.
        int i = SlideMacroView.this.settings.device.bindStep.offsetY - 1;
        if (i < 0) {
          i = 0;
        }
        SlideMacroView.this.seekBar.setProgress(i);
        SlideMacroView.this.valueView.setText(String.valueOf(i));
        SlideMacroView.this.settings.device.bindStep.offsetY = i;
      }
    });
    ((Button)findViewById(R.id.btn_plus)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        int i = SlideMacroView.this.settings.device.bindStep.offsetY + 1;
        // Plus caps at maxValue, the same value as the bar's max, so with 810, a click at 810
        // gives 811, which is cut back to 810.
        if (i > SlideMacroView.this.maxValue) {
          i = SlideMacroView.this.maxValue;
        }
        SlideMacroView.this.seekBar.setProgress(i);
        SlideMacroView.this.valueView.setText(String.valueOf(i));
        SlideMacroView.this.settings.device.bindStep.offsetY = i;
      }
    });
    Resources resources = getResources();
    // These are parallel label/key lists as in the single-touch panel: a spinner position indexes
    // keys, so both lists must keep the same order.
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
        // Saves the key string at the chosen position, not the label shown to the user.
        SlideMacroView.this.settings.device.bindStep.group = ((String)keys.get(position));
      }
      
      @Override
      public final void onNothingSelected(AdapterView<?> parent) {}
    });
    // Preselect the entry whose key equals the stored group; with no match, or with a null group,
    // nothing is selected here.
    for (int i = 0; i < labels.size(); i++)
    {
      if (((String)keys.get(i)).equals(this.settings.device.bindStep.group))
      {
        spinner.setSelection(i);
        break;
      }
    }
    // Hide the touch target row when the current game has no detect target
    if (!WeaponDetectorClient.getInstance().hasDetectTarget(GameConfig.getInstance().index)) {
      findViewById(R.id.ll_touch_target).setVisibility(View.GONE);
    }
  }
}
