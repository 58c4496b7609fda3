package app.minenex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.input.api.WeaponConfig;

/**
 * The weapon settings panel over the game: the weapons of the game's weapon data, the accessories
 * (sight, butt, grip, muzzle) and the stance of the intensity edited, the intensity itself, and
 * the weapon's reset, squat and prone factors, the sight-off ratio, its assist curve, the sight
 * and accessory calibrations, the reset of all weapons and the intensity presets (import, upload).
 */
public final class WeaponSettingPanel extends LinearLayout implements SelectionHost {
    public static final int MAX_INTENSITY = 200;

    public final Context context;
    public final WeaponDetectorClient client;
    /** The id of the weapon edited, -1 none. */
    public int weaponIndex;
    public final WeaponConfig.WeaponInfo[] weapons;
    public final ListView weaponList;
    public final ListView[] accessoryLists = new ListView[4];
    public final ListView stanceList;
    public final TextView titleView;
    public final ValueSliderView intensitySlider;
    public final Button resetAllButton, sightOffButton;
    /** While the panel itself moves the slider, the move isn't an edit. */
    private boolean updating;

    public WeaponSettingPanel(Context context, boolean continuousFire, int weapon, int index, int left, int bag) {
        super(context);
        this.context = context;
        client = WeaponDetectorClient.getInstance();
        weapons = client.getAvailableWeapons();
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(0xE0, 0x20, 0x20, 0x20));
        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scrollView.addView(list);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        list.addView(titleView);

        String[] names = new String[weapons.length];
        int checked = -1;
        for (int i = 0; i < weapons.length; i++) {
            names[i] = weapons[i].name;
            if (weapons[i].id == weapon) {
                checked = i;
            }
        }
        weaponList = choices(list, names);
        weaponList.setOnItemClickListener(new ItemClickListener(this));
        if (checked >= 0) {
            weaponList.setItemChecked(checked, true);
        }
        String none = "-";
        AdapterView.OnItemClickListener[] forwarders = {new FirstItemClickForwarder(this), new SecondItemClickForwarder(this),
                new ThirdItemClickForwarder(this), new FourthItemClickForwarder(this)};
        String[][] accessories = {WeaponDetectorClient.sightNames, WeaponDetectorClient.buttNames,
                WeaponDetectorClient.gripNames, WeaponDetectorClient.muzzleNames};
        WeaponDetectorClient.AccessoryIndices found = client.getAccessoryIndices(weapon);
        int[] foundIndices = {found.firstAccessory, found.secondAccessory, found.thirdAccessory, found.fourthAccessory};
        int[] headings = {R.string.sight, R.string.butt, R.string.grip, R.string.muzzle};
        for (int i = 0; i < 4; i++) {
            heading(list, headings[i]);
            String[] items = accessories[i].clone();
            items[0] = none;
            accessoryLists[i] = choices(list, items);
            accessoryLists[i].setOnItemClickListener(forwarders[i]);
            accessoryLists[i].setItemChecked(foundIndices[i] + 1, true);
        }
        heading(list, R.string.detect_info_figure);
        stanceList = choices(list, new String[]{context.getString(R.string.stand), context.getString(R.string.squat), context.getString(R.string.voldemort)});
        stanceList.setOnItemClickListener(new FirstItemClickForwarder(this));
        stanceList.setItemChecked(WeaponDetectorClient.AccessoryIndices.modeIndex, true);

        View row = LayoutInflater.from(context).inflate(R.layout.value_slider, list, false);
        ((TextView) row.findViewById(R.id.title)).setText(R.string.detect_info_intensity);
        list.addView(row);
        intensitySlider = new ValueSliderView(row, 0, MAX_INTENSITY, 0, 0, new ValueSliderView.ValueCallback() {
            @Override
            public void onValueChanged(int value, int id) {
                if (!updating && weaponIndex >= 0 && client.setIntensity(weaponIndex, getSelectedAccessories(), value)) {
                    client.scheduleSave();
                }
            }

            @Override
            public String formatValue(int value) {
                return String.valueOf(value);
            }
        });

