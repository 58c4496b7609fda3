package com.ixvivel.game.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvivel.game.R;
import com.ixvivel.game.util.PcConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The intensity presets of the PC's game in the device panel (WeaponDetectorClient's, under
 * "MOUSE_GAME_PACKAGE_NAME"), with the empty view: a row's apply hands the preset to the PC
 * (IMPORT_INTENSITY, which it answers with IMPORT_INTENSITY_DONE), its delete asks first.
 */
public final class DetectorListener extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final DeviceListPanel outer;
    public final DeviceListPanel.GamepadPanel panel;
    public final View emptyView;
    public WeaponDetectorClient.Intensity[] intensities;

    public DetectorListener(DeviceListPanel.GamepadPanel panel, View emptyView) {
        this.panel = panel;
        this.outer = panel.outer;
        this.emptyView = emptyView;
        reload();
    }

    /** Lists the presets the client keeps now. */
    public void reload() {
        intensities = WeaponDetectorClient.getInstance().getIntensities(DeviceListPanel.MOUSE);
        notifyDataSetChanged();
        emptyView.setVisibility(intensities.length == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return intensities == null ? 0 : intensities.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_config_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WeaponDetectorClient.Intensity intensity = intensities[position];
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(intensity.name);
        holder.itemView.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PcConnection pc = outer.pcConnection;
                if (pc.connected) {
                    try {
                        pc.send(new JSONObject().put("cmd", "IMPORT_INTENSITY").put("data", new Gson().toJson(intensity)).toString());
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
        holder.itemView.findViewById(R.id.delete).setOnClickListener(new DeleteIntensityClickListener(this, intensity));
    }
}
