/*
 * Builds a floating panel where the user picks two keys that form a combination. At construction
 * it inflates the layout, finds the key bound to mouse mode in the current device's saved config,
 * and fills the first key's grid with one button per key name. Picking a first key through setKey1
 * rebuilds the second grid without that key, and picking a second key through setKey2 recolours
 * OK. The second key can only be chosen after the first, and deleting the first also clears the
 * second. OK and cancel both broadcast the keys with a save flag and then remove the panel from
 * OverlayManager.
 */
package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.KeyUtils;

import java.util.ArrayList;
import java.util.List;

import util.MathUtil;

/**
 * 组合键设置面板
 */
public final class CombinationKeyPropertyView extends RelativeLayout {

  public final Context context;

  /**
   * Read from the inflated panel's layout params, so it is the size declared in the layout, not a
   * measured one, and it can be a MATCH_PARENT or WRAP_CONTENT constant.
   */
  public final int viewWidth;

  public final int viewHeight;


  /**
   * OK按钮，设置键2后改变其颜色
   */
  public final TextView okButton;



  /**
   * 键1
   */
  public final RelativeLayout key1Grid;
  public final RelativeLayout key1MainLayout;
  public final TextView key1Value;
  /**
   * Captured once from the value label's default colour; setKey1 and setKey2 both pass it to
   * KeyUtils.getColor as the base colour.
   */
  public final int key1TextColor;
  public final ImageView key1Icon;
  public final TextView addKey1Button;
  /**
   * Null means no first key is chosen; setKey1 sets it and the delete action on addKey1Button
   * clears it.
   */
  public String key1 = null;

  /**
   * 键2
   */
  public final RelativeLayout key2Grid;
  public final RelativeLayout key2MainLayout;
  public final TextView key2Value;
  public final ImageView key2Icon;
  public final TextView addKey2Button;
  /**
   * Null until setKey2 runs; OK refuses to save while it or key1 is null.
   */
  public String key2 = null;
  /**
   * Tracks only the buttons added by setKey1, so a rebuild removes exactly those and leaves the
   * layout's own children in key2Grid.
   */
  private final ArrayList<View> key2Buttons = new ArrayList<>();

  /**
   * 记录鼠标按键键值
   */
  public String mouseKey = null;

