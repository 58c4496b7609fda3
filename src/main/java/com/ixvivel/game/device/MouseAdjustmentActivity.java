/*
 * Lets the user edit a list of (start, percent) points shown in an AssistAdjustView. It works
 * either on one mouse intensity slot, stored as JSON in the device's slot labels, or on the
 * current PcConnection profile, which receives the points through sendAdjustment. onCreate loads
 * the points, then wires seek bars and plus/minus buttons that rewrite the selected point through
 * replaceSegment. A selection callback refills those controls whenever the selected point changes.
 * A broadcast receiver times assist start and end events while the screen is open, and is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.floatview.AssistAdjustView;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PcConnection;
import ui.DialogHelper;
import com.google.gson.Gson;

/**
 * State lives in public fields filled once in onCreate and then read by the listeners and the
 * receiver.
 */
public class MouseAdjustmentActivity extends BaseActivity {

    public static final int INITIAL_INDEX = 0;

    /**
     * Read once from the launching intent; it decides where points are loaded from and where Apply
     * writes them.
     */
    public boolean mouseKeyMode = false;
    /**
     * In mouse-key mode this indexes device.slotLabels and picks the label, where 0 to 4 map to
     * the five intensity strings and anything else gives an empty name.
     */
    public int intensityIndex = -1;

    /**
     * Stays null in mouse-key mode, which is why the receiver checks it before use.
     */
    public PcConnection profile;
    /**
     * Captured when the screen opens; Apply compares the profile's current intensity against it
     * and always sends this captured value.
     */
    public int originalIntensity;
    public AssistAdjustView adjustView;

    public TextView assistTimeView;

