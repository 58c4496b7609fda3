/*
 * Builds a form panel for exporting or uploading the key configuration of one configType, with
 * name, author, description and, only while locking is ticked, an address. Confirming requires a
 * non-empty name, loads the key infos for configType from DbManager and passes them, the form
 * values, the device config name and the two tick states to GameConfig.saveConfig together with a
 * ConfigSaveCallback. The panel is closed through OverlayManager on cancel, on the back key and
 * after each save attempt; failures are shown with showMessage, and a successful upload also shows
 * a progress dialog. uploadMode decides the title and whether the option ticks are shown.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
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

import app.minenex.DbManager;
import app.minenex.OverlayManager;

import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;

import text.TextBuilder;

// 编辑并导出按键配置的对话框
public final class ConfigExportView extends RelativeLayout {
    public final EditText nameEdit;
    public final EditText authorEdit;
    public final EditText descEdit;
    public final EditText addressEdit;
    public TextView noticeView;

    public final Context context;
    /**
     * Chooses which stored key infos are loaded from DbManager when the user confirms.
     */
    public final int configType; // 按键配置的类型
    /**
     * Picks the upload or export wording of the failure message, sets the title and option
     * visibility, and is passed to saveConfig, where success also opens the progress dialog.
     */
    public final boolean uploadMode;
    public final boolean shareMode;
    /**
     * Both ticks start false and are flipped by tapping their rows; they are read only when the
     * user confirms.
     */
    public       boolean oneTimeChecked;
    public       boolean lockedChecked;

    public final class NameTextWatcher implements TextWatcher {
        @Override
        public void   beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void   onTextChanged    (CharSequence s, int start, int before, int count) { }
        @Override
        public void   afterTextChanged (Editable s) {
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                noticeView.setText("");
            }
        }
    }

    // 创建过程的进度
    public AlertDialog progressDialog = null;

    public ConfigExportView(Context context, int configType, boolean uploadMode, boolean shareMode) {
        super(context);

        this.context    = context;
        this.configType = configType;
        this.uploadMode = uploadMode;
        this.shareMode  = shareMode;

        // Inflating with this as the root attaches the layout to the panel, which is why
        // findViewById on this finds the options view further down.
        View contentView = LayoutInflater.from(context).inflate(R.layout.floatview_property_config_export, this);

        // 名称
        nameEdit = contentView.findViewById(R.id.edit_name);
        nameEdit.addTextChangedListener(new NameTextWatcher());
        Button button = contentView.findViewById(R.id.btn_name_clear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEdit.setText("");
            }
        });

        // 作者
        authorEdit = contentView.findViewById(R.id.edit_author);
        button = contentView.findViewById(R.id.btn_author_clear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authorEdit.setText("");
            }
        });

        // 描述
        descEdit = contentView.findViewById(R.id.edit_desc);
        button = contentView.findViewById(R.id.btn_desc_clear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                descEdit.setText("");
            }
        });

        // 地址
        addressEdit = contentView.findViewById(R.id.edit_address);
        button = contentView.findViewById(R.id.btn_address_clear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressEdit.setText("");
            }
        });
        final View addressLayout = contentView.findViewById(R.id.ll_address);
        // The address row starts hidden; it is shown only while the locked tick is on, matching
        // when its text is sent to saveConfig.
        addressLayout.setVisibility(GONE);

        // 提示信息
        noticeView = contentView.findViewById(R.id.tv_notice);

        // 取消和确定按钮
        TextView textView = contentView.findViewById(R.id.tv_cancel);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling closes the panel without saving.
                OverlayManager.getInstance().removeProfileConfigPanelFloat();
            }
        });
        textView = contentView.findViewById(R.id.tv_ok);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name blocks saving and leaves the panel open with a notice.
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    noticeView.setText(R.string.intensity_export_please_input_name);
                } else {
                    // The saved configuration is identified by GameConfig's current name; the
                    // typed name is passed separately as the display name.
                    String configName   = GameConfig.getInstance().currentName;
                    ArrayList keyInfoList =
                            DbManager.getInstance().loadKeyInfosByConfig(configType);
                    // With no key infos to save the panel stays open and only the failure message
                    // is shown.
                    if (keyInfoList.isEmpty()) {
                        if(uploadMode) {
                            OverlayManager.getInstance().showMessage(context,
                                    context.getString(R.string.config_upload_failed, nameEdit.getText().toString()),
                                    true);
                        } else {
                            OverlayManager.getInstance().showMessage(context,
                                    context.getString(R.string.config_export_failed, nameEdit.getText().toString()),
                                    true);
                        }
                    } else {
                        GameConfig  gameConfig      = GameConfig.getInstance();
                        // The address is sent only while locked is ticked, otherwise an empty
                        // string, so text left in a hidden address field is ignored.
                        boolean     success =
                                gameConfig.saveConfig(context, configName, keyInfoList,
                                        nameEdit.getText().toString(),
                                        authorEdit.getText().toString(),
                                        descEdit.getText().toString(),
                                        lockedChecked
                                        ? addressEdit.getText().toString()
                                        : "",
                                        DeviceManager.getInstance().getConfigName(),
                                        uploadMode, shareMode,
                                        oneTimeChecked, lockedChecked, false,
                                        new ConfigSaveCallback(ConfigExportView.this, configName, gameConfig));
                        // The panel is closed before the result is reported, so failure messages
                        // and the progress dialog appear without it.
                        OverlayManager.getInstance().removeProfileConfigPanelFloat();

                        if(!success) {
                            if (uploadMode) {
                                OverlayManager.getInstance().showMessage(context,
                                        context.getString(R.string.config_upload_failed, nameEdit.getText().toString()),
                                        true);
                            } else {
                                OverlayManager.getInstance().showMessage(context,
                                        context.getString(R.string.config_export_failed, nameEdit.getText().toString()),
                                        true);
                            }
                        } else if(uploadMode) {
                            // create hud
                            if(progressDialog == null) {
                                // Created once and kept in the field; later uploads reuse the
                                // dialog but give it a freshly inflated content view.
                                progressDialog = new AlertDialog.Builder(
                                        context, R.style.CustomProgressDialog).create();
                            }
                            View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null);
                            progressDialog.setView(dialogView, 0, 0, 0, 0);
                            // The progress dialog cannot be dismissed by touching outside it.
                            progressDialog.setCanceledOnTouchOutside(false);

                            Window w = progressDialog.getWindow();
                            // The window, when present, is passed to
                            // AppHelpers.setOverlayWindowType before the dialog is shown with
                            // TextBuilder.showDialog.
                            if (w != null) {
                                AppHelpers.setOverlayWindowType(w);
                            }

                            TextBuilder.showDialog(progressDialog);
                        }
                    }
                }
            }
        });

        // 想要一次的按钮
        oneTimeChecked = false;
        final Button oneCheckBox = contentView.findViewById(R.id.checkbox_onetime);
        final View   oneLayout   = contentView.findViewById(R.id.ll_checkbox_onetime);
        oneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row acts as the checkbox; the button only shows the state through its yes/no
                // background drawable.
                oneTimeChecked = !oneTimeChecked;
                if(oneTimeChecked) {
                    oneCheckBox.setBackground(context.getDrawable(R.drawable.float_setting_checkbox_yes));
                } else {
                    oneCheckBox.setBackground(context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
            }
        });

        // 锁定的按钮
        lockedChecked = false;
        final Button lockedCheckBox = contentView.findViewById(R.id.checkbox_locked);
        final View   lockedLayout   = contentView.findViewById(R.id.ll_checkbox_locked);
        lockedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockedChecked = !lockedChecked;
                if(lockedChecked) {
                    lockedCheckBox.setBackground(context.getDrawable(R.drawable.float_setting_checkbox_yes));
                } else {
                    lockedCheckBox.setBackground(context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                // Keeps the address row visible exactly while the address would be sent.
                addressLayout.setVisibility(lockedChecked ? VISIBLE : GONE);
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        // 上传模式下设置标题并显示选项
        if (uploadMode) {
            // 保存导出
            TextView view = contentView.findViewById(R.id.tv_title);
            // The title reads share or export depending on shareMode.
            if(shareMode) {
                view.setText(R.string.config_share);
            } else {
                view.setText(R.string.config_export);
            }

            // 显示选项
            findViewById(R.id.options).setVisibility(View.VISIBLE);
        } else {
            // Outside upload mode the one-time and locked ticks are hidden and stay false.
            findViewById(R.id.options).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key closes the panel on release and is consumed on press and release alike, so
        // it never reaches views behind it.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    OverlayManager.getInstance().removeProfileConfigPanelFloat();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