  public CombinationKeyPropertyView(Context context) {
    super(context);

    this.context = context;

    // 加载组合键设置界面
    LayoutInflater.from(this.context).inflate(R.layout.floatview_property_key_combination, this);

    // 读取悬浮窗面板的宽度和高度
    View panelView = findViewById(R.id.combination_key_window_layout);
    // getLayoutParams().width is the declared size, so this does not depend on the panel having
    // been measured yet.
    viewWidth = panelView.getLayoutParams().width;
    viewHeight = panelView.getLayoutParams().height;

    // 取消按钮
    TextView cancelButton = findViewById(R.id.tv_cancel);
    // Cancel still sends the current key1 and key2, which may be null, with save set to false. It
    // then removes the panel only if OverlayManager still holds it, and drops that reference.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 发送取消操作消息
        Intent configIntent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyCombinationKey.result");
        configIntent.putExtra("save", false);
        configIntent.putExtra("key1", key1);
        configIntent.putExtra("key2", key2);
        context.sendBroadcast(configIntent);

        // 关闭悬浮窗
        OverlayManager overlayManager = OverlayManager.getInstance();
        CombinationKeyPropertyView panel = overlayManager.combinationKeyView;
        if (panel != null) {
          overlayManager.removeFloatView(panel);
          overlayManager.combinationKeyView = null;
        }
      }
    });

    // OK按钮
    this.okButton = findViewById(R.id.tv_ok);
    // OK returns early until both keys are set. It then sends the same broadcast action as cancel,
    // but with save set to true.
    this.okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 两个键都设置后才能保存
        if (null == key1 || null == key2)
          return;

        // 发送结束消息
        Intent configIntent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyCombinationKey.result");
        configIntent.putExtra("save", true);
        configIntent.putExtra("key1", key1);
        configIntent.putExtra("key2", key2);
        context.sendBroadcast(configIntent);

        // 关闭悬浮窗
        OverlayManager overlayManager = OverlayManager.getInstance();
        CombinationKeyPropertyView panel = overlayManager.combinationKeyView;
        if (panel != null) {
          overlayManager.removeFloatView(panel);
          overlayManager.combinationKeyView = null;
        }
      }
    });

    // 获取当前设备
    DeviceManager deviceManager = DeviceManager.getInstance();
    Device device = Device.getInstance();
    // The device entry at DeviceManager's deviceIndex supplies the name and MAC address used to
    // look up the saved config.
    Device.DeviceState deviceState = device.findDevice(deviceManager.deviceIndex);
    // 查找配置ID
    DbManager configDatabase = DbManager.getInstance();
    GameConfig gameConfig = GameConfig.getInstance();
    // The config is keyed by device name, MAC address and the current game config name; a negative
    // id means no saved config, and mouseKey then stays null.
    int configId = configDatabase.getConfigId(deviceState.name, deviceState.macAddress, gameConfig.currentName);
    if (configId >= 0) {
      // The raw list is cast element by element to MouseConfig. Null entries are skipped, and the
      // loop stops at the first entry whose mode is MOUSE.
      ArrayList keyValues = configDatabase.loadKeyInfosByConfig(configId);
      if (keyValues.size() > 0) {
        for (int i = 0; i < keyValues.size(); i++) {
          MouseConfig config = (MouseConfig) keyValues.get(i);
          if (null != config)
            if ("MOUSE".equals(config.mode)) {
              mouseKey = config.pressCodes;
              break;
            }
        }
      }
    }



    // **********************************************************************************************
    // 设置按钮1
    // **********************************************************************************************
    {
      // Grid 设置
      key1Grid = findViewById(R.id.rl_keymouse_key1_grid);
      int keyWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
      int keyHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
      // Uses 12 columns in landscape. When the real display, system bars included, is narrower
      // than it is tall, it drops to 8 columns.
      int numberColumns = 12;
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics outMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getRealMetrics(outMetrics);
      if (outMetrics.widthPixels < outMetrics.heightPixels) {
        numberColumns = 8;
      }
      // 获得键名列表
      List<String> keyNames = DeviceManager.getInstance().getConfig().getKeyNames();
      final int buttonColor = this.context.getResources().getColor(R.color.color_gray_80);
      // The gap is half the extra width of the pressed icon. For example, a pressed width of 60 px
      // and a normal width of 50 px give 5 px between buttons.
      final int buttonInterval = (this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) - keyWidth) / 2;
      // 使用键名列表动态创建按钮对象
      for (int i = 0; i < keyNames.size(); ++i) {
        final String keyName = keyNames.get(i);
        // These names never get a button in either grid.
        if (!"JOYSTICK".equals(keyName) && !"LT_A".equals(keyName) && !"LT_B".equals(keyName)
                && !"LB_A".equals(keyName) && !"LB_B".equals(keyName) && !"NONE".equals(keyName)) {
          TextView button = new TextView(this.context);
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
          button.setLayoutParams(params);
          button.setText(KeyUtils.getKeyLabel(null, keyName));
          // The hint keeps the raw key name, while the text shows the readable label.
          button.setHint(keyNames.get(i));
          // Navigation keys for the current profileId, MOUSE, WHEEL and the key bound to mouse
          // mode are drawn grey and disabled, so a click on them does not call setKey1.
          if (!KeyUtils.isNavigate(DeviceManager.getInstance().profileId, keyName)
                  && !"MOUSE".equals(keyName) && !"WHEEL".equals(keyName)
                  && (!keyName.equals(mouseKey))) {
            button.setEnabled(true);
            button.setTextColor(Color.CYAN);
          } else {
            button.setEnabled(false);
            button.setTextColor(buttonColor);
          }
          button.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
          button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
          button.setGravity(Gravity.CENTER);
          button.setTypeface(null, Typeface.BOLD);
          // 添加点击事件
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              setKey1(keyName);
            }
          });
          // 添加按钮到备选区域
          key1Grid.addView(button);
          // 设置按钮的位置
          int y = i / numberColumns;
          int x = i % numberColumns;
          button.setX((keyWidth + buttonInterval) * x);
          button.setY((keyHeight + buttonInterval) * y);
        }
      }

      key1MainLayout = findViewById(R.id.rl_key1_grid_main);
      TextView key1Cancel = findViewById(R.id.btn_key1_cancel);
      key1Cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only hides the picker; a first key that was already chosen stays set.
          key1MainLayout.setVisibility(GONE);
        }
      });

      // 当前键值的显示控件
      key1Value = findViewById(R.id.value_key1);
      key1TextColor = key1Value.getCurrentTextColor();

      key1Icon = findViewById(R.id.value_key1_icon);

      addKey1Button = findViewById(R.id.add_key1);
      addKey1Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The button's current text is its mode. The add text opens the grid, and the delete
          // text clears the key; setKey1 switches the text to delete.
          String addText = addKey1Button.getText().toString();
          if (AppHelpers.isString(context, R.string.property_setting_macro_add, addText)) {
            key1MainLayout.setVisibility(VISIBLE);
          } else if (AppHelpers.isString(context, R.string.property_setting_macro_delete, addText)) {
            // 删除按键1
            key1Value.setVisibility(GONE);
            key1Icon.setVisibility(GONE);
            MathUtil.setTextResource(context, R.string.property_setting_macro_add, addKey1Button);
            key1 = null;
            // 删除按键2
            key2Value.setVisibility(GONE);
            key2Icon.setVisibility(GONE);
            MathUtil.setTextResource(context, R.string.property_setting_macro_add, addKey2Button);
            key2 = null;
          }
        }
      });
    }



    // **********************************************************************************************
    // 设置按钮2
    // **********************************************************************************************
    {
      // Grid 设置
      key2Grid = findViewById(R.id.rl_keymouse_key2_grid);

      key2MainLayout = findViewById(R.id.rl_key2_grid_main);
      TextView key2Cancel = findViewById(R.id.btn_key2_cancel);
      key2Cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          key2MainLayout.setVisibility(GONE);
        }
      });

      // 当前键值的显示控件
      key2Value = findViewById(R.id.value_key2);

      key2Icon = findViewById(R.id.value_key2_icon);

      addKey2Button = findViewById(R.id.add_key2);
      addKey2Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Without a first key the second grid has not been built by setKey1, so only a hint
          // message is shown.
          if (null == key1) {
            OverlayManager overlayManager = OverlayManager.getInstance();
            overlayManager.showMessage(context, context.getString(R.string.combination_key_add_hint), true);
          } else {
            String addText = addKey2Button.getText().toString();
            if (AppHelpers.isString(context, R.string.property_setting_macro_add, addText)) {
              key2MainLayout.setVisibility(VISIBLE);
            } else if (AppHelpers.isString(context, R.string.property_setting_macro_delete, addText)) {
              key2Value.setVisibility(GONE);
              key2Icon.setVisibility(GONE);
              MathUtil.setTextResource(context, R.string.property_setting_macro_add, addKey2Button);
              key2 = null;
            }
          }
        }
      });

    }
  }

  /**
   * Ignores key names that KeyUtils does not support. The H key is shown as the logo image, and
   * every other key as a text label coloured from key1TextColor.
   */
  private void setKey1(String keyName) {
    if (!KeyUtils.isKeySupported(null, keyName))
      return;
    this.key1MainLayout.setVisibility(GONE);
    if ("H".equals(keyName)) {
      this.key1Icon.setImageResource(R.drawable.logo);
      this.key1Icon.setVisibility(VISIBLE);
    } else {
      this.key1Value.setText(KeyUtils.getKeyLabel(null, keyName));
      this.key1Value.setTextColor(KeyUtils.getColor(key1TextColor, null, keyName));
      this.key1Value.setVisibility(VISIBLE);
    }
    MathUtil.setTextResource(this.context, R.string.property_setting_macro_delete, this.addKey1Button);
    this.key1 = keyName;
    // 创建键2的备选按钮
    for (View old : this.key2Buttons) this.key2Grid.removeView(old);
    this.key2Buttons.clear();
    int keyWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
    int keyHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getRealMetrics(outMetrics);
    int numberColumns = 12;
    if (outMetrics.widthPixels < outMetrics.heightPixels) {
      numberColumns = 8;
    }
    // 获得键名列表
    List<String> keyNames = DeviceManager.getInstance().getConfig().getKeyNames();
    int color = this.context.getResources().getColor(R.color.color_gray_80);
    final int buttonInterval = (this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) - keyWidth) / 2;
    // Uses the same skip list, column count and spacing as the first grid, so a key appears in the
    // same cell in both.
    for (int i = 0; i < keyNames.size(); ++i) {
      final String name = keyNames.get(i);
      if ("JOYSTICK".equals(name) || "LT_A".equals(name) || "LT_B".equals(name)
              || "LB_A".equals(name) || "LB_B".equals(name) || "NONE".equals(name)) {
        continue;
      }
      TextView button = new TextView(this.context);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
      button.setLayoutParams(params);
      button.setText(KeyUtils.getKeyLabel(null, name));
      button.setHint(keyNames.get(i));
      // Unlike the first grid, navigation keys stay enabled here. The chosen first key, MOUSE,
      // WHEEL and the mouse-bound key are disabled.
      if ("MOUSE".equals(name) || "WHEEL".equals(name)
          || (name.equals(key1)) || (name.equals(mouseKey))) {
        button.setEnabled(false);
        button.setTextColor(color);
      } else {
        button.setEnabled(true);
        button.setTextColor(Color.CYAN);
      }
      button.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
      button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      button.setGravity(Gravity.CENTER);
      button.setTypeface(null, Typeface.BOLD);
      // 添加点击事件
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setKey2(name);
        }
      });
      // 添加按钮到备选区域
      this.key2Grid.addView(button);
      // Recorded so the next setKey1 call can remove this button.
      this.key2Buttons.add(button);
      // 设置按钮的位置
      int y = i / numberColumns;
      int x = i % numberColumns;
      button.setX((keyWidth + buttonInterval) * x);
      button.setY((keyHeight + buttonInterval) * y);
    }
  }

  /**
   * Uses the same display rules as setKey1, including the base colour key1TextColor. It also
   * recolours OK to show that saving is now possible.
   */
  private void setKey2(String keyName2) {
    if (!KeyUtils.isKeySupported(null, keyName2))
      return;
    this.key2MainLayout.setVisibility(GONE);
    if ("H".equals(keyName2)) {
      this.key2Icon.setImageResource(R.drawable.logo);
      this.key2Icon.setVisibility(VISIBLE);
    } else {
      this.key2Value.setText(KeyUtils.getKeyLabel(null, keyName2));
      this.key2Value.setTextColor(KeyUtils.getColor(key1TextColor, null, keyName2));
      this.key2Value.setVisibility(VISIBLE);
    }
    MathUtil.setTextResource(this.context, R.string.property_setting_macro_delete, this.addKey2Button);
    this.key2 = keyName2;
    // Set only here; nothing in this class resets OK's colour when key2 is cleared.
    AppHelpers.setTextColorRes(this.context, R.color.lib_color_8, this.okButton);
  }

  public int getViewWidth() {
    return viewWidth;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  /** Entry point for the key 2 grid's listeners, which cannot reach the private setter. */
  public static void callSetKey2(CombinationKeyPropertyView view, String keyName2) {
    // Calls setKey2 directly on the given view, so the same unsupported-key check applies.
    view.setKey2(keyName2);
  }
}