    /**
     * Re-posts itself every 100 ms on adjustView and moves the assist end to now, so the shown
     * time grows live. Only the ASSIST_END branch stops it.
     */
    public final Runnable assistTimerTask = new Runnable() {
        @Override
        public void run() {
            adjustView.setAssistEnd(SystemClock.uptimeMillis());
            assistTimeView.setText(adjustView.getAssistTime() + " ms");
            adjustView.postDelayed(this, 100);
        }
    };

    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals("com.ixvivel.input.api.action.ASSIST_START")) {
                // The event time comes from the extra, falling back to the current uptime. The
                // text is cleared until the first tick fills it.
                adjustView.setAssistStart(intent.getLongExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis()));
                adjustView.postDelayed(assistTimerTask, 100);
                assistTimeView.setText("");
            } else if (action.equals("com.ixvivel.input.api.action.ASSIST_END")) {
                // Callbacks are removed before the end is set, so a pending tick cannot overwrite
                // the final end time with a later one.
                adjustView.removeCallbacks(assistTimerTask);
                adjustView.setAssistEnd(intent.getLongExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis()));
                assistTimeView.setText(adjustView.getAssistTime() + " ms");
            } else if (action.equals("com.ixvivel.game.util.action.CONNECT_PC_FINISHED")) {
                // Outside mouse-key mode the screen closes once a connect attempt finishes without
                // a connection.
                if (profile != null && !profile.connected)
                    finish();
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mouse_adjustment);
        enableBackNavigation();
        setTitle(R.string.export_adjustment);
        setBackClickListener(new ConfigClickListener(this, 0));

        Intent intent = getIntent();
        if (intent != null) {
            mouseKeyMode = intent.getBooleanExtra("mouse_key_mode", false);
            intensityIndex = intent.getIntExtra("intensity_index", -1);
        }
        // The profile and its intensity are loaded only outside mouse-key mode.
        if (!mouseKeyMode) {
            profile = PcConnection.getInstance();
            originalIntensity = profile.intensity;
        }

        assistTimeView = findViewById(R.id.assist_time);
        adjustView = findViewById(R.id.assistAdjustView);
        adjustView.setWhiteMode(true);

        TextView weaponNameView = findViewById(R.id.weapon_name);

        String name;
        // For example, intensityIndex 2 shows the third intensity string.
        if (mouseKeyMode) {
            switch (intensityIndex) {
                case 0:
                    name = getString(R.string.mouse_intensity_value1);
                    break;
                case 1:
                    name = getString(R.string.mouse_intensity_value2);
                    break;
                case 2:
                    name = getString(R.string.mouse_intensity_value3);
                    break;
                case 3:
                    name = getString(R.string.mouse_intensity_value4);
                    break;
                case 4:
                    name = getString(R.string.mouse_intensity_value5);
                    break;
                default:
                    name = "";
                    break;
            }
        } else {
            // Builds the label from the weapon name plus each non-empty attachment name, then a
            // posture word. figureStatus 1 and 2 pick their own strings, and every other value
            // picks the stand string.
            name = profile.weaponName;
            if (!TextUtils.isEmpty(profile.buttName))
                name += " " + profile.buttName;
            if (!TextUtils.isEmpty(profile.gripName))
                name += " " + profile.gripName;
            if (!TextUtils.isEmpty(profile.muzzleName))
                name += " " + profile.muzzleName;

            switch (profile.figureStatus) {
                case 1:
                    name += " " + getString(R.string.squat);
                    break;
                case 2:
                    name += " " + getString(R.string.voldemort);
                    break;
                default:
                    name += " " + getString(R.string.stand);
                    break;
            }
        }
        weaponNameView.setText(name);

        findViewById(R.id.btn_close).setOnClickListener(v -> {
            // Unsaved edits get a confirmation first. OK leaves through onBackPressed, and Cancel
            // keeps the screen open.
            if (adjustView.changed) {
                new AlertDialog.Builder(MouseAdjustmentActivity.this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.assist_adjust_modified_warning)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> onBackPressed())
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_apply).setOnClickListener(v -> {
            if (mouseKeyMode) {
                // The points go to JSON through Gson and replace the slot at intensityIndex.
                // ensureSlotLabels runs before the array is indexed, and the broadcast tells
                // listeners the slot changed.
                MouseConfig device = DeviceManager.getInstance().device;
                String json = new Gson().toJson(adjustView.getPointsArray());
                device.ensureSlotLabels();
                device.slotLabels[intensityIndex] = json;
                DialogHelper.makeToast(MouseAdjustmentActivity.this, getString(R.string.apply_success), true).show();
                sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_INTENSITY_ADJUSTMENT_CHANGED"));
            } else {
                // If the profile's intensity moved since opening, sending waits for the user to
                // confirm in a dialog; the early return keeps the unconditional send below from
                // also running.
                if (profile.intensity != originalIntensity) {
                    new AlertDialog.Builder(MouseAdjustmentActivity.this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.assist_adjust_apply_warning)
                            .setPositiveButton(R.string.apply, (dialogInterface, i) -> {
                                profile.sendAdjustment(originalIntensity, adjustView.getPointsArray());
                                DialogHelper.makeToast(MouseAdjustmentActivity.this, getString(R.string.apply_success), true).show();
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show();
                    return;
                }
                profile.sendAdjustment(originalIntensity, adjustView.getPointsArray());
                DialogHelper.makeToast(MouseAdjustmentActivity.this, getString(R.string.apply_success), true).show();
            }
        });

        TextView addButton = findViewById(R.id.btn_add);
        // The button text switches between add and insert in the selection callback, depending on
        // whether a point is selected.
        addButton.setOnClickListener(v -> adjustView.insertSegment());
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            // Delete does nothing when no point is selected (index below 0).
            if (adjustView.getSelected() >= 0)
                adjustView.removeSegment(adjustView.getSelected());
        });

        // Points come either from the profile or from the slot's JSON. Each row's first two
        // entries become a Pair of start and percent, and a null result adds no points.
        int[][] adjustments = mouseKeyMode ? null : profile.adjustment;
        if (mouseKeyMode) {
            if (intent != null) {
                Gson jsonMapper = new Gson();
                MouseConfig device = DeviceManager.getInstance().device;
                device.ensureSlotLabels();
                adjustments = jsonMapper.fromJson(device.slotLabels[intensityIndex], int[][].class);
            }
        }
        if (adjustments != null)
            for (int[] adj : adjustments)
                adjustView.points.add(new Pair<>(adj[0], adj[1]));

        View startView = findViewById(R.id.start);
        TextView startValue = startView.findViewById(R.id.value);
        View percentView = findViewById(R.id.percent);
        TextView percentValue = percentView.findViewById(R.id.value);

        // Progress is an offset from the previous point's start. For example, a previous start of
        // 300 and progress 50 give a start of 350.
        SeekBar startSeekBar = startView.findViewById(R.id.seekbar);
        startSeekBar.setProgress(0);
        startSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final int index = adjustView.getSelected();
                // The first point (index 0) has a fixed start, and there is nothing to edit
                // without a selection.
                if (index < 1)
                    return;
                startValue.setText(String.valueOf(adjustView.getSegment(index - 1).first + progress));
                // Both texts must be non-empty before writing. The selection callback clears them
                // first, so a partly refilled pair is never written back.
                if (startValue.getText().length() > 0 && percentValue.getText().length() > 0)
                    adjustView.replaceSegment(index, Integer.parseInt(startValue.getText().toString()), Integer.parseInt(percentValue.getText().toString()));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        startView.findViewById(R.id.btn_minus).setOnClickListener(v -> {
            final int index = adjustView.getSelected();
            if (index < 1)
                return;
            // Clamped at 0 so the start never moves before the previous point's start.
            int progress = startSeekBar.getProgress() - 1;
            if (progress < 0)
                progress = 0;
            startSeekBar.setProgress(progress);
            startValue.setText(String.valueOf(adjustView.getSegment(index - 1).first + progress));
            if (startValue.getText().length() > 0 && percentValue.getText().length() > 0)
                adjustView.replaceSegment(index, Integer.parseInt(startValue.getText().toString()), Integer.parseInt(percentValue.getText().toString()));
        });
        startView.findViewById(R.id.btn_plus).setOnClickListener(v -> {
            final int index = adjustView.getSelected();
            if (index < 1)
                return;
            int progress = startSeekBar.getProgress() + 1;
            // Clamped at the bar's maximum, which the selection callback derives from the next
            // point.
            if (progress > startSeekBar.getMax())
                progress = startSeekBar.getMax();
            startSeekBar.setProgress(progress);
            startValue.setText(String.valueOf(adjustView.getSegment(index - 1).first + progress));
            if (startValue.getText().length() > 0 && percentValue.getText().length() > 0)
                adjustView.replaceSegment(index, Integer.parseInt(startValue.getText().toString()), Integer.parseInt(percentValue.getText().toString()));
        });

        // Percent ranges from -200 to 200; the seek bar holds it with an offset of 200
        SeekBar percentSeekBar = percentView.findViewById(R.id.seekbar);
        percentSeekBar.setMax(200 + 200);
        // Starts at 100 percent (progress 300).
        percentSeekBar.setProgress(200 + 100);
        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The text follows the bar even with no selection, but a point is only rewritten
                // when one is selected.
                percentValue.setText(String.valueOf(progress - 200));
                final int index = adjustView.getSelected();
                // Unlike start, percent is editable for the first point too (any index from 0).
                if (index < 0)
                    return;
                if (startValue.getText().length() > 0 && percentValue.getText().length() > 0)
                    adjustView.replaceSegment(index, Integer.parseInt(startValue.getText().toString()), Integer.parseInt(percentValue.getText().toString()));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        percentView.findViewById(R.id.btn_minus).setOnClickListener(v -> {
            final int index = adjustView.getSelected();
            if (index < 0)
                return;
            int progress = percentSeekBar.getProgress() - 1;
            if (progress < 0)
                progress = 0;
            percentSeekBar.setProgress(progress);
            // Shown percent is progress minus 200; for example, progress 0 shows -200.
            percentValue.setText(String.valueOf(progress - 200));
            if (startValue.getText().length() > 0 && percentValue.getText().length() > 0)
                adjustView.replaceSegment(index, Integer.parseInt(startValue.getText().toString()), Integer.parseInt(percentValue.getText().toString()));
        });
        percentView.findViewById(R.id.btn_plus).setOnClickListener(v -> {
            final int index = adjustView.getSelected();
            if (index < 0)
                return;
            int progress = percentSeekBar.getProgress() + 1;
            if (progress > percentSeekBar.getMax())
                progress = percentSeekBar.getMax();
            percentSeekBar.setProgress(progress);
            percentValue.setText(String.valueOf(progress - 200));
            if (startValue.getText().length() > 0 && percentValue.getText().length() > 0)
                adjustView.replaceSegment(index, Integer.parseInt(startValue.getText().toString()), Integer.parseInt(percentValue.getText().toString()));
        });

        adjustView.setCallback(new AssistAdjustView.AdjustCallback() {
            @Override
            public void onSelectionChanged(int index) {
                // Both texts are cleared first so the setProgress calls below do not write a
                // half-updated pair. Only the percent bar's change, fired after both are refilled,
                // writes back the same values.
                startValue.setText(null);
                percentValue.setText(null);
                // The first point, or no selection, gets a disabled start bar with maximum 0 and
                // the text "0".
                if (index < 1) {
                    startSeekBar.setMax(0);
                    startSeekBar.setProgress(0);
                    startSeekBar.setEnabled(false);
                    startValue.setText(String.valueOf(startSeekBar.getProgress()));
                } else {
                    // The start may range up to the next point's start, or to the previous start
                    // plus 2500 for the last point. With starts 0, 400 and 900, selecting index 1
                    // gives maximum 900 and progress 400. Selecting index 2 gives end 2900,
                    // maximum 2500 and progress 500.
                    int end = index < adjustView.getAdjustmentSize() - 1 ? adjustView.getSegment(index + 1).first : adjustView.getSegment(index - 1).first + 2500;
                    startSeekBar.setMax(end - adjustView.getSegment(index - 1).first);
                    startSeekBar.setProgress(adjustView.getSegment(index).first - adjustView.getSegment(index - 1).first);
                    startSeekBar.setEnabled(true);
                    startValue.setText(String.valueOf(adjustView.getSegment(index - 1).first + startSeekBar.getProgress()));
                }
                if (index >= 0) {
                    int percent = adjustView.getSegment(index).second;
                    percentValue.setText(String.valueOf(percent));
                    percentSeekBar.setProgress(200 + percent);
                } else {
                    // With no selection the controls show the default 100 percent.
                    int percent = 100;
                    percentValue.setText(String.valueOf(percent));
                    percentSeekBar.setProgress(200 + percent);
                }
                addButton.setText(index < 0 ? getString(R.string.assist_adjust_add) : getString(R.string.assist_adjust_insert));
            }
        });

        // Reset after the points are loaded and the controls are set up, so loading does not count
        // as an edit and does not trigger the close warning.
        adjustView.changed = false;

        // Paired with unregisterReceiver in onDestroy; assist timing is received only while this
        // activity exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.ASSIST_START");
        filter.addAction("com.ixvivel.input.api.action.ASSIST_END");
        filter.addAction("com.ixvivel.game.util.action.CONNECT_PC_FINISHED");
        registerReceiver(actionReceiver, filter);

        // The screen is kept on only when the mouse keep-screen-on setting is enabled.
        if (GameSettings.getInstance().isMouseKeepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // The foreground flag is set before update is called, so the client sees the screen as
        // active while it is resumed.
        InputClient poller = InputClient.getInstance();
        poller.foreground = true;
        poller.update();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared on pause and pushed with update, mirroring onResume.
        InputClient poller = InputClient.getInstance();
        poller.foreground = false;
        poller.update();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

}
