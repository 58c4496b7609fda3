/*
 * Edits a mouse macro, a list of MacroPoint steps, in a working copy of DeviceManager's mouseMacro
 * that only saveMacro writes back. Steps come from three sources: the add-step dialog, recording
 * through keyReceiver broadcasts from a PC connection or a connected mouse device, and import of
 * GameConfig's stored macros through ImportMacroAdapter. ActionListAdapter renders them. In each
 * step, repeat holds a key code, packed move deltas or a wheel value, swipeX holds the event kind
 * and swipeY the wait in ms. Edits set dirty, which onBackPressed checks, and speed equal to 1
 * marks a locked macro that export, upload and share refuse.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.KeyUtils;
import com.ixvivel.game.util.PcConnection;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.minenex.MacroPoint;
import app.minenex.ValueSliderView;
import ui.ToastUtil;
import com.scwang.smart.refresh.header.ClassicsHeader;
import refreshlistener.RefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Hosts the editor screen. Its public fields are shared with the nested adapters, which keep a
 * reference to the activity, and with the static helpers, which receive it as a parameter.
 */
public class MouseMacroActivity extends BaseActivity {
    public static final int NO_ID = 0;
    public static final int INITIAL_INDEX = 0;
    public RecyclerView actionList;
    /**
     * Working copy of the macro being edited, filled in onCreate. Only saveMacro copies it back to
     * DeviceManager. A speed of 1 is treated as locked: the title gets a marker and export, upload
     * and share show the locked warning instead.
     */
    public MouseConfig macroData = null;
    /**
     * Set by clearing, recording and importing here, and cleared by saveMacro and exitWithoutSave.
     * onBackPressed asks to save only while it is true.
     */
    public boolean dirty = false;
    /**
     * Uptime in ms of the last event that added a recorded step. A value of 0 means no step has
     * been recorded since showRecordDialog reset it, so the first event writes no wait into the
     * previous step.
     */
    public long lastEventTime = 0;
    /**
     * Read only by the PC branch of keyReceiver. When true, consecutive small moves along one axis
     * are merged into one step; when false, each move becomes its own step. It is reset to false
     * each time recording starts.
     */
    public boolean recordMouseMove = false;
    /**
     * When false, the handle-action branch of keyReceiver drops wheel codes 124 and 125 instead of
     * adding steps. It is reset to false when recording starts.
     */
    public boolean recordMouseWheel = false;
    public AlertDialog notifyDialog = null;
    /**
     * Non-null while a recording dialog exists. The handle-action branch ignores events unless it
     * is showing, and reaching the 200-step limit dismisses it and sets it back to null.
     */
    public AlertDialog recordDialog = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mouse_macro);
        Intent intent = getIntent();
        intent.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        // Edits go to this separate MouseConfig; DeviceManager's instance is written again only by
        // saveMacro's copyFrom.
        macroData = new MouseConfig();
        macroData.copyFrom(DeviceManager.getInstance().mouseMacro);
        enableBackNavigation();
        // The title gets a marker only when speed is 1, the value the export, upload and share
        // handlers treat as locked. The same expression is repeated wherever speed changes.
        setTitle(getString(R.string.mouse_macro_edit) + (macroData.speed == 1 ? "\uD83D\uDD12":""));
        setBackClickListener(new MacroToolbarClickListener(this, 2));
        // Opens the add-step dialog. It refuses once the macro already holds 200 steps, the same
        // cap both recording branches enforce.
        View.OnClickListener addMacActionListener = v -> {
            if (macroData.getStepListSize() >= 200) {
                new AlertDialog.Builder(MouseMacroActivity.this)
                        .setTitle(R.string.mouse_macro_action_reached_max_num)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
            View root = LayoutInflater.from(MouseMacroActivity.this).inflate(R.layout.mouse_add_macro_action, null);
            Spinner keySpinner = (Spinner) root.findViewById(R.id.mouse_macro_key_spinner);
            // Labels are built in KeyCodeTable order, so a spinner position indexes the same entry
            // in KeyCodeTable.keys, which onItemSelected relies on.
            ArrayList<String> keyNames = new ArrayList<>();
            ArrayList<KeyCodeTable.KeyCode> keys = KeyCodeTable.getInstance().keys;
            for (KeyCodeTable.KeyCode key : keys) {
                keyNames.add(key.label);
            }
            ArrayAdapter<String> labelAdapter = new ArrayAdapter<>(MouseMacroActivity.this, R.layout.settings_spinner_item, R.id.text, keyNames);
            keySpinner.setAdapter(labelAdapter);
            RadioButton ratBtnDown = root.findViewById(R.id.mouse_macro_action_key_down);
            RadioButton ratBtnUp = root.findViewById(R.id.mouse_macro_action_key_up);
            RadioGroup ratGroupKey = root.findViewById(R.id.mouse_macro_action_key);
            View toggle = root.findViewById(R.id.mouse_macro_action_keep_time);

            // Hold-time slider over a 500-wide window starting at 0. formatValue shows the bare
            // number and onValueChanged does nothing, so the value is only read where the slider
            // is handed to the save listener.
            ValueSliderView keepTimeSlider = new ValueSliderView(toggle, 0, 500, 0, 0, new ValueSliderView.ValueCallback() {
                @Override
                public String formatValue(int value) {
                    return String.valueOf(value);
                }

                @Override
                public void onValueChanged(int index, int value) {

                }
            });
            View onequick = root.findViewById(R.id.mouse_macro_action_more_keep_time);
            onequick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shifts the window up by 500 while the new top stays within 65535. From
                    // 0–500, presses give 500–1000, then 1000–1500 and so on. The last allowed
                    // window is 65000–65500, because the next top of 66000 would exceed the limit.
                    if ((keepTimeSlider.maxValue + 500) <= 65535) {
                        keepTimeSlider.setRange(keepTimeSlider.minValue + 500, keepTimeSlider.maxValue + 500);
                    }
                }
            });
            View ten = root.findViewById(R.id.mouse_macro_action_less_keep_time);
            ten.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shifts the window down by 500 but never below 0. From 500–1000 one press
                    // returns to 0–500, and further presses do nothing.
                    if ((keepTimeSlider.minValue - 500) >= 0) {
                        keepTimeSlider.setRange(keepTimeSlider.minValue - 500, keepTimeSlider.maxValue - 500);
                    }
                }
            });
            // Non-cancelable, so only the save or cancel button closes it. The save listener
            // receives the spinner, radio group, both buttons and the slider.
            AlertDialog dialog = new AlertDialog.Builder(MouseMacroActivity.this)
                    .setTitle(R.string.mouse_macro_action_add)
                    .setPositiveButton(R.string.save, new ExportDialogClickListener(this, keySpinner, ratGroupKey, ratBtnDown, ratBtnUp, keepTimeSlider))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            // The view with its spacing is set after create and before show.
            if (dialog.getWindow() != null) {
                dialog.setView(root, 70, 50, 70, 0);
            }
            dialog.show();
            // Picks defaults for the chosen key. A table entry with code 0 clears both radio
            // buttons and sets the hold to 0. Otherwise the listener counts the key's existing
            // down (256) and up (257) steps. With more downs than ups the key is still held, so up
            // is preselected; otherwise down is. Example: down A, up A, down A gives 2 against 1,
            // so up is checked.
            keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int keyCode = KeyCodeTable.getInstance().keys.get(position).code;
                    if (keyCode == 0) {
                        ratBtnDown.setChecked(false);
                        ratBtnUp.setChecked(false);
                        keepTimeSlider.setValue(0);
                    } else {
                        int down = 0;
                        int up = 0;
                        if (macroData.getStepListSize() > 0) {
                            for (MacroPoint point : macroData.macroSteps) {
                                if (point.repeat == keyCode) {
                                    if (point.swipeX == 256) {
                                        down += 1;
                                    } else if (point.swipeX == 257) {
                                        up += 1;
                                    }
                                }
                            }
                        }
                        if (down > up) {
                            ratBtnUp.setChecked(true);
                        } else {
                            ratBtnDown.setChecked(true);
                        }
                        // A hold of 0, whether left from a code-0 pick or the slider's start
                        // value, becomes 100 for a real key. Any other value the user set is kept.
                        if (keepTimeSlider.getValue() == 0) {
                            keepTimeSlider.setValue(100);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        };
        ImageView addMacroActionIcon = findViewById(R.id.add_icon);
        // Each toolbar icon is wired only when the view is found.
        if (addMacroActionIcon != null) {
            addMacroActionIcon.setImageResource(R.drawable.add);
            addMacroActionIcon.setOnClickListener(addMacActionListener);
            addMacroActionIcon.setVisibility(View.VISIBLE);
        }
        // Clearing asks for confirmation and does nothing on an empty macro. It also resets speed
        // to 0, which removes the lock and its title marker.
        View.OnClickListener clearMacroListener = v -> {
            if (macroData.getStepListSize() > 0) {
                new AlertDialog.Builder(MouseMacroActivity.this)
                        .setMessage(R.string.mouse_macro_action_clear_warning)
                        .setPositiveButton(R.string.property_setting_macro_delete, (dialog, which) -> {
                            macroData.clearSteps();
                            macroData.speed = 0;
                            setTitle(getString(R.string.mouse_macro_edit) + (macroData.speed == 1 ? "\uD83D\uDD12":""));
                            // The whole list is rebound because every position is gone.
                            actionList.getAdapter().notifyDataSetChanged();
                            dirty = true;
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        };
        ImageView clearMacroIcon = findViewById(R.id.import_icon);
        if (clearMacroIcon != null) {
            clearMacroIcon.setImageResource(R.drawable.trash);
            clearMacroIcon.setOnClickListener(clearMacroListener);
            clearMacroIcon.setVisibility(View.VISIBLE);
        }
        // Recording starts with an optional wipe. With existing steps the user chooses between
        // delete, which clears and unlocks like the trash icon and then records, and keep, which
        // records and appends after the current steps. An empty macro goes straight to recording.
        View.OnClickListener recModeListener = v -> {
            if (macroData.getStepListSize() > 0) {
                new AlertDialog.Builder(MouseMacroActivity.this)
                        .setMessage(R.string.mouse_macro_action_record_clear_warning)
                        .setPositiveButton(R.string.property_setting_macro_delete, (dialog, which) -> {
                            macroData.clearSteps();
                            macroData.speed = 0;
                            setTitle(getString(R.string.mouse_macro_edit) + (macroData.speed == 1 ? "\uD83D\uDD12":""));
                            actionList.getAdapter().notifyDataSetChanged();
                            dirty = true;
                            showRecordDialog(MouseMacroActivity.this);
                        })
                        .setNegativeButton(R.string.do_not_delete, (dialog, which) -> {
                            showRecordDialog(MouseMacroActivity.this);
                        })
                        .show();
            } else {
                showRecordDialog(MouseMacroActivity.this);
            }
        };
        ImageView recordIcon = findViewById(R.id.record_icon);
        if (recordIcon != null) {
            recordIcon.setImageResource(R.drawable.record);
            recordIcon.setOnClickListener(recModeListener);
            recordIcon.setVisibility(View.VISIBLE);
        }
        // The upload icon is set up only when AppUtils.isOffline() returns true. Like export and
        // share, it refuses a locked macro.
        if (AppUtils.isOffline()) {
            View.OnClickListener uploadMacroListener = v -> {
                if (MouseMacroActivity.this.macroData.speed == 1) {
                    new AlertDialog.Builder(MouseMacroActivity.this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.macro_locked_warning)
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
                    return;
                }
                // upload true with share false selects the upload title and button text in
                // exportMacro.
                exportMacro(MouseMacroActivity.this, true, false);
            };
            ImageView uploadIcon = findViewById(R.id.ext_icon);
            if (uploadIcon != null) {
                uploadIcon.setImageResource(R.drawable.arrow_up);
                uploadIcon.setOnClickListener(uploadMacroListener);
                uploadIcon.setVisibility(View.VISIBLE);
            }
        }
        actionList = (RecyclerView) findViewById(R.id.mouse_macro_action_list);
        // The adapter reads macroData on each call, so every change to the steps must be followed
        // by notifyDataSetChanged on this list.
        actionList.setAdapter(new MouseMacroActivity.ActionListAdapter(this));
        actionList.setLayoutManager(new LinearLayoutManager(MouseMacroActivity.this, RecyclerView.VERTICAL, false));
        // Import dialog: lists GameConfig's macros stored under MOUSE_GAME_PACKAGE_NAME with a
        // game filter, supports pull-to-refresh through ConfigRefresh, and shows an empty view
        // while no macro exists.
        findViewById(R.id.mouse_macro_import).setOnClickListener(v -> {
            View root = LayoutInflater.from(MouseMacroActivity.this).inflate(R.layout.mouse_macro_import, null);
            AlertDialog dialog = new AlertDialog.Builder(MouseMacroActivity.this)
                    .setTitle(R.string.property_setting_macro_import)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            if (dialog.getWindow() != null) {
                dialog.setView(root, 70, 0, 70, 0);
            }
            dialog.show();
            GameConfig config = GameConfig.getInstance();
            View emptyView = root.findViewById(R.id.import_empty);
            Spinner filterSpinner = root.findViewById(R.id.filter_game);
            // The adapter receives the dialog, so applying a macro can dismiss it, and the
            // spinner, which the adapter fills with filter names itself.
            ImportMacroAdapter adapter = new ImportMacroAdapter(this, emptyView, dialog, filterSpinner);
            RecyclerView list = root.findViewById(R.id.list);
            list.setLayoutManager(new LinearLayoutManager(MouseMacroActivity.this, RecyclerView.VERTICAL, false));
            list.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(MouseMacroActivity.this, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
            list.setAdapter(adapter);
            SmartRefreshLayout refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.refreshLayout);
            refreshLayout.setRefreshHeader(new ClassicsHeader(MouseMacroActivity.this));
            refreshLayout.setEnableRefresh(true);
            // ConfigRefresh reloads the data on refresh, while the multi listener below only
            // manages the empty view around the header gesture.
            refreshLayout.setOnRefreshListener(new ConfigRefresh(refreshLayout, adapter));
            refreshLayout.setOnMultiListener(new RefreshListener() {
                @Override
                public void onLoadMore() {
                }

                @Override
                public void onHeaderReleased() {
                }

                @Override
                public void onHeaderFinish() {
                    // Once the refresh header finishes, the empty view is hidden.
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onHeaderStartAnimator() {
                }

                @Override
                public void onRefresh(SmartRefreshLayout l) {
                }

                @Override
                public void onFooterPulling() {
                }

                @Override
                public void onFooterReleased() {
                }

                @Override
                public void onFooterStartAnimator() {
                }

                @Override
                public void onStateChanged(SmartRefreshLayout l, RefreshState oldState, RefreshState newState) {
                }

                @Override
                public void onHeaderPulling() {
                    // When a pull starts, the empty view reflects the number of macros currently
                    // stored.
                    emptyView.setVisibility(config.getMacros("MOUSE_GAME_PACKAGE_NAME").length == 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onFooterFinish() {
                }
            });
            // Sets the initial empty-view state. An automatic refresh follows only when GameConfig
            // reports that the stored list needs one.
            emptyView.setVisibility(config.getMacros("MOUSE_GAME_PACKAGE_NAME").length == 0 ? View.VISIBLE : View.GONE);
            if (config.needsRefresh("MOUSE_GAME_PACKAGE_NAME")) {
                refreshLayout.autoRefresh();
            }
        });
        findViewById(R.id.mouse_macro_export).setOnClickListener(v -> {
            // Export, with both flags false, refuses a locked macro; upload and share use the same
            // check.
            if (MouseMacroActivity.this.macroData.speed == 1) {
                new AlertDialog.Builder(MouseMacroActivity.this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.macro_locked_warning)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
                return;
            }
            exportMacro(MouseMacroActivity.this, false, false);
        });
        findViewById(R.id.mouse_macro_share).setOnClickListener(v -> {
            if (MouseMacroActivity.this.macroData.speed == 1) {
                new AlertDialog.Builder(MouseMacroActivity.this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.macro_locked_warning)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
                return;
            }
            // upload and share both true also make exportMacro show its options section.
            exportMacro(MouseMacroActivity.this, true, true);
        });
        findViewById(R.id.mouse_macro_save).setOnClickListener(v -> {
            // Saving keeps the screen open; only the back prompt combines saving with leaving.
            saveMacro();
        });
        // The PC log-key action and the mouse handle action share keyReceiver, which tells them
        // apart by action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.game.util.action.PC_LOG_KEY_CHANGED");
        IntentFilter handleFilter = new IntentFilter();
        handleFilter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
        // From API 33 a runtime receiver must state whether other apps may send to it. The PC key
        // action is registered as not exported and the handle action as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(keyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(keyReceiver, handleFilter, Context.RECEIVER_EXPORTED);
        } else {
            // One receiver is registered twice; the single unregisterReceiver call in onDestroy
            // removes both registrations.
            registerReceiver(keyReceiver, filter);
            registerReceiver(keyReceiver, handleFilter);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen ends input capture. Without a PC connection, the first device in state 2
     * whose config supports MOUSE gets resetTouch with M3. With a PC connection, sendLogKey is
     * called with all false, the opposite of the true passed when recording starts.
     */
    @Override
    public final void onStop() {
        super.onStop();
        PcConnection pcConnection = PcConnection.getInstance();
        if (!pcConnection.connected) {
            Device device = Device.getInstance();
            // getDevicesByState(2, false) plus the MOUSE check and first-match break is the same
            // device lookup used in keyReceiver and showRecordDialog. Changing one copy without
            // the others would target different devices.
            List<Device.DeviceState> states = device.getDevicesByState(2, false);
            for (Device.DeviceState state : states) {
                Device.DeviceConfig devCfg = device.getConfig(state.name);
                if (devCfg != null && devCfg.isKeySupported("MOUSE")) {
                    InputClient inputClient = InputClient.getInstance();
                    inputClient.resetTouch(state.id, "M3");
                    break;
                }
            }
        } else {
            pcConnection.sendLogKey(false, false, false, false);
        }
    }

    @Override
    public final void onDestroy() {
        // Unregisters before the base teardown, so no broadcast reaches views that are being
        // destroyed.
        unregisterReceiver(keyReceiver);
        super.onDestroy();
    }

    /**
     * Publishes the working copy: copies it into DeviceManager's macro, shows a toast at the top,
     * announces the change with MOUSE_MACRO_CHANGED, and clears dirty so back no longer prompts.
     */
    public final void saveMacro() {
        DeviceManager.getInstance().mouseMacro.copyFrom(macroData);
        Toast toast = ToastUtil.makeToast(MouseMacroActivity.this, getString(R.string.save_success), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        Intent intact = new Intent("com.ixvivel.game.util.action.MOUSE_MACRO_CHANGED");
        sendBroadcast(intact);
        dirty = false;
    }

    /**
     * Turns recorded input into steps. Both branches cap the macro at 200 steps, write the time
     * since the last added step into the previous step's swipeY, append a type-2 MacroPoint and
     * scroll to it. Any handled action then sets dirty; null or unknown actions return before
     * that.
     */
    public final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.ixvivel.game.util.action.PC_LOG_KEY_CHANGED":
                    // At the cap, the recording dialog, if present, is closed and nulled and a
                    // limit notice is shown once. Later events skip the notice because
                    // recordDialog is null, and still return.
                    if (macroData.getStepListSize() >= 200) {
                        if (recordDialog != null) {
                            if (recordDialog.isShowing()) {
                                recordDialog.dismiss();
                            }
                            recordDialog = null;
                            new AlertDialog.Builder(MouseMacroActivity.this)
                                    .setTitle(R.string.mouse_macro_action_reached_max_num)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                        return;
                    }
                    // The event's own timestamp is used when supplied; otherwise the current
                    // uptime is used.
                    long eventTime = intent.getLongExtra("com.ixvivel.game.util.extra.KEY_TIME", SystemClock.uptimeMillis());
                    // The gap goes to the previous step: events at 1000 and 1250 ms give that step
                    // a swipeY of 250. This is skipped for the first event after recording starts,
                    // while lastEventTime is 0.
                    if (lastEventTime > 0) {
                        if (macroData.getStepListSize() > 0) {
                            macroData.macroSteps.get(macroData.getStepListSize() - 1).swipeY = (int) (eventTime - lastEventTime);
                        }
                    }
                    // keyCode, keyEvent and eventTime are declared in this case, but the switch
                    // body is one scope. The handle-action case reuses them by assignment and must
                    // assign each before use.
                    int keyCode = intent.getIntExtra("com.ixvivel.game.util.extra.KEY_CODE", 0);
                    int keyEvent = intent.getIntExtra("com.ixvivel.game.util.extra.KEY_EVENT", 0);
                    boolean merged = false;
                    // Merging applies only to move events (512) while recordMouseMove is set and
                    // the previous step is also a move.
                    if (recordMouseMove && keyEvent == 512) {
                        if (macroData.getStepListSize() > 0) {
                            MacroPoint macroPoint = macroData.macroSteps.get(macroData.getStepListSize() - 1);
                            if (macroPoint.swipeX == 512) {
                                // Move deltas are packed as ((dx + 2047) << 16) | (dy + 2047)
                                int moveXC = (keyCode >> 16 & 0xffff) - 2047;
                                int moveYC = (keyCode & 0xffff) - 2047;
                                int moveXQ = (macroPoint.repeat >> 16 & 0xffff) - 2047;
                                int moveYQ = (macroPoint.repeat & 0xffff) - 2047;
                                int totalX = moveXC + moveXQ;
                                int totalY = moveYC + moveYQ;
                                // Two moves merge only when both lie on the same axis in the same
                                // direction (zero counts as either) and the sum stays within 10 on
                                // each axis. Previous dx 3 plus new dx 4, both with dy 0, gives 7
                                // and merges. Dx 6 plus dx 6 gives 12, so a new step is added. Dx
                                // 3 then dx -2 differ in sign and never merge.
                                if (((moveXC * moveXQ >= 0 && moveYC == 0 && moveYQ == 0) || (moveXC == 0 && moveXQ == 0 && moveYC * moveYQ >= 0)) && (Math.abs(totalX) <= 10 && Math.abs(totalY) <= 10)) {
                                    totalX += 2047;
                                    totalY += 2047;
                                    // Re-packs the sum with the 2047 offset: a dx of 7 becomes
                                    // 2054 in the high half, and a dy of 0 becomes 2047 in the low
                                    // half. lastEventTime is not advanced on a merge, so the next
                                    // gap is measured from the first event of the merged step.
                                    macroPoint.repeat = ((totalX << 16) & 0xffff0000) | (totalY & 0xffff);
                                    merged = true;
                                }
                            }
                        }
                    }
                    if (!merged) {
                        // An event that is not merged becomes its own step holding the raw code
                        // and event kind. Its swipeY stays 0 until the next event fills it.
                        MacroPoint macroPoint = new MacroPoint();
                        macroPoint.type = 2;
                        macroPoint.repeat = keyCode;
                        macroPoint.swipeX = keyEvent;
                        macroPoint.swipeY = 0;
                        macroData.addStep(macroPoint);
                        lastEventTime = eventTime;
                        actionList.getAdapter().notifyDataSetChanged();
                        actionList.scrollToPosition(macroData.getStepListSize() - 1);
                    }
                    break;
                // Handle-action events count only while the recording dialog is showing and the
                // action name is 23, the same 23 passed to sendProfile in showRecordDialog.
                case "com.ixvivel.input.api.action.HANDLE_ACTION":
                    if (recordDialog == null) {
                        return;
                    }
                    if (!recordDialog.isShowing()) {
                        return;
                    }
                    if (intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0) != 23) {
                        return;
                    }
                    keyCode = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                    // Codes 124 and 125 are the wheel and are recorded only when recordMouseWheel
                    // is set.
                    if (keyCode == 124 || keyCode == 125) {
                        if (!recordMouseWheel) {
                            return;
                        }
                    }
                    // ACTION_EXTRA defaults to -1, which the mapping below treats like any value
                    // other than 2.
                    keyEvent = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_EXTRA", -1);
                    // This branch has no event timestamp, so the time of receipt is used.
                    eventTime = SystemClock.uptimeMillis();
                    if (macroData.getStepListSize() >= 200) {
                        if (recordDialog != null) {
                            if (recordDialog.isShowing()) {
                                recordDialog.dismiss();
                            }
                            recordDialog = null;
                            new AlertDialog.Builder(MouseMacroActivity.this)
                                    .setTitle(R.string.mouse_macro_action_reached_max_num)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                        return;
                    }
                    if (lastEventTime > 0) {
                        if (macroData.getStepListSize() > 0) {
                            macroData.macroSteps.get(macroData.getStepListSize() - 1).swipeY = (int) (eventTime - lastEventTime);
                        }
                    }
                    // devCode stays 0 when no mouse device is found or no table key maps to this
                    // byte. Such a step shows no name in the list, because onBindViewHolder shows
                    // names only for repeat above 0.
                    int devCode = 0;
                    Device device = Device.getInstance();
                    List<Device.DeviceState> states = device.getDevicesByState(2, false);
                    int handleActionServerId = -1;
                    for (Device.DeviceState state : states) {
                        Device.DeviceConfig devCfg = device.getConfig(state.name);
                        if (devCfg != null && devCfg.isKeySupported("MOUSE")) {
                            handleActionServerId = state.id;
                            break;
                        }
                    }
                    // Reverse lookup: the first KeyCodeTable entry whose byte for this device,
                    // from KeyUtils.getKeyByte, equals the received code supplies the table code
                    // stored in the step.
                    if (handleActionServerId >= 0) {
                        ArrayList<KeyCodeTable.KeyCode> keys = KeyCodeTable.getInstance().keys;
                        for (KeyCodeTable.KeyCode key : keys) {
                            if (KeyUtils.getKeyByte(handleActionServerId, key.name) == keyCode) {
                                devCode = key.code;
                                break;
                            }
                        }
                    }
                    // An extra of 2 becomes 256, shown with the key_down icon. Everything else,
                    // including the -1 default, becomes 257, shown with key_up.
                    if (keyEvent == 2) {
                        keyEvent = 256;
                    } else {
                        keyEvent = 257;
                    }
                    // Wheel codes override both values. 124 gives 65 and 125 gives 63, both stored
                    // as kind 522. The list subtracts 64, so 65 shows wheel-up text and 63
                    // wheel-down text.
                    if (keyCode == 124) {
                        devCode = 65;
                        keyEvent = 522;
                    } else if (keyCode == 125) {
                        devCode = 63;
                        keyEvent = 522;
                    }
                    MacroPoint macroPoint = new MacroPoint();
                    macroPoint.type = 2;
                    macroPoint.repeat = devCode;
                    macroPoint.swipeX = keyEvent;
                    macroPoint.swipeY = 0;
                    macroData.addStep(macroPoint);
                    // Unlike the PC branch, nothing is merged here, so each accepted event
                    // advances lastEventTime.
                    lastEventTime = eventTime;
                    actionList.getAdapter().notifyDataSetChanged();
                    actionList.scrollToPosition(macroData.getStepListSize() - 1);
                    break;
                default:
                    return;
            }
            // Reached only through the break of a handled case; every early return skips it.
            dirty = true;
        }
    };

    /**
     * Adapter over macroData.macroSteps, read on every call. It keeps no list of its own, so
     * callers must notify it after each change.
     */
    public static final class ActionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MouseMacroActivity activity;
        public final LayoutInflater inflater;

        /**
         * Holds the row views found once per inflated row.
         */
        public static final class ActionViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout listItem;
            public ImageView keyEvent;
            public View keyNameLayout;
            public TextView keyName;
            public ImageView keyTime;
            public TextView keyWaiting;

            public ActionViewHolder(View itemView) {
                super(itemView);
                listItem = (LinearLayout) itemView.findViewById(R.id.list_item);
                keyNameLayout = itemView.findViewById(R.id.key_name_layout);
                keyEvent = (ImageView) itemView.findViewById(R.id.key_event);
                keyName = (TextView) itemView.findViewById(R.id.key_name);
                keyTime = (ImageView) itemView.findViewById(R.id.key_time);
                keyWaiting = (TextView) itemView.findViewById(R.id.key_waiting);
            }
        }

        public ActionListAdapter(MouseMacroActivity activity) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public final int getItemCount() {
            return activity.macroData.getStepListSize();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated without a parent, so the layout_ attributes on the row's root in the XML
            // are not applied.
            View view = inflater.inflate(R.layout.mouse_macro_action_list_item, null);
            return new ActionListAdapter.ActionViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ActionViewHolder h = (ActionViewHolder) viewHolder;
            MacroPoint macroPoint = activity.macroData.macroSteps.get(position);
            // Rows with a repeat of 0 or below show no name, only the wait.
            if (macroPoint.repeat > 0) {
                // Down rows are opaque and up rows half transparent. Move and wheel rows use their
                // own icon at full opacity, and any other kind shows no icon.
                if (macroPoint.swipeX == 256) {
                    h.keyEvent.setImageResource(R.drawable.key_down);
                    h.keyEvent.setAlpha(1.0f);
                    h.keyTime.setAlpha(1.0f);
                } else if (macroPoint.swipeX == 257) {
                    h.keyEvent.setImageResource(R.drawable.key_up);
                    h.keyEvent.setAlpha(0.5f);
                    h.keyTime.setAlpha(0.5f);
                } else {
                    if (macroPoint.swipeX == 512) {
                        h.keyEvent.setImageResource(R.drawable.mouse_device);
                    } else if (macroPoint.swipeX == 522) {
                        h.keyEvent.setImageResource(R.drawable.mouse_wheel);
                    } else {
                        h.keyEvent.setImageResource(0);
                    }
                    h.keyEvent.setAlpha(1.0f);
                    h.keyTime.setAlpha(1.0f);
                }
                if (macroPoint.swipeX == 256 || macroPoint.swipeX == 257) {
                    // Key rows fall back to the numeric code when KeyCodeTable has no entry with
                    // that code.
                    String keyName = String.valueOf(macroPoint.repeat);
                    ArrayList<KeyCodeTable.KeyCode> keys = KeyCodeTable.getInstance().keys;
                    for (KeyCodeTable.KeyCode key : keys) {
                        if (key.code == macroPoint.repeat) {
                            keyName = key.label;
                            break;
                        }
                    }
                    h.keyName.setText(keyName);
                    h.keyNameLayout.setVisibility(View.VISIBLE);
                } else if (macroPoint.swipeX == 512) {
                    // Unpacks the 2047-offset deltas and shows x, then y, each as a direction
                    // arrow followed by the absolute distance, separated by a space. A zero-zero
                    // move shows a dash. Example: a high half of 2052 and a low half of 2044 give
                    // dx 5 and dy -3, shown as two arrow parts with 5 and 3.
                    int keyNameX = (macroPoint.repeat >> 16 & 0xffff) - 2047;
                    int keyNameY = (macroPoint.repeat & 0xffff) - 2047;
                    String keyName = "";
                    if (keyNameX > 0) {
                        keyName = "\u2192" + Math.abs(keyNameX);
                    } else if (keyNameX < 0) {
                        keyName = "\u2190" + Math.abs(keyNameX);
                    }
                    if (keyNameY > 0) {
                        if (!keyName.isEmpty()) {
                            keyName = keyName + " ";
                        }
                        keyName = keyName + "\u2193" + Math.abs(keyNameY);
                    } else if (keyNameY < 0) {
                        if (!keyName.isEmpty()) {
                            keyName = keyName + " ";
                        }
                        keyName = keyName + "\u2191" + Math.abs(keyNameY);
                    }
                    if (keyName.isEmpty()) {
                        keyName = "-";
                    }
                    h.keyName.setText(keyName);
                    h.keyNameLayout.setVisibility(View.VISIBLE);
                } else if (macroPoint.swipeX == 522) {
                    // Wheel steps are stored relative to 64
                    int value = macroPoint.repeat - 64;
                    // A repeat of 65 gives +1 and the wheel-up text; 63 gives -1 and the
                    // wheel-down text.
                    if (value > 0) {
                        h.keyName.setText(activity.getString(R.string.mouse_wheel_up));
                    } else if (value < 0) {
                        h.keyName.setText(activity.getString(R.string.mouse_wheel_down));
                    }
                    h.keyNameLayout.setVisibility(View.VISIBLE);
                }
            } else {
                h.keyNameLayout.setVisibility(View.GONE);
            }
            // Every row shows swipeY as its wait in ms, including rows without a name.
            h.keyWaiting.setText(activity.getString(R.string.mouse_macro_action_keep_time_ms, macroPoint.swipeY));
            // Tapping a row hands the step and its position to MacroActionEditClickListener.
            h.listItem.setOnClickListener(new MacroActionEditClickListener(this, macroPoint, position));
        }
    }

    /**
     * Lists stored mouse macros for import, filtered by game prefix. A name of the form
     * prefix-rest, with text on both sides of the first dash, belongs to that prefix; any other
     * name falls under the other filter. macros is the full array, filteredMacros the shown
     * subset, and expandedStates the open descriptions by position.
     */
    public static final class ImportMacroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MouseMacroActivity activity;
        public final LayoutInflater inflater;
        public final AlertDialog importDialog;
        public final View emptyView;
        public final Spinner filterSpinner;
        /**
         * Replaced from GameConfig after favorite toggles and deletions, followed by
         * refreshFilters to rebuild the filter names and the subset.
         */
        public GameConfig.Macro[] macros;
        /**
         * Keyed by adapter position, so it is cleared whenever the subset is rebuilt; otherwise an
         * open flag would land on another macro.
         */
        public final SparseBooleanArray expandedStates = new SparseBooleanArray();
        public final ArrayList<GameConfig.Macro> filteredMacros = new ArrayList<>();
        /**
         * Backing list of filterAdapter. It is changed in place, so the spinner sees the new names
         * after notifyDataSetChanged.
         */
        public final ArrayList<String> filterNames = new ArrayList<>();
        public final ArrayAdapter<String> filterAdapter;

        public ImportMacroAdapter(MouseMacroActivity activity, View emptyView, AlertDialog importDialog, Spinner filterSpinner) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
            this.emptyView = emptyView;
            this.importDialog = importDialog;
            this.filterSpinner = filterSpinner;
            macros = GameConfig.getInstance().getMacros("MOUSE_GAME_PACKAGE_NAME");
            filterAdapter = new ArrayAdapter<>(activity, R.layout.settings_spinner_item, R.id.text, filterNames);
            filterSpinner.setAdapter(filterAdapter);
            // Each spinner selection rebuilds the shown subset.
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    applyFilter(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Builds the filter names and the first subset before the adapter is attached to the
            // list.
            refreshFilters();
        }

        /**
         * Rebuilds filteredMacros for the filter at pos; a negative position changes nothing. All
         * keeps everything, other keeps names without a valid prefix, and a game keeps names whose
         * prefix equals it. Example: with A-one, A-two, B-x and solo, filter A keeps A-one and
         * A-two, and other keeps solo.
         */
        public final void applyFilter(int pos) {
            String game = null;
            if (pos >= 0) {
                game = filterNames.get(pos);
            }
            if (game == null) {
                return;
            }
            boolean todo = game.equals(activity.getString(R.string.filter_game_all));
            boolean other = game.equals(activity.getString(R.string.filter_game_other));
            filteredMacros.clear();
            for (GameConfig.Macro m : macros) {
                if (!todo) {
                    int index = m.name.indexOf("-");
                    if (other) {
                        // An index above 0 and before the last character means there is text
                        // before and after the first dash, so the prefix is valid. Names like -x
                        // and x- have no valid prefix.
                        if (index > 0 && index < (m.name.length() - 1)) {
                            continue;
                        }
                    } else {
                        if (index <= 0 || index >= (m.name.length() - 1)) {
                            continue;
                        }
                        if (!game.equals(m.name.substring(0, index))) {
                            continue;
                        }
                    }
                }
                filteredMacros.add(m);
            }
            expandedStates.clear();
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return filteredMacros.size();
        }

        /**
         * Rebuilds filterNames from macros: all first, then each distinct prefix in first-seen
         * order, then other if any name lacks a valid prefix. Example: A-one, B-x, A-two and solo
         * give all, A, B, other. The previously selected label is remembered as text, because
         * positions can shift.
         */
        public final void refreshFilters() {
            int pos = filterSpinner.getSelectedItemPosition();
            String selected = null;
            if (pos >= 0) {
                selected = filterNames.get(pos);
            }
            filterNames.clear();
            filterNames.add(activity.getString(R.string.filter_game_all));
            boolean other = false;
            for (GameConfig.Macro m : macros) {
                int index = m.name.indexOf("-");
                if (index <= 0 || index >= (m.name.length() - 1)) {
                    other = true;
                } else {
                    String key = m.name.substring(0, index);
                    if (!filterNames.contains(key)) {
                        filterNames.add(key);
                    }
                }
            }
            if (other) {
                filterNames.add(activity.getString(R.string.filter_game_other));
            }
            // Restores the earlier choice by label. If that label no longer exists, the spinner
            // keeps its current position.
            for (int i = 0; i < filterNames.size(); i++) {
                if (filterNames.get(i).equals(selected)) {
                    filterSpinner.setSelection(i);
                    break;
                }
            }
            filterAdapter.notifyDataSetChanged();
            // A position still inside the rebuilt list is applied directly. Otherwise position 0,
            // the all filter, is selected and the spinner listener applies it.
            if (filterSpinner.getSelectedItemPosition() >= 0 && filterSpinner.getSelectedItemPosition() < filterNames.size()) {
                applyFilter(filterSpinner.getSelectedItemPosition());
            } else {
                filterSpinner.setSelection(0);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // Inflated against the parent without attaching, so the row keeps its XML layout
            // params; the RecyclerView adds the row itself.
            View view = inflater.inflate(R.layout.mouse_macro_import_list_item, viewGroup, false);
            return new ImportMacroViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImportMacroViewHolder viewHolder = (ImportMacroViewHolder) holder;
            final GameConfig.Macro macro = filteredMacros.get(position);
            if (macro != null) {
                String macroName = macro.name;
                String filtered = filterNames.get(filterSpinner.getSelectedItemPosition());
                boolean todo = filtered.equals(activity.getString(R.string.filter_game_all));
                boolean other = filtered.equals(activity.getString(R.string.filter_game_other));
                // Under a game filter, the prefix and its dash are cut from the title: A-one under
                // filter A shows one.
                if (!todo && !other) {
                    macroName = macro.name.substring(filtered.length() + 1);
                }
                String extra = "";
                // A locked macro gets one marker, plus a second when it is bound to a device
                // address.
                if (macro.locked == 1) {
                    extra = "\uD83D\uDD12";
                    if (!TextUtils.isEmpty(macro.boundAddress)) {
                        extra += "\uD83D\uDD12";
                    }
                }
                viewHolder.titleView.setText(macroName + extra);
                // The anchor text is appended to the description only when one is present.
                if (TextUtils.isEmpty(macro.anchored)) {
                    viewHolder.descView.setText(macro.description);
                } else {
                    viewHolder.descView.setText(macro.description + "\n\n" + activity.getString(R.string.macro_anchor_text) + "\uff1a" + macro.anchored);
                }
                // Downloaded macros show the downloaded mark and no delete button; other macros
                // can be deleted.
                if (macro.downloaded) {
                    viewHolder.downloadedView.setVisibility(View.VISIBLE);
                    viewHolder.deleteView.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadedView.setVisibility(View.GONE);
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                }
                if (macro.favorite) {
                    viewHolder.favoriteIcon.setImageResource(R.drawable.favorite_added);
                } else {
                    viewHolder.favoriteIcon.setImageResource(R.drawable.favorite);
                }
            }
            // Toggles the favorite in GameConfig, then reloads the array, because the adapter's
            // array was fetched before the change, and rebuilds the filters and subset.
            viewHolder.favoriteIcon.setOnClickListener(v -> {
                if (macro != null) {
                    GameConfig config = GameConfig.getInstance();
                    config.setMacroFavorite(macro, !macro.favorite);
                    macros = config.getMacros("MOUSE_GAME_PACKAGE_NAME");
                    refreshFilters();
                    notifyDataSetChanged();
                }
            });
            // Delete confirmation in the device dark theme. Nothing changes unless removeMacro
            // reports success.
            viewHolder.deleteView.setOnClickListener(v -> {
                AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.property_setting_macro_delete_confirm)
                        .setPositiveButton(R.string.property_setting_macro_delete, (diao, which) -> {
                            GameConfig config = GameConfig.getInstance();
                            if (config.removeMacro("MOUSE_GAME_PACKAGE_NAME", macro)) {
                                macros = config.getMacros("MOUSE_GAME_PACKAGE_NAME");
                                refreshFilters();
                                notifyDataSetChanged();
                                // The empty view follows the full array, not the filtered subset.
                                if (macros == null || macros.length == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                Toast toast = ToastUtil.makeToast(activity, activity.getString(R.string.property_setting_macro_deleted, macro.name), true);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, (diao, which) -> {
                            diao.dismiss();
                        })
                        .create();
                Window window = dialog.getWindow();
                if (window != null) {
                    // Clearing FLAG_DIM_BEHIND keeps the import dialog behind fully visible.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                // The buttons can only be fetched once the dialog is shown, so they are coloured
                // in the show listener.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface di) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    }
                });
                dialog.show();
            });
            Drawable drawableUp = activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
            Drawable drawableDown = activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
            drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
            // Description visibility follows expandedStates for this position, so a recycled row
            // does not keep another macro's state.
            if (expandedStates.get(position, false)) {
                viewHolder.arrowIcon.setImageDrawable(drawableUp);
                viewHolder.descView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowIcon.setImageDrawable(drawableDown);
                viewHolder.descView.setVisibility(View.GONE);
            }
            // The lambda captures the position at bind time. Every change to the subset is
            // followed by notifyDataSetChanged, which rebinds rows so the captured position stays
            // correct.
            viewHolder.titleLayout.setOnClickListener(v -> {
                boolean expanded = !expandedStates.get(position, false);
                expandedStates.put(position, expanded);
                if (expandedStates.get(position, false)) {
                    viewHolder.arrowIcon.setImageDrawable(drawableUp);
                    viewHolder.descView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.arrowIcon.setImageDrawable(drawableDown);
                    viewHolder.descView.setVisibility(View.GONE);
                }
            });
            // Apply confirmation. After confirming, a macro bound to an address is applied only if
            // that device is known, connected and not unbound.
            viewHolder.applyView.setOnClickListener(v -> {
                if (macro != null) {
                    AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.property_setting_macro_import_confirm)
                            .setPositiveButton(R.string.apply, (diao, which) -> {
                                boolean pass = true;
                                if (macro.locked == 1 && !TextUtils.isEmpty(macro.boundAddress)) {
                                    Device device = Device.getInstance();
                                    Device.DeviceState state = device.findDeviceByAddress(macro.boundAddress);
                                    if (state == null || (!device.isConnected(state.id) || state.unbound)) {
                                        pass = false;
                                    }
                                }
                                if (pass) {
                                    String macroData = macro.data;
                                    if (macroData != null) {
                                        // The parsed data must contain at least one step;
                                        // otherwise the failure toast below is shown and the
                                        // working copy is left unchanged.
                                        MouseConfig data = GameConfig.parseKeyBinding(macroData);
                                        if (data != null && data.macroSteps != null && data.macroSteps.size() > 0) {
                                            // Replaces the working steps: speed is zeroed and
                                            // state set to 2, hold is taken from the parsed data,
                                            // and null steps are skipped.
                                            activity.macroData.clearSteps();
                                            activity.macroData.speed = 0;
                                            activity.macroData.state = 2;
                                            activity.macroData.hold = data.hold;
                                            for (int i = 0; i < data.macroSteps.size(); ++i) {
                                                MacroPoint point = data.macroSteps.get(i);
                                                if (point == null) {
                                                    continue;
                                                }
                                                activity.macroData.addStep(point);
                                            }
                                            // The lock flag comes from the listing's locked value,
                                            // not from the parsed data, so a locked macro stays
                                            // locked after import and triggers the warning below.
                                            activity.macroData.speed = macro.locked;
                                            activity.setTitle(activity.getString(R.string.mouse_macro_edit) + (activity.macroData.speed == 1 ? "\uD83D\uDD12" : ""));
                                            activity.actionList.getAdapter().notifyDataSetChanged();
                                            activity.dirty = true;
                                            if (activity.macroData.speed == 1) {
                                                new AlertDialog.Builder(activity)
                                                        .setTitle(R.string.warning)
                                                        .setMessage(R.string.macro_locked_warning)
                                                        .setPositiveButton(android.R.string.ok, null)
                                                        .create().show();
                                            }
                                            Toast toast = ToastUtil.makeToast(activity, activity.getString(R.string.apply_success), true);
                                            toast.setGravity(Gravity.TOP, 0, 0);
                                            toast.show();
                                            // Success closes the import dialog and returns before
                                            // the failure toast.
                                            importDialog.dismiss();
                                            return;
                                        }
                                    }
                                    Toast toast = ToastUtil.makeErrorToast(activity, activity.getString(R.string.apply_fail), true);
                                    toast.setGravity(Gravity.TOP, 0, 0);
                                    toast.show();
                                } else {
                                    // A bound macro whose device is missing, disconnected or
                                    // unbound is not applied; only a warning is shown.
                                    AlertDialog warningDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                            .setTitle(R.string.apply_with_bound_address_warning)
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .create();
                                    Window warningWindow = warningDialog.getWindow();
                                    if (warningWindow != null) {
                                        warningWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                    }
                                    warningDialog.setOnShowListener(new MacroDialogShowListener(activity, warningDialog));
                                    warningDialog.show();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface di) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
                            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.colorAccent));
                        }
                    });
                    dialog.show();
                }
            });
        }


        /**
         * Holds the views of one import row, found once when the row is inflated.
         */
        public static final class ImportMacroViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView applyView;
            public TextView descView;
            public View titleLayout;
            public ImageView arrowIcon;
            public View downloadedView;
            public View deleteView;
            public ImageView favoriteIcon;

            public ImportMacroViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                applyView = (TextView) itemView.findViewById(R.id.apply);
                descView = (TextView) itemView.findViewById(R.id.desc);
                titleLayout = itemView.findViewById(R.id.title_layout);
                arrowIcon = (ImageView) itemView.findViewById(R.id.desc_arrow_drop_down);
                downloadedView = itemView.findViewById(R.id.downloaded);
                deleteView = itemView.findViewById(R.id.delete);
                favoriteIcon = (ImageView) itemView.findViewById(R.id.favorite);
            }
        }
    }

    /**
     * Starts recording. It needs a PC connection or a connected mouse; otherwise only a notice is
     * shown. It resets lastEventTime and both flags. Then it either asks the first mouse-capable
     * device in state 2 for events through two sendProfile calls or tells the PC to log keys.
     * Finally it shows a non-cancelable dialog whose finish button closes it.
     */
    public static void showRecordDialog(MouseMacroActivity activity) {
        int handleActionServerId = -1;
        PcConnection pcConnection = PcConnection.getInstance();
        InputClient inputClient = InputClient.getInstance();
        Device device = Device.getInstance();
        Dialog dialog;
        if (!pcConnection.connected && !device.mouseConnected) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.mouse_connect_pc_first)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        } else {
            // Reset so that the first recorded event writes no wait, and merging and wheel
            // recording start switched off.
            activity.lastEventTime = 0;
            activity.recordMouseMove = false;
            activity.recordMouseWheel = false;
            if (!pcConnection.connected) {
                List<Device.DeviceState> states = device.getDevicesByState(2, false);
                for (Device.DeviceState state : states) {
                    Device.DeviceConfig devCfg = device.getConfig(state.name);
                    if (devCfg != null && devCfg.isKeySupported("MOUSE")) {
                        handleActionServerId = state.id;
                        break;
                    }
                }
                if (handleActionServerId >= 0) {
                    ArrayList<String> empties = new ArrayList<>();
                    // The two profiles differ only in the first and third byte values, 2 and 3.
                    // The 23 matches the action name keyReceiver requires.
                    inputClient.sendProfile(handleActionServerId, empties, (byte) 2, (byte) 23, (byte) 2, new ArrayList<>(), (byte) 0);
                    inputClient.sendProfile(handleActionServerId, empties, (byte) 3, (byte) 23, (byte) 3, new ArrayList<>(), (byte) 0);
                }
            } else {
                pcConnection.sendLogKey(true, false, false, false);
            }
            // handleActionServerId is -1 in PC mode or when no device matched. The dismiss
            // listener receives it along with both connection objects.
            activity.recordDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.mouse_key_mapping_input_by_keyboard_waiting)
                    .setPositiveButton(R.string.finish, null)
                    .setCancelable(false)
                    .setOnDismissListener(new ConnectionDismissListener(pcConnection, inputClient, handleActionServerId))
                    .create();
            View view = LayoutInflater.from(activity).inflate(R.layout.progressbar, null);
            CheckBox recordMove = (CheckBox) view.findViewById(R.id.mouse_macro_record_mouse_move);
            CheckBox recordMouseWheelBox = (CheckBox) view.findViewById(R.id.mouse_macro_record_mouse_wheel);
            CheckBox recordMerge = (CheckBox) view.findViewById(R.id.mouse_macro_record_merge);
            // Each checkbox listener receives the other two boxes.
            recordMove.setOnCheckedChangeListener(new FlagCheckListener(recordMouseWheelBox, recordMerge));
            recordMouseWheelBox.setOnCheckedChangeListener(new MacroCheckListener(activity, recordMove, recordMerge));
            recordMerge.setOnCheckedChangeListener(new MacroCheckedListener(activity, recordMove, recordMouseWheelBox));
            if (activity.recordDialog.getWindow() != null) {
                activity.recordDialog.setView(view, 50, 25, 50, 0);
            }
            dialog = activity.recordDialog;
        }
        dialog.show();
    }

    /**
     * Shows the dialog for name, author, description and options for export (upload false), upload
     * (upload true, share false) or share (both true). The flags choose the title and button text
     * and are passed on to MacroSaveClickListener.
     */
    public static void exportMacro(MouseMacroActivity activity, boolean upload, boolean share) {
        int titleRes = 0;
        int okRes = 0;
        if (upload) {
            if (share) {
                titleRes = R.string.property_setting_macro_share;
                okRes = R.string.property_setting_macro_share_s;
            } else {
                titleRes = R.string.property_setting_macro_upload;
                okRes = R.string.property_setting_macro_upload_s;
            }
        } else {
            titleRes = R.string.property_setting_macro_export;
            okRes = R.string.property_setting_macro_export_s;
        }
        View root = LayoutInflater.from(activity).inflate(R.layout.mouse_dialog_macro_export, null);
        EditText nameText = (EditText) root.findViewById(R.id.edit_name);
        EditText authorText = (EditText) root.findViewById(R.id.edit_author);
        EditText descText = (EditText) root.findViewById(R.id.edit_desc);
        EditText addressText = (EditText) root.findViewById(R.id.edit_address);
        CheckBox onetimeCheck = (CheckBox) root.findViewById(R.id.checkbox_onetime);
        CheckBox bindCheck = (CheckBox) root.findViewById(R.id.checkbox_locked);
        View warning = root.findViewById(R.id.ll_address);
        // The address row starts hidden, and VisibilityToggleListener ties it to the bind
        // checkbox.
        warning.setVisibility(View.GONE);
        bindCheck.setOnCheckedChangeListener(new VisibilityToggleListener(warning));
        // The options section is visible only for sharing.
        if (upload && share) {
            root.findViewById(R.id.options).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.options).setVisibility(View.GONE);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setPositiveButton(okRes, new MacroSaveClickListener(activity, nameText, activity, authorText, descText, bindCheck, addressText, upload, share, onetimeCheck))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        if (dialog.getWindow() != null) {
            dialog.setView(root, 70, 0, 70, 0);
        }
        dialog.show();
        // The anchored row is hidden after the dialog is shown.
        root.findViewById(R.id.ll_anchored).setVisibility(View.GONE);
    }

    /**
     * Leaves through the base back handling, skipping the dirty prompt, then clears dirty.
     */
    public static void exitWithoutSave(MouseMacroActivity activity) {
        activity.superOnBackPressed();
        activity.dirty = false;
    }

    /**
     * Saves first, which clears dirty, then leaves without prompting.
     */
    public static void saveAndExit(MouseMacroActivity activity) {
        activity.saveMacro();
        activity.superOnBackPressed();
    }

    /**
     * With unsaved edits, asks whether to save and exit or just exit; otherwise leaves at once.
     */
    @Override
    public final void onBackPressed() {
        if (dirty) {
            new AlertDialog.Builder(MouseMacroActivity.this)
                    .setMessage(R.string.current_config_save_hint)
                    .setPositiveButton(R.string.save_and_exit, new MouseDialogCancelListener(this, 0))
                    .setNegativeButton(R.string.exit, new MouseDialogOkListener(this, 0))
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lets the static helpers reach the base onBackPressed and bypass this class's dirty check;
     * calling onBackPressed from them would prompt again.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    /** Pull to refresh in the import dialog: the macros published for the mouse are loaded again. */
    public final class ConfigRefresh implements app.refresh.RefreshCallback {
        public final SmartRefreshLayout refreshLayout;
        public final ImportMacroAdapter adapter;

        public ConfigRefresh(SmartRefreshLayout refreshLayout, ImportMacroAdapter adapter) {
            this.refreshLayout = refreshLayout;
            this.adapter = adapter;
        }

        @Override
        public void onRefresh(SmartRefreshLayout layout) {
            // Reloads the MOUSE_GAME_PACKAGE_NAME macros asynchronously and hands this object to
            // MacroConfigCallback for the result.
            GameConfig.getInstance().loadConfigsAsync(MouseMacroActivity.this, "MOUSE_GAME_PACKAGE_NAME", new MacroConfigCallback(this));
        }
    }
}
