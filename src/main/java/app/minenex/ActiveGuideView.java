/*
 * A floating overlay panel that guides the user through turning on developer options, USB
 * debugging or wireless debugging, and shows the live state of the matching system settings. The
 * constructor picks one of three layouts from the title it receives: a developer-page guide, a USB
 * guide, or a wireless pairing flow with numeric keypads for the port and the pairing code, which
 * looks up the phone's ADB services over DNS-SD. While the view is attached to a window, a handler
 * re-runs updateStatus every 200 ms. Each run rebuilds the status rows and an HTML copy of the
 * guide, then broadcasts them; detaching stops the loop, broadcasts "hide", stops discovery and
 * unregisters the receiver. Text typed into a RemoteInput reply arrives through activateReceiver
 * and goes to the port field or the code field depending on activeType, which showPairing
 * advances. setParams must be given the window's layout parameters before the first drag.
 */
package app.minenex;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.BuildFlags;
import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import io.vallelia.adb.ServiceDiscoverer;
import androidx.core.app.RemoteInput;
import text.TextBuilder;
import ui.DialogHelper;

public final class ActiveGuideView extends LinearLayout
{
  /**
   * True only between onAttachedToWindow and onDetachedFromWindow. It keeps the refresh loop from
   * starting or stopping twice, and it decides whether sendGuideBroadcast sends "show" or "hide".
   */
  public boolean attached = false;
  /**
   * devMode and usbMode are set once in the constructor by comparing the title with two resource
   * strings. Because the check is an else-if, at most one of them is true.
   */
  public boolean devMode = false;
  /**
   * The guide steps as plain text separated by newlines; updateStatus turns them into HTML.
   */
  public String guideText = "";
  public View activateLayout;
  public View adbStateLayout;
  public TextView adbStateText1;
  public TextView adbStateText2;
  public TextView adbStateText3;
  public TextView adbStateText4;
  public TextView adbStateText5;
  public TextView adbStateText5Tips;
  public TextView adbStateText6;
  /**
   * Raw screen coordinates of the finger at ACTION_DOWN. They are shifted when the window is
   * clamped, so the next move starts from the clamped edge.
   */
  public float touchDownX;
  public float touchDownY;
  public RefreshHandler handler;
  public View codeLine1Layout;
  public View codeLine2Layout;
  public Context context;
  /**
   * Both are created only in the wireless pairing layout and stay null otherwise, so every call to
   * them must sit behind the same wireless condition.
   */
  public ServiceDiscoverer connectDiscovery, pairingDiscovery;
  /**
   * Rebuilt from guideText on each updateStatus and sent as the CONTENT extra; the constructor
   * clears it to null in the pairing layout.
   */
  public String htmlText;
  public int viewWidth;
  public WindowManager windowManager;
  /**
   * Window position captured at ACTION_DOWN; each move adds the finger's offset to it.
   */
  public float windowStartX;

  public float windowStartY;
  public WindowManager.LayoutParams layoutParams;
  /**
   * The constructor flag. It gives the pairing layout only when neither usbMode nor devMode is
   * set; with usbMode it only adds the wireless status row.
   */
  public boolean wirelessMode;
  /**
   * A latch so the "done" dialog appears once each time every check passes, and again only after
   * some check has failed in between.
   */
  public boolean guideShown = false;
  /**
   * Stays 0 until showPairing sets it to 1. 0 sends remote input to the port field, 1 sends it to
   * the pairing code field.
   */
  public int activeType;
  public boolean usbMode = false;
  public int lastStatusCode = -1;
  public int previousStatusCode = -1;
  public boolean autoRefresh = true;
  public boolean hasPendingUpdate = false;
  public CheckBox secondaryCheckBox;
  /**
   * Null until showPairing sets it; it is broadcast as the REMOTE_INPUT_TITLE extra.
   */
  public String remoteInputTitle;

