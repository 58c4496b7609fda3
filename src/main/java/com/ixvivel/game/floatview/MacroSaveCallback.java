/*
 * Handles the result of saving a macro from a MacroExportView. It dismisses the view's progress
 * dialog, then shows an uploaded, exported or failure message built from the entered name, and a
 * failed upload returns right after its message. A successful upload in share mode first opens a
 * dialog to choose text or QR code sharing, and records the macro with AccountManager. Only a
 * successful export writes 0 into GameConfig's cacheByPath under the current name.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;

import app.minenex.MacroShareListener;
import app.minenex.OverlayManager;

public final class MacroSaveCallback implements GameConfig.Callback {
   /**
    * Package name of the macro, taken from GameConfig's current name when OK was pressed.
    */
   public final String key;
   public final MacroExportView view;

   public MacroSaveCallback(MacroExportView view, String key) {
      this.view = view;
      this.key = key;
   }

   @Override
   public final void onResult(String shareCode, boolean success) {
      OverlayManager overlay;
      String message;
      // Only uploads create this dialog, so for exports the check usually finds null.
      if(this.view.progressDialog != null) {
         this.view.progressDialog.dismiss();
         this.view.progressDialog = null;
      }

      if(this.view.uploadMode) {
         if(!success) {
            message = this.view.context.getString(R.string.property_setting_macro_upload_failed, new Object[]{this.view.nameEdit.getText().toString()});
            overlay = OverlayManager.getInstance();
            Context context = this.view.context;
            overlay.showMessage(context, message, true);
            return;
         }

         if(this.view.shareMode) {
            CharSequence[] items = new String[]{this.view.context.getString(R.string.share_type_text), this.view.context.getString(R.string.share_type_qrcode)};
            // Cancel or a list choice are the only ways out; MacroShareListener receives this
            // callback and the share code.
            android.app.AlertDialog dialog = (new AlertDialog.Builder(this.view.getContext(), 4)).setTitle(R.string.select_share_type).setItems(items, new MacroShareListener(this, shareCode)).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
            Window window = dialog.getWindow();
            if(window != null) {
               AppHelpers.setOverlayWindowType(window);
            }

            dialog.show();
            OverlayManager.getInstance().refreshLayers();
            // Macro entries use type "m", an empty config name and address, the upload time in
            // whole seconds, and fixed 0 flags.
            AccountManager.getInstance().addSharedConfig(new AccountManager.ConfigEntry(this.key, AppUtils.getAppLabel(this.view.context, this.key), "", "m", this.view.nameEdit.getText().toString(), "", this.view.authorEdit.getText().toString(), this.view.descEdit.getText().toString(), shareCode, System.currentTimeMillis() / 1000L, 0, 0, 0, "", true));
         }

         message = this.view.context.getString(R.string.property_setting_macro_uploaded, new Object[]{this.view.nameEdit.getText().toString()});
         overlay = OverlayManager.getInstance();
         Context context = this.view.context;
         overlay.showMessage(context, message, true);
      } else if(success) {
         message = this.view.context.getString(R.string.property_setting_macro_exported, new Object[]{this.view.nameEdit.getText().toString()});
         OverlayManager.getInstance().showMessage(this.view.context, message, true);
         GameConfig config = GameConfig.getInstance();
         String currentName = GameConfig.getInstance().currentName;
         // Unlike configs, macros reset the cache only after an export, not an upload.
         config.cacheByPath.put(currentName, Long.valueOf(0L));
      } else {
         message = this.view.context.getString(R.string.property_setting_macro_export_failed, new Object[]{this.view.nameEdit.getText().toString()});
         OverlayManager.getInstance().showMessage(this.view.context, message, true);
      }

   }
}
