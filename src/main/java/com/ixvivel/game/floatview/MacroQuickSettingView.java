/*
 * Shows a floating panel listing the macros stored for GameConfig's current name, where the user
 * can expand, favorite and apply one to the current device key, or narrow the list to one hero.
 * onAttachedToWindow wires the views, loads the macros, runs filterMacros and attaches
 * MacroListAdapter. loadCallback finishes the refresh and reloads the list the same way. Applying
 * goes through ImportClickListener to applyMacro, or, for anchored macros after a dialog choice,
 * to applyAnchorMacro. The macros field is shared by the adapter, the filter and every callback,
 * so each reload is followed by filterMacros and a notify.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.KeyUtils;

import java.util.ArrayList;
import java.util.List;

import app.minenex.ConfigRefreshHandler;
import app.minenex.DbManager;
import app.minenex.HideOnClickListener;
import app.minenex.KeyMappingItem;
import app.minenex.MacroHelper;
import app.minenex.MacroPoint;
import app.minenex.MacroQuickSettingClickListener;
import app.minenex.MacroSlot;
import app.minenex.OverlayManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import text.TextBuilder;

public final class MacroQuickSettingView extends RelativeLayout {

    public final static int DEFAULT_INDEX = 0;
    public final Context context;
    public final DeviceManager deviceManager;
    /**
     * Read once in the constructor from the inflated window layout's params and exposed only
     * through getViewWidth and getViewHeight.
     */
    public final int viewWidth;
    public final int viewHeight;

    public final ArrayList pendingMacros = new ArrayList();
    public SmartRefreshLayout refreshLayout;
    public TextView emptyView;
    /**
     * Holds the macros currently shown, already narrowed by filterMacros; the adapter indexes
     * positions straight into it. Null means nothing has loaded yet, and onAttachedToWindow then
     * starts autoRefresh; an empty array shows emptyView.
     */
    public GameConfig.Macro[] macros;
    public MacroListAdapter macroAdapter;
    /**
     * Null or empty means no hero filter; any other value keeps only macros whose name prefix
     * before the first dash equals it.
     */
    public String filterHeroName = null;
    public View filterLayout = null;
    public TextView filteredName = null;
    public TextView filterToggle = null;

    /**
     * Set by updateSelectedKey. When true, applying a macro only loads the device steps and sends
     * a broadcast, with no DbManager writes.
     */
    public boolean keySelected = false;
    public String selectedKey = null;

    /**
     * Ends a config load: stops the refresh animation after 750 ms, then rebuilds the list from
     * GameConfig with the current hero filter.
     */
    public final GameConfig.Callback loadCallback = new GameConfig.Callback() {
        @Override
        public void onResult(String configName, boolean success) {
            MacroQuickSettingView.this.refreshLayout.finishRefresh(750);
            MacroQuickSettingView.this.macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName);
            MacroQuickSettingView.this.filterMacros();
            // Expansion flags are keyed by position, and after a reload a position can point at a
            // different macro, so all flags reset to collapsed.
            MacroQuickSettingView.this.macroAdapter.expandedStates.clear();
            MacroQuickSettingView.this.macroAdapter.notifyDataSetChanged();
            // The check runs after filtering, so a hero filter that matches nothing also shows the
            // empty view.
            if (MacroQuickSettingView.this.macros != null && MacroQuickSettingView.this.macros.length != 0) {
                MacroQuickSettingView.this.emptyView.setVisibility(View.GONE);
            } else {
                MacroQuickSettingView.this.emptyView.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Parses macro.data into a MouseConfig and goes ahead only if it has at least one step;
     * otherwise it shows apply_fail. The device's steps are replaced by the non-null parsed steps,
     * its state is set to 2 and its anchor is copied.
     */
    public static void applyMacro(MacroQuickSettingView view, GameConfig.Macro macro) {
        MouseConfig config = null;
        if(macro.data != null && (config = GameConfig.parseKeyBinding(macro.data)) != null && config.macroSteps != null && config.macroSteps.size() > 0) {
            view.deviceManager.device.clearSteps();
            view.deviceManager.device.state = 2;
            view.deviceManager.device.anchor = config.anchor;

            MacroPoint entry ;
            int list = 0;
            for (; list < config.macroSteps.size(); list++) {
                entry = config.macroSteps.get(list);
                if (entry != null) {
                    view.deviceManager.device.addStep(entry);
                }
            }
            // Events are cleared only when the parsed config has some, so a macro without events
            // keeps the device's existing events.
            if (config.macroEvents != null && config.macroEvents.size() > 0) {
                view.deviceManager.device.clearEvents();

                for (list = 0; list < config.macroEvents.size(); list++) {
                    KeyMappingItem evt = config.macroEvents.get(list);
                    if (evt != null) {
                        view.deviceManager.device.addEvent(evt);
                    }
                }
            }

            if(view.keySelected) {
                view.context
                        .sendBroadcast(new Intent("com.ixvivel.game.floatview.FloatViewPropertyMacroQuickSetting.result"));
            } else {

                // first is used as the Integer config id, and second is cast to String.
                Pair configInfo = DbManager.getInstance()
                        .resolveConfig(view.deviceManager.getConfigName(), view.deviceManager.getDeviceName(), GameConfig.getInstance().currentName);
                ArrayList keyInfos = null;
                if (configInfo != null) {
                    keyInfos = DbManager.getInstance()
                            .loadKeyInfosByConfig(((Integer) configInfo.first));
                }

                // This returns before the delete, so the stored rows stay as they were and the
                // applied flag is not set. The device steps loaded above remain.
                if (keyInfos == null || keyInfos.size() == 0) {
                    OverlayManager.getInstance().showMessage(view.context, view.context.getResources().getString(R.string.apply_fail), true);
                    return;
                }
                DbManager db = DbManager.getInstance();
                String ti = GameConfig.getInstance().currentName;
                String hero = (String) configInfo.second;
                // All key rows of the config are deleted, then the kept items are reinserted one
                // by one. The single MacroSlot is reused, and setMapping swaps in each item before
                // its insert.
                db.deleteConfigKeys(((Integer) configInfo.first));
                MacroSlot weaponConfig = new MacroSlot();
                weaponConfig.label = GameConfig.getInstance().currentName;
                weaponConfig.index = ((Integer) configInfo.first);

                for (list = 0; list < keyInfos.size(); list++) {
                    MouseConfig item = (MouseConfig) keyInfos.get(list);
                    // An item is reinserted only if it is non-null and either repeating or of a
                    // mode that KeyUtils supports. Other items drop out of the stored config,
                    // though they stay in keyInfos, which is passed to applyWeaponConfig.
                    if (item != null && (item.isRepeating() || KeyUtils.isKeySupported(null, item.mode))) {
                        // Only the row for the device's current mode takes the newly loaded steps
                        // through copyFrom; the other rows are saved unchanged.
                        if (view.deviceManager.device.mode.equals(item.mode)) {
                            item.copyFrom(view.deviceManager.device);
                        }

                        weaponConfig.setMapping(item);
                        DbManager.getInstance().insertConfigKey(weaponConfig);
                    }
                }
                GameConfig.getInstance()
                        .applyWeaponConfig(view.context, keyInfos, view.deviceManager.deviceIndex);
            }
            // Reached by both the broadcast path and the save path.
            OverlayManager.getInstance().setApplied(true);
            OverlayManager.getInstance().showMessage(view.context, view.context.getResources().getString(R.string.apply_success), true);
        } else {
            OverlayManager.getInstance().showMessage(view.context, view.context.getResources().getString(R.string.apply_fail), true);
        }



    }

    /**
     * Switches the toggle label between its two strings and refreshes the filtered name. It
     * reloads the full list from GameConfig first, because filterMacros narrows the array in place
     * and a new filter needs the unfiltered set.
     */
    private void setFilterHeroName(String filterHeroName) {
        this.filterHeroName = filterHeroName;
        if(TextUtils.isEmpty(this.filterHeroName))
            this.filterToggle.setText(R.string.property_setting_select_hero);
        else
            this.filterToggle.setText(R.string.property_setting_filter_none);
        this.macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName);
        this.filterMacros();
        this.macroAdapter.expandedStates.clear();
        this.macroAdapter.notifyDataSetChanged();
        if (this.macros != null && this.macros.length != 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        // Uses the parameter rather than the field; the two hold the same value here. A dash is
        // shown when no hero is chosen.
        this.filteredName.setText(TextUtils.isEmpty(filterHeroName) ? "-" : this.filterHeroName);
    }

    // Macro names start with "<hero>-"; keep only those of the selected hero.
    public void filterMacros() {
        // Example: with filter "Ana", "Ana-Rush" is kept (prefix "Ana"), "Ana-X-Y" is kept because
        // the split is at the first dash, and "Solo" has no dash, gives "", and is dropped. With
        // no filter or no macros the array is left untouched.
        if(!TextUtils.isEmpty(this.filterHeroName) && this.macros != null) {
            ArrayList items = new ArrayList();

            for(int i = 0; i < this.macros.length; ++i) {
                GameConfig.Macro macro = this.macros[i];
                int um = macro.name.indexOf("-");
                String currentHero = "";
                if(um >= 0) {
                    currentHero = macro.name.substring(0, um);
                }
                if(this.filterHeroName.equals(currentHero)) {
                    items.add(this.macros[i]);
                }
            }

            // Replaces the shared array, so a second call without reloading can only narrow the
            // list further.
            this.macros = new GameConfig.Macro[items.size()];
            items.toArray(this.macros);
        }

    }

    /**
     * Static entry point used by HeroListAdapter once a hero row is tapped.
     */
    public static void onHeroSelected(MacroQuickSettingView view, String heroname) {
        view.setFilterHeroName(heroname);
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    /**
     * Handles a row's apply button. A macro with no anchored text is applied at once; otherwise a
     * dialog asks which import type to use.
     */
    private final class ImportClickListener implements View.OnClickListener {

        private final GameConfig.Macro macro;

        ImportClickListener(GameConfig.Macro macro) {
            this.macro = macro;
        }

        @Override
        public void onClick(View view) {
            if(TextUtils.isEmpty(this.macro.anchored)) {
                MacroQuickSettingView.applyMacro(MacroQuickSettingView.this, this.macro);
            } else {
                String[] items = new String[]{MacroQuickSettingView.this.context.getString(R.string.macro_anchor_text) + MacroQuickSettingView.this.context.getString(R.string.macro_anchor_text_preferred), MacroQuickSettingView.this.context.getString(R.string.macro_anchor_key)};
                // Items are ordered anchored text first and key second, which ImportChoiceListener
                // relies on. The dialog cannot be cancelled by back or outside touch, so only an
                // item or the negative button closes it.
                AlertDialog dialog = new android.app.AlertDialog.Builder(MacroQuickSettingView.this.getContext(), 4).setTitle(R.string.macro_anchor_select_import_type).setItems(items, new ImportChoiceListener()).setNegativeButton(17039360, null).setCancelable(false).create();
                Window window = dialog.getWindow();
                if(window != null) {
                    // This floating panel is not an activity, so the dialog's window type is set
                    // through AppHelpers before it is shown.
                    AppHelpers.setOverlayWindowType(window);
                }

                TextBuilder.showDialog(dialog);
            }
        }

        private final class ImportChoiceListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0, the anchored-text item, builds steps from the anchor; index 1 applies
                // the stored macro data. The negative button has a null listener and never reaches
                // this method.
                if(which == 0) {
                    MacroQuickSettingView.this.applyAnchorMacro(macro);
                } else {
                    MacroQuickSettingView.applyMacro(MacroQuickSettingView.this, macro);
                }
            }
        }
    }

    /**
     * Binds each entry of macros to a row with title, description, downloaded badge, favorite
     * star, expand arrow and apply button. Expansion state lives in expandedStates and survives
     * row recycling.
     */
    public final class MacroListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Maps adapter position to expanded; positions with no entry count as collapsed.
         */
        public final SparseArray<Boolean> expandedStates = new SparseArray();
        public final LayoutInflater inflater;

        public MacroListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return MacroQuickSettingView.this.macros == null ? 0 : MacroQuickSettingView.this.macros.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = this.inflater.inflate(R.layout.floatview_property_key_macro_import_list_item, parent, false);
            return new MacroViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MacroViewHolder viewHolder = (MacroViewHolder) holder;
            final GameConfig.Macro macro = MacroQuickSettingView.this.macros[position];
            // When the slot is null, the text and icons are not updated, but listeners are still
            // attached.
            if (macro != null) {
                viewHolder.titleView.setText(macro.name);
                if (TextUtils.isEmpty(macro.anchored)) {
                    viewHolder.descView.setText(macro.description);
                } else {
                    // For anchored macros, the anchor text is appended after a blank line,
                    // following the anchor label and a full-width colon.
                    viewHolder.descView.setText(macro.description + "\n\n" + MacroQuickSettingView.this.context
                            .getString(R.string.macro_anchor_text) + "\uff1a" + macro.anchored);
                }

                if (macro.downloaded) {
                    viewHolder.downloadedView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.downloadedView.setVisibility(View.GONE);
                }

                if (macro.favorite) {
                    viewHolder.favoriteView.setImageResource(R.drawable.favorite_added);
                } else {
                    viewHolder.favoriteView.setImageResource(R.drawable.favorite);
                }
            }

            // Toggles favorite through GameConfig, then reloads and refilters the list.
            // expandedStates is not cleared here, so expansion stays attached to positions.
            viewHolder.favoriteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (macro != null) {
                        GameConfig config = GameConfig.getInstance();
                        String currentName = config.currentName;
                        config.setMacroFavorite(macro, !macro.favorite);
                        MacroQuickSettingView.this.macros = config.getMacros(config.currentName);
                        MacroQuickSettingView.this.filterMacros();
                        MacroListAdapter.this.notifyDataSetChanged();
                    }

                }
            });

            // The up arrow marks an expanded row and the down arrow a collapsed one; both are
            // sized to their minimum bounds.
            final Drawable arrowDrawable1 = MacroQuickSettingView.this.context.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
            arrowDrawable1.setBounds(0, 0, arrowDrawable1.getMinimumWidth(), arrowDrawable1.getMinimumHeight());
            final Drawable arrowDrawable2 = MacroQuickSettingView.this.context.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
            arrowDrawable2.setBounds(0, 0, arrowDrawable2.getMinimumWidth(), arrowDrawable2.getMinimumHeight());
            // A recycled holder may carry another row's state, so the arrow and description
            // visibility are restored from expandedStates on every bind.
            if (this.expandedStates.get(position, false).booleanValue()) {
                viewHolder.arrowView.setImageDrawable(arrowDrawable1);
                viewHolder.descView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowView.setImageDrawable(arrowDrawable2);
                viewHolder.descView.setVisibility(View.GONE);
            }

            viewHolder.titleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. The flag is flipped and the holder
                    // is updated directly, without notifying the adapter.
                    MacroListAdapter.this.expandedStates.put(position, !MacroListAdapter.this.expandedStates.get(position, false));
                    if (MacroListAdapter.this.expandedStates.get(position, false)) {
                        viewHolder.arrowView.setImageDrawable(arrowDrawable1);
                        viewHolder.descView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.arrowView.setImageDrawable(arrowDrawable2);
                        viewHolder.descView.setVisibility(View.GONE);
                    }

                }
            });
            // A new listener is built per bind, capturing this row's macro.
            viewHolder.applyView.setOnClickListener(new ImportClickListener(macro));
        }

        /**
         * Caches the row's child views once, so binding avoids repeated findViewById lookups.
         */
        public final class MacroViewHolder extends RecyclerView.ViewHolder {

            public View titleLayout;
            public TextView titleView;
            public TextView descView;
            public ImageView arrowView;
            public TextView applyView;
            public View downloadedView;
            public ImageView favoriteView;

            public MacroViewHolder(View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.title);
                this.applyView = itemView.findViewById(R.id.apply);
                this.descView = itemView.findViewById(R.id.desc);
                this.titleLayout = itemView.findViewById(R.id.title_layout);
                this.arrowView = itemView.findViewById(R.id.desc_arrow_drop_down);
                this.downloadedView = itemView.findViewById(R.id.downloaded);
                this.favoriteView = itemView.findViewById(R.id.favorite);
            }
        }
    }

    /**
     * Inflates the panel into this view and records the window layout's declared width and height.
     * Those are the raw layout-param values, so MATCH_PARENT or WRAP_CONTENT would come through as
     * their negative constants.
     */
    public MacroQuickSettingView(Context context) {
        super(context);
        this.context = context;
        this.deviceManager = DeviceManager.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro_quick_setting, this);
        View windowLayout = this.findViewById(R.id.macro_quick_window_layout);
        this.viewWidth = windowLayout.getLayoutParams().width;
        this.viewHeight = windowLayout.getLayoutParams().height;
    }

    /**
     * Runs on every attach: it rebinds all listeners, reloads the macros and installs a new
     * adapter. autoRefresh starts when no macros are cached or GameConfig reports the current name
     * needs a refresh.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((TextView) this.findViewById(R.id.tv_title)).setText(
                KeyUtils.getKeyLabel(null, this.deviceManager.device.mode) + context.getResources().getString(R.string.property_setting_key) + ": " + context.getResources().getString(R.string.property_setting_macro_import));
        TextView tvSelectKey = this.findViewById(R.id.tv_select_key);
        tvSelectKey.setOnClickListener(new MacroQuickSettingClickListener(this));
        // Restores the key label from any selection made through updateSelectedKey before this
        // attach.
        if(this.keySelected) {
            tvSelectKey.setText(this.selectedKey);
        } else {
            tvSelectKey.setText(R.string.property_setting_select_key);
        }
        ((TextView) this.findViewById(R.id.import_back)).setOnClickListener(new HideOnClickListener());
        this.emptyView = this.findViewById(R.id.import_empty);
        this.refreshLayout = this.findViewById(R.id.refreshLayout);
        this.refreshLayout.setRefreshHeader(new ClassicsHeader(this.context));
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setOnRefreshListener(new ConfigRefreshHandler(this));
        this.macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName);
        this.filterMacros();
        if (this.macros == null) {
            this.refreshLayout.autoRefresh();
        } else if (this.macros.length == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        this.filterLayout = this.findViewById(R.id.filterLayout);
        this.filteredName = this.findViewById(R.id.filteredName);
        this.filterToggle = this.findViewById(R.id.filterToggle);
        this.filterToggle.setOnClickListener(new com.ixvivel.game.floatview.ImportClickListener(this));
        macroAdapter = new MacroListAdapter(this.context);
        RecyclerView recyclerView = this.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 1, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(macroAdapter);
        GameConfig config = GameConfig.getInstance();
        if (config.needsRefresh(config.currentName)) {
            this.refreshLayout.autoRefresh();
        }

        // Clears any hero filter left from a previous attach. It must run after filterToggle,
        // filteredName, emptyView and macroAdapter are assigned, because it uses all of them.
        this.setFilterHeroName(null);
        // Hero filtering is offered only for names that MacroHelper reports as supported.
        if(!MacroHelper.isSupportedPackage(config.currentName)) {
            this.filterLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Records the chosen key for later apply calls and updates the label right away. The view is
     * looked up by id on each call.
     */
    public void updateSelectedKey(String code, boolean keySelected) {
        this.keySelected = keySelected;
        this.selectedKey = code;
        TextView tvSelectKey = this.findViewById(R.id.tv_select_key);
        if(this.keySelected) {
            tvSelectKey.setText(this.selectedKey);
        } else {
            tvSelectKey.setText(R.string.property_setting_select_key);
        }
    }

    /**
     * Builds steps from the macro's anchored text with MacroHelper for the current name and loads
     * them into the device. Unlike applyMacro, it leaves the device anchor and events as they are.
     * The broadcast or save path that follows, and its messages, match applyMacro.
     */
    private void applyAnchorMacro(final GameConfig.Macro macro) {
        ArrayList steps;
        // Goes ahead only with non-null anchored text and a non-empty step list; otherwise it
        // shows apply_fail.
        if(macro.anchored != null && (steps = MacroHelper.buildMacroList(GameConfig.getInstance().currentName, macro.anchored)).size() > 0) {
            this.deviceManager.device.clearSteps();
            this.deviceManager.device.state = 2;

            MacroPoint entry;
            int list = 0;
            for (; list < steps.size(); list++) {
                entry = (MacroPoint) steps.get(list);
                if (entry != null) {
                    this.deviceManager.device.addStep(entry);
                }
            }
            if(this.keySelected) {
                this.context
                        .sendBroadcast(new Intent("com.ixvivel.game.floatview.FloatViewPropertyMacroQuickSetting.result"));
            } else {

                Pair configInfo = DbManager.getInstance()
                        .resolveConfig(this.deviceManager.getConfigName(), this.deviceManager.getDeviceName(), GameConfig.getInstance().currentName);
                ArrayList keyInfos = null;
                if (configInfo != null) {
                    keyInfos = DbManager.getInstance()
                            .loadKeyInfosByConfig(((Integer) configInfo.first));
                }

                if (keyInfos == null || keyInfos.size() == 0) {
                    OverlayManager.getInstance().showMessage(this.context, this.context.getResources().getString(R.string.apply_fail), true);
                    return;
                }
                DbManager db = DbManager.getInstance();
                String ti = GameConfig.getInstance().currentName;
                String hero = (String) configInfo.second;
                db.deleteConfigKeys(((Integer) configInfo.first));
                MacroSlot weaponConfig = new MacroSlot();
                weaponConfig.label = GameConfig.getInstance().currentName;
                weaponConfig.index = ((Integer) configInfo.first);

                // Same filtering as in applyMacro: non-null items that are repeating or of a
                // supported mode are reinserted, and the row for the device's current mode takes
                // the new steps.
                for (list = 0; list < keyInfos.size(); list++) {
                    MouseConfig item = (MouseConfig) keyInfos.get(list);
                    if (item != null && (item.isRepeating() || KeyUtils.isKeySupported(null, item.mode))) {
                        if (this.deviceManager.device.mode.equals(item.mode)) {
                            item.copyFrom(this.deviceManager.device);
                        }

                        weaponConfig.setMapping(item);
                        DbManager.getInstance().insertConfigKey(weaponConfig);
                    }
                }
                GameConfig.getInstance()
                        .applyWeaponConfig(this.context, keyInfos, this.deviceManager.deviceIndex);
            }
            OverlayManager.getInstance().setApplied(true);
            OverlayManager.getInstance().showMessage(this.context, this.context.getResources().getString(R.string.apply_success), true);
        } else {
            OverlayManager.getInstance().showMessage(this.context, this.context.getResources().getString(R.string.apply_fail), true);
        }
    }

    /**
     * One selectable hero name in the filter dialog; the name is passed unchanged to
     * setFilterHeroName.
     */
    public static final class HeroFilterItem {
        public String name;

        public HeroFilterItem(String name) {
            this.name = name;
        }
    }

    /**
     * Lists hero names inside a dialog. Tapping a row closes that dialog and applies the name as
     * the owner's filter.
     */
    public final static class HeroListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final MacroQuickSettingView owner;
        public final AlertDialog dialog;
        public final List<HeroFilterItem> heroes;
        public final LayoutInflater inflater;

        /**
         * Keeps the given list by reference; getItemCount and binding read it directly.
         */
        public HeroListAdapter(final MacroQuickSettingView owner, final AlertDialog dialog, ArrayList heroes) {
            this.owner = owner;
            this.dialog = dialog;
            this.heroes = heroes;
            this.inflater = LayoutInflater.from(owner.context);
        }

        public static final class HeroViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout itemLayout;
            public TextView titleView;

            public HeroViewHolder(View itemView) {
                super(itemView);
                this.itemLayout = (LinearLayout) itemView.findViewById(R.id.list_item);
                this.titleView = (TextView) itemView.findViewById(R.id.title);
            }
        }

        @Override
        public int getItemCount() {
            return this.heroes.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.hero_list_item, null);
            return new HeroListAdapter.HeroViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            HeroListAdapter.HeroViewHolder viewHolder = (HeroListAdapter.HeroViewHolder) holder;
            final MacroQuickSettingView.HeroFilterItem hero = this.heroes.get(position);
            viewHolder.titleView.setText(hero.name);
            viewHolder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before filtering, so the list reload happens with
                    // the chooser closed.
                    dialog.dismiss();
                    MacroQuickSettingView.onHeroSelected(owner, hero.name);

                }
            });
        }
    }
}