        Button reset = button(list, R.string.reset_weapon);
        reset.setOnClickListener(new WeaponResetClickListener(this, client));
        button(list, R.string.intensity_squat_voldemort).setOnClickListener(new FactorsDialogClickListener(this, client));
        sightOffButton = button(list, R.string.intensity_sight_off_s);
        sightOffButton.setOnClickListener(new SightOffClickListener(this, client, sightOffButton));
        resetAllButton = button(list, R.string.reset_all);
        resetAllButton.setOnClickListener(new ResetIntensityClickListener(this, client, reset, resetAllButton, GameConfig.getInstance().currentName));
        button(list, R.string.weapon_assist_curve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weaponIndex >= 0) {
                    OverlayManager.getInstance().showAssistAdjust(weaponIndex, 0);
                }
            }
        });
        button(list, R.string.weapon_sight_calibration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayManager.getInstance().showSightCalibration();
            }
        });
        button(list, R.string.weapon_accessory_calibration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayManager.getInstance().showAccessoryCalibration();
            }
        });
        button(list, R.string.intensity_import_s).setOnClickListener(new ClearIntensityClickListener());
        button(list, R.string.intensity_upload_s).setOnClickListener(new EnableModeClickListener());
        button(list, R.string.identify_mapping_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = new AlertDialog.Builder(WeaponSettingPanel.this.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.identify_mapping_guide).setMessage(R.string.identify_mapping_guide_step_hint2)
                        .setPositiveButton(android.R.string.ok, new DoActionClickListener(WeaponSettingPanel.this))
                        .setNegativeButton(R.string.cancel, null).create();
                dialog.getWindow().setType(OverlayManager.getWindowType());
                dialog.show();
            }
        });
        button(list, R.string.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayManager.getInstance().removePanel(WeaponSettingPanel.this);
            }
        });
        addView(scrollView);
        updateSelections();
    }

    private ListView choices(LinearLayout parent, String[] items) {
        ListView view = new ListView(context);
        view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        view.setAdapter(new ArrayAdapter<>(context, R.layout.floatview_weapon_panel_choice_item, items));
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (items.length * 40 * context.getResources().getDisplayMetrics().density)));
        return view;
    }

    private void heading(LinearLayout parent, int text) {
        TextView heading = new TextView(context);
        heading.setText(text);
        heading.setTextColor(Color.WHITE);
        parent.addView(heading);
    }

    private Button button(LinearLayout parent, int text) {
        Button button = new Button(context);
        button.setText(text);
        parent.addView(button);
        return button;
    }

    /** The accessories chosen in the lists; -1 each for none. */
    public final WeaponDetectorClient.AccessoryIndices getSelectedAccessories() {
        WeaponDetectorClient.AccessoryIndices indices = new WeaponDetectorClient.AccessoryIndices();
        indices.firstAccessory = accessoryLists[0].getCheckedItemPosition() - 1;
        indices.secondAccessory = accessoryLists[1].getCheckedItemPosition() - 1;
        indices.thirdAccessory = accessoryLists[2].getCheckedItemPosition() - 1;
        indices.fourthAccessory = accessoryLists[3].getCheckedItemPosition() - 1;
        return indices;
    }

    /** Shows the intensity of the weapon and accessories chosen. */
    @Override
    public final void updateSelections() {
        int position = weaponList.getCheckedItemPosition();
        weaponIndex = position >= 0 && position < weapons.length ? weapons[position].id : -1;
        WeaponDetectorClient.AccessoryIndices.modeIndex = Math.max(0, stanceList.getCheckedItemPosition());
        updateSettingPickerTitle();
        updating = true;
        intensitySlider.setValue(weaponIndex >= 0 ? client.getIntensity(weaponIndex, getSelectedAccessories()) : 0);
        updating = false;
        intensitySlider.setControlsEnabled(weaponIndex >= 0);
        refreshControls();
    }

    /** The title names the weapon edited. */
    public final void updateSettingPickerTitle() {
        titleView.setText(weaponIndex >= 0 ? client.getWeaponShortName(weaponIndex) : context.getString(R.string.select_weapon));
    }

    /** The sight-off button marks a ratio of the user's own. */
    public final void refreshControls() {
        WeaponConfig config = client.weaponConfig;
        boolean own = config != null && config.sightOffRatio > 0 && config.sightOffRatio != client.defaultSightOffRatio;
        sightOffButton.setText(own ? context.getString(R.string.intensity_sight_off_s) + "*" : context.getString(R.string.intensity_sight_off_s));
    }

    /** The identify-slots guide over the game, in place of the panel. */
    public static void startIdentifyGuide(WeaponSettingPanel panel) {
        OverlayManager manager = OverlayManager.getInstance();
        manager.removePanel(panel);
        manager.guideRoot = null;
        manager.showIdentifyGuide(false);
    }
}
