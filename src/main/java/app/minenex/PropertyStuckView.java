/*
 * Builds a floating settings panel for the key held in DeviceManager's current device. It reads
 * that device's fields to set up each widget, and every user change is written straight back into
 * those same fields. After each change it sends a broadcast with the FloatViewPropertyStuck result
 * action, so whatever receives it can pick up the new values. The device's mode string picks the
 * title and decides whether the simulator section is shown. A PackedSize object holds the
 * simulator shape and size, and it is packed back into device.lastY after every edit to them.
 */
package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.PackedSize;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

public final class PropertyStuckView extends LinearLayout {
	/**
	 * Copied from the inflated window's layout params rather than from measurement, so the values
	 * exist before any layout pass runs.
	 */
	public final int width;
	public final int height;

	public final Context context;
	public final DeviceManager settings;

	/**
	 * Decoded simulator settings: flags is 0 for circle and 1 for rectangle, with heightUnits and
	 * widthUnits as sizes. Every listener below mutates this object and then repacks it into
	 * device.lastY.
	 */
	public PackedSize simulator;

	/**
	 * Returns the height fixed at construction; it is never updated afterwards.
	 */
	public int getViewHeight() {
		return height;
	}

	public int getViewWidth() {
		return width;
	}

	public PropertyStuckView(Context context) {
		super(context);
		this.context = context;
		this.settings = DeviceManager.getInstance();
		// Inflates the panel into this view itself, so every findViewById call below must come
		// after this line.
		LayoutInflater.from(context).inflate(R.layout.floatview_property_key_stuck, this);

		View window = findViewById(R.id.property_window_layout);

		width = window.getLayoutParams().width;
		height = window.getLayoutParams().height;

		TextView propertyTitle = (TextView) findViewById(R.id.tv_title);
		// Modes V1 to V12 get a fixed name, except V6, which is not matched. V6 and any other mode
		// string fall to the last branch and are labelled through KeyUtils.getKeyLabel plus the
		// key suffix.
		if ("V1".equals(settings.device.mode)) {
			// property_setting_touch_arms is formatted with the arm number: 1 here and 2 for V2.
			propertyTitle.setText(context.getString(R.string.property_setting_touch_arms, 1) + context.getResources().getString(R.string.property_setting));
		} else if ("V2".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.property_setting_touch_arms, 2) + context.getResources().getString(R.string.property_setting));
		} else if ("V3".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.sight_mirror) + context.getResources().getString(R.string.property_setting));
		} else if ("V4".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.squat) + context.getResources().getString(R.string.property_setting));
		} else if ("V5".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.voldemort) + context.getResources().getString(R.string.property_setting));
		} else if ("V7".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.probe_left) + context.getResources().getString(R.string.property_setting));
		} else if ("V8".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.probe_right) + context.getResources().getString(R.string.property_setting));
		} else if ("V9".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.sight_switcher) + context.getResources().getString(R.string.property_setting));
		} else if ("V10".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.jump) + context.getResources().getString(R.string.property_setting));
		} else if ("V11".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.bag) + context.getResources().getString(R.string.property_setting));
		}
		else if ("V12".equals(settings.device.mode)) {
			propertyTitle.setText(context.getString(R.string.throwing) + context.getResources().getString(R.string.property_setting));
		}
		else {
			propertyTitle.setText(KeyUtils.getKeyLabel(null, settings.device.mode) + context.getResources().getString(R.string.property_setting_key) + context.getResources().getString(R.string.property_setting));
		}
		// Each checkbox shows its state only through its background drawable, and the surrounding
		// row is the click target.
		final Button upDownCheckbox = findViewById(R.id.up_down_checkbox);
		final LinearLayout upDownLayout = findViewById(R.id.ll_up_down);
		upDownLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles device.state between 0 and 1. Any nonzero stored value counts as on, so
				// a click from, say, 3 resets it to 0.
				if (settings.device.state == 0) {
					settings.device.state = 1;
					upDownCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
				} else {
					settings.device.state = 0;
					upDownCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
				}
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
				context.sendBroadcast(intent);
			}
		});
		// The first drawable mirrors the stored value, so the first click flips it in step with
		// the image.
		if (settings.device.state == 0) {
			upDownCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
		} else {
			upDownCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
		}

		final Button cancelThrowCheckbox = findViewById(R.id.cancel_throw_checkbox);
		LinearLayout cancelThrowLayout = findViewById(R.id.ll_cancel_throw);
		cancelThrowLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same toggle pattern as above, kept in device.startY.
				if (settings.device.startY == 0) {
					settings.device.startY = 1;
					cancelThrowCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
				} else {
					settings.device.startY = 0;
					cancelThrowCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
				}
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
				context.sendBroadcast(intent);
			}
		});
		if (settings.device.startY == 0) {
			cancelThrowCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
		} else {
			cancelThrowCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
		}

		View killStuckLayout = findViewById(R.id.ll_kill_stuck);
		// The kill-stuck row is shown only when a mouse is connected and the device is not
		// repeating.
		if(!AppUtils.isMouseConnected() || settings.device.isRepeating()) {
			killStuckLayout.setVisibility(View.GONE);
		} else {
			killStuckLayout.setVisibility(View.VISIBLE);
		}

		GameSettings global = GameSettings.getInstance();
		final View simulatorSizeLayout = findViewById(R.id.ll_simulator_size);
		final View simulatorWidthHeightLayout = findViewById(R.id.ll_simulator_width_height);
		// lastY holds the packed simulator size, where 0 means unset and falls back to the global
		// default.
		int size = settings.device.lastY;
		if (size == 0) {
			size = global.getSimulatorSize();
		}
		simulator = new PackedSize(context, size);
		final SeekBar simulatorAlphaSeekBar = findViewById(R.id.simulator_alpha_seekbar);
		final TextView simulatorAlphaValue = findViewById(R.id.simulator_alpha_seekbar_value);
		final SeekBar simulatorSizeSeekBar = findViewById(R.id.simulator_size_seekbar);
		final TextView simulatorSizeValue = findViewById(R.id.simulator_size_seekbar_value);
		final SeekBar simulatorWidthSeekBar = findViewById(R.id.seekbar_simulator_width);
		final TextView simulatorWidthValue = findViewById(R.id.seekbar_simulator_width_value);
		final SeekBar simulatorHeightSeekBar = findViewById(R.id.seekbar_simulator_height);
		final TextView simulatorHeightValue = findViewById(R.id.seekbar_simulator_height_value);
		// lastX holds the alpha, where a negative value means unset and falls back to the global
		// alpha truncated to int.
		int alpha = settings.device.lastX;
		if (alpha < 0) {
			alpha = (int) global.getSimulatorAlpha();
		}
		simulatorAlphaSeekBar.setMax(100);
		// Progress is set before the listener is attached, so this initial value neither rewrites
		// lastX nor sends a broadcast.
		simulatorAlphaSeekBar.setProgress(alpha);
		simulatorAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				settings.device.lastX = progress;
				simulatorAlphaValue.setText(String.valueOf(progress));
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
				context.sendBroadcast(intent);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		simulatorAlphaValue.setText(String.valueOf(alpha));
		// The radio button is checked before the group listener is attached on the line below, so
		// the starting shape is not repacked or broadcast.
		RadioButton simulatorShape = findViewById(simulator.flags == 0 ? R.id.simulator_shape_circle : R.id.simulator_shape_rectangle);
		simulatorShape.setChecked(true);
		RadioGroup group = findViewById(R.id.simulator_shape);
		RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
			// A circle pick sets flags to 0 and a rectangle pick sets it to 1. Any other id leaves
			// flags unchanged but still repacks and broadcasts.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.simulator_shape_circle:
						simulator.flags = 0;
						break;
					case R.id.simulator_shape_rectangle:
						simulator.flags = 1;
						break;
				}
				settings.device.lastY = simulator.pack();
				// Only one of the two rows is visible: the single size bar for a circle, or the
				// width and height bars for a rectangle.
				simulatorSizeLayout.setVisibility(simulator.flags == 0 ? View.VISIBLE : View.GONE);
				simulatorWidthHeightLayout.setVisibility(simulator.flags == 1 ? View.VISIBLE : View.GONE);

				// The size bar and the width bar both show heightUnits, while the height bar shows
				// widthUnits. Their listeners are attached by now, so a changed progress also runs
				// them, and they repack and broadcast again.
				simulatorSizeSeekBar.setProgress(simulator.heightUnits);
				simulatorSizeValue.setText(String.valueOf(simulator.heightUnits));

				simulatorWidthSeekBar.setProgress(simulator.heightUnits);
				simulatorWidthValue.setText(String.valueOf(simulator.heightUnits));

				simulatorHeightSeekBar.setProgress(simulator.widthUnits);
				simulatorHeightValue.setText(String.valueOf(simulator.widthUnits));

				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
				context.sendBroadcast(intent);
			}
		};
		group.setOnCheckedChangeListener(radioGroupListener);

		// Each of the three size bars runs from 0 to 150.
		simulatorSizeSeekBar.setMax(150);
		simulatorSizeSeekBar.setProgress(simulator.heightUnits);
		simulatorSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label below shows heightUnits as PackedSize stores it after setHeight, not
				// the raw progress.
				simulator.setHeight(progress);
				settings.device.lastY = simulator.pack();
				simulatorSizeValue.setText(String.valueOf(simulator.heightUnits));
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
				context.sendBroadcast(intent);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		simulatorSizeValue.setText(String.valueOf(simulator.heightUnits));


		simulatorWidthSeekBar.setMax(150);
		simulatorWidthSeekBar.setProgress(simulator.heightUnits);
		simulatorWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The width bar also calls setHeight, so it and the circle size bar edit the same
				// field.
				simulator.setHeight(progress);
				settings.device.lastY = simulator.pack();
				simulatorWidthValue.setText(String.valueOf(simulator.heightUnits));
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
				context.sendBroadcast(intent);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		simulatorWidthValue.setText(String.valueOf(simulator.heightUnits));

		simulatorHeightSeekBar.setMax(150);
		simulatorHeightSeekBar.setProgress(simulator.widthUnits);
		simulatorHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				simulator.widthUnits = progress;
				// convert the dp value to pixels
				simulator.widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress, simulator.metrics);
				// Packs only after widthUnits and widthPx are both set, so lastY reflects both.
				// For example, at density 2.0, a progress of 40 gives widthPx 80.
				settings.device.lastY = simulator.pack();
				simulatorHeightValue.setText(String.valueOf(simulator.widthUnits));
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
				context.sendBroadcast(intent);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		simulatorHeightValue.setText(String.valueOf(simulator.widthUnits));

		// Sets the starting row visibility from the decoded shape, matching what the radio
		// listener does on later changes.
		simulatorSizeLayout.setVisibility(simulator.flags == 0 ? View.VISIBLE : View.GONE);
		simulatorWidthHeightLayout.setVisibility(simulator.flags == 1 ? View.VISIBLE : View.GONE);

		Button simulatorEdit = findViewById(R.id.btn_simulator_edit);
		simulatorEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Asks the mapping simulator to update with type 0, then hides this panel through
				// OverlayManager.
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingSimulator.update");
				intent.putExtra("type", 0);
				context.sendBroadcast(intent);
				OverlayManager.getInstance().hideSimulatorPanel();
			}
		});
		// The whole simulator section is shown only for modes that KeyUtils.isSimulated accepts.
		findViewById(R.id.ll_simulator).setVisibility(KeyUtils.isSimulated(settings.device.mode) ? View.VISIBLE : View.GONE);

		// dragMode stores the detect size, where 0 means unset. In that case it is looked up from
		// DbManager for the current GameConfig name, passing 100.
		int detectSize = settings.device.dragMode;
		if(detectSize == 0) {
			detectSize = DbManager.getInstance().getWeaponDetectorSize(100, GameConfig.getInstance().currentName);
		}
		final SeekBar detectSizeSeekBar = findViewById(R.id.detect_size_seekbar);
		final TextView detectSizeValue = findViewById(R.id.detect_size_seekbar_value);
		detectSizeSeekBar.setMax(100);
		// The bar's 0 to 100 range maps to sizes 50 to 150 through an offset of 50, so a stored
		// 100 gives progress 50. Values outside 50 to 150 are clamped by the bar, and the label
		// then shows the clamped size.
		detectSizeSeekBar.setProgress(detectSize - 50);
		detectSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reverses the offset: a progress of 30 stores 80.
				settings.device.dragMode = (progress + 50);
				detectSizeValue.setText(String.valueOf(settings.device.dragMode));
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
				context.sendBroadcast(intent);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		detectSizeValue.setText(String.valueOf(detectSizeSeekBar.getProgress() + 50));
		// The detect-size row appears only for repeating devices, which are exactly the ones whose
		// kill-stuck row is hidden above.
		findViewById(R.id.ll_detect_size).setVisibility(settings.device.isRepeating() ? View.VISIBLE : View.GONE);
	}
}
