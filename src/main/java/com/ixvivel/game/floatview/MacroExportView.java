/*
 * Builds the overlay form for naming and exporting or uploading a key macro, and produces the
 * macro's anchored text shown in it. The constructor inflates the layout and titles it by upload
 * and share mode. It wires the clear buttons. For packages MacroHelper supports, it turns each
 * recorded macro step into text tied to an anchor column, found from the device's stored key
 * layout. OK checks the name and passes the fields, anchored text and flags to
 * GameConfig.saveMacro with a MacroSaveCallback. It then closes the form and shows a failure
 * message or, when uploading, a progress dialog that the callback later dismisses. Cancel, Back
 * and OK all close the form by removing OverlayManager's flagStore view.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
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

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.minenex.DbManager;
import app.minenex.MacroHelper;
import app.minenex.MacroPoint;
import app.minenex.OverlayManager;
import debug.Log2;
import text.TextBuilder;

public final class MacroExportView extends RelativeLayout {
   public Context context;
   public EditText descEdit;
   public TextView noticeText;
   public EditText nameEdit;
   public EditText authorEdit;
   /**
    * Text built from the anchored steps, or empty when the package is unsupported or any step
    * could not be encoded; passed to saveMacro.
    */
   public String anchoredText;
   /**
    * Created when an upload starts, and dismissed and cleared by MacroSaveCallback when the result
    * arrives.
    */
   public AlertDialog progressDialog;
   public boolean shareMode;
   public boolean uploadMode;
   /**
    * Toggled by the one-time checkbox row and passed to saveMacro.
    */
   public boolean oneTime;

   /**
    * uploadMode picks upload over export; shareMode matters only when uploading, where it changes
    * the title and, in the callback, brings up the share options.
    */
   public MacroExportView(Context context, boolean uploadMode, boolean shareMode) {
      super(context);
      this.progressDialog = null;
      this.oneTime = false;
      this.context = context;
      this.uploadMode = uploadMode;
      this.shareMode = shareMode;
      LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro_export, this);
      TextView titleView = (TextView)this.findViewById(R.id.tv_title);
      // The options row appears only when uploading.
      if(uploadMode) {
         int titleId;
         if(shareMode) {
            titleId = R.string.property_setting_macro_share;
         } else {
            titleId = R.string.property_setting_macro_upload;
         }

         titleView.setText(titleId);
         this.findViewById(R.id.options).setVisibility(View.VISIBLE);
      } else {
         titleView.setText(R.string.property_setting_macro_export);
         this.findViewById(R.id.options).setVisibility(View.GONE);
      }

      this.nameEdit = (EditText)this.findViewById(R.id.edit_name);
      // Typing a name clears the notice that is set when OK is pressed with an empty name.
      this.nameEdit.addTextChangedListener(new MacroExportView.ClearNoticeWatcher());
      ((Button)this.findViewById(R.id.btn_name_clear)).setOnClickListener(new OnClickListener() {
         public final void onClick(View view) {
            MacroExportView.this.nameEdit.setText("");
         }
      });
      this.authorEdit = (EditText)this.findViewById(R.id.edit_author);
      ((Button)this.findViewById(R.id.btn_author_clear)).setOnClickListener(new OnClickListener() {
         public final void onClick(View view) {
            MacroExportView.this.authorEdit.setText("");
         }
      });
      this.descEdit = (EditText)this.findViewById(R.id.edit_desc);
      ((Button)this.findViewById(R.id.btn_desc_clear)).setOnClickListener(new OnClickListener() {
         public final void onClick(View view) {
            MacroExportView.this.descEdit.setText("");
         }
      });
      TextView anchoredView = (TextView)this.findViewById(R.id.anchored);
      String packageName = GameConfig.getInstance().currentName;
      if(MacroHelper.isSupportedPackage(packageName)) {
         this.findViewById(R.id.ll_anchored).setVisibility(View.VISIBLE);
         // Anchors come from the current device's stored key layout. The config id is looked up by
         // device name, MAC address and package, and a negative id leaves keyInfos null, so every
         // column is then tested with a null origin.
         ArrayList steps = DeviceManager.getInstance().device.macroSteps;
         Device.DeviceState deviceState = Device.getInstance().findDevice(DeviceManager.getInstance().deviceIndex);
         DbManager database = DbManager.getInstance();
         String deviceName = deviceState.name;
         String deviceAddress = deviceState.macAddress;
         List keyInfos = null;
         int configId = database.getConfigId(deviceName, deviceAddress, packageName);
         if(configId >= 0) {
            keyInfos = database.loadKeyInfosByConfig(configId);
         }

         String anchored = "";
         // Stays true only while every step gets an anchor and a known encoding; one failure
         // empties the whole text, though later steps are still walked.
         boolean complete = true;
         Iterator stepIterator = steps.iterator();

         while(true) {
            if(stepIterator.hasNext()) {
               MacroPoint step = (MacroPoint)stepIterator.next();
               // Columns are tried in order from 0, so a step inside several anchor areas takes
               // the lowest column.
               int column = 0;

               // find the anchor column whose area contains the step position
               int anchorIndex;
               while(true) {
                  Point origin;
                  if(column >= MacroHelper.getColumnCount(packageName)) {
                     anchorIndex = -1;
                     break;
                  }

                  // The origin is the first key info whose mode equals the column's anchor key
                  // name; with no match, anchorRect is given null.
                  if(keyInfos != null) {
                     String anchorName = MacroHelper.anchorKey(column);
                     Iterator keyIterator = keyInfos.iterator();

                     while(true) {
                        if(keyIterator.hasNext()) {
                           MouseConfig keyInfo = (MouseConfig)keyIterator.next();
                           if(!keyInfo.mode.equals(anchorName)) {
                              continue;
                           }

                           origin = keyInfo.origin;
                           break;
                        }

                        origin = null;
                        break;
                     }
                  } else {
                     origin = null;
                  }

                  if(MacroHelper.anchorRect(packageName, column, origin).contains(step.position.x, step.position.y)) {
                     anchorIndex = column;
                     break;
                  }

                  ++column;
               }

               // A step outside every anchor area cannot be encoded.
               if(anchorIndex < 0) {
                  complete = false;
               } else {
                  StringBuilder builder;
                  String label = MacroHelper.keyLabel(anchorIndex, packageName);
                  // a 150x75 step is written without its own size
                  if(step.type == 0) {
                     // For a plain tap (type 0, press time 0) a default-size step adds only its
                     // label. With a size of 200 by 100, "200,100" follows the builder started
                     // from the text, label and "{", and label is swapped to "}" so the shared
                     // append below closes the brace.
                     if(step.pressTime == 0) {
                        if(step.height == 75 && step.width == 150) {
                           builder = TextBuilder.startBuilder(anchored);
                        } else {
                           builder = Log2.newBuilder(anchored, label, "{").append(step.width).append(",").append(step.height);
                           label = "}";
                        }

                        anchored = builder.append(label).toString();
                        continue;
                     }

                     // Press time 1 writes mode 0 followed by offsetX and holdTime; a default-size
                     // step writes -1,-1 for its size, so offsetX 30 and holdTime 500 end the
                     // entry with {-1,-1,0,30,500}.
                     if(step.pressTime == 1) {
                        if(step.height == 75 && step.width == 150) {
                           builder = AppHelpers.newBuilder(anchored, label).append("{-1,-1,0,");
                        } else {
                           builder = Log2.newBuilder(anchored, label, "{").append(step.width).append(",").append(step.height).append(",0,");
                        }

                        anchored = builder.append(step.offsetX).append(",").append(step.holdTime).append("}").toString();
                        continue;
                     }
                  } else if(step.type == 1) {
                     if(step.height == 75 && step.width == 150) {
                        builder = AppHelpers.newBuilder(anchored, label).append("{-1,-1,1,");
                     } else {
                        builder = Log2.newBuilder(anchored, label, "{").append(step.width).append(",").append(step.height).append(",1,");
                     }

                     anchored = builder.append(step.note).append(",").append(step.offsetY).append("}").toString();
                     continue;
                  }

                  // unsupported step kind: the anchored text is dropped
                  complete = false;
                  continue;
               }
            }

            // Reached once the steps run out; any failed step discards the partial text.
            if(complete) {
               this.anchoredText = anchored;
            } else {
               this.anchoredText = "";
            }

            if(this.anchoredText.isEmpty()) {
               // An empty result shows "[ ]" rather than a blank field.
               anchoredView.setText("[ ]");
            } else {
               anchoredView.setText(this.anchoredText);
            }
            break;
         }
      } else {
         // Unsupported packages hide the anchored row and save with empty anchored text.
         this.findViewById(R.id.ll_anchored).setVisibility(View.GONE);
         this.anchoredText = "";
      }

      this.noticeText = (TextView)this.findViewById(R.id.tv_notice);
      ((TextView)this.findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener() {
         public final void onClick(View view) {
            // Cancel closes the form without saving; the field is cleared so later closes skip the
            // removal.
            OverlayManager overlay = OverlayManager.getInstance();
            if(overlay.flagStore != null) {
               overlay.removeView(overlay.flagStore);
               overlay.flagStore = null;
            }

         }
      });
      ((TextView)this.findViewById(R.id.tv_ok)).setOnClickListener(new OnClickListener() {
         public final void onClick(View view) {
            if(TextUtils.isEmpty(MacroExportView.this.nameEdit.getText())) {
               MacroExportView.this.noticeText.setText(R.string.property_setting_macro_please_input_name);
            } else {
               String packageName = GameConfig.getInstance().currentName;
               // The current package name is the macro key. A false return is reported here, while
               // the MacroSaveCallback reports its own result and reads the name, author and
               // description back through this view.
               boolean saved = GameConfig.getInstance().saveMacro(MacroExportView.this.context, packageName, DeviceManager.getInstance().device, MacroExportView.this.nameEdit.getText().toString(), MacroExportView.this.authorEdit.getText().toString(), MacroExportView.this.descEdit.getText().toString(), "", MacroExportView.this.anchoredText, MacroExportView.this.uploadMode, MacroExportView.this.shareMode, MacroExportView.this.oneTime, false, new MacroSaveCallback(MacroExportView.this, packageName));
               OverlayManager overlay = OverlayManager.getInstance();
               // The form leaves the overlay before any result, so the callback works with this
               // view object after its removal.
               if(overlay.flagStore != null) {
                  overlay.removeView(overlay.flagStore);
                  overlay.flagStore = null;
               }

               if(!saved) {
                  OverlayManager messageOverlay;
                  Context messageContext;
                  String message;
                  if(MacroExportView.this.uploadMode) {
                     message = MacroExportView.this.context.getString(R.string.property_setting_macro_upload_failed, new Object[]{MacroExportView.this.nameEdit.getText().toString()});
                     messageOverlay = OverlayManager.getInstance();
                     messageContext = MacroExportView.this.context;
                     messageOverlay.showMessage(messageContext, message, true);
                  } else {
                     message = MacroExportView.this.context.getString(R.string.property_setting_macro_export_failed, new Object[]{MacroExportView.this.nameEdit.getText().toString()});
                     messageOverlay = OverlayManager.getInstance();
                     messageContext = MacroExportView.this.context;
                     messageOverlay.showMessage(messageContext, message, true);
                  }
               } else if(MacroExportView.this.uploadMode) {
                  // An existing dialog is reused but gets a freshly inflated content view each
                  // time; an export shows no progress dialog.
                  if(MacroExportView.this.progressDialog == null) {
                     MacroExportView.this.progressDialog = (new AlertDialog.Builder(MacroExportView.this.context, R.style.CustomProgressDialog)).create();
                  }

                  View dialogView = LayoutInflater.from(MacroExportView.this.context).inflate(R.layout.custom_progress_dialog_view, null);
                  MacroExportView.this.progressDialog.setView(dialogView, 0, 0, 0, 0);
                  // Outside touches do not close it while the result is pending.
                  MacroExportView.this.progressDialog.setCanceledOnTouchOutside(false);
                  Window window = MacroExportView.this.progressDialog.getWindow();
                  if(window != null) {
                     AppHelpers.setOverlayWindowType(window);
                  }

                  TextBuilder.showDialog(MacroExportView.this.progressDialog);
               }
            }

         }
      });
      // Final so the row's click listener can update this button's drawable.
      final Button checkbox = (Button)this.findViewById(R.id.checkbox_onetime);
      this.oneTime = false;
      this.findViewById(R.id.ll_checkbox_onetime).setOnClickListener(new OnClickListener() {
         public final void onClick(View view) {
            MacroExportView exportView = MacroExportView.this;
            boolean checked;
            // Flips oneTime and shows the matching checked or unchecked drawable; the listener is
            // set on the row, not on the button itself.
            if(MacroExportView.this.oneTime) {
               checked = false;
            } else {
               checked = true;
            }

            exportView.oneTime = checked;
            Button button = checkbox;
            Context viewContext = MacroExportView.this.context;
            int drawableId;
            if(MacroExportView.this.oneTime) {
               drawableId = R.drawable.float_setting_checkbox_yes;
            } else {
               drawableId = R.drawable.float_setting_checkbox_no;
            }

            button.setBackground(viewContext.getDrawable(drawableId));
         }
      });
   }

   public final boolean dispatchKeyEvent(KeyEvent event) {
      boolean handled = true;
      // Back is consumed on both down and up, so it never reaches super, and the form closes only
      // on up.
      if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
         if(event.getAction() == KeyEvent.ACTION_UP) {
            OverlayManager overlay = OverlayManager.getInstance();
            if(overlay.flagStore != null) {
               overlay.removeView(overlay.flagStore);
               overlay.flagStore = null;
            }
         }
      } else {
         // Keys other than Back follow normal dispatch.
         handled = super.dispatchKeyEvent(event);
      }

      return handled;
   }

   /**
    * Clears the notice once the name is non-empty; emptying the name again does not bring the
    * notice back until OK is pressed.
    */
   public final class ClearNoticeWatcher implements TextWatcher {
      public final void afterTextChanged(Editable editable) {
         if(!TextUtils.isEmpty(MacroExportView.this.nameEdit.getText())) {
            MacroExportView.this.noticeText.setText("");
         }

      }

      /**
       * Required by TextWatcher but unused.
       */
      public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      }

      public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      }
   }
}
