/*
 * Shared dialog click handler with four behaviours picked by kind. Kind 0 turns a user-typed
 * firmware version into a revision entry for the selected device. It maps the device's config name
 * to a model string, builds a zip file name and download URL, and stores a Dfu.RevisionInfo under
 * the device address before refreshing the list. Kind 1 saves the gamepad config under the name in
 * target. Kind 2 and any other kind only drop focus from an edit field and hide the soft keyboard.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseSettingsActivity.PositionFrame.MouseSettingsFocusListener;
import com.ixvivel.game.util.Device;
import ui.DialogHelper;

public final class FirmwareDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object source;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                DeviceListPanel.FocusHideListener listener = ((DeviceListPanel.FocusHideListener) this.source);
                EditText editView = (EditText) this.target;
                Device device = Device.getInstance();
                // Name, address and state all come from the same selected index, so the entry is
                // keyed by the address of the device whose name picked the model.
                String deviceName = device.getConfigName(listener.outer.outer.outer.selectedIndex.getIndex());
                String deviceAddr = device.getAddress(listener.outer.outer.outer.selectedIndex.getIndex());
                Device.DeviceState deviceState = device.findDevice(listener.outer.outer.outer.selectedIndex.getIndex());
                // For names that choose between two models, hardwareCode decides which one is
                // used. With no matching state it falls back to 0, which always takes the second
                // model in those choices.
                int revision = (deviceState != null) ? deviceState.hardwareCode : 0;

                String version = editView.getText().toString().trim();
                // An empty version only shows a toast; no entry is added and the list is not
                // refreshed.
                if (version.isEmpty()) {
                    Toast toast = DialogHelper.createToast(listener.outer.outer.outer.activity, listener.outer.outer.outer.getString(R.string.device_firmware_upgrade_input), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    // Map the device's display name to the model used in the firmware file name
                    String deviceModel;
                    // Names not listed fall through to default and are used as the model
                    // unchanged.
                    switch (deviceName) {
                        case "RAWM Shell Lite":
                            deviceModel = "K2000B";
                            break;
                        case "M20":
                            deviceModel = "H20";
                            break;
                        case "Anying GT2":
                            deviceModel = (revision == 2) ? "K80B" : "K5000D";
                            break;
                        case "RAWM Shell":
                            deviceModel = (revision == 1) ? "K5000A" : "K2000";
                            break;
                        case "RAWM Knife":
                            deviceModel = "K9000";
                            break;
                        case "RAWM Aeolus":
                            deviceModel = (revision == 1) ? "K600B" : "K600";
                            break;
                        case "RAWM Edge":
                            deviceModel = "K800";
                            break;
                        case "RAWM Aeolus mini":
                            deviceModel = "K6000";
                            break;
                        case "RAWM Claw":
                            deviceModel = "K1000";
                            break;
                        case "RAWM Cooler":
                            deviceModel = "";
                            break;
                        default:
                            deviceModel = deviceName;
                    }

                    String finalDeviceModel = deviceModel.toLowerCase();
                    // For an unlisted name such as "ABC" and version "1.2", the model lowercases
                    // to "abc" and the file name becomes "abc.v1.2.zip".
                    String fileName = finalDeviceModel + ".v" + version + ".zip";
                    String url = app.core.ServerUrls.url("https://downloads.example/") + "game/res/firmware/" + fileName;

                    Dfu dfu = Dfu.getInstance();
                    Context ctx = listener.outer.outer.outer.activity;
                    Dfu.RevisionInfo revisionInfo = new Dfu.RevisionInfo();
                    // No length or md5 is given for this entry; time is the current time in whole
                    // seconds since the epoch.
                    revisionInfo.length = 0;
                    revisionInfo.md5 = "";
                    revisionInfo.desc = ctx.getString(R.string.device_firmware_upgrade_user);
                    revisionInfo.time = System.currentTimeMillis() / 1000;
                    revisionInfo.code = 0x7FFFFFFF;
                    revisionInfo.name = version;
                    revisionInfo.devName = finalDeviceModel;
                    revisionInfo.url = url;

                    // Keyed by device address rather than by name, so two devices that share a
                    // name get separate entries.
                    dfu.revisions.put(deviceAddr, revisionInfo);

                    listener.outer.outer.outer.refreshList();
                }

                // Runs whether or not a version was entered, so the keyboard closes in both cases.
                editView.clearFocus();

                InputMethodManager imm = (InputMethodManager) listener.outer.outer.outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                break;
            }
            case 1: {
                DeviceListPanel.GamepadPanel listener = ((DeviceListPanel.GamepadPanel) this.source);
                // ConfigSaveListener kind 1 builds this instance with the already trimmed name as
                // target.
                listener.saveAs((String) this.target);
                break;
            }
            case 2: {
                MouseSettingsActivity activity = (MouseSettingsActivity) this.source;
                EditText editView = (EditText) this.target;
                editView.clearFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                break;
            }
            default: {
                // Any kind above 2 expects a focus listener of the mouse settings screen as source
                // and an EditText as target.
                MouseSettingsFocusListener listener = ((MouseSettingsFocusListener) this.source);
                EditText editView = (EditText) this.target;
                editView.clearFocus();

                InputMethodManager imm = (InputMethodManager) listener.outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                break;
            }
        }
    }

    public FirmwareDialogListener(int type, Object obj1, Object obj2) {
        this.kind = type;
        this.source = obj1;
        this.target = obj2;
    }
}
