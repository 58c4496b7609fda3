/*
 * Builds the floating macro panel: a stop-key picker, buttons that export, upload, share, paste or
 * edit the current macro steps, and an import view that lists stored macros for the current game
 * with an optional hero-name filter. The constructor inflates the layout and wires the controls.
 * The stop key is written to gameSettings.device.macroName through setStopKey, either from
 * on-screen key buttons or, in simple mapping mode, from input broadcasts that macroReceiver
 * catches while the stop-key panel is open. The import list copies GameConfig's macros for
 * currentName into the macros field and narrows them with filterMacros, and MacroListAdapter
 * renders that array. Importing, anchored importing and pasting all clear the device's steps, add
 * the new MacroPoint entries and rewrite the step count text.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ui.DialogHelper;
import minenex.GuideWindow;
import app.minenex.MacroHelper;
import app.minenex.MacroPoint;
import app.minenex.OverlayManager;
import com.scwang.smart.refresh.header.ClassicsHeader;
import app.refresh.RefreshCallback;
import uitext.TextViewHelper;

/**
 * Relative layout that hosts the whole panel. MacroListAdapter is an inner class and reaches this
 * instance as owner; the static nested listeners are handed the instance, or the adapter,
 * explicitly.
 */
public final class FloatMacroView extends RelativeLayout {

    public static final int NO_FLAG = 0;

    /**
     * Context used for resources, dialogs, system services and registering macroReceiver.
     */
    public final Context context;
    /**
     * Container for the key buttons the constructor generates and places by absolute x/y in the
     * mouse, non-simple mapping mode.
     */
    public final RelativeLayout keyMouseKeyGrid;
    /**
     * Not final because simple mapping mode with a mouse swaps it for rl_stopkey_grid2. The
     * export, upload, import and share buttons and the receiver read its visibility to tell
     * whether a stop-key selection is in progress.
     */
    public RelativeLayout stopKeyPanel;
    public final TextView stopKeyValue;
    /**
     * Text color of stopKeyValue as inflated, captured before any recoloring so KeyUtils.getColor
     * always starts from the layout's own color.
     */
    public final int stopKeyDefaultColor;
    public final ImageView stopKeyIcon;
    public final TextView addStopKeyButton;
    /**
     * DeviceManager singleton; its device carries the step list, the stop key name in macroName,
     * and the state and anchor fields that importMacro sets.
     */
    public final DeviceManager gameSettings;
    public final TextView macroCountText;
    public LinearLayout mainLayout;   // 编辑视图-默认
    public LinearLayout importLayout;  // 导入视图
    public final TextView importEmptyText;
    public final MacroListAdapter macroAdapter;
    public SmartRefreshLayout macroRefreshLayout;
    /**
     * Array the import list shows. It is already narrowed by filterMacros, and getItemCount and
     * onBindViewHolder index it directly. It is null until GameConfig has macros for the current
     * name.
     */
    public GameConfig.Macro[] macros;
    /**
     * Key name picked by a broadcast in simple mapping mode and held until the OK button applies
     * it; null means nothing valid is picked yet.
     */
    public String pendingStopKey = null;
    public TextView stopKeyText;
    public TextView stopKeyHint;
    /**
     * Guards register/unregister so macroReceiver is registered at most once and is unregistered
     * only if it was registered.
     */
    public boolean receiverRegistered;
    /**
     * Raw list of HeroItem, rebuilt each time the hero picker opens and handed to
     * HeroFilterAdapter.
     */
    public final ArrayList heroNames = new ArrayList();
    /**
     * Hero prefix that filterMacros keeps; null or empty means no filter.
     */
    public String filterHeroName = null;
    public View filterLayout;
    public TextView filteredNameText;
    public TextView filterToggle;
    /**
     * Time in milliseconds of a first M1 press that is waiting for its second press; 0 means no
     * press is pending.
     */
    public long lastM1PressTime = 0;

