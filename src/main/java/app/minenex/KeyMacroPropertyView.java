/*
 * Editor panel for one macro step. It inflates a fixed layout and binds two seek bars, a repeat
 * toggle and two selection lists to the step object held by the device manager, then swaps a
 * preview view into its content area. Every control writes straight into that shared step as the
 * user moves it. OK copies the step onto each macro step with the same label and closes the panel,
 * while Cancel only closes it. Picking a row in the first list sets the step type, refills the
 * second list and refreshes the preview. The second list picks a style stored in pressTime for
 * touch or holdTime for slide.
 */
package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.KeyUtils;

import java.util.ArrayList;

/**
 * Macro key property editor panel.
 * Supports type selection (touch/slide), sub-type (touch style, slide direction),
 * and visual preview.
 */
public final class KeyMacroPropertyView extends RelativeLayout {

    /**
     * Row chosen in the first list, 0 for touch and 1 for slide. It mirrors macroSetting.type and
     * decides which field the second list edits and which preview refreshPanel shows.
     */
    public int selectedIndex = 0;
    /**
     * Filled once in the constructor in touch, slide order, so a row's position equals its type
     * value.
     */
    public ArrayList<String> list1Items = new ArrayList<>();
    /**
     * Replaced by populateList2 whenever the type changes: two entries for touch, eight for slide.
     */
    public ArrayList<String> list2Items = new ArrayList<>();
    public TextView value1Text;
    public TextView value2Text;
    public SeekBar seekBar1;
    public SeekBar seekBar2;
    /**
     * Reference to the device's bindStep, taken at construction; the listeners below mutate that
     * object directly.
     */
    public MacroPoint macroSetting;
    public List1Adapter list1Adapter;
    public RecyclerView list1View;
    public List2Adapter list2Adapter;
    public RecyclerView list2View;
    public Context context;
    public RelativeLayout contentLayout;
    /**
     * Singleton whose device holds both the step being edited and the full list of macro steps
     * that OK updates.
     */
    public final DeviceManager gameStore;
    /**
     * Taken from the inflated window layout's params and exposed through getViewWidth and
     * getViewHeight; these may hold a MATCH_PARENT or WRAP_CONTENT constant rather than pixels.
     */
    public int layoutWidth;
    public int layoutHeight;

