/*
 * Handles the result of saving a game config from a ConfigExportView. It first closes the view's
 * progress dialog, then reports success or failure through an OverlayManager message worded by the
 * view's upload mode. A successful upload in share mode also opens a dialog to pick text or QR
 * code sharing, and records the upload with AccountManager using the view's form fields. Every
 * success, upload or export, writes 0 into the config's cache map under GameConfig's current name.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.DeviceManager;

import app.minenex.OverlayManager;
import app.minenex.ShareDialogClickListener;

public final class ConfigSaveCallback implements GameConfig.Callback {
   /**
    * The config whose cache map is updated on success; the key written there comes from the
    * GameConfig singleton, not from this object.
    */
   public final GameConfig config;
   /**
    * Package name stored in the shared entry and used to look up its app label.
    */
   public final String key;
   public final ConfigExportView view;

   public ConfigSaveCallback(ConfigExportView view, String key, GameConfig config) {
      this.view = view;
      this.key = key;
      this.config = config;
   }

   @Override
   public final void onResult(String shareCode, boolean success) {
      OverlayManager overlay;
      Context context;
      String message;
      // Closes the waiting dialog for both outcomes and clears the field so the same dialog is not
      // dismissed twice.
      if(this.view.progressDialog != null) {
         this.view.progressDialog.dismiss();
         this.view.progressDialog = null;
      }

      if(success) {
         if(this.view.uploadMode) {
            // Only a successful share upload shows the share-type choice and records the entry; a
            // plain upload goes straight to the uploaded message.
            if(this.view.shareMode) {
               CharSequence[] items = new String[]{this.view.context.getString(R.string.share_type_text), this.view.context.getString(R.string.share_type_qrcode)};
               // Back and outside touches cannot dismiss this dialog, so it ends only through a
               // list choice, handled by ShareDialogClickListener with this callback and the share
               // code, or through Cancel.
               android.app.AlertDialog dialog = (new AlertDialog.Builder(this.view.getContext(), 4)).setTitle(R.string.select_share_type).setItems(items, new ShareDialogClickListener(this, shareCode)).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
               Window window = dialog.getWindow();
               if(window != null) {
                  AppHelpers.setOverlayWindowType(window);
               }

               dialog.show();
               OverlayManager.getInstance().refreshLayers();
               String packageName = this.key;
               String appLabel = AppUtils.getAppLabel(this.view.context, packageName);
               String configName = DeviceManager.getInstance().getConfigName();
               String name = this.view.nameEdit.getText().toString();
               String author = this.view.authorEdit.getText().toString();
               String desc = this.view.descEdit.getText().toString();
               // Whole seconds since the epoch, truncated: 1,700,000,000,999 ms gives
               // 1,700,000,000.
               long time = System.currentTimeMillis() / 1000L;
               int oneTime;
               // Each form checkbox is stored as 1 when checked and 0 otherwise.
               if(this.view.oneTimeChecked) {
                  oneTime = 1;
               } else {
                  oneTime = 0;
               }

               int locked;
               if(this.view.lockedChecked) {
                  locked = 1;
               } else {
                  locked = 0;
               }

               // Type tag "c" marks a config entry, where macros use "m"; the config name comes
               // from DeviceManager rather than from the form.
               AccountManager.getInstance().addSharedConfig(new AccountManager.ConfigEntry(packageName, appLabel, configName, "c", name, "", author, desc, shareCode, time, oneTime, 0, locked, this.view.addressEdit.getText().toString(), true));
            }

            message = this.view.context.getString(R.string.config_uploaded, new Object[]{this.view.nameEdit.getText().toString()});
            overlay = OverlayManager.getInstance();
            context = this.view.context;
            overlay.showMessage(context, message, true);
         } else {
            message = this.view.context.getString(R.string.config_exported, new Object[]{this.view.nameEdit.getText().toString()});
            overlay = OverlayManager.getInstance();
            context = this.view.context;
            overlay.showMessage(context, message, true);
         }

         // The cache key is read from the singleton's current name rather than taken from key.
         GameConfig gameConfig = this.config;
         String currentName = GameConfig.getInstance().currentName;
         gameConfig.cache.put(currentName, Long.valueOf(0L));
      } else {
         // Failure messages use the entered name and differ only by upload versus export.
         if(this.view.uploadMode) {
            message = this.view.context.getString(R.string.config_upload_failed, new Object[]{this.view.nameEdit.getText().toString()});
            OverlayManager.getInstance().showMessage(this.view.context, message, true);
         } else {
            message = this.view.context.getString(R.string.config_export_failed, new Object[]{this.view.nameEdit.getText().toString()});
            OverlayManager.getInstance().showMessage(this.view.context, message, true);
         }

      }
   }
}
