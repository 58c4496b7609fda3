/*
 * Shows a floating-window list of game configs for the current game and device config, where each
 * row can be favorited, deleted, expanded or applied. onAttachedToWindow wires the views, fills
 * the shared configs array through GameConfig.findConfigs(currentName, configName), attaches the
 * adapter and starts a refresh when the list is stale. The favorite, delete and configListener
 * paths each re-run that same query, replace configs and redraw, so the array is the one source of
 * rows. Applying a row copies the config and its key mappings into DbManager, then signals the
 * handler and refreshes the overlays.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import text.TextBuilder;

import app.minenex.ClosePopupListener;
import app.minenex.DbManager;
import app.minenex.MacroSlot;
import app.minenex.OverlayManager;
import app.minenex.BigFloatView;
import app.minenex.RefreshListener;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig.Config;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ConfigImportView extends RelativeLayout {
    /**
     * Assigned in onAttachedToWindow. The delete and configListener paths call it directly, so
     * they rely on the view having been attached first.
     */
    public ConfigAdapter adapter;
    /**
     * Rows shown by the adapter, indexed by position. The array is replaced whole on every
     * re-query, never edited in place.
     */
    public Config[] configs;
    public final Context context;
    /**
     * Shown when configs is null or empty and hidden otherwise. Assigned in onAttachedToWindow.
     */
    public TextView emptyView;
    public final GameConfig gameConfig;
    /**
     * Holds the BigFloatView.ConfigHandler from the constructor, which receives message 0 after a
     * config is applied.
     */
    public final Handler handler;
    public SmartRefreshLayout refreshLayout;

    /**
     * Only inflates the layout into this view and grabs the GameConfig singleton. Child views are
     * looked up later in onAttachedToWindow, so none are held yet here.
     */
    public ConfigImportView(Context context, BigFloatView.ConfigHandler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        LayoutInflater.from(context).inflate(R.layout.floatview_property_config_import, this);
        this.gameConfig = GameConfig.getInstance();
    }

    /**
     * Binds one row per element of the outer configs array and builds each row's click listeners
     * around the config at that position.
     */
    public final class ConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;

        public ConfigAdapter(Context ctx) {
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public final int getItemCount() {
            // A null array counts as an empty list, so binding before the first query shows no
            // rows instead of failing.
            if (ConfigImportView.this.configs == null) {
                return 0;
            }
            return ConfigImportView.this.configs.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = this.inflater.inflate(R.layout.floatview_property_config_import_list_item, parent, false);
            return new ConfigViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ConfigViewHolder vh = (ConfigViewHolder) holder;
            // The listeners below capture this config. Text and icons are set only when it is
            // non-null, and the favorite listener checks it again.
            final Config config = ConfigImportView.this.configs[position];
            if (config != null) {
                // Prefixes one marker when locked equals 1 and another when boundAddress is
                // non-empty, so a title carries zero, one or two markers before the name.
                String title = (config.locked == 1 ? "\ud83d\udd12" : "")
                        + (TextUtils.isEmpty(config.boundAddress) ? "" : "\ud83d\udd12")
                        + config.name;

                // A config made for another device config gets that device's display name
                // appended. For example, "Aim" becomes "Aim (<display name>)", while configs for
                // the current device show the bare title.
                if (!config.deviceName.equals(DeviceManager.getInstance().getConfigName())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title);
                    sb.append(" (");
                    Device device = Device.getInstance();
                    String displayName = device.getConfig(config.deviceName).getDisplayMame();
                    sb.append(displayName);
                    sb.append(")");
                    title = sb.toString();
                }
                vh.titleView.setText(title);

                // Author and description are joined on two lines in the expandable description
                // view.
                String desc = config.author + "\n" + config.description;
                vh.descView.setText(desc);

                // Downloaded rows show the badge and hide delete; the others do the reverse.
                if (config.downloaded) {
                    vh.downloadedBadge.setVisibility(View.VISIBLE);
                    vh.deleteView.setVisibility(View.GONE);
                } else {
                    vh.downloadedBadge.setVisibility(View.GONE);
                    vh.deleteView.setVisibility(View.VISIBLE);
                }

                // The icon reflects the flag at bind time. A favorite click redraws every row,
                // which refreshes it.
                int favRes;
                if (config.favorite) {
                    favRes = R.drawable.favorite_added;
                } else {
                    favRes = R.drawable.favorite;
                }
                vh.favoriteView.setImageResource(favRes);
            }

            // Flips the favorite flag through setConfigFavorite, then re-queries the whole list
            // and redraws every row rather than updating only this one.
            vh.favoriteView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (config != null) {
                        GameConfig gc = ConfigImportView.this.gameConfig;
                        GameConfig cfgInst = GameConfig.getInstance();
                        String currentName = cfgInst.currentName;
                        Config targetConfig = config;
                        // XOR with true inverts the flag: true becomes false and false becomes
                        // true.
                        boolean fav = targetConfig.favorite ^ true;
                        gc.setConfigFavorite(targetConfig, fav);

                        GameConfig gc2 = ConfigImportView.this.gameConfig;
                        GameConfig cfgInst2 = GameConfig.getInstance();
                        String currentName2 = cfgInst2.currentName;
                        DeviceManager devMgr = DeviceManager.getInstance();
                        String configName = devMgr.getConfigName();
                        Config[] foundConfigs = gc2.findConfigs(currentName2, configName);
                        ConfigImportView.this.configs = foundConfigs;

                        ConfigAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            // The delete button is visible only on rows that are not downloaded, so only those
            // rows reach this listener.
            vh.deleteView.setOnClickListener(new DeleteClickListener(this, config));

            // Both arrow drawables are loaded on every bind and given bounds of their minimum
            // size. They are then handed to the toggle listener so it can swap them.
            Resources res = ConfigImportView.this.context.getResources();
            Drawable upArrow = res.getDrawable(R.drawable.ic_arrow_drop_up);
            int minW = upArrow.getMinimumWidth();
            int minH = upArrow.getMinimumHeight();
            upArrow.setBounds(0, 0, minW, minH);

            Drawable downArrow = res.getDrawable(R.drawable.ic_arrow_drop_down);
            int minW2 = downArrow.getMinimumWidth();
            int minH2 = downArrow.getMinimumHeight();
            downArrow.setBounds(0, 0, minW2, minH2);

            int visibility = vh.descView.getVisibility();
            // 0 is View.VISIBLE. Holders are recycled, so the arrow is set from the description's
            // current state: an expanded row shows the up arrow.
            if (visibility == 0) {
                vh.arrowView.setImageDrawable(upArrow);
            } else {
                vh.arrowView.setImageDrawable(downArrow);
            }

            vh.titleLayout.setOnClickListener(new DescToggleListener(vh, upArrow, downArrow));

            // Applies the row: parses its data into key mappings, stores a new config with those
            // keys in DbManager, and reports success or failure through OverlayManager.
            vh.applyView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String configData = config.data;
                    // Null data or a null parse result skips the success block and reaches the
                    // failure message at the end.
                    if (configData != null) {
                        ArrayList<MouseConfig> mappings = GameConfig.parseKeyList(configData);
                        if (mappings != null) {
                            DeviceManager devManager = DeviceManager.getInstance();
                            DbManager cfgDb = DbManager.getInstance();

                            GameConfig cfgInst = GameConfig.getInstance();
                            String gameName = cfgInst.currentName;

                            String configName = devManager.getConfigName();
                            String deviceName = devManager.getDeviceName();

                            // insertConfig returns a long row id, narrowed to int. That same int
                            // ties the device binding and every key row to the new config.
                            long configId = cfgDb.insertConfig(configName, gameName, config.name, config.locked, config.boundAddress, config.icon);
                            cfgDb.bindDevice((int) configId, configName, deviceName, gameName);

                            // One MacroSlot is reused for all mappings. Label and index stay fixed
                            // while setMapping swaps in each mapping before its insert.
                            MacroSlot macroSlot = new MacroSlot();
                            macroSlot.label = gameName;
                            macroSlot.index = (int) configId;

                            WeaponDetectorClient weaponDet = WeaponDetectorClient.getInstance();
                            String detGameName = weaponDet.gameName;
                            // The detector checks are computed once, before the loop, and apply to
                            // every mapping alike.
                            boolean gameMatch = gameName.equals(detGameName);
                            boolean hasPhone = weaponDet.hasPhoneInfo();

                            for (MouseConfig mapping : mappings) {
                                boolean isRepeat = mapping.isRepeating();
                                // A repeating mapping takes its origin from the first stored key
                                // info for this game and mode. With none stored, it keeps the
                                // origin it was parsed with.
                                if (isRepeat) {
                                    ArrayList<MouseConfig> existingMappings = cfgDb.loadKeyInfos(gameName, mapping.mode);
                                    if (!existingMappings.isEmpty()) {
                                        MouseConfig existing = existingMappings.get(0);
                                        mapping.origin = existing.origin;
                                    }
                                }

                                int invert = mapping.invert;
                                boolean invertFlag = invert == 1;
                                // invert is cleared only when it is 1, the detector's game equals
                                // this game, and the detector has no phone info. Any other invert
                                // value is kept as parsed.
                                boolean shouldReset = invertFlag && gameMatch && !hasPhone;
                                if (shouldReset) {
                                    mapping.invert = 0;
                                }

                                // insertConfigKey must run right after setMapping, because the
                                // next iteration overwrites the shared slot.
                                macroSlot.setMapping(mapping);
                                cfgDb.insertConfigKey(macroSlot);
                            }

                            // The lock flag is read back from the stored row, not from the list
                            // entry. A value of 1 shows a warning dialog.
                            int locked = cfgDb.getConfigLocked((int) configId);
                            boolean showWarning = locked == 1;
                            if (showWarning) {
                                AlertDialog warnDialog = new AlertDialog.Builder(ConfigImportView.this.context, 4)
                                        .setTitle(R.string.warning)
                                        .setMessage(R.string.config_locked_warning)
                                        .setPositiveButton(android.R.string.ok, null)
                                        .create();
                                // getWindow can return null. In that case the dialog is shown
                                // without the overlay window type.
                                android.view.Window win = warnDialog.getWindow();
                                if (win != null) {
                                    AppHelpers.setOverlayWindowType(win);
                                }
                                TextBuilder.showDialog(warnDialog);
                            }

                            // Sent before the success message, whether or not the lock warning
                            // appeared.
                            ConfigImportView.this.handler.sendEmptyMessage(0);

                            OverlayManager ovMgr = OverlayManager.getInstance();
                            String successMsg = ConfigImportView.this.context.getResources().getString(R.string.apply_success);
                            ovMgr.showMessage(ConfigImportView.this.context, successMsg, true);

                            // refreshOverlays and then updateOverlay run, in that order, after
                            // each successful apply.
                            ovMgr = OverlayManager.getInstance();
                            ovMgr.refreshOverlays();
                            ovMgr = OverlayManager.getInstance();
                            ovMgr.updateOverlay();
                            // Returning here keeps the failure message below for the paths that
                            // never entered the success block.
                            return;
                        }
                    }

                    OverlayManager ovMgr = OverlayManager.getInstance();
                    String failMsg = ConfigImportView.this.context.getResources().getString(R.string.apply_fail);
                    ovMgr.showMessage(ConfigImportView.this.context, failMsg, true);
                }
            });
        }

        /**
         * Looks up the row's child views once per inflated item, so binding only sets their
         * content.
         */
        public final class ConfigViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView applyView;
            public TextView descView;
            public View titleLayout;
            public ImageView arrowView;
            public View downloadedBadge;
            public View deleteView;
            public ImageView favoriteView;

            public ConfigViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                applyView = (TextView) itemView.findViewById(R.id.apply);
                descView = (TextView) itemView.findViewById(R.id.desc);
                titleLayout = itemView.findViewById(R.id.title_layout);
                arrowView = (ImageView) itemView.findViewById(R.id.desc_arrow_drop_down);
                downloadedBadge = itemView.findViewById(R.id.downloaded);
                deleteView = itemView.findViewById(R.id.delete);
                favoriteView = (ImageView) itemView.findViewById(R.id.favorite);
            }
        }

        /**
         * Toggles one row's description between VISIBLE and GONE and swaps the arrow to match,
         * using the drawables created when the row was bound.
         */
        public final class DescToggleListener implements OnClickListener {
            public final Drawable downArrow;
            public final ConfigViewHolder holder;
            public final Drawable upArrow;

            public DescToggleListener(ConfigViewHolder holder, Drawable upArrow, Drawable downArrow) {
                this.holder = holder;
                this.upArrow = upArrow;
                this.downArrow = downArrow;
            }

            @Override
            public final void onClick(View v) {
                int vis = this.holder.descView.getVisibility();
                // A shown description is hidden and gets the down arrow. Any other state is shown
                // and gets the up arrow.
                if (vis == 0) {
                    this.holder.descView.setVisibility(View.GONE);
                    this.holder.arrowView.setImageDrawable(this.downArrow);
                } else {
                    this.holder.descView.setVisibility(View.VISIBLE);
                    this.holder.arrowView.setImageDrawable(this.upArrow);
                }
            }
        }

        /**
         * Asks for confirmation before deleting. It keeps the row's config so the confirm listener
         * can remove it and name it in the message.
         */
        public final class DeleteClickListener implements OnClickListener {
            public final ConfigAdapter adapter;
            public final Config config;

            public DeleteClickListener(ConfigAdapter adapter, Config config) {
                this.adapter = adapter;
                this.config = config;
            }

            @Override
            public final void onClick(View v) {
                // As with the apply warning, the dialog gets the overlay window type only when its
                // window exists.
                AlertDialog dialog = new AlertDialog.Builder(ConfigImportView.this.context, 4)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.delete_config_confirm)
                        .setPositiveButton(R.string.delete_config, new DeleteConfirmListener(this))
                        .setNegativeButton(android.R.string.cancel, new DismissListener())
                        .create();
                android.view.Window win = dialog.getWindow();
                if (win != null) {
                    AppHelpers.setOverlayWindowType(win);
                }
                TextBuilder.showDialog(dialog);
            }

            /**
             * Removes the config from GameConfig. Only if removal succeeds does it re-query the
             * list, redraw, update the empty view and name the deleted config in a message; a
             * failed removal changes nothing.
             */
            public final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
                public final DeleteClickListener clickListener;

                public DeleteConfirmListener(DeleteClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    GameConfig gc = ConfigImportView.this.gameConfig;
                    GameConfig cfgInst = GameConfig.getInstance();
                    String currentName = cfgInst.currentName;
                    boolean removed = gc.removeConfig(currentName, this.clickListener.config);
                    if (removed) {
                        GameConfig gc2 = ConfigImportView.this.gameConfig;
                        GameConfig cfgInst2 = GameConfig.getInstance();
                        String currentName2 = cfgInst2.currentName;
                        DeviceManager devMgr = DeviceManager.getInstance();
                        String configName = devMgr.getConfigName();
                        Config[] foundConfigs = gc2.findConfigs(currentName2, configName);
                        ConfigImportView.this.configs = foundConfigs;

                        // Uses the outer view's adapter field. The adapter passed to
                        // DeleteClickListener is not read here.
                        ConfigImportView.this.adapter.notifyDataSetChanged();
                        if (ConfigImportView.this.configs != null && ConfigImportView.this.configs.length != 0) {
                            ConfigImportView.this.emptyView.setVisibility(View.GONE);
                        } else {
                            ConfigImportView.this.emptyView.setVisibility(View.VISIBLE);
                        }
                        OverlayManager ovMgr = OverlayManager.getInstance();
                        String deletedMsg = ConfigImportView.this.context.getString(R.string.config_deleted, this.clickListener.config.name);
                        ovMgr.showMessage(ConfigImportView.this.context, deletedMsg, true);
                    }
                }
            }

            /**
             * Closes the confirmation without touching any config.
             */
            public final class DismissListener implements android.content.DialogInterface.OnClickListener {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Does all view setup on attach: the back button, the refresh header with load-more off, the
     * first query, the list with a vertical divider, and a refresh when the data is stale.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextView backBtn = (TextView) findViewById(R.id.import_back);
        ClosePopupListener closeListener = new ClosePopupListener();
        backBtn.setOnClickListener(closeListener);
        this.emptyView = (TextView) findViewById(R.id.import_empty);
        SmartRefreshLayout refresh = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        this.refreshLayout = refresh;
        refresh.setRefreshHeader(new ClassicsHeader(this.context));
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setOnRefreshListener(new RefreshListener(this));

        GameConfig gc = this.gameConfig;
        GameConfig cfgInst = GameConfig.getInstance();
        String currentName = cfgInst.currentName;
        DeviceManager devMgr = DeviceManager.getInstance();
        String configName = devMgr.getConfigName();
        Config[] foundConfigs = gc.findConfigs(currentName, configName);
        this.configs = foundConfigs;
        boolean noConfigs = foundConfigs.length == 0;
        // 0 is View.VISIBLE and 8 is View.GONE, so the empty text shows only for a zero-length
        // result.
        int emptyVis = noConfigs ? 0 : 8;
        this.emptyView.setVisibility(emptyVis);

        this.adapter = new ConfigAdapter(this.context);
        RecyclerView rv = (RecyclerView) findViewById(R.id.list);
        // Orientation 1 is vertical, and false keeps the normal, unreversed order.
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), 1, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL);
        rv.addItemDecoration(decoration);
        rv.setAdapter(this.adapter);

        GameConfig gc2 = this.gameConfig;
        GameConfig cfgInst2 = GameConfig.getInstance();
        String currentName2 = cfgInst2.currentName;
        // A stale list triggers autoRefresh, which opens the header and invokes the
        // RefreshListener set above. Rows from the stale list stay on screen meanwhile.
        boolean stale = gc2.isConfigStale(currentName2);
        if (stale) {
            this.refreshLayout.autoRefresh();
        }
    }

    /**
     * Handles a download result. It closes the refresh header, reloads the rows for the current
     * game and device config on both outcomes, and updates the empty view. A failure message is
     * shown only when success is false.
     */
    public final GameConfig.Callback configListener = new GameConfig.Callback() {
        @Override
        public final void onResult(String gameName, boolean success) {
            // 750 is the delay in milliseconds before finishRefresh closes the header.
            ConfigImportView.this.refreshLayout.finishRefresh(750);

            GameConfig gc = ConfigImportView.this.gameConfig;
            GameConfig cfgInst = GameConfig.getInstance();
            String currentName = cfgInst.currentName;
            DeviceManager devMgr = DeviceManager.getInstance();
            String configName = devMgr.getConfigName();
            Config[] foundConfigs = gc.findConfigs(currentName, configName);
            ConfigImportView.this.configs = foundConfigs;

            ConfigImportView.this.adapter.notifyDataSetChanged();
            if (ConfigImportView.this.configs == null || ConfigImportView.this.configs.length == 0) {
                ConfigImportView.this.emptyView.setVisibility(View.VISIBLE);
            } else {
                ConfigImportView.this.emptyView.setVisibility(View.GONE);
            }
            if (!success) {
                OverlayManager ovMgr = OverlayManager.getInstance();
                String failMsg = ConfigImportView.this.context.getString(R.string.download_config_failed);
                ovMgr.showMessage(ConfigImportView.this.context, failMsg, false);
            }
        }
    };
}
