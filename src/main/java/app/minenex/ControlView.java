/*
 * Builds the floating form for exporting, uploading or sharing a weapon intensity configuration.
 * It collects the name, author, description, an optional address and expiry, content toggles and a
 * weapon selection, then hands them to WeaponDetectorClient.exportIntensity when OK is pressed.
 * The panel is closed through OverlayManager's panelHolder on Back, on Cancel, or on OK once a
 * name is present. Weapon choice goes through OverlayManager.showWeaponList, which reports back
 * via WeaponListHandler by replacing selectedWeaponIds and relabeling the summary. In upload mode
 * the title changes, the options block is shown, and a started export shows a progress dialog.
 */
package app.minenex;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * All form state lives in public fields that the anonymous listeners and the handler write, and
 * the OK listener reads them only at click time, so field values at that moment decide what is
 * exported.
 */
public final class ControlView extends RelativeLayout {
   public EditText nameEdit;
   public EditText authorEdit;
   public EditText descEdit;
   public EditText addressEdit;
   public EditText expiryEdit;
   public TextView noticeText;
   public Context context;
   /**
    * uploadMode picks the title, the options block visibility, the failure message wording and
    * whether a progress dialog follows a started export; shareMode only picks between the two
    * upload titles here and is otherwise passed through to exportIntensity.
    */
   public final boolean uploadMode;
   public final boolean shareMode;
   /**
    * Created on the first started upload and reused afterwards; each showing gets a freshly
    * inflated progress view.
    */
   public AlertDialog dialog = null;
   /**
    * Fetched once in the constructor; the "all" versus "selected" label compares its length with
    * the size of selectedWeaponIds.
    */
   public final WeaponConfig.WeaponInfo[] weaponInfos;
   /**
    * Filled in the constructor, then replaced as a whole by WeaponListHandler rather than edited
    * in place.
    */
   public List<Integer> selectedWeaponIds = new ArrayList<>();
   public boolean exportIntensity;
   public boolean exportAdjustment;
   public boolean exportFigure;
   public boolean oneTime;
   public boolean locked;

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      // The panel closes only when the key is released, but both down and up events are consumed
      // so Back never reaches the parent.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
         if (event.getAction() == KeyEvent.ACTION_UP) {
            // The same remove-and-null sequence appears for Back, Cancel and OK; nulling
            // panelHolder keeps a later check from removing the same view twice.
            OverlayManager controller = OverlayManager.getInstance();
            if (controller.panelHolder != null) {
               controller.removeView(controller.panelHolder);
               controller.panelHolder = null;
            }
         }