    public KeyMacroPropertyView(Context context) {
        super(context);
        this.context = context;
        this.gameStore = DeviceManager.getInstance();
        // Inflates with this view as parent, so every findViewById below searches the inflated
        // hierarchy.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro_sub, this);

        View windowLayout = this.findViewById(R.id.property_window_layout);
        this.layoutWidth = windowLayout.getLayoutParams().width;
        this.layoutHeight = windowLayout.getLayoutParams().height;

        this.macroSetting = gameStore.device.bindStep;

        // Seekbar 1
        value1Text = (TextView) this.findViewById(R.id.macro_value_1);
        // Out-of-range width is reset to the seek bar maximum before binding, so bar and label
        // start in step; for example, -5 becomes 4000 and the label shows 4.0.
        if (macroSetting.width < 0 || macroSetting.width > 4000) {
            macroSetting.width = 4000;
        }
        // The label shows the width divided by 1000, for example 1500 shows 1.5.
        value1Text.setText(String.valueOf(macroSetting.width / 1000.0f));

        seekBar1 = (SeekBar) this.findViewById(R.id.macro_seekbar_1);
        seekBar1.setMax(4000);
        seekBar1.setProgress(macroSetting.width);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores the raw progress but passes the value rounded down to tens to the label
                // formatter, for example 1234 is stored as 1234 and displayed from 1230.
                macroSetting.width = progress;
                androidx.appcompat.widget.AppHelpers.setScaledText(progress / 10 * 10, 1000.0F, value1Text);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btnMinus1 = (Button) this.findViewById(R.id.macro_btn_minus_1);
        btnMinus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 10, clamped at 0. setProgress fires onProgressChanged, which
                // labels the rounded value; the next line then overwrites it with the exact one.
                // For example, 1235 becomes 1225: the listener shows it from 1220, then this shows
                // 1225. The assignment also covers the case where progress is unchanged and no
                // callback fires.
                int progress = macroSetting.width - 10;
                if (progress < 0) progress = 0;
                seekBar1.setProgress(progress);
                androidx.appcompat.widget.AppHelpers.setScaledText(progress, 1000.0F, value1Text);
                macroSetting.width = progress;
            }
        });

        Button btnPlus2 = (Button) this.findViewById(R.id.macro_btn_plus_1);
        btnPlus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the minus button but +10, clamped at the bar maximum 4000, for example
                // 3995 becomes 4000.
                int progress = macroSetting.width + 10;
                if (progress > 4000) progress = 4000;
                seekBar1.setProgress(progress);
                androidx.appcompat.widget.AppHelpers.setScaledText(progress, 1000.0F, value1Text);
                macroSetting.width = progress;
            }
        });

        // Seekbar 2
        value2Text = (TextView) this.findViewById(R.id.macro_value_2);
        // Height uses a wider range, 0 to 9000; any value outside it is reset to 9000.
        if (macroSetting.height < 0 || macroSetting.height > 9000) {
            macroSetting.height = 9000;
        }
        value2Text.setText(String.valueOf(macroSetting.height / 1000.0f));

        seekBar2 = (SeekBar) this.findViewById(R.id.macro_seekbar_2);
        seekBar2.setMax(9000);
        seekBar2.setProgress(macroSetting.height);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same as the first bar: the raw value is stored and the label uses the value
                // rounded down to tens.
                macroSetting.height = progress;
                androidx.appcompat.widget.AppHelpers.setScaledText(progress / 10 * 10, 1000.0F, value2Text);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btnMinus2 = (Button) this.findViewById(R.id.macro_btn_minus_2);
        btnMinus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same step logic as the width buttons, clamped to 0 through 9000.
                int progress = macroSetting.height - 10;
                if (progress < 0) progress = 0;
                seekBar2.setProgress(progress);
                androidx.appcompat.widget.AppHelpers.setScaledText(progress, 1000.0F, value2Text);
                macroSetting.height = progress;
            }
        });

        Button btnPlus3 = (Button) this.findViewById(R.id.macro_btn_plus_2);
        btnPlus3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = macroSetting.height + 10;
                if (progress > 9000) progress = 9000;
                seekBar2.setProgress(progress);
                androidx.appcompat.widget.AppHelpers.setScaledText(progress, 1000.0F, value2Text);
                macroSetting.height = progress;
            }
        });

        // Not repeatable checkbox
        final Button checkbox = (Button) this.findViewById(R.id.checkbox_not_repeatable);
        // The whole row toggles the flag, not just the checkbox. count works as a boolean: 0
        // toggles to 1, and any other value toggles to 0.
        View llNotRepeatable = this.findViewById(R.id.ll_not_repeatable);
        llNotRepeatable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through gameStore.device.bindStep, the same object macroSetting was taken
                // from in the constructor.
                if (gameStore.device.bindStep.count == 0) {
                    gameStore.device.bindStep.count = 1;
                    checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                } else {
                    gameStore.device.bindStep.count = 0;
                    checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                }
            }
        });
        // Initial checkbox state from the stored count. Any nonzero value, for example 3, shows as
        // checked, and the first click then sets it to 0.
        if (gameStore.device.bindStep.count == 0) {
            checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        }

        // Type list 1
        this.selectedIndex = macroSetting.type;
        // Row order must match the type values used in refreshPanel, getList2Style and
        // populateList2: touch at 0, slide at 1.
        this.list1Items.add(context.getResources().getString(R.string.property_setting_touch));
        this.list1Items.add(context.getResources().getString(R.string.property_setting_slide));
        // Fills the second list for the saved type before any adapter exists, so the first layout
        // pass already shows the right rows; a type other than 0 or 1 leaves it empty.
        this.populateList2(this.selectedIndex);

        // Title
        TextView title = (TextView) windowLayout.findViewById(R.id.tv_title);
        // The title joins the key label for the device mode, a localized key word, a dash, the
        // step label and a localized suffix.
        title.setText(KeyUtils.getKeyLabel(null, gameStore.device.mode)
                + context.getResources().getString(R.string.property_setting_key)
                + "-" + macroSetting.label
                + context.getResources().getString(R.string.property_setting));

        // Cancel button
        TextView tvCancel = (TextView) windowLayout.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaches the panel only if the overlay manager still holds it, then clears that
                // reference. Values already written into bindStep stay as they are.
                OverlayManager overlayManager = OverlayManager.getInstance();
                KeyMacroPropertyView panel = overlayManager.keyMacroPropertyView;
                if (panel != null) {
                    overlayManager.removeFloatView(panel);
                    overlayManager.keyMacroPropertyView = null;
                }
            }
        });

        // OK button
        TextView tvOk = (TextView) windowLayout.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the edited step onto each macro step whose label equals its label, so
                // steps sharing a label all receive the same settings; null entries are skipped.
                for (int i = 0; i < gameStore.device.macroSteps.size(); i++) {
                    MacroPoint point = gameStore.device.macroSteps.get(i);
                    if (point != null && point.label.equals(macroSetting.label)) {
                        point.copyFrom(macroSetting);
                    }
                }
                // Then closes the panel the same way as Cancel.
                OverlayManager overlayManager = OverlayManager.getInstance();
                KeyMacroPropertyView panel = overlayManager.keyMacroPropertyView;
                if (panel != null) {
                    overlayManager.removeFloatView(panel);
                    overlayManager.keyMacroPropertyView = null;
                }
            }
        });

        // List 1
        this.list1View = (RecyclerView) windowLayout.findViewById(R.id.listview_1);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        this.list1View.setLayoutManager(new LinearLayoutManager(this.list1View.getContext(), 1, false));
        this.list1Adapter = new List1Adapter(this.context);
        this.list1View.setAdapter(list1Adapter);

        // List 2
        this.list2View = (RecyclerView) windowLayout.findViewById(R.id.listview_2);
        this.list2View.setLayoutManager(new LinearLayoutManager(this.list2View.getContext(), 1, false));
        this.list2Adapter = new List2Adapter(this.context);
        this.list2View.setAdapter(list2Adapter);

        // Content layout
        this.contentLayout = (RelativeLayout) windowLayout.findViewById(R.id.layout_relativeLayout);
        // Builds the first preview; this must run after contentLayout is assigned, since
        // refreshPanel writes into it.
        this.refreshPanel();
    }

    /**
     * The second list's selection lives in a different field per type: pressTime for touch,
     * holdTime for slide. Any other type reads as 0.
     */
    private int getList2Style() {
        if (this.selectedIndex == 0) return this.macroSetting.pressTime;
        if (this.selectedIndex == 1) return this.macroSetting.holdTime;
        return 0;
    }

    /**
     * Writes the chosen row to the field of the current type; for other types the value is
     * dropped.
     */
    private void setList2Style(int style) {
        if (this.selectedIndex == 0) this.macroSetting.pressTime = style;
        else if (this.selectedIndex == 1) this.macroSetting.holdTime = style;
    }

    public int getViewHeight() { return this.layoutHeight; }
    public int getViewWidth() { return this.layoutWidth; }

    /**
     * For touch, style 0 and style 1 each get their own preview, and any other style leaves the
     * old preview in place. Slide always gets a fresh slide view whatever the direction, and any
     * other type changes nothing.
     */
    public final void refreshPanel() {
        RelativeLayout layout = null;
        if (this.selectedIndex == 0) {
            int style = getList2Style();
            if (style == 0) {
                layout = new SingleTouchMacroView(this.context);
            } else if (style == 1) {
                layout = new PropertyKeyView(this.context);
            }
            if (layout != null) {
                this.contentLayout.removeAllViews();
                this.contentLayout.addView(layout);
            }
        } else if (this.selectedIndex == 1) {
            SlideMacroView view = new SlideMacroView(this.context);
            this.contentLayout.removeAllViews();
            this.contentLayout.addView(view);
        }
    }

    /**
     * Row positions are the stored style values, so for slide, 0 is up through 7 for right-down.
     * An unknown type leaves the list untouched. Callers with an attached adapter must notify
     * list2Adapter afterwards.
     */
    public final void populateList2(int type) {
        if (type == 0) {
            this.list2Items.clear();
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_touch_normal));
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_moba_joystick));
        } else if (type == 1) {
            this.list2Items.clear();
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_slide_up));
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_slide_down));
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_slide_left));
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_slide_right));
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_slide_left_up));
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_slide_right_up));
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_slide_left_down));
            this.list2Items.add(this.context.getResources().getString(R.string.property_setting_slide_right_down));
        }
    }

    // ========== List 2 Adapter ==========

    public final class List2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        public final Context context;

        public List2Adapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout attributes on the item's root are not
            // applied.
            View itemView = inflater.inflate(R.layout.floatview_property_list2_item, null);
            final List2ItemHolder holder = new List2ItemHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and becomes the style value; for example,
                    // tapping the third slide row stores 2 in holdTime. Then both the list
                    // highlight and the preview are redrawn.
                    int position = holder.getAdapterPosition();
                    KeyMacroPropertyView.this.setList2Style(position);
                    KeyMacroPropertyView.this.list2Adapter.notifyDataSetChanged();
                    KeyMacroPropertyView.this.refreshPanel();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            List2ItemHolder itemHolder = (List2ItemHolder) holder;
            itemHolder.nameText.setText(KeyMacroPropertyView.this.list2Items.get(position));

            // A stored style past the end of the list, for example 5 when only two touch rows
            // exist, highlights row 0 but leaves the stored value as it is.
            int selectedStyle = KeyMacroPropertyView.this.getList2Style();
            if (selectedStyle >= KeyMacroPropertyView.this.list2Items.size()) {
                selectedStyle = 0;
            }

            // The selected row shows both icons in lib_color_8. Other rows use INVISIBLE rather
            // than GONE, so every row keeps the same layout.
            if (selectedStyle == position) {
                itemHolder.selectedIcon.setVisibility(View.VISIBLE);
                itemHolder.iconView.setVisibility(View.VISIBLE);
                itemHolder.nameText.setTextColor(this.context.getResources().getColor(R.color.lib_color_8));
            } else {
                itemHolder.selectedIcon.setVisibility(View.INVISIBLE);
                itemHolder.iconView.setVisibility(View.INVISIBLE);
                itemHolder.nameText.setTextColor(this.context.getResources().getColor(R.color.lib_color_10));
            }
        }

        @Override
        public int getItemCount() {
            return KeyMacroPropertyView.this.list2Items != null ? KeyMacroPropertyView.this.list2Items.size() : 0;
        }

        public final class List2ItemHolder extends RecyclerView.ViewHolder {
            public ImageView selectedIcon;
            public ImageView iconView;
            public TextView nameText;

            public List2ItemHolder(View itemView) {
                super(itemView);
                RelativeLayout listItem = (RelativeLayout) itemView.findViewById(R.id.list_item);
                this.selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
                this.iconView = (ImageView) itemView.findViewById(R.id.iv_img);
                this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    // ========== List 1 Adapter ==========

    public final class List1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        public final Context context;

        public List1Adapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.floatview_property_list1_item, null);
            final List1ItemHolder holder = new List1ItemHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped type in the step, refills the second list for it and
                    // redraws both lists and the preview; the new type's style field keeps its old
                    // value.
                    KeyMacroPropertyView.this.selectedIndex = holder.getAdapterPosition();
                    KeyMacroPropertyView.this.macroSetting.type = KeyMacroPropertyView.this.selectedIndex;
                    KeyMacroPropertyView.this.list1Adapter.notifyDataSetChanged();
                    KeyMacroPropertyView.this.populateList2(KeyMacroPropertyView.this.selectedIndex);
                    KeyMacroPropertyView.this.list2Adapter.notifyDataSetChanged();
                    KeyMacroPropertyView.this.refreshPanel();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            List1ItemHolder itemHolder = (List1ItemHolder) holder;
            itemHolder.nameText.setText(KeyMacroPropertyView.this.list1Items.get(position));

            // Binding resets selectedIndex from the stored type and clamps values past the list to
            // 0. For example, type 2 then makes the panel behave as touch while macroSetting.type
            // itself stays 2.
            KeyMacroPropertyView.this.selectedIndex = KeyMacroPropertyView.this.macroSetting.type;
            if (KeyMacroPropertyView.this.selectedIndex >= KeyMacroPropertyView.this.list1Items.size()) {
                KeyMacroPropertyView.this.selectedIndex = 0;
            }

            if (KeyMacroPropertyView.this.selectedIndex == position) {
                itemHolder.selectedIcon.setVisibility(View.VISIBLE);
                itemHolder.iconView.setVisibility(View.VISIBLE);
                itemHolder.nameText.setTextColor(this.context.getResources().getColor(R.color.lib_color_8));
            } else {
                itemHolder.selectedIcon.setVisibility(View.INVISIBLE);
                itemHolder.iconView.setVisibility(View.INVISIBLE);
                itemHolder.nameText.setTextColor(this.context.getResources().getColor(R.color.lib_color_10));
            }
        }

        @Override
        public int getItemCount() {
            return KeyMacroPropertyView.this.list1Items != null ? KeyMacroPropertyView.this.list1Items.size() : 0;
        }

        public final class List1ItemHolder extends RecyclerView.ViewHolder {
            public ImageView selectedIcon;
            public ImageView iconView;
            public TextView nameText;

            public List1ItemHolder(View itemView) {
                super(itemView);
                RelativeLayout listItem = (RelativeLayout) itemView.findViewById(R.id.list_item);
                this.selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
                this.iconView = (ImageView) itemView.findViewById(R.id.iv_img);
                this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
