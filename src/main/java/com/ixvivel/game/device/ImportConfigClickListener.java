/*
 * Opens a non-cancelable import dialog holding a pull-to-refresh list of configs stored for the
 * activity's game package. One MouseConfigAdapter is shared by the RecyclerView and a
 * ConfigRefreshListener, which queries asynchronously on pull and reloads that adapter. An
 * ImportStateListener on the same layout toggles the empty view while the header moves. The empty
 * view starts from the configs already stored, and a refresh starts at once if the stored data is
 * stale.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

// Import config
public final class ImportConfigClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final Context context;

    public ImportConfigClickListener(
            MouseSettingsActivity activity,
            Context context
    ) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Inflated without a parent. The views are looked up in this layout after the dialog is
        // shown.
        View layout = LayoutInflater.from(context).inflate(R.layout.mouse_macro_import, null);
        AlertDialog dialog = new Builder(activity)
                .setTitle(R.string.config_import)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        // The layout is attached only when the dialog has a window, with 70 of spacing left and
        // right and none above or below.
        if (dialog.getWindow() != null) {
            dialog.setView(layout, 70, 0, 70, 0);
        }
        // The dialog is shown before the list is wired up; all setup below works on the inflated
        // layout.
        dialog.show();

        GameConfig config = GameConfig.getInstance();
        View empty = layout.findViewById(R.id.import_empty);
        // The adapter receives the empty view and the dialog along with the activity.
        MouseSettingsActivity.MouseConfigAdapter adapter =
                new MouseSettingsActivity.MouseConfigAdapter(activity, empty, dialog);
        RecyclerView list = layout.findViewById(R.id.list);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), 1, false));
        list.addItemDecoration(
                new androidx.recyclerview.widget.DividerItemDecoration(context, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);

        SmartRefreshLayout refreshLayout = layout.findViewById(R.id.refreshLayout);
        ClassicsHeader header = new ClassicsHeader(context);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableRefresh(true);
        // The same adapter instance is passed in, so the reload done by ConfigChangedListener
        // updates this list.
        refreshLayout.setOnRefreshListener(new ConfigRefreshListener(
                config, context, refreshLayout, adapter
        ));
        refreshLayout.setOnMultiListener(new ImportStateListener(activity, empty, config));
        // The initial empty state comes from configs already stored: zero matches shows the empty
        // view.
        if (config.findConfigs("MOUSE_GAME_PACKAGE_NAME", activity.gamePackage).length == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }

        // A stale key starts autoRefresh, which plays the header and triggers
        // ConfigRefreshListener.onRefresh. Otherwise the list keeps the stored data until the user
        // pulls.
        if (config.isConfigStale("MOUSE_GAME_PACKAGE_NAME")) {
            refreshLayout.autoRefresh();
        }
    }
}