         return true;
      } else {
         // Other keys take the normal path so the text fields still receive typing.
         return super.dispatchKeyEvent(event);
      }
   }

   public ControlView(Context context, boolean uploadMode, boolean shareMode) {
      super(context);
      this.context = context;
      this.uploadMode = uploadMode;
      this.shareMode = shareMode;
      // Inflating with this view as root attaches the layout's children directly to it, which
      // every findViewById call below relies on.
      LayoutInflater.from(context).inflate(R.layout.floatview_property_intensity_export, this);
      this.nameEdit = this.findViewById(R.id.edit_name);
      this.nameEdit.addTextChangedListener(new ControlView.NameTextWatcher());
      Button nameClearButton = this.findViewById(R.id.btn_name_clear);
      nameClearButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.nameEdit.setText("");
         }
      });
      this.authorEdit = this.findViewById(R.id.edit_author);
      Button authorClearButton = this.findViewById(R.id.btn_author_clear);
      authorClearButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.authorEdit.setText("");
         }
      });
      this.descEdit = this.findViewById(R.id.edit_desc);
      Button descClearButton = this.findViewById(R.id.btn_desc_clear);
      descClearButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.descEdit.setText("");
         }
      });
      this.addressEdit = this.findViewById(R.id.edit_address);
      Button addressClearButton = this.findViewById(R.id.btn_address_clear);
      addressClearButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.addressEdit.setText("");
         }
      });
      final View addressLayout = this.findViewById(R.id.ll_address);
      // Address and expiry start hidden because locked starts false; the locked row listener shows
      // and hides them.
      addressLayout.setVisibility(GONE);
      this.expiryEdit = this.findViewById(R.id.edit_expiry);
      Button expiryClearButton = this.findViewById(R.id.btn_expiry_clear);
      expiryClearButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.expiryEdit.setText("");
         }
      });
      final View expiryLayout = this.findViewById(R.id.ll_expiry);
      expiryLayout.setVisibility(GONE);
      this.noticeText = this.findViewById(R.id.tv_notice);
      TextView cancelText = this.findViewById(R.id.tv_cancel);
      cancelText.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            OverlayManager controller = OverlayManager.getInstance();
            if (controller.panelHolder != null) {
               controller.removeView(controller.panelHolder);
               controller.panelHolder = null;
            }
         }
      });
      TextView okText = this.findViewById(R.id.tv_ok);
      okText.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            // With an empty name nothing is exported and the panel stays open; NameTextWatcher
            // clears the notice once a name is typed.
            if (TextUtils.isEmpty(ControlView.this.nameEdit.getText())) {
               ControlView.this.noticeText.setText(R.string.intensity_export_please_input_name);
            } else {
               WeaponDetectorClient client = WeaponDetectorClient.getInstance();
               // The current config name is passed both to the export call and to the result
               // listener.
               String configName = GameConfig.getInstance().currentName;

               // expiry is entered in days and only read for locked exports
               long expiry;
               try {
                  if (ControlView.this.locked) {
                     // An empty field, text like "abc" or a number beyond int range throws and
                     // falls to 0; "3" gives 3 days.
                     expiry = (long)Integer.parseInt(ControlView.this.expiryEdit.getText().toString());
                  } else {
                     expiry = 0L;
                  }
               } catch (Exception e) {
                  expiry = 0L;
               }

               long expiryDays = expiry;
               // Negative day counts are clamped to 0, which the next step treats as no expiry.
               if (expiry < 0L) {
                  expiryDays = 0L;
               }

               // absolute expiry time in seconds, 0 when none
               expiry = 0L;
               if (expiryDays > 0L) {
                  // For example 3 days gives 3 * 24 * 60 * 60 = 259200 seconds, added to the
                  // server time to get the absolute expiry.
                  expiry = expiryDays * 24L * 60L * 60L + AccountManager.getInstance().getServerTimeSec();
               }

               // The address is sent only for locked exports, so text left in the hidden field is
               // ignored otherwise; the boolean result says only whether the export started, and
               // the listener receives later progress.
               boolean started = client.exportIntensity(ControlView.this.context, configName, ControlView.this.nameEdit.getText().toString(),
                     ControlView.this.authorEdit.getText().toString(), ControlView.this.descEdit.getText().toString(),
                     ControlView.this.locked ? ControlView.this.addressEdit.getText().toString() : "",
                     expiry, ControlView.this.uploadMode, ControlView.this.shareMode, ControlView.this.oneTime, ControlView.this.locked,
                     ControlView.this.exportIntensity, ControlView.this.exportAdjustment, ControlView.this.exportFigure, ControlView.this.selectedWeaponIds,
                     new ExportResultListener(ControlView.this, configName, client));
               // The panel is removed whether or not the export started, before any failure
               // message or progress dialog is shown.
               OverlayManager controller = OverlayManager.getInstance();
               if (controller.panelHolder != null) {
                  controller.removeView(controller.panelHolder);
                  controller.panelHolder = null;
               }

               // The failure message names the entry and uses upload or export wording to match
               // the mode.
               if (!started) {
                  if (ControlView.this.uploadMode) {
                     controller = OverlayManager.getInstance();
                     {
                        Context messageContext = ControlView.this.context;
                        String message = ControlView.this.context.getString(R.string.intensity_upload_failed, ControlView.this.nameEdit.getText().toString());
                        controller.showMessage(messageContext, message, true);
                     }
                  } else {
                     controller = OverlayManager.getInstance();
                     {
                        Context messageContext = ControlView.this.context;
                        String message = ControlView.this.context.getString(R.string.intensity_export_failed, ControlView.this.nameEdit.getText().toString());
                        controller.showMessage(messageContext, message, true);
                     }
                  }
               } else if (ControlView.this.uploadMode) {
                  if (ControlView.this.dialog == null) {
                     ControlView.this.dialog = (new AlertDialog.Builder(ControlView.this.context, R.style.CustomProgressDialog)).create();
                  }

                  // A new progress view replaces the previous one each time the reused dialog is
                  // shown.
                  View progressView = LayoutInflater.from(ControlView.this.context).inflate(R.layout.custom_progress_dialog_view, null);
                  ControlView.this.dialog.setView(progressView, 0, 0, 0, 0);
                  // Taps outside the dialog do not dismiss it.
                  ControlView.this.dialog.setCanceledOnTouchOutside(false);
                  Window win = ControlView.this.dialog.getWindow();
                  // getWindow can return null, so the window type is only adjusted when a window
                  // exists, and before DialogUtil.show.
                  if (win != null) {
                     androidx.appcompat.widget.AppHelpers.setOverlayWindowType(win);
                  }
                  DialogUtil.show(ControlView.this.dialog);
               }
            }

         }
      });
      // With an empty list nothing is preselected and the label below reads "all" with 0, since
      // both counts are 0.
      this.weaponInfos = WeaponDetectorClient.getInstance().getAvailableWeapons();
      WeaponConfig.WeaponInfo[] infos = this.weaponInfos;
      int count = infos.length;

      // preselect every weapon with an id below 1000
      for(int i = 0; i < count; ++i) {
         WeaponConfig.WeaponInfo info = infos[i];
         // With ids 5, 12 and 1003, only 5 and 12 are selected, so the label shows "selected" with
         // 2.
         if (info.id < 1000) {
            this.selectedWeaponIds.add(info.id);
         }
      }

      TextView selectWeaponText = this.findViewById(R.id.select_weapon);
      // Flag 8 is Paint.UNDERLINE_TEXT_FLAG; setFlags replaces every existing paint flag, which is
      // why anti-aliasing is turned back on in the next line.
      selectWeaponText.getPaint().setFlags(8);
      selectWeaponText.getPaint().setAntiAlias(true);
      selectWeaponText.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The handler is created on each click on the UI thread, so the plain Handler
            // constructor binds it to that thread's looper and the reply is handled there.
            OverlayManager.getInstance().showWeaponList(ControlView.this.weaponInfos, ControlView.this.selectedWeaponIds, new ControlView.WeaponListHandler(ControlView.this));
         }
      });
      TextView weaponNameText = this.findViewById(R.id.export_weapon_name);
      String label;
      // The same count comparison is repeated in WeaponListHandler.handleMessage, so the two must
      // change together; it compares sizes only, not which ids are chosen.
      if (this.weaponInfos.length == this.selectedWeaponIds.size()) {
         Context ctx = this.context;
         Object[] formatArgs = new Object[]{this.selectedWeaponIds.size()};
         weaponNameText.setText(ctx.getString(R.string.export_weapon_all, formatArgs));
      } else {
         label = this.context.getString(R.string.export_weapon_selected, new Object[]{this.selectedWeaponIds.size()});
         weaponNameText.setText(label);
      }

      // Each toggle follows one pattern: the field gets its default, the row click flips it and
      // redraws its checkbox, and the initial drawable is set after the listener.
      this.exportIntensity = true;
      Button intensityCheckbox = this.findViewById(R.id.checkbox_export_intensity);
      this.findViewById(R.id.ll_checkbox_export_intensity).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.exportIntensity = !ControlView.this.exportIntensity;
            Button checkbox = intensityCheckbox;
            if (ControlView.this.exportIntensity) {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
            } else {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_no));
            }

         }
      });
      if (this.exportIntensity) {
         intensityCheckbox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
      } else {
         intensityCheckbox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_no));
      }

      this.exportAdjustment = true;
      Button adjustmentCheckbox = this.findViewById(R.id.checkbox_export_adjustment);
      this.findViewById(R.id.ll_checkbox_export_adjustment).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.exportAdjustment = !ControlView.this.exportAdjustment;
            Button checkbox = adjustmentCheckbox;
            if (ControlView.this.exportAdjustment) {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
            } else {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_no));
            }

         }
      });
      if (this.exportAdjustment) {
         adjustmentCheckbox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
      } else {
         adjustmentCheckbox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_no));
      }

      this.exportFigure = true;
      Button figureCheckbox = this.findViewById(R.id.checkbox_export_figure);
      this.findViewById(R.id.ll_checkbox_export_figure).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.exportFigure = !ControlView.this.exportFigure;
            Button checkbox = figureCheckbox;
            if (ControlView.this.exportFigure) {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
            } else {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_no));
            }

         }
      });
      if (this.exportFigure) {
         figureCheckbox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
      } else {
         figureCheckbox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_no));
      }

      // Unlike the three content toggles, oneTime gets no initial drawable here, so its checkbox
      // shows whatever background the layout gives it until first clicked.
      this.oneTime = false;
      Button oneTimeCheckbox = this.findViewById(R.id.checkbox_onetime);
      this.findViewById(R.id.ll_checkbox_onetime).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            ControlView.this.oneTime = !ControlView.this.oneTime;
            Button checkbox = oneTimeCheckbox;
            if (ControlView.this.oneTime) {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
            } else {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_no));
            }

         }
      });
      // Locked likewise starts false with no initial drawable set; toggling it also drives the
      // address and expiry rows and whether the address and expiry are read on OK.
      this.locked = false;
      Button lockedCheckbox = this.findViewById(R.id.checkbox_locked);
      this.findViewById(R.id.ll_checkbox_locked).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View v) {
            ControlView.this.locked = !ControlView.this.locked;
            Button checkbox = lockedCheckbox;
            if (ControlView.this.locked) {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
            } else {
               checkbox.setBackground(ControlView.this.context.getDrawable(R.drawable.float_setting_checkbox_no));
            }

            // address and expiry fields are only shown for locked exports
            addressLayout.setVisibility(ControlView.this.locked ? VISIBLE : GONE);
            expiryLayout.setVisibility(!ControlView.this.locked ? GONE : VISIBLE);
         }
      });
      // The options block is visible only in upload mode, and shareMode matters only when
      // uploadMode is set.
      if (this.uploadMode) {
         TextView titleText = this.findViewById(R.id.tv_title);
         int titleRes;
         if (this.shareMode) {
            titleRes = R.string.intensity_share;
         } else {
            titleRes = R.string.intensity_upload;
         }

         titleText.setText(titleRes);
         this.findViewById(R.id.options).setVisibility(VISIBLE);
      } else {
         this.findViewById(R.id.options).setVisibility(GONE);
      }

   }

   /**
    * Clears the "please input name" notice once the name field becomes non-empty; emptying the
    * field again does not restore the notice.
    */
   public final class NameTextWatcher implements TextWatcher {
      @Override
      public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      }

      @Override
      public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      }

      @Override
      public final void afterTextChanged(Editable editable) {
         // The field is read directly instead of the Editable argument; both refer to the same
         // text here.
         if (!TextUtils.isEmpty(ControlView.this.nameEdit.getText())) {
            ControlView.this.noticeText.setText("");
         }

      }
   }

   /**
    * Receives the weapon picker's result on the UI thread and updates its owner; it holds a strong
    * reference to the owner view.
    */
   public static final class WeaponListHandler extends Handler {
      public final ControlView owner;

      public WeaponListHandler(ControlView owner) {
         super();
         this.owner = owner;
      }

      @Override
      public final void handleMessage(Message message) {
         // Only message code 0 carries a selection; any other code is ignored and leaves the
         // selection unchanged.
         if (message.what == 0) {
            // The list from the message replaces the owner's reference outright with an unchecked
            // cast, so obj must hold a List of Integer ids.
            this.owner.selectedWeaponIds = (List)message.obj;
            TextView weaponNameText = this.owner.findViewById(R.id.export_weapon_name);
            String label;
            // Mirrors the constructor's label rule: equal counts show the "all" string, anything
            // else the "selected" string with the count.
            if (this.owner.weaponInfos.length == this.owner.selectedWeaponIds.size()) {
               label = this.owner.context.getString(R.string.export_weapon_all, this.owner.selectedWeaponIds.size());
            } else {
               label = this.owner.context.getString(R.string.export_weapon_selected, this.owner.selectedWeaponIds.size());
            }

            weaponNameText.setText(label);
         }

      }
   }
}
