/*
 * Handles a tap on one row of a single-choice list on the mouse settings screen. The frame's type
 * decides what the choice changes: type 3 edits the mouse config of the selected profile, type 2
 * switches profile, type 0 sets the CPI and type 1 sets the level. Types 0 and 1 are also pushed
 * to the device through InputClient. The loop marks only the tapped row selected, clears every
 * other row, and the frame is then redrawn.
 */
package com.ixvivel.game.device;

import android.graphics.Point;
import android.view.View;

public final class MouseItemClickListener implements View.OnClickListener {
    public final MouseSettingsActivity.PositionFrame item;
    public final int position;

    public MouseItemClickListener(MouseSettingsActivity.PositionFrame item, int position) {
        this.item = item;
        this.position = position;
    }

    // Key of the first selected item, or null when none is selected
    private static String getSelectedProfile(Iterable<?> items) {
        for (Object entry : items) {
            // The cast assumes every entry is a SettingItem; any other type throws
            // ClassCastException.
            MouseSettingsActivity.SettingItem settingItem = (MouseSettingsActivity.SettingItem) entry;
            if (settingItem.selected) {
                return settingItem.key;
            }
        }
        return null;
    }

    @Override
    public final void onClick(View v) {
        String mode = null;
        final MouseSettingsActivity.PositionFrame frame = this.item;
        final int currentPosition = this.position;

        // For type 3 nothing changes, not even the selection, unless some profile is selected,
        // because the config being edited belongs to that profile.
        if (frame.type == 3) {
            mode = getSelectedProfile(frame.owner.profileItems);
            if (mode == null) {
                return;
            }
        }

        for (int i = 0; i < frame.items.size(); i++) {
            final MouseSettingsActivity.SettingItem item = frame.items.get(i);
            if (i == currentPosition) {
                // Tapping a row that is already selected changes no value, but the other rows are
                // still cleared and the list is redrawn.
                if (!item.selected) {
                    item.selected = true;
                    if (frame.type == 3) {
                        final String selectedMode = getSelectedProfile(frame.owner.profileItems);
                        if (selectedMode != null) {
                            MouseConfig mouseConfig = null;
                            // The first config whose mode equals the selected profile's key is
                            // edited. If there is none, a new one with an empty origin and cleared
                            // slot ticks is created and appended, so this path never adds a second
                            // config for the same mode.
                            for (MouseConfig conf : frame.owner.mouseConfigs) {
                                if (conf.mode.equals(selectedMode)) {
                                    mouseConfig = conf;
                                    break;
                                }
                            }
                            if (mouseConfig == null) {
                                mouseConfig = new MouseConfig();
                                mouseConfig.mode = selectedMode;
                                mouseConfig.origin = new Point();
                                mouseConfig.setSlotTicksCleared();
                                frame.owner.mouseConfigs.add(mouseConfig);
                            }
                            // Rows 0, 1 and 3 set state 0 with accel 27, 28 and 29. Row 2 sets
                            // state 2 and row 4 sets state -1, and both leave accel as it was. Any
                            // other row changes neither field but still triggers the mapping
                            // update.
                            switch (currentPosition) {
                                case 0:
                                    mouseConfig.state = 0;
                                    mouseConfig.accel = 27;
                                    break;
                                case 1:
                                    mouseConfig.state = 0;
                                    mouseConfig.accel = 28;
                                    break;
                                case 2:
                                    mouseConfig.state = 2;
                                    break;
                                case 3:
                                    mouseConfig.state = 0;
                                    mouseConfig.accel = 29;
                                    break;
                                case 4:
                                    mouseConfig.state = -1;
                                    break;
                                default:
                                    break;
                            }
                            frame.owner.updateMapping(i);
                        }
                        frame.owner.mappingChanged = true;
                    } else if (frame.type == 2) {
                        frame.owner.selectProfile(item.key);
                    } else if (frame.type == 0) {
                        // The row's value string is parsed as the CPI, so a non-numeric value
                        // throws NumberFormatException. The seek bar position is the CPI divided
                        // by the step: 1600 with a step of 400 gives progress 4.
                        frame.owner.cpiValue = Integer.parseInt(frame.owner.cpiItems.get(currentPosition).value);
                        frame.owner.cpiSeekBar.setProgress(frame.owner.cpiValue / frame.owner.cpiConfig.getCpiStep());
                        // Only the CPI argument is set; level and the third argument are 0 and the
                        // regions array is null.
                        InputClient.getInstance().setMouseRegions(frame.owner.deviceId, frame.owner.cpiValue, 0, 0, null);
                    } else if (frame.type == 1) {
                        frame.owner.levelValue = Integer.parseInt(frame.owner.levelItems.get(currentPosition).value);
                        // Mirrors the CPI case, but only the level argument is set.
                        InputClient.getInstance().setMouseRegions(frame.owner.deviceId, 0, frame.owner.levelValue, 0, null);
                    }
                }
            } else {
                item.selected = false;
            }
        }
        frame.notifyDataSetChanged();
    }
}
