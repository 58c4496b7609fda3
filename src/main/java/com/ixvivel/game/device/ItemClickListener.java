/*
 * Handles a tap on one row of a single-choice option list: the tapped row becomes the only checked
 * item. If that row was not already checked, its value is sent to the device selected in the
 * panel, followed by a heartbeat.
 */
package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.util.Device;

import java.io.ByteArrayOutputStream;

final public class ItemClickListener implements View.OnClickListener {
    public final DeviceListPanel.OptionHolder.ListAdapter adapter;
    public final int position;
    public final InputClient controller;
    public ItemClickListener(DeviceListPanel.OptionHolder.ListAdapter adapter, int position, InputClient controller) {
        this.adapter = adapter;
        this.position = position;
        this.controller = controller;
    }
    @Override
    public void onClick(View v) {
        for (int i = 0; i < adapter.items.size(); i++) {
            final DeviceListPanel.OptionHolder.ListItem item = adapter.items.get(i);
            // Tapping the row that is already checked sends nothing, so only a change of choice
            // reaches the device.
            if (i == position) {
                if (!item.checked) {
                    item.checked = true;
                    final int deviceId = adapter.holder.panel.deviceSelector.getSelectedDevice();
                    final int kind = adapter.kind;
                    final int value = item.value;
                    final Device.DeviceState deviceState = Device.getInstance().findDevice(deviceId);
                    if (deviceState != null) {
                        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        stream.write(3);
                        stream.write(0x00); // len fill later
                        stream.write(kind);
                        stream.write(value);
                        byte[] cmd = stream.toByteArray();
                        // The command is four bytes: 3, length, kind, value. The length byte is
                        // patched after building, so it becomes 4.
                        cmd[1] = (byte) cmd.length;
                        controller.writeDevice(deviceState.id, deviceState.getAddress(), cmd, false);
                    }
                    // The heartbeat goes out even when the selected id has no device state and no
                    // command was written.
                    controller.sendHeartbeat(adapter.holder.panel.deviceSelector.getSelectedDevice());
                }
            } else {
                item.checked = false;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