    // 导入布局点击刷新按钮后的回调处理
    public final GameConfig.Callback macroChangeCallback = new GameConfig.Callback() {
        //刷新回调，刷新结束
        @Override
        public void onResult(String module, boolean success) {
            // The refresh header is closed after a 750 ms delay; the data is then re-read and
            // re-filtered from GameConfig, which loadConfigsAsync has just reloaded.
            macroRefreshLayout.finishRefresh(750);
            macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName);
            filterMacros();
            // Expansion flags are keyed by position, and positions change with the new array, so
            // they are dropped before notifying.
            macroAdapter.expandedStates.clear();
            macroAdapter.notifyDataSetChanged();

            // The empty hint covers both a null array and a zero-length one, for example when the
            // filter leaves nothing.
            importEmptyText.setVisibility(
                    macros == null || macros.length == 0 ? View.VISIBLE : View.GONE
            );
        }
    };

    /**
     * Builds the stop-key area for the current input mode, restores the saved stop key, wires the
     * action buttons, sets up the import view with its refresh and filter, and finally attaches
     * the list adapter.
     */
    public FloatMacroView(Context ctx) {
        super(ctx);
        context = ctx;

        gameSettings = DeviceManager.getInstance();

        LayoutInflater.from(ctx).inflate(R.layout.floatview_property_key_macro, this);

        macroCountText = findViewById(R.id.tv_macro_number);
        // Step count plus a suffix string; with 5 steps the text becomes "5" followed by
        // property_setting_count.
        macroCountText.setText(gameSettings.device.getStepListSize() + ctx.getResources().getString(R.string.property_setting_count));//显示脚本数

        // Default stop-key panel, holding the fixed keys below; it is replaced when a mouse is
        // connected in simple mapping mode.
        stopKeyPanel = findViewById(R.id.rl_stopkey_grid);
        LinearLayout keySelectLayout = findViewById(R.id.ll_key_select);//按键选择灰色布局
        LinearLayout keyMouseSelectLayout = findViewById(R.id.ll_keymouse_key_select);//可选择按键红色布局
        keyMouseKeyGrid = findViewById(R.id.rl_keymouse_key_grid);
        // Three set-ups: no mouse keeps only the fixed keys, a mouse in simple mapping mode uses
        // the second panel fed by broadcasts, and a mouse otherwise gets a generated grid of
        // clickable keys.
        if (AppUtils.isMouseConnected()) {
            if (GameSettings.getInstance().isSimpleMappingKey()) {
                stopKeyPanel = findViewById(R.id.rl_stopkey_grid2);
                stopKeyText = stopKeyPanel.findViewById(R.id.tv_key);
                stopKeyHint = stopKeyPanel.findViewById(R.id.tv_hint);

                TextView title = stopKeyPanel.findViewById(R.id.tv_title);
                title.setText(R.string.property_setting_macro_stopkey_edit);

                // Cancel hides the panel and leaves macroName and pendingStopKey as they are.
                stopKeyPanel.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                    stopKeyPanel.setVisibility(GONE);
                });

                // OK with nothing picked simply closes the panel; otherwise the pending key goes
                // through setStopKey, which also hides the panel.
                stopKeyPanel.findViewById(R.id.tv_ok).setOnClickListener(v -> {
                    if (TextUtils.isEmpty(pendingStopKey)) {
                        stopKeyPanel.setVisibility(GONE);
                        return;
                    }
                    applyStopKey(this, pendingStopKey);
                });
            } else {
                //可以点按钮进行选择停止键位
                keySelectLayout.setVisibility(GONE);
                keyMouseSelectLayout.setVisibility(VISIBLE);//可选择按键红色布局

                // Each generated key is one mapping icon wide and tall; these sizes also drive the
                // grid spacing below.
                int margin = ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
                int height = ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
                int col = 12;

                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(displayMetrics);   // Gets the real display metrics
                int screen_width = displayMetrics.widthPixels;
                int screen_height = displayMetrics.heightPixels;
                int color = ctx.getResources().getColor(R.color.color_gray_80);
                // The gap between cells is a quarter of the extra width of the pressed icon over
                // the normal icon.
                int diff = (ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press)
                        - ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 4;
                // When the screen is taller than wide, the gap doubles to half that extra width
                // and the grid drops from 12 to 8 columns.
                if (screen_width < screen_height) {//竖屏
                    diff *= 2;
                    col = 8;
                }
                List<String> ksl = DeviceManager.getInstance().getConfig().getKeyNames();//输出键位
                for (int i = 0; i < ksl.size(); i++) {
                    final String key = ksl.get(i);
                    // These two names get no button.
                    if ("JOYSTICK".equals(key) || "NONE".equals(key)) {
                        continue;
                    }
                    TextView key_view = new TextView(this.context);
                    LayoutParams rp = new LayoutParams(margin, height);
                    key_view.setLayoutParams(rp);
                    key_view.setText(KeyUtils.getKeyLabel(null, key));//输出键位
                    // The hint keeps the raw key name beside the display label in the text.
                    key_view.setHint(ksl.get(i));
                    // Navigation keys for this profile, MOUSE and WHEEL are shown greyed and
                    // disabled, so only the cyan keys react to clicks.
                    if (KeyUtils.isNavigate(gameSettings.profileId, key) || "MOUSE".equals(key) || "WHEEL".equals(key)) {
                        key_view.setEnabled(false);
                        key_view.setTextColor(color);//设置键码为灰色
                    } else {
                        key_view.setEnabled(true);
                        key_view.setTextColor(Color.CYAN);
                    }
                    key_view.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                    key_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    key_view.setGravity(Gravity.CENTER);
                    key_view.setTypeface(null, Typeface.BOLD);
                    key_view.setOnClickListener(v -> {
                        applyStopKey(this, key);
                    });
                    keyMouseKeyGrid.addView(key_view);
                    // The cell pitch is icon size plus gap, and the loop index gives column and
                    // row. Example: width 60, height 40, gap 5, landscape, index 13 gives column
                    // 1, row 1, so x=65 and y=45.
                    int x = margin + diff;
                    int y = height + diff;
                    int dx = i % col;
                    int dy = i / col;
                    key_view.setX((float) (x * dx));
                    key_view.setY((float) (y * dy));
                }
            }
        }

        //默认
        TextView ic_a = findViewById(R.id.ic_a);
        // Fixed keys of the default panel; each click goes through applyStopKey with the key name,
        // and labels and colors come from KeyUtils.
        ic_a.setText(KeyUtils.getKeyLabel(null, "A"));
        ic_a.setTextColor(KeyUtils.getColor(ic_a.getCurrentTextColor(), null, "A"));
        ic_a.setOnClickListener(v -> {
            applyStopKey(this, "A");
        });

        TextView ic_b = findViewById(R.id.ic_b);
        ic_b.setText(KeyUtils.getKeyLabel(null, "B"));
        ic_b.setTextColor(KeyUtils.getColor(ic_b.getCurrentTextColor(), null, "B"));
        ic_b.setOnClickListener(v -> {
            applyStopKey(this, "B");
        });

        TextView ic_lb = findViewById(R.id.ic_lb);
        ic_lb.setText(KeyUtils.getKeyLabel(null, "LB"));
        ic_lb.setTextColor(KeyUtils.getColor(ic_lb.getCurrentTextColor(), null, "LB"));
        ic_lb.setOnClickListener(v -> {
            applyStopKey(this, "LB");
        });

        TextView ic_lt = findViewById(R.id.ic_lt);
        ic_lt.setText(KeyUtils.getKeyLabel(null, "LT"));
        ic_lt.setTextColor(KeyUtils.getColor(ic_lt.getCurrentTextColor(), null, "LT"));
        ic_lt.setOnClickListener(v -> {
            applyStopKey(this, "LT");
        });

        // H is shown with the app logo image instead of a text label.
        ImageView ic_h = findViewById(R.id.ic_h);
        ic_h.setImageResource(R.drawable.logo);
        ic_h.setOnClickListener(v -> {
            applyStopKey(this, "H");
        });

        TextView ic_m = findViewById(R.id.ic_m);
        ic_m.setText(KeyUtils.getKeyLabel(null, "M"));
        ic_m.setTextColor(KeyUtils.getColor(ic_m.getCurrentTextColor(), null, "M"));
        ic_m.setOnClickListener(v -> {
            applyStopKey(this, "M");
        });

        TextView ic_ext1 = findViewById(R.id.ic_ext1);
        ic_ext1.setText(KeyUtils.getKeyLabel(null, "EXT1"));
        ic_ext1.setTextColor(KeyUtils.getColor(ic_ext1.getCurrentTextColor(), null, "EXT1"));
        ic_ext1.setOnClickListener(v -> {
            applyStopKey(this, "EXT1");
        });

        // Closes the panel without changing the saved stop key.
        TextView btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> {
            stopKeyPanel.setVisibility(GONE);
        });

        stopKeyValue = findViewById(R.id.value_stop_key);
        // Read once here, before setStopKey or the restore below recolors the view.
        stopKeyDefaultColor = stopKeyValue.getCurrentTextColor();
        stopKeyIcon = findViewById(R.id.value_stop_key_icon);
        addStopKeyButton = findViewById(R.id.add_stop_key);
        // One button toggles by its current text: the add label opens the selection panel, and the
        // delete label clears the saved stop key.
        addStopKeyButton.setOnClickListener(v -> {
            String title = addStopKeyButton.getText().toString();
            if (AppHelpers.isString(context, R.string.property_setting_macro_add, title)) {
                // The same two checks as in the constructor, because stopKeyText and stopKeyHint
                // are only looked up in that branch; the earlier pick is cleared so a new
                // selection starts empty.
                if (AppUtils.isMouseConnected()) {
                    if (GameSettings.getInstance().isSimpleMappingKey()) {
                        pendingStopKey = null;
                        stopKeyText.setText("");
                        stopKeyHint.setText("");
                    }
                }

                // 显示新布局
                stopKeyPanel.setVisibility(VISIBLE);
            } else if (AppHelpers.isString(context, R.string.property_setting_macro_delete, title)) {
                // Hides both the label and the icon, switches the button back to add and clears
                // macroName, so no stop key is saved.
                stopKeyValue.setVisibility(GONE);
                stopKeyIcon.setVisibility(GONE);
                TextViewHelper.setText(context, R.string.property_setting_macro_add, addStopKeyButton);
                gameSettings.device.macroName = null;
            }
        });
        // Restores a saved stop key with the same display rules that setStopKey uses.
        String macroName = gameSettings.device.macroName;
        if (macroName != null) {
            // Without a mouse, H shows the logo icon; with one it shows its text label.
            if ("H".equals(macroName)) {
                if (!DeviceManager.getInstance().hasMouse()) {
                    stopKeyIcon.setImageResource(R.drawable.logo);
                    stopKeyIcon.setVisibility(VISIBLE);
                } else {
                    stopKeyValue.setText(KeyUtils.getKeyLabel(null, macroName));
                    stopKeyValue.setTextColor(KeyUtils.getColor(stopKeyDefaultColor, null, macroName));
                    stopKeyValue.setVisibility(VISIBLE);
                }
            } else {
                stopKeyValue.setText(KeyUtils.getKeyLabel(null, macroName));
                stopKeyValue.setTextColor(KeyUtils.getColor(stopKeyDefaultColor, null, macroName));
                stopKeyValue.setVisibility(VISIBLE);
            }

            addStopKeyButton.setText(ctx.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            stopKeyValue.setVisibility(GONE);
            stopKeyIcon.setVisibility(GONE);

            addStopKeyButton.setText(ctx.getResources().getString(R.string.property_setting_macro_add));
        }

        //脚本
        final String currentGame = GameConfig.getInstance().currentName;
        Button btn_paste_macro = findViewById(R.id.btn_paste_macro);
        // The listener keeps the game name read at construction time.
        btn_paste_macro.setOnClickListener(new PasteMacroListener(this, currentGame));
        // Paste is offered only for packages MacroHelper supports.
        if (MacroHelper.isSupportedPackage(GameConfig.getInstance().currentName)) {
            btn_paste_macro.setVisibility(VISIBLE);
        } else {
            btn_paste_macro.setVisibility(GONE);
        }

        // 编辑按钮
        Button btn_edit_macro = findViewById(R.id.btn_edit_macro);
        btn_edit_macro.setOnClickListener(new EditMacroListener());

        Button btn_export_macro = findViewById(R.id.btn_export_macro);
        // Export, upload and share do nothing while the stop-key panel is open. With no steps they
        // show a hint, and otherwise they call exportMacro with a different flag pair each.
        btn_export_macro.setOnClickListener(v -> {
            if (stopKeyPanel.getVisibility() == VISIBLE) {
                return;
            }
            if (gameSettings.device.getStepListSize() == 0) {
                OverlayManager.getInstance().showMessage(context, context.getResources().getString(R.string.property_setting_marco_min_hint), true);
            } else {
                OverlayManager.getInstance().exportMacro(false, false);
            }
        });

        Button btn_upload_macro = findViewById(R.id.btn_upload_macro);
        btn_upload_macro.setOnClickListener(v -> {
            if (stopKeyPanel.getVisibility() == VISIBLE) {
                return;
            }
            if (gameSettings.device.getStepListSize() == 0) {
                OverlayManager.getInstance().showMessage(context, context.getResources().getString(R.string.property_setting_marco_min_hint), true);
            } else {
                OverlayManager.getInstance().exportMacro(true, false);
            }
        });

        // Upload stays visible only when AppUtils.isOffline() returns true.
        if (!AppUtils.isOffline()) {
            btn_upload_macro.setVisibility(GONE);
        }

        // 导入按钮
        Button btn_import_macro = findViewById(R.id.btn_import_macro);
        // Starts a refresh only when GameConfig reports the current game's data needs it, then
        // switches from the main view to the import view.
        btn_import_macro.setOnClickListener(v -> {
            if (stopKeyPanel.getVisibility() == VISIBLE) {
                return;
            }
            GameConfig config = GameConfig.getInstance();//获取数据
            if (config.needsRefresh(config.currentName)) {//自动刷新
                macroRefreshLayout.autoRefresh();
            }
            mainLayout.setVisibility(GONE);
            importLayout.setVisibility(VISIBLE);
        });

        // 分享按钮
        Button btn_share_macro = findViewById(R.id.btn_share_macro);
        btn_share_macro.setOnClickListener(v -> {
            if (stopKeyPanel.getVisibility() == VISIBLE) {
                return;
            }
            if (gameSettings.device.getStepListSize() == 0) {
                OverlayManager.getInstance().showMessage(context, context.getResources().getString(R.string.property_setting_marco_min_hint), true);
            } else {
                OverlayManager.getInstance().exportMacro(true, true);
            }
        });

        // Assigned only here, after the listeners above were created; those listeners read it only
        // when clicked.
        mainLayout = findViewById(R.id.ll_main);
        importLayout = findViewById(R.id.ll_import);
        TextView import_back = findViewById(R.id.import_back);
        import_back.setOnClickListener(v -> {
            mainLayout.setVisibility(VISIBLE);
            importLayout.setVisibility(GONE);
        });

        // 导入布局
        importEmptyText = findViewById(R.id.import_empty);
        // Starts hidden; the initial load below decides whether the empty hint shows.
        importEmptyText.setVisibility(GONE);

        // Pull-to-refresh only; load-more is off. A pull calls loadConfigsAsync, whose result
        // arrives in macroChangeCallback.
        macroRefreshLayout = findViewById(R.id.refreshLayout);
        macroRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        macroRefreshLayout.setEnableLoadMore(false);
        macroRefreshLayout.setOnRefreshListener(new RefreshCallback() {
            //下拉刷新触发
            @Override
            public void onRefresh(SmartRefreshLayout refreshLayout) {
                GameConfig config = GameConfig.getInstance();
                config.loadConfigsAsync(context, config.currentName, macroChangeCallback);
            }
        });

        // Initial fill of the list data. A null array means nothing is loaded yet, so autoRefresh
        // triggers the same load as a pull.
        macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName);
        filterMacros();
        if (macros == null) {//刷新
            macroRefreshLayout.autoRefresh();
        } else if (macros.length == 0) {
            importEmptyText.setVisibility(VISIBLE);
        } else {
            importEmptyText.setVisibility(GONE);
        }

        filterLayout = findViewById(R.id.filterLayout);
        filteredNameText = findViewById(R.id.filteredName);
        filterToggle = findViewById(R.id.filterToggle);
        // The same control opens the hero picker when no filter is set and clears the filter when
        // one is.
        filterToggle.setOnClickListener(v -> {
            if (TextUtils.isEmpty(filterHeroName)) {
                View layout = LayoutInflater.from(context).inflate(R.layout.recyclerview, null);
                AlertDialog dialog = new AlertDialog.Builder(context, 4)
                        .setTitle(R.string.property_setting_select_hero)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setCancelable(false)
                        .create();
                Window dialogWindow = dialog.getWindow();
                // The overlay window type and the dialog view spacing (50, 25, 50, 0) are applied
                // only when the dialog has a window.
                if (dialogWindow != null) {
                    AppHelpers.setOverlayWindowType(dialogWindow);
                    dialog.setView(layout, 50, 25, 50, 0);
                }
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface iface) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }
                });
                dialog.show();
                // Asks OverlayManager to refresh its layers once the dialog is showing.
                OverlayManager.getInstance().refreshLayers();

                // Collects the distinct non-empty name prefixes before the first "-". Example:
                // "Alpha-burst", "Alpha-combo", "Beta-x" and "solo" give Alpha and Beta.
                heroNames.clear();
                GameConfig.Macro[] allMacros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName);
                for (GameConfig.Macro value : allMacros) {
                    int i = value.name.indexOf("-");
                    String heroName = "";
                    if (i >= 0) {
                        heroName = value.name.substring(0, i);
                    }
                    boolean found = false;
                    // Linear scan for duplicates, keeping the first-seen order of prefixes.
                    for (int j = 0; j < heroNames.size(); j++) {
                        HeroItem item = (HeroItem) heroNames.get(j);
                        if (item.heroName.equals(heroName)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found && !TextUtils.isEmpty(heroName)) {
                        heroNames.add(new HeroItem(heroName));
                    }
                }

                RecyclerView list = layout.findViewById(R.id.recyclerView);
                // The adapter closes the dialog and applies the chosen hero on click.
                list.setAdapter(new HeroFilterAdapter(this, dialog, heroNames));
                Context ctx1 = this.context;
                // Heroes are laid out five per row.
                list.setLayoutManager(new GridLayoutManager(list.getContext(), 5));
            } else {
                applyFilterHeroName(this, null);
            }
        });

        // Created after the fields and views it binds against are set.
        macroAdapter = new MacroListAdapter(context);

        RecyclerView list = findViewById(R.id.list);
        // Vertical, non-reversed list of macro rows separated by vertical dividers.
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), 1, false));
        list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        list.setAdapter(macroAdapter);

        // Must run after macroAdapter and filterToggle are assigned, since it notifies the adapter
        // and sets the toggle text. It re-reads and re-binds the list with no filter.
        setFilterHeroName(null);

        // Unsupported games have no hero prefixes to filter by, so the filter bar is hidden.
        if (!MacroHelper.isSupportedPackage(GameConfig.getInstance().currentName)) {
            filterLayout.setVisibility(GONE);
        }
    }

    /**
     * Sets or clears the hero filter and rebuilds the shown list from GameConfig, then updates the
     * toggle text, the empty hint and the filtered-name label.
     */
    private void setFilterHeroName(String heroName) {
        filterHeroName = heroName;
        if (TextUtils.isEmpty(filterHeroName)) {
            // The toggle reads "select hero" when no filter is set and "no filter" when one is,
            // matching what the next click does.
            filterToggle.setText(R.string.property_setting_select_hero);
        } else {
            filterToggle.setText(R.string.property_setting_filter_none);
        }

        // The full list is fetched again before filtering because filterMacros narrows macros in
        // place; filtering an already narrowed array for another hero would leave it empty.
        macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName);
        filterMacros();

        macroAdapter.expandedStates.clear();
        macroAdapter.notifyDataSetChanged();

        importEmptyText.setVisibility(
                macros == null || macros.length == 0 ? View.VISIBLE : View.GONE
        );

        // "-" stands for no filter.
        filteredNameText.setText(TextUtils.isEmpty(filterHeroName) ? "-" : filterHeroName);
    }

    /**
     * Saves key as the stop key in gameSettings.device.macroName, hides the selection panel, shows
     * the key as label or logo, and switches the add button to delete.
     */
    private void setStopKey(String key) {
        // An unsupported key returns early, leaving the panel open and the saved key unchanged.
        if (!KeyUtils.isKeySupported(null, key)) {
            return;
        }

        gameSettings.device.macroName = key;

        // 隐藏新布局
        stopKeyPanel.setVisibility(GONE);

        // Same H rule as the restore in the constructor: logo without a mouse, text label with
        // one.
        if ("H".equals(key)) {
            if (!DeviceManager.getInstance().hasMouse()) {
                stopKeyIcon.setImageResource(R.drawable.logo);
                stopKeyIcon.setVisibility(VISIBLE);
            } else {
                stopKeyValue.setText(KeyUtils.getKeyLabel(null, key));
                stopKeyValue.setTextColor(KeyUtils.getColor(stopKeyDefaultColor, null, key));
                stopKeyValue.setVisibility(VISIBLE);
            }
        } else {
            stopKeyValue.setText(KeyUtils.getKeyLabel(null, key));
            stopKeyValue.setTextColor(KeyUtils.getColor(stopKeyDefaultColor, null, key));
            stopKeyValue.setVisibility(VISIBLE);
        }

        // The delete label makes the next tap on this button clear the key.
        TextViewHelper.setText(context, R.string.property_setting_macro_delete, addStopKeyButton);
    }

    /**
     * Replaces the device's steps with those parsed from macro.data. If the data is null, fails to
     * parse or holds no steps, the current steps are kept and a failure message is shown.
     */
    public static void importMacro(FloatMacroView owner, GameConfig.Macro macro) {
        String content = macro.data;
        MouseConfig config = null;
        if (content != null) {
            config = GameConfig.parseKeyBinding(content);
            if (config != null) {
                ArrayList<MacroPoint> tmpms = config.macroSteps;
                if (tmpms != null && tmpms.size() > 0) {
                    // The old steps are cleared only after a non-empty list is parsed. State and
                    // anchor are then taken from the imported config.
                    owner.gameSettings.device.clearSteps();//删除当前所有脚本步骤
                    owner.gameSettings.device.state = 2;
                    owner.gameSettings.device.anchor = config.anchor;

                    // Null entries are skipped, so the shown count can be lower than the parsed
                    // list size.
                    for (int i = 0; i < tmpms.size(); i++) {//再重新添加步骤
                        MacroPoint mp = tmpms.get(i);
                        if (mp != null) {
                            owner.gameSettings.device.addStep(mp);
                        }
                    }
                    owner.macroCountText.setText(owner.gameSettings.device.getStepListSize() + owner.context.getResources().getString(R.string.property_setting_count));
                    OverlayManager overlayManager = OverlayManager.getInstance();
                    // The guide window, when present, gets the imported anchor too.
                    int anchor = config.anchor;
                    GuideWindow guideWindow = overlayManager.guideWindow;
                    if (guideWindow != null) {
                        guideWindow.setAnchor(anchor);
                    }
                    OverlayManager.getInstance().showMessage(owner.context, owner.context.getResources().getString(R.string.apply_success), true);

                    // On success the panel returns from the import view to the main view.
                    owner.mainLayout.setVisibility(VISIBLE);
                    owner.importLayout.setVisibility(GONE);

                    return;
                }
            }
        }
        // Reached by every failed branch above, since success returns early.
        OverlayManager.getInstance().showMessage(owner.context, owner.context.getResources().getString(R.string.apply_fail), true);
    }

    /**
     * Narrows macros in place to entries whose name prefix before the first "-" equals
     * filterHeroName, allocating a new array. Callers re-fetch the full list first.
     */
    public final void filterMacros() {
        // With no filter or no data the array is left untouched.
        if (TextUtils.isEmpty(filterHeroName) || macros == null) {
            return;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < macros.length; i++) {
            GameConfig.Macro value = macros[i];
            // "Alpha-combo" yields "Alpha"; a name without "-" yields an empty prefix, which never
            // equals a non-empty filter.
            int j = value.name.indexOf("-");
            String s = "";
            if (j >= 0) {
                s = value.name.substring(0, j);
            }
            if (filterHeroName.equals(s)) {
                list.add(macros[i]);
            }
        }

        // Sized to the matches so toArray fills this array instead of allocating another.
        macros = new GameConfig.Macro[list.size()];

        list.toArray(macros);
    }

    /**
     * Broadcasts are only needed for the simple-mapping stop-key panel. The flag keeps repeated
     * attaches from registering the receiver twice.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!GameSettings.getInstance().isSimpleMappingKey()) {
            return;
        }

        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            context.registerReceiver(macroReceiver, intentFilter);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unregisters only what onAttachedToWindow registered, so detaching in other modes does
        // not call unregisterReceiver on a receiver that was never registered.
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            context.unregisterReceiver(macroReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Turns input broadcasts into a pending stop key while the stop-key panel is open; the OK
     * button then applies it.
     */
    public final BroadcastReceiver macroReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) {
                // Events arriving while the panel is hidden are dropped.
                if (stopKeyPanel.getVisibility() != VISIBLE) {
                    return;
                }
                int actionName = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0);
                // Other action codes are ignored, as are events from any device index other than
                // DeviceManager's deviceIndex.
                if (actionName == 23) {
                    int devId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                    if (devId == DeviceManager.getInstance().deviceIndex) {
                        Device device = Device.getInstance();
                        // The action data is resolved to a display label and key name through the
                        // config named for this device index.
                        Device.DeviceConfig config =
                                device.getConfig(device.getConfigName(devId));
                        int action_data = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                        // Data with no label is ignored and leaves the pending key as it was.
                        String label = config.getLabel(action_data);
                        String name = config.getName(action_data);
                        if (label != null) {
                            if ("M1".equals(name)) {
                                // M1 needs two presses within 200 ms. Example: a press at t=1000
                                // is recorded and ignored, a press at 1150 (150 ms later) is
                                // accepted, while one at 1300 (300 ms) is recorded as a new first
                                // press instead.
                                if (lastM1PressTime == 0 || (System.currentTimeMillis() - lastM1PressTime) > 200) {
                                    lastM1PressTime = System.currentTimeMillis();
                                    return;
                                }
                            } else {
                                // Any other key cancels a pending M1 press.
                                lastM1PressTime = 0;
                            }
                            // Navigation keys cannot be the stop key: the pick is cleared and a
                            // hint is shown, so OK then just closes the panel.
                            if (KeyUtils.isNavigate(gameSettings.profileId, name)) {
                                pendingStopKey = null;
                                stopKeyText.setText("");
                                stopKeyHint.setText(R.string.navigatekey_disable);
                            } else {
                                pendingStopKey = name;
                                stopKeyText.setText(label);
                                stopKeyHint.setText("");
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Binds the outer macros array to expandable rows with favorite, delete and apply actions.
     */
    public final class MacroListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final FloatMacroView owner = FloatMacroView.this;
        public final LayoutInflater inflater;
        /**
         * Expanded flag per adapter position; missing entries count as collapsed.
         */
        public final SparseArray<Boolean> expandedStates = new SparseArray<>();

        public MacroListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.floatview_property_key_macro_import_list_item, parent, false);
            MacroViewHolder vh = new MacroViewHolder(itemView);
            return vh;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MacroViewHolder vh = (MacroViewHolder) holder;
            // Indexes the outer array directly, so it must not change between getItemCount and
            // binding without a notify.
            final GameConfig.Macro macro = macros[position];
            if (macro != null) {
                vh.nameText.setText(macro.name);

                // An anchored variant is announced under the description as "label：value".
                if (TextUtils.isEmpty(macro.anchored)) {
                    vh.descText.setText(macro.description);
                } else {
                    vh.descText.setText(macro.description + "\n\n" + context.getString(R.string.macro_anchor_text) + "：" + macro.anchored);
                }

                // Downloaded macros show a marker and no delete button; other rows can be deleted.
                if (macro.downloaded) {
                    vh.downloadedIcon.setVisibility(View.VISIBLE);
                    vh.deleteButton.setVisibility(GONE);
                } else {
                    vh.downloadedIcon.setVisibility(GONE);
                    vh.deleteButton.setVisibility(View.VISIBLE);
                }

                if (macro.favorite) {
                    vh.favoriteIcon.setImageResource(R.drawable.favorite_added);
                } else {
                    vh.favoriteIcon.setImageResource(R.drawable.favorite);
                }
            }

            // Arrow drawables get their intrinsic bounds for each bind before use.
            final Drawable arow_up = context.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
            arow_up.setBounds(0, 0, arow_up.getMinimumWidth(), arow_up.getMinimumHeight());
            final Drawable arow_down = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
            arow_down.setBounds(0, 0, arow_down.getMinimumWidth(), arow_down.getMinimumHeight());

            // Restores the row's expanded state, since recycled holders may carry another row's
            // state.
            if (expandedStates.get(position, false)) {
                vh.descArrow.setImageDrawable(arow_up);
                vh.descText.setVisibility(VISIBLE);
            } else {
                vh.descArrow.setImageDrawable(arow_down);
                vh.descText.setVisibility(GONE);
            }

            // Flips the stored flag for this position and updates the arrow and description in
            // place without rebinding.
            vh.titleLayout.setOnClickListener(v -> {
                expandedStates.put(position, !expandedStates.get(position, false));

                if (expandedStates.get(position, false)) {
                    vh.descArrow.setImageDrawable(arow_up);
                    vh.descText.setVisibility(VISIBLE);
                } else {
                    vh.descArrow.setImageDrawable(arow_down);
                    vh.descText.setVisibility(GONE);
                }
            });

            // Toggles the favorite in GameConfig, then reloads and re-filters the list; positions
            // may change, yet expandedStates is not cleared here.
            vh.favoriteIcon.setOnClickListener(v -> {
                if (macro != null) {
                    GameConfig config = GameConfig.getInstance();
                    config.setMacroFavorite(macro, !macro.favorite);
                    macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName);
                    filterMacros();
                    notifyDataSetChanged();
                }
            });

            // Both listeners receive the adapter so they can reach the owning view.
            vh.deleteButton.setOnClickListener(new DeleteClickListener(this, macro));

            vh.applyText.setOnClickListener(new AnchorClickListener(this, macro));
        }

        @Override
        public final int getItemCount() {
            // A null array shows an empty list.
            return macros == null ? 0 : macros.length;
        }

        /**
         * Caches the row's views once per inflated item.
         */
        public final class MacroViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public TextView applyText;
            public TextView descText;
            public View titleLayout;
            public ImageView descArrow;
            public View downloadedIcon;
            public View deleteButton;
            public ImageView favoriteIcon;

            public MacroViewHolder(View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.title);
                applyText = itemView.findViewById(R.id.apply);
                descText = itemView.findViewById(R.id.desc);
                titleLayout = itemView.findViewById(R.id.title_layout);
                descArrow = itemView.findViewById(R.id.desc_arrow_drop_down);
                downloadedIcon = itemView.findViewById(R.id.downloaded);
                deleteButton = itemView.findViewById(R.id.delete);
                favoriteIcon = itemView.findViewById(R.id.favorite);
            }
        }
    }

    /**
     * Apply action for a row. Macros without an anchored variant import directly; others first ask
     * which variant to use.
     */
    public static final class AnchorClickListener implements View.OnClickListener {

        public final MacroListAdapter adapter;
        public final GameConfig.Macro macro;

        public AnchorClickListener(MacroListAdapter adapter, GameConfig.Macro macro) {
            super();

            this.adapter = adapter;
            this.macro = macro;
        }

        @Override
        public final void onClick(View v) {
            if (TextUtils.isEmpty(macro.anchored)) {
                importMacro(adapter.owner, macro);
            } else {
                // Item 0 is the anchored variant and item 1 the key variant;
                // AnchorImportChoiceListener branches on this order.
                String[] items = {
                        adapter.owner.context.getString(R.string.macro_anchor_text) + adapter.owner.context.getString(R.string.macro_anchor_text_preferred),
                        adapter.owner.context.getString(R.string.macro_anchor_key),
                };
                AlertDialog mainDialog = new AlertDialog.Builder(adapter.owner.getContext(), 4)
                        .setTitle(R.string.macro_anchor_select_import_type)
                        .setItems(items, new AnchorImportChoiceListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setCancelable(false)
                        .create();

                Window dialogWindow = mainDialog.getWindow();
                if (dialogWindow != null) {
                    AppHelpers.setOverlayWindowType(dialogWindow);
                }

                // Shown through DialogHelper after the window type is set.
                DialogHelper.showDialog(mainDialog);
            }
        }
    }

    /**
     * Handles the choice from the anchor dialog; index 0 builds steps from macro.anchored and any
     * other index uses importMacro.
     */
    public static final class AnchorImportChoiceListener implements DialogInterface.OnClickListener {

        public final AnchorClickListener anchorListener;

        public AnchorImportChoiceListener(AnchorClickListener anchorListener) {
            super();
            this.anchorListener = anchorListener;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                FloatMacroView owner = anchorListener.adapter.owner;
                GameConfig.Macro macro = anchorListener.macro;

                boolean succ = false;

                String content = macro.anchored;
                if (content != null) {
                    // Steps come from MacroHelper for the current game instead of parsing
                    // macro.data. Unlike importMacro, this path leaves the device's state, anchor
                    // and guide window as they are.
                    ArrayList<MacroPoint> tmpms = MacroHelper.buildMacroList(GameConfig.getInstance().currentName, content);
                    if (tmpms.size() > 0) {
                        owner.gameSettings.device.clearSteps();//删除当前所有脚本步骤

                        //重新添加步骤
                        for (int i = 0; i < tmpms.size(); i++) {
                            MacroPoint mp = tmpms.get(i);
                            if (mp != null) {
                                owner.gameSettings.device.addStep(mp);
                            }
                        }
                        owner.macroCountText.setText(owner.gameSettings.device.getStepListSize() + owner.context.getResources().getString(R.string.property_setting_count));
                        OverlayManager.getInstance().showMessage(owner.context, owner.context.getResources().getString(R.string.apply_success), true);

                        owner.mainLayout.setVisibility(VISIBLE);
                        owner.importLayout.setVisibility(GONE);

                        succ = true;
                    }
                }

                // A null anchored string or an empty step list keeps the current steps and shows a
                // failure message.
                if (!succ) {
                    OverlayManager.getInstance().showMessage(owner.context, owner.context.getResources().getString(R.string.apply_fail), true);
                }
            } else {
                importMacro(anchorListener.adapter.owner, anchorListener.macro);
            }
        }
    }

    /**
     * Asks for confirmation before deleting a row's macro.
     */
    public static final class DeleteClickListener implements View.OnClickListener {

        public final MacroListAdapter adapter;
        public final GameConfig.Macro macro;

        public DeleteClickListener(MacroListAdapter adapter, GameConfig.Macro macro) {
            super();
            this.adapter = adapter;
            this.macro = macro;
        }

        @Override
        public final void onClick(View view) {
            // Confirm goes to DeleteConfirmListener and cancel to DeleteCancelListener.
            AlertDialog dialog = new AlertDialog.Builder(adapter.owner.context, 4)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.property_setting_macro_delete_confirm)
                    .setPositiveButton(R.string.property_setting_macro_delete, new DeleteConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new DeleteCancelListener())
                    .create();

            Window w = dialog.getWindow();
            if (w != null) {
                AppHelpers.setOverlayWindowType(w);
            }

            DialogHelper.showDialog(dialog);
        }
    }

    /**
     * Deletes the macro from GameConfig and, only if removal succeeds, rebuilds the list as the
     * other refresh paths do and names the deleted macro in a message.
     */
    public static final class DeleteConfirmListener implements DialogInterface.OnClickListener {

        public final DeleteClickListener deleteListener;

        public DeleteConfirmListener(DeleteClickListener deleteListener) {
            super();
            this.deleteListener = deleteListener;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            GameConfig gameConfig = GameConfig.getInstance();
            if (gameConfig.removeMacro(gameConfig.currentName, deleteListener.macro)) {
                deleteListener.adapter.owner.macros = gameConfig.getMacros(gameConfig.currentName);
                deleteListener.adapter.owner.filterMacros();
                // The removed row shifts later positions, so expansion flags are dropped.
                deleteListener.adapter.owner.macroAdapter.expandedStates.clear();
                deleteListener.adapter.owner.macroAdapter.notifyDataSetChanged();

                deleteListener.adapter.owner.importEmptyText.setVisibility(
                        (deleteListener.adapter.owner.macros == null || deleteListener.adapter.owner.macros.length == 0) ? VISIBLE : GONE
                );

                OverlayManager.getInstance().showMessage(deleteListener.adapter.owner.context, deleteListener.adapter.owner.context.getString(R.string.property_setting_macro_deleted, deleteListener.macro.name), true);
            }
        }
    }

    /**
     * Dismisses the delete confirmation without changing anything.
     */
    public static final class DeleteCancelListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the paste dialog: the text is pre-filled from the clipboard and can be extended with
     * skill key labels or trimmed with backspace; OK applies it as the new steps.
     */
    public static final class PasteMacroListener implements View.OnClickListener {

        public final FloatMacroView owner;
        public final String currentName;

        /**
         * Text being built in the dialog. It is null until the dialog first shows, and it stays on
         * this listener between openings of the dialog.
         */
        public String pastedText;

        public PasteMacroListener(FloatMacroView owner, String currentName) {
            super();

            this.owner = owner;
            this.currentName = currentName;
            this.pastedText = null;
        }

        @Override
        public final void onClick(View view) {
            Context ctx = owner.context;
            AlertDialog dialog = new AlertDialog.Builder(ctx, 4)
                    .setTitle(R.string.macro_anchor_paste)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new PasteConfirmListener(this))
                    .create();

            Window w = dialog.getWindow();
            if (w != null) {
                AppHelpers.setOverlayWindowType(w);
            }

            View layout = LayoutInflater.from(owner.context).inflate(R.layout.paste_macro_info, null);
            // The custom view fills the dialog with zero spacing on every side.
            dialog.setView(layout, 0, 0, 0, 0);

            TextView textView = layout.findViewById(R.id.message);

            // Six buttons, indexes 0 to 5; each is labeled by MacroHelper.anchorLabel and appends
            // MacroHelper.keyLabel for the same index.
            Button skill1 = layout.findViewById(R.id.btn_skill1);
            skill1.setText(MacroHelper.anchorLabel(owner.context, 0, currentName));
            skill1.setOnClickListener(new PasteSkill0Listener(this, textView));

            Button skill2 = layout.findViewById(R.id.btn_skill2);
            skill2.setText(MacroHelper.anchorLabel(owner.context, 1, currentName));
            skill2.setOnClickListener(new PasteSkill1Listener(this, textView));

            Button skill3 = layout.findViewById(R.id.btn_skill3);
            skill3.setText(MacroHelper.anchorLabel(owner.context, 2, currentName));
            skill3.setOnClickListener(new PasteSkill2Listener(this, textView));

            Button skill4 = layout.findViewById(R.id.btn_skill4);
            skill4.setText(MacroHelper.anchorLabel(owner.context, 3, currentName));
            skill4.setOnClickListener(new PasteSkill3Listener(this, textView));

            Button skill5 = layout.findViewById(R.id.btn_skill5);
            skill5.setText(MacroHelper.anchorLabel(owner.context, 4, currentName));
            skill5.setOnClickListener(new PasteSkill4Listener(this, textView));

            Button skill6 = layout.findViewById(R.id.btn_skill6);
            skill6.setText(MacroHelper.anchorLabel(owner.context, 5, currentName));
            skill6.setOnClickListener(new PasteSkill5Listener(this, textView));

            layout.findViewById(R.id.btn_backspace).setOnClickListener(new PasteBackspaceListener(this, textView));

            // Clipboard reading waits until the dialog is shown.
            dialog.setOnShowListener(new PasteClipboardListener(this, textView));

            dialog.show();
            OverlayManager.getInstance().refreshLayers();
        }

        /**
         * Plain concatenation, so pastedText must already be non-null; onShow guarantees that.
         */
        public static void appendText(PasteMacroListener listener, String text) {
            listener.pastedText = listener.pastedText + text;
        }
    }

    /**
     * Loads the clipboard into the paste dialog on show, keeping it only if MacroHelper can build
     * steps from it.
     */
    public static final class PasteClipboardListener implements DialogInterface.OnShowListener {

        public final PasteMacroListener listener;
        public final TextView textView;

        public PasteClipboardListener(PasteMacroListener listener, TextView textView) {
            super();

            this.listener = listener;
            this.textView = textView;
        }

        @Override
        public final void onShow(DialogInterface dialog) {
            // Paste from clipboard
            ClipboardManager clipboard = (ClipboardManager) listener.owner.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the first clip item's text is used; a missing clipboard, clip, item or text
            // leaves pastedText unchanged.
            if (clipboard != null) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    if (clipData.getItemCount() > 0) {
                        ClipData.Item item = clipData.getItemAt(0);
                        if (item != null) {
                            CharSequence text = item.getText();
                            if (text != null) {
                                listener.pastedText = text.toString();

                                ArrayList<MacroPoint> macroPointList = MacroHelper.buildMacroList(GameConfig.getInstance().currentName, listener.pastedText);
                                // Text that yields no steps for the current game is replaced with
                                // an empty string instead of being shown.
                                if (macroPointList.isEmpty()) {
                                    listener.pastedText = "";
                                }

                                textView.setText(listener.pastedText);
                            }
                        }
                    }
                }
            }

            // Makes sure appendText and the backspace handler start from text; Java string
            // concatenation on null would insert the word "null".
            if (listener.pastedText == null) {
                listener.pastedText = "";
            }
        }
    }

    /**
     * Skill button 0: appends key label 0 for the game and refreshes the preview.
     */
    public static final class PasteSkill0Listener implements View.OnClickListener {

        public final PasteMacroListener listener;
        public final TextView textView;

        public PasteSkill0Listener(PasteMacroListener listener, TextView textView) {
            super();

            this.listener = listener;
            this.textView = textView;
        }

        @Override
        public final void onClick(View view) {
            PasteMacroListener.appendText(listener, MacroHelper.keyLabel(0, listener.currentName));
            textView.setText(listener.pastedText);
        }
    }

    /**
     * Skill button 1: appends key label 1 and refreshes the preview.
     */
    public static final class PasteSkill1Listener implements View.OnClickListener {

        public final PasteMacroListener listener;
        public final TextView textView;

        public PasteSkill1Listener(PasteMacroListener listener, TextView textView) {
            super();

            this.listener = listener;
            this.textView = textView;
        }

        @Override
        public final void onClick(View view) {
            PasteMacroListener.appendText(listener, MacroHelper.keyLabel(1, listener.currentName));
            textView.setText(listener.pastedText);
        }
    }

    /**
     * Skill button 2: appends key label 2 and refreshes the preview.
     */
    public static final class PasteSkill2Listener implements View.OnClickListener {

        public final PasteMacroListener listener;
        public final TextView textView;

        public PasteSkill2Listener(PasteMacroListener listener, TextView textView) {
            super();

            this.listener = listener;
            this.textView = textView;
        }

        @Override
        public final void onClick(View view) {
            PasteMacroListener.appendText(listener, MacroHelper.keyLabel(2, listener.currentName));
            textView.setText(listener.pastedText);
        }
    }

    /**
     * Skill button 3: appends key label 3 and refreshes the preview.
     */
    public static final class PasteSkill3Listener implements View.OnClickListener {

        public final PasteMacroListener listener;
        public final TextView textView;

        public PasteSkill3Listener(PasteMacroListener listener, TextView textView) {
            super();

            this.listener = listener;
            this.textView = textView;
        }

        @Override
        public final void onClick(View view) {
            PasteMacroListener.appendText(listener, MacroHelper.keyLabel(3, listener.currentName));
            textView.setText(listener.pastedText);
        }
    }

    /**
     * Skill button 4: appends key label 4 and refreshes the preview.
     */
    public static final class PasteSkill4Listener implements View.OnClickListener {

        public final PasteMacroListener listener;
        public final TextView textView;

        public PasteSkill4Listener(PasteMacroListener listener, TextView textView) {
            super();

            this.listener = listener;
            this.textView = textView;
        }

        @Override
        public final void onClick(View view) {
            PasteMacroListener.appendText(listener, MacroHelper.keyLabel(4, listener.currentName));
            textView.setText(listener.pastedText);
        }
    }

    /**
     * Skill button 5: appends key label 5 and refreshes the preview.
     */
    public static final class PasteSkill5Listener implements View.OnClickListener {

        public final PasteMacroListener listener;
        public final TextView textView;

        public PasteSkill5Listener(PasteMacroListener listener, TextView textView) {
            super();

            this.listener = listener;
            this.textView = textView;
        }

        @Override
        public final void onClick(View view) {
            PasteMacroListener.appendText(listener, MacroHelper.keyLabel(5, listener.currentName));
            textView.setText(listener.pastedText);
        }
    }

    /**
     * Backspace for the paste text; a trailing brace group is removed as a unit.
     */
    public static final class PasteBackspaceListener implements View.OnClickListener {

        public final PasteMacroListener listener;
        public final TextView textView;

        public PasteBackspaceListener(PasteMacroListener listener, TextView textView) {
            super();

            this.listener = listener;
            this.textView = textView;
        }

        @Override
        public final void onClick(View view) {
            if (!listener.pastedText.isEmpty()) {
                // Walks back from the final "}" to the nearest "{" and cuts from there. Example:
                // "ab{X}" stops at index 2 and becomes "ab". If no "{" is found the loop stops at
                // index 0 and the whole text is cut.
                if (listener.pastedText.endsWith("}")) {
                    int index = listener.pastedText.length() - 1;
                    // iterate down to {
                    for (; index != 0 && listener.pastedText.charAt(index) != '{'; index -= 1) ;
                    listener.pastedText = listener.pastedText.substring(0, index);
                }
                // Runs after the brace step too, trimming one more character from what is left;
                // the emptiness check keeps substring from being asked for length -1.
                if (!listener.pastedText.isEmpty()) {
                    listener.pastedText = listener.pastedText.substring(0, listener.pastedText.length() - 1);
                }
            }
            textView.setText(listener.pastedText);
        }
    }

    /**
     * OK handler of the paste dialog; builds steps from pastedText and replaces the device's steps
     * only when the list is non-empty.
     */
    public static final class PasteConfirmListener implements DialogInterface.OnClickListener {

        public final PasteMacroListener listener;

        public PasteConfirmListener(PasteMacroListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Context context = listener.owner.context;
            boolean succ = false;
            // Uses the game name captured when the paste button was wired.
            ArrayList<MacroPoint> tmpms = MacroHelper.buildMacroList(listener.currentName, listener.pastedText);
            if (!tmpms.isEmpty()) {
                succ = true;

                listener.owner.gameSettings.device.clearSteps();

                //重新添加步骤
                for (int i = 0; i < tmpms.size(); i++) {
                    MacroPoint mp = tmpms.get(i);
                    if (mp != null) {
                        listener.owner.gameSettings.device.addStep(mp);
                    }
                }
                listener.owner.macroCountText.setText(listener.owner.gameSettings.device.getStepListSize() + listener.owner.context.getResources().getString(R.string.property_setting_count));
            }

            // An empty result shows no message and leaves the current steps untouched.
            if (succ) {
                OverlayManager.getInstance().showMessage(listener.owner.context, listener.owner.context.getResources().getString(R.string.apply_success), true);
            }
        }
    }

    /**
     * Switches to editing mode and removes the guide window and the active key panel from view.
     */
    public static final class EditMacroListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            OverlayManager.getInstance().startEditing();
            if (OverlayManager.getInstance().guideWindow != null) {
                // The reference is nulled after removal so later code sees no guide window.
                OverlayManager.getInstance().removeWindow(OverlayManager.getInstance().guideWindow);//移除引导层
                OverlayManager.getInstance().guideWindow = null;
            }
            if (OverlayManager.getInstance().activeKeyPanel != null) {
                OverlayManager.getInstance().activeKeyPanel.setVisibility(GONE);
            }
        }
    }

    /**
     * Grid of hero prefixes in the picker dialog; picking one closes the dialog and applies the
     * filter.
     */
    public static final class HeroFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final FloatMacroView owner;
        public final AlertDialog dialog;
        public final List<HeroItem> heroList;
        public final LayoutInflater inflater;

        /**
         * The raw list holds HeroItem entries built by the filter toggle.
         */
        public HeroFilterAdapter(FloatMacroView owner, AlertDialog dialog, ArrayList heroList) {
            super();
            this.owner = owner;
            this.dialog = dialog;
            this.heroList = heroList;
            this.inflater = LayoutInflater.from(owner.context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the item layout's own layout params are not applied.
            View view = inflater.inflate(R.layout.hero_list_item, null);
            HeroViewHolder holder = new HeroViewHolder(view);
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            HeroViewHolder vh = (HeroViewHolder) holder;
            HeroItem item = heroList.get(i);
            vh.titleText.setText(item.heroName);
            // Dismisses first, then filters the list by the chosen prefix.
            vh.itemLayout.setOnClickListener(v -> {
                dialog.dismiss();
                applyFilterHeroName(this.owner, item.heroName);
            });
        }

        @Override
        public final int getItemCount() {
            return heroList.size();
        }

        public static final class HeroViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout itemLayout;
            public TextView titleText;

            public HeroViewHolder(View v) {
                super(v);
                itemLayout = v.findViewById(R.id.list_item);
                titleText = v.findViewById(R.id.title);
            }
        }
    }

    /**
     * One hero prefix shown in the picker.
     */
    public static final class HeroItem {

        public String heroName;

        public HeroItem(String heroName) {
            super();
            this.heroName = heroName;
        }
    }

    /**
     * Static entry point into the private setStopKey; the constructor's key listeners call it.
     */
    public static void applyStopKey(FloatMacroView owner, String key) {
        owner.setStopKey(key);
    }

    /**
     * Static entry point into the private setFilterHeroName, used by HeroFilterAdapter and the
     * filter toggle.
     */
    public static void applyFilterHeroName(FloatMacroView owner, String heroName) {
        owner.setFilterHeroName(heroName);
    }
}