  public ActiveGuideView(Context paramContext,String paramString,boolean paramBoolean)
  {
    super(paramContext);
    this.context = paramContext;
    this.handler = new RefreshHandler();

    // Inflating with this view as the root adds the layout as its children, which is why the
    // findViewById calls below work.
    LayoutInflater.from(this.context).inflate(R.layout.floatview_active_guide, this);
    this.windowManager = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE));
    this.viewWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.float_active_guide_width);
    // screenSize is declared further down, but field initializers run before the constructor body,
    // so it is not null here. It sets the drag bounds in onTouchEvent.
    this.windowManager.getDefaultDisplay().getSize(this.screenSize);

    TextView mTitle = findViewById(R.id.title);
    mTitle.setText(paramString);
    TextView mContent = findViewById(R.id.content);
    wirelessMode = paramBoolean;

    // The mode comes from the title text. A title that matches neither resource string leaves both
    // flags false.
    if (getResources().getString(R.string.go_to_dev_page).equals(paramString)) {
      devMode = true;
    } else if(getResources().getString(R.string.open_usb_debug).equals(paramString)){
      usbMode = true;
    }

    secondaryCheckBox = findViewById(R.id.secondary_activate);
    StringBuilder localStringBuilder1;
    if(devMode) {
      // The generic notice is the default; the vendor checks run in order and the first match
      // wins. For example, a device that passes both Device.isVivo and Device.isIqoo gets the iQOO
      // text.
      int i = R.string.open_dev_page_notice_short;

      if (Device.isHuawei()) {
        i = R.string.open_dev_page_notice_huawei_short;
      } else if (Device.isXiaomi()) {
        i = R.string.open_dev_page_notice_miui_short;
      } else if (Device.isBlackShark()){
        i = R.string.open_dev_page_notice_blackshark_short;
      } else if ("meizu".equalsIgnoreCase(Build.BRAND)) {
        i = R.string.open_dev_page_notice_meizu_short;
      } else if (Device.isVivo()) {
        if (Device.isIqoo()) {
          i = R.string.open_dev_page_notice_vivo_iqoo_short;
        } else {
          i = R.string.open_dev_page_notice_vivo_short;
        }
      } else if ("samsung".equalsIgnoreCase(Build.BRAND)) {
        i = R.string.open_dev_page_notice_samsung_short;
      } else if ("lge".equalsIgnoreCase(Build.BRAND)) {
        i = R.string.open_dev_page_notice_lg_short;
      } else if ("OnePlus".equalsIgnoreCase(Build.BRAND)){
        i = R.string.open_dev_page_notice_oneplus_short;
      } else if (Device.isOppo() || Device.isRealme()) {
        i = R.string.open_dev_page_notice_oppo_short;
      }

      localStringBuilder1 = new StringBuilder();
      // Result: the localized steps header, ":\n", then the vendor notice.
      localStringBuilder1.append(getResources().getString(R.string.device_active_guide_steps)).append(":\n").append(getResources().getString(i));
      this.guideText = localStringBuilder1.toString();
    } else {
      // USB mode wins over the wireless flag, so a USB title always shows the short USB notice.
      if (!wirelessMode || usbMode) {
        this.guideText = getResources().getString(R.string.open_usb_notice_short);
      } else {
        localStringBuilder1 = new StringBuilder();
        Resources res = getResources();
        localStringBuilder1.append(res.getString(R.string.device_active_guide_steps)).append(":\n").append(res.getString(R.string.device_active_guide_wireless_step1_s)).append("\n").append(res.getString(R.string.device_active_guide_wireless_step2_s)).append("\n").append(res.getString(R.string.device_active_guide_wireless_step3_s));
        this.guideText = localStringBuilder1.toString();

        // The checkbox appears only in the wireless pairing text branch.
        secondaryCheckBox.setVisibility(View.VISIBLE);

        // Pre-checked only on Xiaomi devices whose build incremental string starts with the given
        // prefix; elsewhere it keeps its layout default.
        if (Device.isXiaomi()) {
          if (Build.VERSION.INCREMENTAL.startsWith("V12.5.4")) {
            secondaryCheckBox.setChecked(true);
          }
        }
      }
    }
    mContent.setText(this.guideText);

    this.adbStateLayout = findViewById(R.id.ll_adb_state);
    this.adbStateText1 = findViewById(R.id.tv_adb_state_1);
    this.adbStateText2 = findViewById(R.id.tv_adb_state_2);
    this.adbStateText3 = findViewById(R.id.tv_adb_state_3);
    this.adbStateText4 = findViewById(R.id.tv_adb_state_4);
    this.adbStateText5 = findViewById(R.id.tv_adb_state_5);
    this.adbStateText5Tips = findViewById(R.id.tv_adb_state_5_tips);
    this.adbStateText6 = findViewById(R.id.tv_adb_state_6);

    // The view is not attached yet at this point, so any broadcast this call sends carries status
    // "hide".
    updateStatus();

    findViewById(R.id.back).setOnClickListener(new ApplyClickListener2(this));
    findViewById(R.id.close).setOnClickListener(new GuideCloseClickListener(this));

    this.activateLayout = findViewById(R.id.ll_activate);
    this.codeLine1Layout = findViewById(R.id.ll_code_line1);
    this.codeLine2Layout = findViewById(R.id.ll_code_line2);

    // The same condition appears in updateStatus and onDetachedFromWindow. All three must stay in
    // step, because the discoverers exist only when it holds.
    if(wirelessMode && !usbMode && !devMode){
      this.activateLayout.setVisibility(View.VISIBLE);
      this.codeLine1Layout.setVisibility(View.VISIBLE);
      this.codeLine2Layout.setVisibility(View.VISIBLE);

      EditText editText = findViewById(R.id.et_codes);
      findViewById(R.id.btn_delete).setOnClickListener(new CodeDeleteListener(editText));

      final TextView textView = findViewById(R.id.btn_activate);
      View view = findViewById(R.id.btn_activate_progress);
      textView.setOnClickListener(new ActivateClickListener(this, textView, view, editText));
      // The activate button and its progress view start hidden; the button is passed to the
      // discovery and continue listeners below.
      textView.setVisibility(View.INVISIBLE);
      view.setVisibility(View.INVISIBLE);

      // Each digit key gets its own listener bound to the shared pairing code field.
      findViewById(R.id.code_1).setOnClickListener(new CodeKey1Listener(editText));
      findViewById(R.id.code_2).setOnClickListener(new CodeKey2Listener(editText));
      findViewById(R.id.code_3).setOnClickListener(new CodeKey3Listener(editText));
      findViewById(R.id.code_4).setOnClickListener(new CodeKey4Listener(editText));
      findViewById(R.id.code_5).setOnClickListener(new CodeKey5Listener(editText));
      findViewById(R.id.code_6).setOnClickListener(new CodeKey6Listener(editText));
      findViewById(R.id.code_7).setOnClickListener(new CodeKey7Listener(editText));
      findViewById(R.id.code_8).setOnClickListener(new CodeKey8Listener(editText));
      findViewById(R.id.code_9).setOnClickListener(new CodeKey9Listener(editText));
      findViewById(R.id.code_0).setOnClickListener(new CodeKey0Listener(editText));



      View contentLayout = findViewById(R.id.ll_content);
      View portLayout = findViewById(R.id.ll_input_adb_port);

      EditText adb_port_et_codes = findViewById(R.id.adb_port_et_codes);
      findViewById(R.id.adb_port_btn_delete).setOnClickListener(new PortDeleteListener(adb_port_et_codes));
      findViewById(R.id.adb_port_btn_input).setOnClickListener(new PortInputListener(this, adb_port_et_codes, portLayout, contentLayout));

      // The port keypad works the same way, but on the port field.
      findViewById(R.id.adb_port_code_1).setOnClickListener(new PortKey1Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_2).setOnClickListener(new PortKey2Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_3).setOnClickListener(new PortKey3Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_4).setOnClickListener(new PortKey4Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_5).setOnClickListener(new PortKey5Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_6).setOnClickListener(new PortKey6Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_7).setOnClickListener(new PortKey7Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_8).setOnClickListener(new PortKey8Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_9).setOnClickListener(new PortKey9Listener(adb_port_et_codes));
      findViewById(R.id.adb_port_code_0).setOnClickListener(new PortKey0Listener(adb_port_et_codes));

      // The DNS-SD service type that Android's wireless debugging advertises for pairing. This
      // discoverer is only started later, in showPairing.
      this.pairingDiscovery = new ServiceDiscoverer(context.getApplicationContext(), "_adb-tls-pairing._tcp", new PairingDiscoveryListener(this, textView));

      View rl_detect_adb_port = findViewById(R.id.rl_detect_adb_port);
      rl_detect_adb_port.setVisibility(View.VISIBLE);
      final View loadContainer = findViewById(R.id.ll_detecting_adb_port);
      final View detect_adb_port_continue = findViewById(R.id.ll_detect_adb_port_continue);

      // One runnable instance is passed to both the continue listener and the connect listener, so
      // both refer to the same pending fallback.
      PortDetectTimeoutRunnable coverPortRunnable = new PortDetectTimeoutRunnable(this, rl_detect_adb_port,portLayout,loadContainer,detect_adb_port_continue);

      findViewById(R.id.detect_adb_port_continue).setOnClickListener(new DetectPortContinueListener(loadContainer,detect_adb_port_continue,textView,this,coverPortRunnable));

      // The DNS-SD service type for the wireless debugging connect port.
      this.connectDiscovery = new ServiceDiscoverer(context.getApplicationContext(), "_adb-tls-connect._tcp", new ConnectDiscoveryListener(rl_detect_adb_port,contentLayout,textView,this,coverPortRunnable));


      // The guide content stays hidden while the port is being detected; showPairing shows it
      // again.
      contentLayout.setVisibility(View.GONE);
      this.htmlText = null;
      // attached is still false here, so this broadcast is a "hide" and the null htmlText is not
      // sent.
      sendGuideBroadcast();

      // Only the connect discovery starts now; pairing discovery waits until a port is known.
      this.connectDiscovery.startDiscovery();


      // Falls back to manual port entry if no connect service is found within 5 seconds
      textView.postDelayed(coverPortRunnable, 5000L);

    } else {
      this.activateLayout.setVisibility(View.GONE);
      this.codeLine1Layout.setVisibility(View.GONE);
      this.codeLine2Layout.setVisibility(View.GONE);
    }

    // The foldable area and its toggle are set up in every layout.
    View rl_foldable_area = findViewById(R.id.rl_foldable_area);
    TextView fold_unfold = findViewById(R.id.fold_unfold);
    fold_unfold.setOnClickListener(new FoldClickListener(rl_foldable_area, fold_unfold));

    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("com.ixvivel.game.device.action.REMOTE_INPUT");

    // On Android 13 and up the export flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
    // other apps out.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.context.registerReceiver(this.activateReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.context.registerReceiver(this.activateReceiver, localIntentFilter);
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    // Raw coordinates are relative to the screen, so moving the window does not shift the
    // reference point during a drag.
    int eventX = (int)event.getRawX();
    int eventY = (int)event.getRawY();

    // Only DOWN and MOVE change state. Returning true for every event keeps the rest of the
    // gesture coming to this view.
    switch (event.getAction()){
      case MotionEvent.ACTION_DOWN:
        this.touchDownX = eventX;
        this.touchDownY = eventY;
        this.windowStartX = this.layoutParams.x;
        this.windowStartY = this.layoutParams.y;
        break;
      case MotionEvent.ACTION_MOVE:
        // New x = start x + finger offset. In the guide layouts x and y are clamped to the screen.
        this.layoutParams.x = (int)(this.windowStartX + eventX - this.touchDownX);

        // Example of a clamp: screen width 1080 and view width 400 give a maximum x of 680. With
        // start 600, touchDown 100 and eventX 300, x = 800, which is clamped to 680, and touchDown
        // becomes 600+300-680 = 220. The next move to eventX 290 then gives 670, so reversing
        // works at once.
        if (!this.wirelessMode||usbMode||devMode) {
          if (this.layoutParams.x < 0) {
            this.layoutParams.x = 0;
            this.touchDownX = (this.windowStartX + eventX);
          } else if (this.layoutParams.x > this.screenSize.x - getWidth()) {
            this.layoutParams.x = ((this.screenSize.x - getWidth()));
            this.touchDownX = (this.windowStartX + eventX - this.layoutParams.x);
          }

          this.layoutParams.y = ((int)(this.windowStartY + eventY - this.touchDownY));
          if (this.layoutParams.y < 0) {
            this.layoutParams.y = 0;
            this.touchDownY = (this.windowStartY + eventY);
          } else if (this.layoutParams.y > this.screenSize.y - getHeight()) {
            this.layoutParams.y = ((this.screenSize.y - getHeight()));
            this.touchDownY = (this.windowStartY + eventY - this.layoutParams.y);
          }
        }else{
          // The pairing layout moves only vertically and without clamping. x has already been
          // assigned above without a bound.
          this.layoutParams.y = ((int)(this.windowStartY + eventY - this.touchDownY));
        }

        // The same layoutParams object, changed in place, is pushed to the window manager on every
        // move.
        this.windowManager.updateViewLayout(this, this.layoutParams);
    }

    return true;
  }

  /**
   * Filled in the constructor from the default display size.
   */
  public Point screenSize = new Point();

  public final void updateStatus()
  {
    Resources res = this.context.getResources();
    // setCompoundDrawables draws using each drawable's own bounds, so the bounds are set from the
    // minimum sizes first.
    Drawable d1 = res.getDrawable(R.drawable.device_ic_success);
    d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
    Drawable d2 = res.getDrawable(R.drawable.device_ic_error);
    d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());


    // The HTML copy starts from the guide text with newlines turned into <br>; each check below
    // adds one line to it.
    this.htmlText = this.guideText.replace("\n", "<br>");

    // Every row is hidden first and each applicable check shows its own row again, so rows for
    // checks that do not apply stay hidden.
    this.adbStateText1.setVisibility(View.GONE);
    this.adbStateText2.setVisibility(View.GONE);
    this.adbStateText3.setVisibility(View.GONE);
    this.adbStateText4.setVisibility(View.GONE);
    this.adbStateText5.setVisibility(View.GONE);
    this.adbStateText5Tips.setVisibility(View.GONE);
    this.adbStateText6.setVisibility(View.GONE);

    // In the pairing layout there are no status rows; the method returns before any broadcast or
    // dialog.
    if(wirelessMode && !usbMode && !devMode){
      adbStateLayout.setVisibility(View.GONE);
      return;
    }

    adbStateLayout.setVisibility(View.VISIBLE);

    // Starts true; any failing check clears it.
    boolean allOpen = true;

    // On Smartisan devices the developer options check is skipped, so it cannot clear allOpen.
    boolean isSmartisan = ("smartisan".equalsIgnoreCase(android.os.Build.BRAND));
    if(!isSmartisan){
      // A missing setting reads as 0 and counts as off.
      int val = Settings.Global.getInt(this.context.getContentResolver(), "development_settings_enabled", 0);
      if (val > 0) {
        // The row text is formatted with an empty argument and its state shows only as an icon.
        // The HTML copy puts a bold "open" word or a colored "not open" word into the same string.
        this.adbStateText1.setText(String.format(this.context.getResources().getString(R.string.device_permission_developer), new Object[] { "" }));
        this.adbStateText1.setCompoundDrawables(null, null, d1, null);
        this.htmlText += "<br>" + this.context.getString(R.string.device_permission_developer, new Object[] { TextBuilder.startBuilder("<b>").append(this.context.getString(R.string.already_open)).append("</b>").toString() });
      } else {
        this.adbStateText1.setText(String.format(this.context.getResources().getString(R.string.device_permission_developer), new Object[] { "" }));
        this.adbStateText1.setCompoundDrawables(null, null, d2, null);
        this.htmlText += "<br>" + this.context.getString(R.string.device_permission_developer, new Object[] { TextBuilder.startBuilder("<font color='#D81E06'>").append(this.context.getString(R.string.not_open)).append("</font>").toString() });
        allOpen = false;
      }
      this.adbStateText1.setVisibility(View.VISIBLE);
    }


    // Developer mode checks only developer options, then broadcasts and handles the dialog the
    // same way as the full path below.
    if(devMode){
      sendGuideBroadcast();
      if(allOpen){
        if(!guideShown){
          guideShown = true;
          DialogHelper.make(this.context, this.context.getString(R.string.device_active_guide_done), true).show();
        }
      }else{
        guideShown = false;
      }
      return;
    }

    // USB debugging is checked in both USB and wireless modes.
    int val = Settings.Global.getInt(this.context.getContentResolver(), "adb_enabled", 0);
    if (val > 0) {
      this.adbStateText2.setText(String.format(this.context.getResources().getString(R.string.device_usb_debug), new Object[] { "" }));
      this.adbStateText2.setCompoundDrawables(null, null, d1, null);
      this.htmlText += "<br>" + this.context.getString(R.string.device_usb_debug, new Object[] { TextBuilder.startBuilder("<b>").append(this.context.getString(R.string.already_open)).append("</b>").toString() });
    } else {
      this.adbStateText2.setText(String.format(this.context.getResources().getString(R.string.device_usb_debug), new Object[] { "" }));
      this.adbStateText2.setCompoundDrawables(null, null, d2, null);
      this.htmlText += "<br>" + this.context.getString(R.string.device_usb_debug, new Object[] { TextBuilder.startBuilder("<font color='#D81E06'>").append(this.context.getString(R.string.not_open)).append("</font>").toString() });
      allOpen = false;
    }
    this.adbStateText2.setVisibility(View.VISIBLE);

    // Extra vendor-specific checks follow; at most one of these branches runs and it reuses rows 3
    // and 4.
    if (Device.isHuawei()) {
      val = Settings.Secure.getInt(this.context.getContentResolver(), "usb_conn_prompt", 0);
      if (val > 0) {
        this.adbStateText3.setText(String.format(this.context.getResources().getString(R.string.adb_conn_prompt_state), new Object[] { "" }));
        this.adbStateText3.setCompoundDrawables(null, null, d1, null);
        this.htmlText += "<br>" + this.context.getString(R.string.adb_conn_prompt_state, new Object[] { TextBuilder.startBuilder("<b>").append(this.context.getString(R.string.already_open)).append("</b>").toString() });
      } else {
        this.adbStateText3.setText(String.format(this.context.getResources().getString(R.string.adb_conn_prompt_state), new Object[] { "" }));
        this.adbStateText3.setCompoundDrawables(null, null, d2, null);
        this.htmlText += "<br>" + this.context.getString(R.string.adb_conn_prompt_state, new Object[] { TextBuilder.startBuilder("<font color='#D81E06'>").append(this.context.getString(R.string.not_open)).append("</font>").toString() });
        allOpen = false;
      }

      val = Settings.Global.getInt(this.context.getContentResolver(), "allow_charging_adb", 0);
      if (val > 0) {
        this.adbStateText4.setText(String.format(this.context.getResources().getString(R.string.adb_enable_in_charging), new Object[] { "" }));
        this.adbStateText4.setCompoundDrawables(null, null, d1, null);
        this.htmlText += "<br>" + this.context.getString(R.string.adb_enable_in_charging, new Object[] { TextBuilder.startBuilder("<b>").append(this.context.getString(R.string.already_open)).append("</b>").toString() });
      } else {
        this.adbStateText4.setText(String.format(this.context.getResources().getString(R.string.adb_enable_in_charging), new Object[] { "" }));
        this.adbStateText4.setCompoundDrawables(null, null, d2, null);
        this.htmlText += "<br>" + this.context.getString(R.string.adb_enable_in_charging, new Object[] { TextBuilder.startBuilder("<font color='#D81E06'>").append(this.context.getString(R.string.not_open)).append("</font>").toString() });
        allOpen = false;
      }

      this.adbStateText3.setVisibility(View.VISIBLE);
      this.adbStateText4.setVisibility(View.VISIBLE);
    } else if (Device.isXiaomi() || Device.isBlackShark()){
      // The system property must equal "1" exactly; any other value, including none, counts as
      // off.
      if("1".equals(AppUtils.getSystemProperty("persist.security.adbinput"))){
        this.adbStateText3.setText(String.format(this.context.getResources().getString(R.string.device_usb_debug_safe), new Object[] { "" }));
        this.adbStateText3.setCompoundDrawables(null, null, d1, null);
        this.htmlText += "<br>" + this.context.getString(R.string.device_usb_debug_safe, new Object[] { TextBuilder.startBuilder("<b>").append(this.context.getString(R.string.already_open)).append("</b>").toString() });

      } else {
        this.adbStateText3.setText(String.format(this.context.getResources().getString(R.string.device_usb_debug_safe), new Object[] { "" }));
        this.adbStateText3.setCompoundDrawables(null, null, d2, null);
        this.htmlText += "<br>" + this.context.getString(R.string.device_usb_debug_safe, new Object[] { TextBuilder.startBuilder("<font color='#D81E06'>").append(this.context.getString(R.string.not_open)).append("</font>").toString() });
        allOpen = false;
      }
      this.adbStateText3.setVisibility(View.VISIBLE);

    } else if(Device.isVivo() && Build.VERSION.SDK_INT < 26){
      val = android.provider.Settings.Secure.getInt(this.context.getContentResolver(), "vivo_adb_simulate_input", 0);
      if(val > 0){
        this.adbStateText3.setText(String.format(this.context.getResources().getString(R.string.adb_usb_simulate_input_state), new Object[] { "" }));
        this.adbStateText3.setCompoundDrawables(null, null, d1, null);
        this.htmlText += "<br>" + this.context.getString(R.string.adb_usb_simulate_input_state, new Object[] { TextBuilder.startBuilder("<b>").append(this.context.getString(R.string.already_open)).append("</b>").toString() });
      } else {
        this.adbStateText3.setText(String.format(this.context.getResources().getString(R.string.adb_usb_simulate_input_state), new Object[] { "" }));
        this.adbStateText3.setCompoundDrawables(null, null, d2, null);
        this.htmlText += "<br>" + this.context.getString(R.string.adb_usb_simulate_input_state, new Object[] { TextBuilder.startBuilder("<font color='#D81E06'>").append(this.context.getString(R.string.not_open)).append("</font>").toString() });
        allOpen = false;
      }
      this.adbStateText3.setVisibility(View.VISIBLE);
    }

    // The wireless debugging row needs API 30 or higher, BuildFlags.isNotHonor and wirelessMode.
    // It is reached only when usbMode is also set, because the pairing layout returned earlier.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (BuildFlags.isNotHonor && wirelessMode) {
        val = Settings.Global.getInt(this.context.getContentResolver(), "adb_wifi_enabled", 0);
        if (val > 0) {
          this.adbStateText5.setText(String.format(this.context.getResources().getString(R.string.device_wireless_debug), new Object[] { "" }));
          this.adbStateText5.setCompoundDrawables(null, null, d1, null);
          this.htmlText += "<br>" + this.context.getString(R.string.device_wireless_debug, new Object[] { TextBuilder.startBuilder("<b>").append(this.context.getString(R.string.already_open)).append("</b>").toString() });
          this.adbStateText5Tips.setVisibility(View.GONE);
        } else {
          this.adbStateText5.setText(String.format(this.context.getResources().getString(R.string.device_wireless_debug), new Object[] { "" }));
          this.adbStateText5.setCompoundDrawables(null, null, d2, null);
          this.htmlText += "<br>" + this.context.getString(R.string.device_wireless_debug, new Object[] { TextBuilder.startBuilder("<font color='#D81E06'>").append(this.context.getString(R.string.not_open)).append("</font>").toString() });
          // The tip row is shown only while wireless debugging is off.
          this.adbStateText5Tips.setVisibility(View.VISIBLE);
          allOpen = false;
        }
        this.adbStateText5.setVisibility(View.VISIBLE);
      }
    }
    // The refreshed HTML is broadcast before any dialog appears.
    sendGuideBroadcast();
    // Example: if every check passes on two ticks 200 ms apart, the dialog shows only on the
    // first. One failing tick resets the latch, so the next full pass shows it again.
    if(allOpen){
      if(!guideShown) {
        guideShown = true;
        DialogHelper.make(this.context, this.context.getString(R.string.device_active_guide_done), true).show();
      }
    }else{
      guideShown = false;
    }
  }

  // Re-checks the settings every 200 ms while the view is attached
  public final class RefreshHandler extends Handler
  {
    @Override
    public final void handleMessage(Message paramMessage)
    {
      // Only message 1001 is handled. Removing pending copies before posting again keeps at most
      // one in the queue, so this method and onAttachedToWindow never start two loops.
      if (paramMessage.what == 1001) {
        updateStatus();
        removeMessages(1001);
        sendEmptyMessageDelayed(1001, 200L);
      }
    }
  }

  /**
   * Opens the developer guide activity in developer mode; the USB and wireless layouts both open
   * the USB guide activity. The activity is started from the view's context.
   */
  public static void launchGuide(ActiveGuideView paramFloatActiveGuideView)
  {
    Intent localIntent = new Intent("android.intent.action.MAIN");
    if (paramFloatActiveGuideView.devMode) {
      localIntent.setComponent(new ComponentName("com.ixvivel.game", "com.ixvivel.game.device.GuideDevActivity"));
    } else {
      localIntent.setComponent(new ComponentName("com.ixvivel.game", "com.ixvivel.game.device.GuideUsbActivity"));
    }
    localIntent.setFlags(872415232);
    paramFloatActiveGuideView.context.startActivity(localIntent);
  }

  public int getViewWidth()
  {
    return this.viewWidth;
  }

  /**
   * "show" carries the title read back from the title view, htmlText and remoteInputTitle, either
   * of which may be null. "hide" carries only the status.
   */
  public final void sendGuideBroadcast()
  {
    Intent localIntent;
    if (this.attached) {
      localIntent = new Intent("com.ixvivel.game.device.action.ACTIVATE_GUIDE_CHANGED");
      localIntent.putExtra("com.ixvivel.game.device.extra.STATUS", "show");
      localIntent.putExtra("com.ixvivel.game.device.extra.TITLE", ((TextView)findViewById(R.id.title)).getText().toString());
      localIntent.putExtra("com.ixvivel.game.device.extra.CONTENT", this.htmlText);
      localIntent.putExtra("com.ixvivel.game.device.extra.REMOTE_INPUT_TITLE", this.remoteInputTitle);

    } else {
      localIntent = new Intent("com.ixvivel.game.device.action.ACTIVATE_GUIDE_CHANGED");
      localIntent.putExtra("com.ixvivel.game.device.extra.STATUS", "hide");
    }
    this.context.sendBroadcast(localIntent);
  }

  /**
   * The first refresh comes 200 ms after attaching. Clearing pending messages first keeps a
   * reattach from adding a second loop.
   */
  @Override
  public final void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (!this.attached) {
      this.attached = true;
      this.handler.removeMessages(1001);
      this.handler.sendEmptyMessageDelayed(1001, 200L);
      sendGuideBroadcast();
    }
  }

  /**
   * Stopping the loop before clearing attached means no refresh runs against a detached view.
   */
  @Override
  public final void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (this.attached) {
      this.handler.removeMessages(1001);
      this.attached = false;
      sendGuideBroadcast();

      // The discoverers exist only in the pairing layout, hence the same guard as in the
      // constructor.
      if(wirelessMode&&(!usbMode)&&(!devMode)){
        this.connectDiscovery.stopDiscovery();
        this.pairingDiscovery.stopDiscovery();
        AppUtils.logLong("stop service discovery");
      }
    }
    // Unregistering sits outside the attached check, so it runs on every detach.
    this.context.unregisterReceiver(this.activateReceiver);
  }

  /**
   * The view keeps this reference and changes x and y on it directly while dragging.
   */
  public void setParams(WindowManager.LayoutParams state)
  {
    this.layoutParams = state;
  }

  /**
   * Receives RemoteInput replies sent with the REMOTE_INPUT action and feeds the text into the
   * current step.
   */
  public BroadcastReceiver activateReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context paramContext, Intent intent)
    {
      Bundle localBundle;

      String action = intent.getAction();
      // getResultsFromIntent returns null when the intent carries no RemoteInput results; such
      // intents, and any other action, are ignored.
      if (action == null || !action.equals("com.ixvivel.game.device.action.REMOTE_INPUT") || (localBundle = RemoteInput.getResultsFromIntent(intent)) == null) {
        return;
      }

      CharSequence code = localBundle.getCharSequence("com.ixvivel.game.device.extra.TEXT");

      // activeType 0 fills the port field and 1 fills the code field; any other value drops the
      // text. performClick runs the same listener as a tap.
      if(activeType == 0){
        ((EditText)findViewById(R.id.adb_port_et_codes)).setText(code);
        findViewById(R.id.adb_port_btn_input).performClick();
      }else if(activeType == 1) {
        ((EditText)findViewById(R.id.et_codes)).setText(code);
        findViewById(R.id.btn_activate).performClick();
      }
    }
  };

  /** The port of the phone's pairing service, once it is found. */
  public int pairingPort;

  /**
   * The connect port is known (found or typed): it goes to the input client, the guide's steps
   * show, and the pairing code is asked for while its service is looked for.
   */
  public final void showPairing(int port, View detectLayout, View contentLayout, Runnable timeout)
  {
    // The port is stored on the shared input client instance.
    InputClient.getInstance().tcpipPort = port;
    if (timeout != null) {
      // The fallback runnable was posted on this same activate button view, so it is removed from
      // there; null is allowed when there is no pending fallback.
      findViewById(R.id.btn_activate).removeCallbacks(timeout);
    }
    detectLayout.setVisibility(View.GONE);
    contentLayout.setVisibility(View.VISIBLE);
    // From now on, remote input replies go to the pairing code field.
    this.activeType = 1;
    this.remoteInputTitle = this.context.getString(R.string.device_active_input_code);
    this.pairingDiscovery.startDiscovery();
    // The broadcast now carries the code prompt as its remote input title.
    sendGuideBroadcast();
  }
}
