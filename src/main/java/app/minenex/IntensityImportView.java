/*
 * Lists, inside an overlay, the intensity presets that WeaponDetectorClient holds for the config
 * named by GameConfig.currentName. It supports pull-to-refresh, favorite toggling, deletion and an
 * import dialog. The outer view inflates its layout when built, and wires the list, empty label
 * and refresh header once it is attached. The shared field intensities is the adapter's only data
 * source; every reload path replaces the whole array and then calls notifyDataSetChanged. The
 * import dialog counts what a preset holds, lets the user choose weapons, categories and a 0–300%
 * ratio, and then applies the preset, backs up the current config before applying, or hands off to
 * an interactive import overlay.
 */
package app.minenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.api.WeaponConfig;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.google.gson.Gson;

public final class IntensityImportView extends RelativeLayout {

    /**
     * Kept so that nested listeners, reaching it through owner(), can inflate layouts, read
     * strings and build dialogs.
     */
    public Context context;
    public WeaponDetectorClient client;
    public TextView emptyView;
    /**
     * Snapshot that the adapter reads at bind time. It is replaced as a whole on each reload and
     * never edited in place. It may be null, which the callback, the delete path and getItemCount
     * treat as empty.
     */
    public WeaponDetectorClient.Intensity[] intensities;
    public IntensityAdapter adapter;
    public SmartRefreshLayout refreshLayout;

    /**
     * Completion handler for a preset download. It stops the refresh header, reloads the snapshot
     * and sets the empty label. A failed result still reloads and redraws, so the list shows
     * whatever the client holds, and then a failure message is added.
     */
    public WeaponDetectorClient.ResultCallback weaponCallback = new WeaponDetectorClient.ResultCallback() {
        @Override
        public void onResult(String error, boolean success) {
            // SmartRefreshLayout's finishRefresh(int) ends the header animation after a delay in
            // milliseconds, so the header closes 750 ms later.
            refreshLayout.finishRefresh(750);
            // The snapshot is reloaded before notifyDataSetChanged so that rebinding rows read the
            // new array rather than the old one.
            intensities = client.getIntensities(GameConfig.getInstance().currentName);
            adapter.notifyDataSetChanged();

            // A null result and a zero-length result both count as empty.
            if (intensities == null || intensities.length == 0) {
                emptyView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(GONE);
            }

            if (!success) {
                OverlayManager.getInstance().showMessage(context, context.getString(R.string.download_config_failed), false);
            }
        }
    };

    /**
     * Only inflates the layout and takes the client singleton. emptyView, refreshLayout and
     * adapter stay null until onAttachedToWindow runs, and weaponCallback depends on all three.
     */
    public IntensityImportView(Context context) {
        super(context);
        this.context = context;
        // Passing this as the root attaches the inflated children directly to this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_intensity_import, this);
        client = WeaponDetectorClient.getInstance();
    }

    @Override
    public void onAttachedToWindow() {
        // All child lookups and list wiring happen here rather than in the constructor, so they
        // run against the inflated hierarchy each time the view is attached.
        super.onAttachedToWindow();

        TextView textView = (TextView) findViewById(R.id.import_back);
        textView.setOnClickListener(new ClearFloatListener());

        emptyView = (TextView) findViewById(R.id.import_empty);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setEnableRefresh(true);
        // Pull-down gestures go to RefreshHandler, which receives this view.
        refreshLayout.setOnRefreshListener(new RefreshHandler(this));

        // Loaded before the adapter is set, so the first layout pass already sees the current
        // presets.
        intensities = client.getIntensities(GameConfig.getInstance().currentName);
        if (intensities.length == 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }

        // The adapter holds no copy of the data. Replacing the outer intensities field and then
        // notifying is enough to refresh the list.
        adapter = new IntensityAdapter(context);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // autoRefresh starts the header as if the user had pulled down, which fires the listener
        // set above. It happens only when the client reports the favorites for the current config
        // as stale.
        if (client.isFavoriteStale(GameConfig.getInstance().currentName)) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Binds one preset per row. Each bind creates fresh listeners that capture that row's
     * Intensity, so a click acts on the preset bound at that moment. The adapter also holds the
     * seek bar of the most recently built import dialog.
     */
    public final class IntensityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;

        /**
         * Set each time an import dialog is built for a non-null preset, and read by both apply
         * listeners, which use a ratio of 1.0 while it is null. A progress of 150 becomes a ratio
         * of 1.5f.
         */
        public SeekBar ratioSeekBar = null;

        public IntensityAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.floatview_property_intensity_import_list_item, parent, false);
            return new IntensityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only IntensityViewHolder
            // instances.
            final IntensityViewHolder h = (IntensityViewHolder) holder;
            // Captured as final so the click listeners below keep acting on this element even
            // after the outer array is replaced.
            final WeaponDetectorClient.Intensity intensity = intensities[position];

            if (intensity != null) {
                // A marker prefix is added when locked is 1, and the same marker again when
                // boundAddress is non-empty. A locked preset with a bound address therefore shows
                // the marker twice before its name.
                h.title.setText((intensity.locked == 1 ? "\uD83D\uDD12":"") +
                        (TextUtils.isEmpty(intensity.boundAddress) ? "":"\uD83D\uDD12") +
                                intensity.name);
                // Author and description share one text view on separate lines. This view is what
                // the title row expands and collapses.
                h.desc.setText(intensity.author + "\n" + intensity.description);
                // The downloaded indicator and the delete button are exclusive: delete is offered
                // only for presets whose downloaded flag is false.
                if (intensity.downloaded) {
                    h.downloaded.setVisibility(VISIBLE);
                    h.delete.setVisibility(GONE);
                } else {
                    h.downloaded.setVisibility(GONE);
                    h.delete.setVisibility(VISIBLE);
                }
                if (intensity.favorite) {
                    h.favorite.setImageResource(R.drawable.favorite_added);
                } else {
                    h.favorite.setImageResource(R.drawable.favorite);
                }
            }

            // The favorite flag is written through the client and the whole list is reread, rather
            // than the local flag being flipped. notifyDataSetChanged then rebinds every row from
            // the client's state.
            h.favorite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This check is needed because listeners are attached even when the element is
                    // null.
                    if (intensity != null) {
                        client.setFavorite(intensity, !intensity.favorite);
                        intensities = client.getIntensities(GameConfig.getInstance().currentName);
                        notifyDataSetChanged();
                    }
                }
            });

            // For a null element the listener receives null.
            h.delete.setOnClickListener(new DeleteIntensityListener(this, intensity));

            // Both arrow drawables are loaded on every bind and given bounds of their minimum
            // size. The toggle listener swaps between the two instances passed to it.
            Drawable upIcon = context.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
            upIcon.setBounds(0, 0, upIcon.getMinimumWidth(), upIcon.getMinimumHeight());

            Drawable downIcon = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
            downIcon.setBounds(0, 0, downIcon.getMinimumWidth(), downIcon.getMinimumHeight());

            // The arrow follows the desc view's current visibility. Because holders are recycled,
            // the expanded state belongs to the row view rather than to the preset, and a reused
            // row can arrive already expanded.
            if (h.desc.getVisibility() == View.VISIBLE) {
                h.descArrow.setImageDrawable(upIcon);
            } else {
                h.descArrow.setImageDrawable(downIcon);
            }
            h.titleLayout.setOnClickListener(new DescArrowToggleListener(h, downIcon, upIcon));

            // The config name is read at bind time and kept for the backup export. A later change
            // to currentName does not reach an existing listener until the row is bound again.
            h.apply.setOnClickListener(new ImportDialogClickListener(this, intensity, GameConfig.getInstance().currentName));
        }

        @Override
        public int getItemCount() {
            // A null snapshot yields zero rows instead of an exception.
            return intensities == null ? 0 : intensities.length;
        }

        /**
         * Lets the listeners below, which hold only an adapter reference, reach the enclosing
         * view's context, client, adapter and empty label.
         */
        private IntensityImportView owner() {
            return IntensityImportView.this;
        }

        /**
         * Looks up each child view once per inflated row, so binding doesn't search the hierarchy
         * again.
         */
        public final class IntensityViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public TextView apply;
            public TextView desc;
            public View titleLayout;
            public ImageView descArrow;
            public ImageView favorite;
            public View downloaded;
            public View delete;

            public IntensityViewHolder(View v) {
                super(v);
                title = (TextView)v.findViewById(R.id.title);
                apply = (TextView)v.findViewById(R.id.apply);
                desc = (TextView)v.findViewById(R.id.desc);
                titleLayout = v.findViewById(R.id.title_layout);
                descArrow = (ImageView) v.findViewById(R.id.desc_arrow_drop_down);
                downloaded = v.findViewById(R.id.downloaded);
                delete = v.findViewById(R.id.delete);
                favorite = (ImageView) v.findViewById(R.id.favorite);
            }
        }

        /**
         * Expands or collapses the description. The up arrow means expanded and the down arrow
         * means collapsed. It changes only view state and nothing in the preset or the client.
         */
        private final class DescArrowToggleListener implements View.OnClickListener {

            private final IntensityViewHolder holder;
            private final Drawable downArrow;
            private final Drawable upArrow;

            DescArrowToggleListener(IntensityViewHolder holder, Drawable downArrow, Drawable upArrow) {
                this.holder = holder;
                this.downArrow = downArrow;
                this.upArrow = upArrow;
            }

            @Override
            public void onClick(View v) {
                if (holder.desc.getVisibility() == View.VISIBLE) {
                    holder.desc.setVisibility(GONE);
                    holder.descArrow.setImageDrawable(downArrow);
                } else {
                    holder.desc.setVisibility(View.VISIBLE);
                    holder.descArrow.setImageDrawable(upArrow);
                }
            }
        }

        /**
         * Asks for confirmation first. The client is changed only inside DeleteConfirmListener,
         * after the positive button.
         */
        private final class DeleteIntensityListener implements View.OnClickListener {

            private final WeaponDetectorClient.Intensity intensity;
            private final IntensityAdapter adapter;

            DeleteIntensityListener(IntensityAdapter adapter, WeaponDetectorClient.Intensity intensity) {
                this.adapter = adapter;
                this.intensity = intensity;
            }

            @Override
            public void onClick(View view) {
                // Like every dialog in this class, its window, when present, gets AppHelpers'
                // overlay type before DialogUtil shows it.
                AlertDialog dialog = new AlertDialog.Builder(adapter.owner().context, 4)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.intensity_delete_confirm)
                        .setPositiveButton(R.string.property_setting_macro_delete, new DeleteConfirmListener(this))
                        .setNegativeButton(android.R.string.cancel, new DismissCancelListener())
                        .create();
                Window dw = dialog.getWindow();
                if (dw != null)
                    AppHelpers.setOverlayWindowType(dw);
                DialogUtil.show(dialog);
            }

            private final class DeleteConfirmListener implements DialogInterface.OnClickListener {

                private final DeleteIntensityListener deleteListener;

                DeleteConfirmListener(DeleteIntensityListener deleteListener) {
                    this.deleteListener = deleteListener;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Reload, empty-label update and message happen only when removeIntensity
                    // returns true. On false the dialog closes and nothing visible changes.
                    GameConfig config = GameConfig.getInstance();
                    if (adapter.owner().client.removeIntensity(config.currentName, intensity)) {
                        // deleteListener.adapter.owner() is the same enclosing view used elsewhere
                        // in this method, so these lines update the one shared snapshot and
                        // adapter.
                        intensities = deleteListener.adapter.owner().client.getIntensities(GameConfig.getInstance().currentName);
                        deleteListener.adapter.owner().adapter.notifyDataSetChanged();

                        if (deleteListener.adapter.owner().intensities == null || deleteListener.adapter.owner().intensities.length == 0) {
                            deleteListener.adapter.owner().emptyView.setVisibility(VISIBLE);
                        } else {
                            deleteListener.adapter.owner().emptyView.setVisibility(GONE);
                        }

                        // The deleted preset's name is formatted into the confirmation string.
                        OverlayManager.getInstance().showMessage(adapter.owner().context,
                                adapter.owner().context.getString(R.string.intensity_deleted, intensity.name), true);
                    }
                }
            }

            private final class DismissCancelListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }
        }

        /**
         * One instance is created per bind. It holds the dialog's state: the weapons found, the
         * selected ids and the three category flags, which the nested listeners read and write.
         * Each click rebuilds that state, so a reopened dialog starts with every weapon and every
         * category selected.
         */
        private final class ImportDialogClickListener implements View.OnClickListener {

            private final String configName;
            private final WeaponDetectorClient.Intensity intensity;
            private final IntensityAdapter adapter;
            /**
             * Filled with every listed weapon id when the dialog is built. WeaponNameHandler
             * replaces the whole list with the user's choice.
             */
            private List<Integer> selectedIds = new ArrayList<Integer>();
            /**
             * Null until the first click builds it. The list order follows the order of the
             * preset's entries.
             */
            private WeaponConfig.WeaponInfo weapons[];
            private boolean intensityChecked;
            private boolean adjustmentChecked;
            private boolean figureChecked;

            ImportDialogClickListener(IntensityAdapter adapter, WeaponDetectorClient.Intensity intensity, String configName) {
                this.adapter = adapter;
                this.intensity = intensity;
                this.configName = configName;
            }

            @Override
            public void onClick(View v) {
                // The positive button backs up and then applies, the negative button applies
                // directly, and the neutral button cancels.
                final AlertDialog dialog = new AlertDialog.Builder(adapter.owner().context, 4)
                        .setTitle(R.string.intensity_import_s)
                        .setPositiveButton(R.string.intensity_export_then_apply_s, new ExportThenApplyListener(this))
                        .setNegativeButton(R.string.apply, new ApplyIntensityListener(this))
                        .setNeutralButton(android.R.string.cancel, new DismissDialogListener())
                        .create();
                Window dw = dialog.getWindow();
                // If the window or the preset is null, the dialog is shown with only its buttons.
                // The counts and the seek bar are skipped, so ratioSeekBar keeps any value from an
                // earlier dialog.
                if (dw != null && intensity != null) {
                    AppHelpers.setOverlayWindowType(dw);
                    View dialogView = LayoutInflater.from(adapter.owner().context).inflate(R.layout.apply_intensity_ratio, null);
                    // These counts only feed the labels. They do not limit what applyIntensity
                    // later applies.
                    int intensityCount = 0;
                    int adjustmentCount = 0;
                    int figureCount = 0;
                    dialog.setView(dialogView, 0, 0, 0, 0);
                    int[][][][][] weaponIntensity = null;
                    int[][] weaponAdjustment = null;
                    float[][][][] weaponSquatFactor = null;
                    float[][][][] weaponVoldemortFactor = null;
                    WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                    List<WeaponConfig.WeaponInfo> weaponList = new ArrayList<WeaponConfig.WeaponInfo>();
                    // A single pass builds the weapon list and all three counts. Entries whose id
                    // is negative are skipped entirely.
                    for (int i = 0; i < intensity.data.length; i++) {
                        WeaponConfig.WeaponInfo weapon = null;
                        if (intensity.data[i].id >= 0) {
                            // Ids from 1000 on are custom weapons described only by the intensity data
                            if (intensity.data[i].id >= 1000) {
                                weapon = new WeaponConfig.WeaponInfo();
                                weapon.id = intensity.data[i].id;
                                weapon.name = intensity.data[i].name;
                                weapon.shot = 0;
                                weapon.switchable = false;
                                weapon.continuous = true;
                                weapon.editable = true;
                                weapon.removable = true;
                            } else {
                                // Ids below 1000 are resolved through the client. If the lookup
                                // returns null, the entry is left out of the weapon list but its
                                // data is still counted below.
                                weapon = client.getWeaponInfo(intensity.data[i].id);
                            }
                            if (weapon != null)
                                weaponList.add(weapon);
                            // The intensity string is parsed first as a five-level int array and
                            // counted for values of 0 or more. Data [[[[[5,-1,0]]]]] counts 2.
                            if (!intensity.data[i].ignoreIntensity) {
                                weaponIntensity = null;
                                try {
                                    weaponIntensity = new Gson().fromJson(intensity.data[i].intensity, int[][][][][].class);
                                } catch (Exception e) {
                                }
                                // Reached when the int parse threw or returned null. The float
                                // form is four levels deep and is counted the same way, cell by
                                // cell for values of 0 or more.
                                if (weaponIntensity == null) {
                                    // Fall back to float-valued intensity data
                                    try {
                                        float[][][][] weaponIntensity1 =
                                                new Gson().fromJson(intensity.data[i].intensity, float[][][][].class);
                                        if (weaponIntensity1 != null) {
                                            for (int ii = 0, jj = weaponIntensity1.length; ii < jj; ++ii) {
                                                for (float[][] level2 : weaponIntensity1[ii]) {
                                                    for (float[] leve31 : level2) {
                                                        for (float Level4 : leve31) {
                                                            if (Level4 >= .0f) {
                                                                ++intensityCount;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    for (int[][][][] level1 : weaponIntensity) {
                                        for (int[][][] level2 : level1) {
                                            for (int[][] leve31 : level2) {
                                                for (int[] Level4 : leve31) {
                                                    for (int val : Level4) {
                                                        if (val >= 0) {
                                                            ++intensityCount;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Each of adjustment and horizontalAdjustment adds at most one,
                            // however many rows it has. A weapon with both non-empty adds 2, and
                            // one with only a vertical table adds 1.
                            if (!intensity.data[i].ignoreAdjustment) {
                                weaponAdjustment = new Gson().fromJson(intensity.data[i].adjustment, int[][].class);
                                if (weaponAdjustment != null && weaponAdjustment.length > 0) {
                                    ++adjustmentCount;
                                }
                                weaponAdjustment = new Gson().fromJson(intensity.data[i].horizontalAdjustment, int[][].class);
                                if (weaponAdjustment != null && weaponAdjustment.length > 0) {
                                    ++adjustmentCount;
                                }
                            }

                            // A per-cell factor array takes precedence and counts each cell of 0
                            // or more. Otherwise a positive scalar counts once. A scalar of 0
                            // therefore adds nothing, while a cell holding 0 adds one.
                            if (!intensity.data[i].ignoreFigure) {
                                weaponSquatFactor = null;
                                // The repeated null test is there to assign weaponSquatFactor
                                // inside the condition.
                                if (intensity.data[i].squatFactors != null
                                        && (weaponSquatFactor = intensity.data[i].squatFactors) != null) {
                                    for (float[][][] level2 : weaponSquatFactor) {
                                        for (float[][] leve31 : level2) {
                                            for (float[] level4 : leve31) {
                                                for (float value : level4) {
                                                    if (value >= .0f) {
                                                        ++figureCount;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (intensity.data[i].squatFactor > .0f) {
                                    ++figureCount;
                                }
                                // Reset before each weapon so the assignment in the condition
                                // below decides which branch runs.
                                weaponVoldemortFactor = null;
                                if (intensity.data[i].voldemortFactors != null
                                        && (weaponVoldemortFactor = intensity.data[i].voldemortFactors) != null) {
                                    for (float[][][] level2 : weaponVoldemortFactor) {
                                        for (float[][] leve31 : level2) {
                                            for (float[] level4 : leve31) {
                                                for (float value : level4) {
                                                    if (value >= .0f) {
                                                        ++figureCount;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (intensity.data[i].voldemortFactor > .0f) {
                                    ++figureCount;
                                }
                            }
                        }
                    }
                    // Every listed weapon starts selected, so the weapon label first shows the
                    // "all" form with the full count.
                    weapons = new WeaponConfig.WeaponInfo[weaponList.size()];
                    weaponList.toArray(weapons);
                    selectedIds.clear();
                    for (WeaponConfig.WeaponInfo info : weapons) {
                        selectedIds.add(info.id);
                    }

                    TextView selectWeapon = (TextView) dialogView.findViewById(R.id.select_weapon);
                    // Underlined so that the text reads as a tappable link.
                    selectWeapon.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    selectWeapon.getPaint().setAntiAlias(true);
                    selectWeapon.setOnClickListener(new SelectWeaponListener(this, dialogView));

                    TextView importWeaponName = (TextView) dialogView.findViewById(R.id.import_weapon_name);
                    // "All" versus "selected" is decided by comparing sizes only. A selection of
                    // the same size with different ids would still read as all.
                    importWeaponName.setText(weapons.length == selectedIds.size() ?
                            adapter.owner().context.getString(R.string.export_weapon_all, selectedIds.size()) :
                            adapter.owner().context.getString(R.string.export_weapon_selected, selectedIds.size()));

                    TextView interactiveMode = (TextView) dialogView.findViewById(R.id.interactive_mode);
                    interactiveMode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    interactiveMode.getPaint().setAntiAlias(true);
                    interactiveMode.setOnClickListener(new InteractiveModeListener(this, dialog));

                    // All three categories start checked every time the dialog is built, whatever
                    // was chosen last time.
                    intensityChecked = true;
                    Button checkboxIntensity = (Button) dialogView.findViewById(R.id.checkbox_import_intensity);
                    dialogView.findViewById(R.id.ll_checkbox_import_intensity).setOnClickListener(new IntensityToggleListener(this, checkboxIntensity));
                    checkboxIntensity.setBackground(intensityChecked ?
                            adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_yes) :
                            adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_no));

                    TextView labelIntensity = (TextView) dialogView.findViewById(R.id.label_import_intensity);
                    labelIntensity.setText(adapter.owner().context.getString(R.string.export_intensity) + "(" + intensityCount + ")");

                    adjustmentChecked = true;
                    Button checkboxAdjustment = (Button) dialogView.findViewById(R.id.checkbox_import_adjustment);
                    dialogView.findViewById(R.id.ll_checkbox_import_adjustment).setOnClickListener(new AdjustmentToggleListener(this, checkboxAdjustment));
                    checkboxAdjustment.setBackground(adjustmentChecked ?
                            adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_yes) :
                            adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_no));

                    TextView labelAdjustment = (TextView) dialogView.findViewById(R.id.label_import_adjustment);
                    labelAdjustment.setText(adapter.owner().context.getString(R.string.export_adjustment) + "(" + adjustmentCount + ")");

                    figureChecked = true;
                    Button checkboxFigure = (Button) dialogView.findViewById(R.id.checkbox_import_figure);
                    dialogView.findViewById(R.id.ll_checkbox_import_figure).setOnClickListener(new FigureToggleListener(this, checkboxFigure));
                    checkboxFigure.setBackground(figureChecked ?
                            adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_yes) :
                            adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_no));

                    TextView labelFigure = (TextView) dialogView.findViewById(R.id.label_import_figure);
                    labelFigure.setText(adapter.owner().context.getString(R.string.export_figure) + "(" + figureCount + ")");

                    // The range is 0 to 300 and starts at 100, shown as "100%". Apply divides by
                    // 100, so the maximum becomes a ratio of 3.0.
                    TextView ratio = (TextView) dialogView.findViewById(R.id.ratio);
                    adapter.ratioSeekBar = (SeekBar) dialogView.findViewById(R.id.seekbar);
                    adapter.ratioSeekBar.setMax(300);
                    adapter.ratioSeekBar.setProgress(100);
                    ratio.setText(adapter.ratioSeekBar.getProgress() + "%");
                    adapter.ratioSeekBar.setOnSeekBarChangeListener(new RatioSeekBarListener(ratio));
                    ((Button) dialogView.findViewById(R.id.btn_minus)).setOnClickListener(new MinusButtonListener(this, ratio));
                    ((Button) dialogView.findViewById(R.id.btn_plus)).setOnClickListener(new PlusButtonListener(this, ratio));
                    // Button colours are set on show, because AlertDialog.getButton returns null
                    // until the dialog has been shown.
                    dialog.setOnShowListener(new DialogColorListener(this, dialog));
                }
                // Shown whether or not the content above was built.
                DialogUtil.show(dialog);
            }

            private final class DismissDialogListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }

            /**
             * Flips the intensity flag and swaps the checkbox background. The flag is read only
             * when an apply or interactive action fires.
             */
            private final class IntensityToggleListener implements View.OnClickListener {

                private final ImportDialogClickListener dialogListener;
                private final Button button;

                IntensityToggleListener(ImportDialogClickListener dialogListener, Button button) {
                    this.dialogListener = dialogListener;
                    this.button = button;
                }

                @Override
                public void onClick(View view) {
                    dialogListener.intensityChecked = !dialogListener.intensityChecked;
                    button.setBackground(dialogListener.intensityChecked ?
                            dialogListener.adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_yes) :
                            dialogListener.adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
            }

            /**
             * Same as the intensity toggle, but for the adjustment category.
             */
            private final class AdjustmentToggleListener implements View.OnClickListener {

                private final ImportDialogClickListener dialogListener;
                private final Button button;

                AdjustmentToggleListener(ImportDialogClickListener dialogListener, Button button) {
                    this.dialogListener = dialogListener;
                    this.button = button;
                }

                @Override
                public void onClick(View view) {
                    dialogListener.adjustmentChecked = !dialogListener.adjustmentChecked;
                    button.setBackground(dialogListener.adjustmentChecked ?
                            dialogListener.adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_yes) :
                            dialogListener.adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
            }

            /**
             * Same as the intensity toggle, but for the figure category.
             */
            private final class FigureToggleListener implements View.OnClickListener {

                private final ImportDialogClickListener dialogListener;
                private final Button button;

                FigureToggleListener(ImportDialogClickListener dialogListener, Button button) {
                    this.dialogListener = dialogListener;
                    this.button = button;
                }

                @Override
                public void onClick(View view) {
                    dialogListener.figureChecked = !dialogListener.figureChecked;
                    button.setBackground(dialogListener.figureChecked ?
                            dialogListener.adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_yes) :
                            dialogListener.adapter.owner().context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
            }

            /**
             * Opens the weapon picker with the current weapons and selection. The handler is
             * created on the dialog listener itself so that its result lands in that listener's
             * fields.
             */
            private final class SelectWeaponListener implements View.OnClickListener {

                private final ImportDialogClickListener dialogListener;
                private final View view;

                SelectWeaponListener(ImportDialogClickListener dialogListener, final View view) {
                    this.dialogListener = dialogListener;
                    this.view = view;
                }

                @Override
                public void onClick(View view) {
                    // The view kept here is the dialog layout, not the clicked label, so the
                    // handler can find the weapon-count label inside it.
                    OverlayManager.getInstance().showWeaponList(
                            dialogListener.weapons,
                            dialogListener.selectedIds,
                            dialogListener.new WeaponNameHandler(this.view));
                }
            }

            /**
             * Created with Handler's no-argument constructor, so it is bound to the Looper of the
             * thread that created it, the UI thread during a click.
             */
            private final class WeaponNameHandler extends Handler {

                private final View view;

                WeaponNameHandler(final View view) {
                    this.view = view;
                }

                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg) {
                    // Only messages with what equal to 0 carry a selection, and their obj must be
                    // a List of Integer ids. Other messages are ignored.
                    if (msg.what == 0) {
                        // The whole list reference is replaced. Both apply paths and interactive
                        // mode pass this list onward.
                        selectedIds = (List<Integer>) msg.obj;
                        TextView importWeaponName = (TextView) view.findViewById(R.id.import_weapon_name);
                        importWeaponName.setText(weapons.length == selectedIds.size() ?
                                adapter.owner().context.getString(R.string.export_weapon_all, selectedIds.size()) :
                                adapter.owner().context.getString(R.string.export_weapon_selected, selectedIds.size()));
                    }
                }
            }

            /**
             * Runs the bound-device gate, then saves the current config as an automatic backup,
             * and applies the preset only if that export returns true. A failed export applies
             * nothing and shows no message here.
             */
            private final class ExportThenApplyListener implements DialogInterface.OnClickListener {

                private final ImportDialogClickListener dialogListener;

                ExportThenApplyListener(ImportDialogClickListener dialogListener) {
                    this.dialogListener = dialogListener;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A locked intensity bound to an address needs that device known, connected and bound
                    if (dialogListener.intensity != null && dialogListener.intensity.locked == 1 && !TextUtils.isEmpty(dialogListener.intensity.boundAddress)) {
                        Device device = Device.getInstance();
                        Device.DeviceState state = device.findDeviceByAddress(dialogListener.intensity.boundAddress);
                        if (state == null || !device.isConnected(state.id) || state.unbound) {
                            AlertDialog dl = new AlertDialog.Builder(dialogListener.adapter.owner().context, 4)
                                    .setTitle(R.string.apply_with_bound_address_warning)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create();
                            Window dw = dl.getWindow();
                            if (dw != null)
                                AppHelpers.setOverlayWindowType(dw);
                            DialogUtil.show(dl);
                            return;
                        }
                    }
                    // The backup name formats the current time with the pattern and Locale.US, so
                    // its digits and layout do not depend on the device locale.
                    WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                    // With no weaponConfig, the backup uses an expiry of 0 and an unlocked state.
                    boolean succeed = client.exportIntensity(
                            dialogListener.adapter.owner().context,
                            dialogListener.configName,
                            dialogListener.adapter.owner().context.getString(R.string.auto_backup_intensity,
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())),
                            dialogListener.adapter.owner().context.getString(R.string.app_name),
                            dialogListener.adapter.owner().context.getString(R.string.auto_backup_intensity_desc),
                            "",
                            client.weaponConfig != null ? client.weaponConfig.expiry : 0,
                            false,
                            false,
                            false,
                            client.weaponConfig != null ? client.weaponConfig.locked :false,
                            true,
                            true,
                            true,
                            null, null);
                    if (succeed) {
                        // The ratio is progress divided by 100, for example 120 gives 1.2f. It is
                        // 1.0f when no seek bar was ever built.
                        applyIntensity(dialogListener.adapter, dialogListener.intensity, dialogListener.selectedIds, dialogListener.intensityChecked, dialogListener.adjustmentChecked, dialogListener.figureChecked, dialogListener.adapter.ratioSeekBar == null ? 1.0f : dialogListener.adapter.ratioSeekBar.getProgress() / 100.0f);
                    }
                }
            }

            /**
             * Applies without a backup, after the same bound-device gate as the export path.
             */
            private final class ApplyIntensityListener implements DialogInterface.OnClickListener {

                private final ImportDialogClickListener dialogListener;

                ApplyIntensityListener(ImportDialogClickListener dialogListener) {
                    this.dialogListener = dialogListener;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A preset is gated only when locked is 1 and boundAddress is non-empty. The
                    // device must be found by that address, connected and not unbound. Otherwise a
                    // warning opens and nothing is applied.
                    if (dialogListener.intensity != null && dialogListener.intensity.locked == 1 && !TextUtils.isEmpty(dialogListener.intensity.boundAddress)) {
                        Device device = Device.getInstance();
                        Device.DeviceState state = device.findDeviceByAddress(dialogListener.intensity.boundAddress);
                        if (state == null || !device.isConnected(state.id) || state.unbound) {
                            AlertDialog dl = new AlertDialog.Builder(dialogListener.adapter.owner().context, 4)
                                    .setTitle(R.string.apply_with_bound_address_warning)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create();
                            Window dw = dl.getWindow();
                            if (dw != null)
                                AppHelpers.setOverlayWindowType(dw);
                            DialogUtil.show(dl);
                            return;
                        }
                    }
                    applyIntensity(dialogListener.adapter, dialogListener.intensity, dialogListener.selectedIds, dialogListener.intensityChecked, dialogListener.adjustmentChecked, dialogListener.figureChecked, dialogListener.adapter.ratioSeekBar == null ? 1.0f : dialogListener.adapter.ratioSeekBar.getProgress() / 100.0f);
                }
            }

            /**
             * Steps the ratio down by one percent, never below 0.
             */
            private final class MinusButtonListener implements View.OnClickListener {

                private final ImportDialogClickListener dialogListener;
                private final TextView ratio;

                MinusButtonListener(ImportDialogClickListener dialogListener, TextView ratio) {
                    this.dialogListener = dialogListener;
                    this.ratio = ratio;
                }

                @Override
                public void onClick(View view) {
                    int progress = dialogListener.adapter.ratioSeekBar.getProgress() - 1;
                    if (progress < 0)
                        progress = 0;
                    dialogListener.adapter.ratioSeekBar.setProgress(progress);
                    // The label is set here as well, because clamping at 0 leaves the progress
                    // unchanged, and then no change callback fires to update it.
                    ratio.setText(dialogListener.adapter.ratioSeekBar.getProgress() + "%");
                }
            }

            /**
             * Steps the ratio up by one percent, never above the seek bar's maximum of 300.
             */
            private final class PlusButtonListener implements View.OnClickListener {

                private final ImportDialogClickListener dialogListener;
                private final TextView ratio;

                PlusButtonListener(ImportDialogClickListener dialogListener, TextView ratio) {
                    this.dialogListener = dialogListener;
                    this.ratio = ratio;
                }

                @Override
                public void onClick(View view) {
                    int progress = dialogListener.adapter.ratioSeekBar.getProgress() + 1;
                    if (progress > dialogListener.adapter.ratioSeekBar.getMax())
                        progress = dialogListener.adapter.ratioSeekBar.getMax();
                    dialogListener.adapter.ratioSeekBar.setProgress(progress);
                    ratio.setText(dialogListener.adapter.ratioSeekBar.getProgress() + "%");
                }
            }

            /**
             * Mirrors every progress change, from a drag or from setProgress, into the percentage
             * label.
             */
            private final class RatioSeekBarListener implements SeekBar.OnSeekBarChangeListener {

                private final TextView ratio;

                RatioSeekBarListener(TextView ratio) {
                    this.ratio = ratio;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    ratio.setText(seekBar.getProgress() + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            }

            /**
             * Gives the three dialog buttons the accent colour once the dialog is showing and the
             * buttons exist.
             */
            private final class DialogColorListener implements DialogInterface.OnShowListener {

                private final ImportDialogClickListener dialogListener;
                private final AlertDialog dialog;

                DialogColorListener(ImportDialogClickListener dialogListener, AlertDialog dialog) {
                    this.dialogListener = dialogListener;
                    this.dialog = dialog;
                }

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            dialogListener.adapter.owner().context.getResources().getColor(R.color.colorAccent));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                            dialogListener.adapter.owner().context.getResources().getColor(R.color.colorAccent));
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
                            dialogListener.adapter.owner().context.getResources().getColor(R.color.colorAccent));
                }
            }

            /**
             * Only attached inside the block that requires a non-null preset, so intensity is
             * never null here.
             */
            private final class InteractiveModeListener implements View.OnClickListener {

                private final ImportDialogClickListener dialogListener;
                private final AlertDialog dialog;

                InteractiveModeListener(ImportDialogClickListener dialogListener, AlertDialog dialog) {
                    this.dialogListener = dialogListener;
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View view) {
                    // The import dialog closes first, so the user leaves it even if the device
                    // gate then stops the hand-off.
                    dialog.dismiss();
                    if (dialogListener.intensity.locked == 1 && !TextUtils.isEmpty(dialogListener.intensity.boundAddress)) {
                        Device device = Device.getInstance();
                        Device.DeviceState state = device.findDeviceByAddress(dialogListener.intensity.boundAddress);
                        if (state == null || !device.isConnected(state.id) || state.unbound) {
                            AlertDialog dl = new AlertDialog.Builder(dialogListener.adapter.owner().context, 4)
                                    .setTitle(R.string.apply_with_bound_address_warning)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create();
                            Window dw = dl.getWindow();
                            if (dw != null)
                                AppHelpers.setOverlayWindowType(dw);
                            DialogUtil.show(dl);
                            return;
                        }
                    }
                    // The floating view is hidden and the menu view is removed before the
                    // interactive import opens. The ratio from the seek bar is not passed to it.
                    OverlayManager overlayManager = OverlayManager.getInstance();
                    overlayManager.setFloatVisible(false);
                    if (overlayManager.menuView != null) {
                        overlayManager.removeFloatView(overlayManager.menuView);
                        overlayManager.menuView = null;
                    }
                    overlayManager.showInteractiveImport(
                            dialogListener.adapter.owner().context,
                            dialogListener.intensityChecked,
                            dialogListener.adjustmentChecked,
                            dialogListener.figureChecked,
                            dialogListener.selectedIds,
                            dialogListener.intensity);
                }
            }
        }

        /**
         * Everything is reached through adapter.owner(). A result counts as success only if the
         * preset and its data are non-null and applyIntensityData returns true. Any other case,
         * including a null preset, shows the failure message.
         */
        public static void applyIntensity(IntensityAdapter adapter, WeaponDetectorClient.Intensity intensity,
                                           List<Integer> selectedIds, boolean importIntensity, boolean importAdjustment, boolean importFigure, float ratio) {
            // The preset's lock flag, bound address and expiry are passed with the data, so the
            // client applies them together with the selected categories and ratio.
            if (intensity != null && intensity.data != null && adapter.owner().client.applyIntensityData(
                    intensity.data, selectedIds, importIntensity, importAdjustment, importFigure, ratio, intensity.locked == 1, intensity.boundAddress, intensity.expiry)) {
                OverlayManager.getInstance().showMessage(adapter.owner().context, adapter.owner().context.getResources().getString(R.string.apply_success), true);
                OverlayManager overlayManager = OverlayManager.getInstance();
                // The menu view is removed and its reference cleared, so a later call finds
                // nothing to remove.
                if (overlayManager.menuView != null) {
                    overlayManager.removeFloatView(overlayManager.menuView);
                    overlayManager.menuView = null;
                }
                // A locked preset brings a warning. When the client's config has an expiry greater
                // than 0, the remaining hours are formatted into the message; otherwise a plain
                // locked warning is used.
                if (intensity.locked == 1) {
                    AlertDialog dialog = new AlertDialog.Builder(adapter.owner().context, 4)
                            .setTitle(R.string.warning)
                            .setMessage(adapter.owner().client.weaponConfig.expiry > 0 ? adapter.owner().context.getString(R.string.intensity_locked_expiry_warning, adapter.owner().client.getRemainingHours()):
                                    adapter.owner().context.getString(R.string.intensity_locked_warning))
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    Window w = dialog.getWindow();
                    if (w != null)
                        AppHelpers.setOverlayWindowType(w);
                    DialogUtil.show(dialog);
                }
                // After the data is applied, the accessory settings are pushed. Then the setting
                // guide, if one is open, refreshes its selections and title.
                adapter.owner().client.applyAccessory();
                WeaponSettingPanel settingGuide = OverlayManager.getInstance().guideRoot;
                if (settingGuide != null) {
                    settingGuide.updateSelections();
                    settingGuide.updateSettingPickerTitle();
                }
                // The lock expiry is checked and devices are bound only after the new data is in
                // place, so both act on the applied config.
                adapter.owner().client.checkLockExpiry();
                adapter.owner().client.bindAllDevices(adapter.owner().context);
            } else {
                OverlayManager.getInstance().showMessage(adapter.owner().context, adapter.owner().context.getResources().getString(R.string.apply_fail), true);
            }
        }
    }
}
