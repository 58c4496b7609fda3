package app.minenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.shared.FeatureFlags;
import ui.ToastUtil;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.MathUtil;

public final class AccessoryCalibrationView extends LinearLayout {
    public final Context context;
    public final BagTitleReceiver bagTitleReceiver;
    public final View calibrationTips;
    public final View resetPosButton;
    public final ListView weaponSlotList;
    public final ListView accessoryList;
    public final ListView accessoryValueList;
    public final TextView detectResultText;
    public final View closeButton;
    public final boolean isApexMobile;
    public final boolean isMode2Calibration;

    public AccessoryCalibrationView(Context context) {
        super(context);
        this.context = context;
        this.bagTitleReceiver = new BagTitleReceiver();

        LayoutInflater.from(context).inflate(R.layout.floatview_calibration_accessory, this);

        String currentPackage = GameConfig.getInstance().currentName;
        // 触发 FeatureFlags 的静态初始化
        HashMap<?, ?> gameFlags = FeatureFlags.flags;
        boolean isApex = "com.ea.gp.apexlegendsmobilefps".equals(currentPackage)
                || "com.levelinfinite.apexlegendsmobile".equals(currentPackage);
        this.isApexMobile = isApex;

        // 取决于当前游戏包名
        this.isMode2Calibration = GameSettings.getInstance().isBagRegionMode2(currentPackage);

        weaponSlotList = findViewById(R.id.weapon_slot);
        weaponSlotList.setAdapter(new ArrayAdapter<>(context, R.layout.assist_setup_list_item,
                new String[]{context.getString(R.string.weapon_slot1), context.getString(R.string.weapon_slot2)}));
        weaponSlotList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        weaponSlotList.setOnItemClickListener((parent, view, position, id) -> refreshAccessoryList());
        accessoryList = findViewById(R.id.sight_accessory);
        String[] accessories = new String[isApex ? 5 : 4];
        accessories[0] = context.getString(R.string.sight);
        accessories[1] = context.getString(R.string.butt);
        accessories[2] = context.getString(R.string.grip);
        accessories[3] = context.getString(R.string.muzzle);
        if (isApex) {
            accessories[4] = context.getString(R.string.weapon);
        }
        accessoryList.setAdapter(new ArrayAdapter<>(context, R.layout.assist_setup_list_item, accessories));
        accessoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        accessoryList.setOnItemClickListener((parent, view, position, id) -> refreshAccessoryList());
        accessoryValueList = findViewById(R.id.sight_accessory_list);
        accessoryValueList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        detectResultText = findViewById(R.id.detect_result);
        detectResultText.post(new Runnable() {
            @Override
            public void run() {
                WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
                String raw = wdc.accessoryData;
                String accessoryName = "-";
                boolean valid = true;
                if (weaponSlotList.getCheckedItemPosition() >= 0 && !raw.isEmpty()) {
                    String[] split = raw.split("\\|", -1);
                    if (split.length == 2) {
                        String slotData = split[weaponSlotList.getCheckedItemPosition()];
                        String[] hashes = slotData.split(",", -1);
                        switch (accessoryList.getCheckedItemPosition()) {
                            case 0:
                                int sightId = Integer.parseInt(hashes[0]);
                                if (sightId >= 0) {
                                    accessoryName = WeaponDetectorClient.sightNames[sightId + 1];
                                }
                                break;
                            case 1:
                                int buttId = Integer.parseInt(hashes[1]);
                                if (buttId >= 0) {
                                    accessoryName = WeaponDetectorClient.buttNames[buttId + 1];
                                }
                                break;
                            case 2:
                                int gripId = Integer.parseInt(hashes[2]);
                                if (gripId >= 0) {
                                    accessoryName = WeaponDetectorClient.gripNames[gripId + 1];
                                }
                                break;
                            case 3:
                                int muzzleId = Integer.parseInt(hashes[3]);
                                if (muzzleId >= 0) {
                                    accessoryName = WeaponDetectorClient.muzzleNames[muzzleId + 1];
                                }
                                break;
                            case 4:
                                int weaponId = Integer.parseInt(hashes[5]);
                                if (weaponId >= 0) {
                                    accessoryName = wdc.getWeaponName(weaponId);
                                }
                                break;
                        }
                    }
                }
                detectResultText.setText(accessoryName);
                OverlayManager overlayManager = OverlayManager.getInstance();
                WeaponDetectorClient wdc2 = WeaponDetectorClient.getInstance();
                if (wdc2.bagStatus != 1 || !isAttachedToWindow()) {
                    valid = false;
                } else {
                    int accessoryIndex = accessoryList.getCheckedItemPosition();
                    int slotIndex = weaponSlotList.getCheckedItemPosition();
                    if (slotIndex < 0 || accessoryIndex < 0) {
                        valid = false;
                    } else {
                        String[] regionSplit = wdc2.accessoryRegion.split("\\|", -1);
                        if (regionSplit.length < 2) {
                            valid = false;
                        } else {
                            String[] regionParts = regionSplit[slotIndex].split(",", -1);
                            if (regionParts.length < 5) {
                                valid = false;
                            } else if (accessoryIndex < 4) {
                                Rect regionRect = Rect.unflattenFromString(regionParts[accessoryIndex]);
                                overlayManager.showCalibrateTarget(context, regionRect, true, isApexMobile);
                            } else {
                                Rect regionRect = Rect.unflattenFromString(regionParts[accessoryIndex + 1]);
                                overlayManager.showCalibrateTarget(context, regionRect, false, false);
                            }
                        }
                        if (regionSplit.length >= 3) {
                            Rect modeRect = Rect.unflattenFromString(regionSplit[2]);
                            overlayManager.showCalibrateRefer(context, modeRect);
                        }
                    }
                }
                if (!valid) {
                    CalibrateTargetView iconHolder = overlayManager.iconHolder;
                    if (iconHolder != null) {
                        overlayManager.removeOverlayView(iconHolder);
                        overlayManager.iconHolder = null;
                    }
                    CalibrateReferView guideStore = overlayManager.guideStore;
                    if (guideStore != null) {
                        overlayManager.removeOverlayView(guideStore);
                        overlayManager.guideStore = null;
                    }
                }
                if (isAttachedToWindow()) {
                    detectResultText.postDelayed(this, 500L);
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new BottomPanelCloseListener());
        findViewById(R.id.btn_reset).setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.reset)
                    .setMessage(R.string.calibrate_reset_sight_accessory)
                    .setPositiveButton(R.string.reset, (di, which) -> {
                        if (weaponSlotList.getCheckedItemPosition() >= 0
                                && accessoryList.getCheckedItemPosition() >= 0
                                && accessoryValueList.getCheckedItemPosition() >= 0) {
                            String[] defaultHashes = new String[]{",,,,,", ",,,,,"};
                            saveAccessoryHash(this, defaultHashes, accessoryValueList.getCheckedItemPosition(), true);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setNeutralButton(R.string.reset_all, (di, which) -> {
                        if (weaponSlotList.getCheckedItemPosition() >= 0
                                && accessoryList.getCheckedItemPosition() >= 0) {
                            for (int i = 0; i < accessoryValueList.getCount(); ++i) {
                                String[] defaultHashes = new String[]{",,,,,", ",,,,,"};
                                saveAccessoryHash(this, defaultHashes, i, i == accessoryValueList.getCount() - 1);
                            }
                        }
                    })
                    .create();
            Window window = dialog.getWindow();
            if (window != null) {
                androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
            }
            DialogUtil.show(dialog);
        });

        findViewById(R.id.btn_apply).setOnClickListener(v -> {
            if (weaponSlotList.getCheckedItemPosition() >= 0 && accessoryList.getCheckedItemPosition() >= 0 && accessoryValueList.getCheckedItemPosition() >= 0) {
                WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
                String[] hashes = wdc.accessoryHash.split("\\|", -1);
                int valueIndex = accessoryValueList.getCheckedItemPosition();
                saveAccessoryHash(this, hashes, valueIndex, true);
            }
        });
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new BottomPanelCloseListener());
        resetPosButton = findViewById(R.id.btn_reset_pos);
        resetPosButton.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.reset_accessory_position_prompt)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.reset, new ResetPositionConfirmListener())
                    .create();
            Window window = dialog.getWindow();
            if (window != null) {
                androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
            }
            DialogUtil.show(dialog);
        });
        findViewById(R.id.btn_save_bag_title).setOnClickListener(new SaveBagTitleClickListener());
        calibrationTips = findViewById(R.id.calibration_tips);
        calibrationTips.post(new Runnable() {
            @Override
            public void run() {
                if (WeaponDetectorClient.getInstance().bagStatus == 1) {
                    calibrationTips.setVisibility(GONE);
                    closeButton.setVisibility(GONE);
                } else {
                    calibrationTips.setVisibility(VISIBLE);
                    closeButton.setVisibility(VISIBLE);
                }
                resetPosButton.setVisibility(calibrationTips.getVisibility());
                if (isAttachedToWindow()) {
                    calibrationTips.postDelayed(this, 1000L);
                }
            }
        });
        findViewById(R.id.adjustLeft).setOnClickListener(v -> {
            if (weaponSlotList.getCheckedItemPosition() >= 0 && accessoryList.getCheckedItemPosition() >= 0) {
                nudgePosition(this, -1, 0);
            }
        });
        findViewById(R.id.adjustUp).setOnClickListener(v -> {
            if (weaponSlotList.getCheckedItemPosition() >= 0 && accessoryList.getCheckedItemPosition() >= 0) {
                nudgePosition(this, 0, -1);
            }
        });
        findViewById(R.id.adjustRight).setOnClickListener(v -> {
            if (weaponSlotList.getCheckedItemPosition() >= 0 && accessoryList.getCheckedItemPosition() >= 0) {
                nudgePosition(this, 1, 0);
            }
        });
        findViewById(R.id.adjustDown).setOnClickListener(v -> {
            if (weaponSlotList.getCheckedItemPosition() >= 0 && accessoryList.getCheckedItemPosition() >= 0) {
                nudgePosition(this, 0, 1);
            }
        });
        TextView resetPosText = findViewById(R.id.resetPos);
        // flag：绘制下划线
        resetPosText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resetPosText.getPaint().setAntiAlias(true);
        resetPosText.setOnClickListener(v -> resetPosButton.performClick());
    }

    public final void refreshAccessoryList() {
        if (isApexMobile) {
            refreshDetailedList();
            return;
        }
        ArrayAdapter<String> adapter = null;
        if (weaponSlotList.getCheckedItemPosition() >= 0) {
            WeaponConfig.BagInfo[] bagInfos = WeaponDetectorClient.getInstance().getBagInfos();
            WeaponConfig.HashInfo[] hashInfos = null;
            if (bagInfos != null) {
                WeaponConfig.BagInfo firstWeaponInfo = bagInfos[0];
                if (weaponSlotList.getCheckedItemPosition() == 0) {
                    hashInfos = firstWeaponInfo.first;
                } else {
                    hashInfos = firstWeaponInfo.second;
                }
            }
            List<String> hashes = new ArrayList<>();
            int checkedItemPosition = accessoryList.getCheckedItemPosition();
            if (checkedItemPosition != 0) {
                if (checkedItemPosition != 1) {
                    if (checkedItemPosition != 2) {
                        if (checkedItemPosition != 3) {
                        } else {
                            String[] hashStrings = new String[9];
                            hashStrings[0] = context.getString(R.string.calibrate_muzzle_1);
                            hashes.clear();
                            if (DialogUtil.splitInto(hashInfos[2].hash[0], "\\|", -1, hashes) > 3 && !hashes.get(3).isEmpty()) {
                                hashStrings[0] = hashStrings[0] + "*";
                            }
                            hashStrings[1] = context.getString(R.string.calibrate_muzzle_2);
                            if (hashes.size() > 4 && !hashes.get(4).isEmpty()) {
                                hashStrings[1] = hashStrings[1] + "*";
                            }
                            hashStrings[2] = context.getString(R.string.calibrate_muzzle_3);
                            if (hashes.size() > 5 && !hashes.get(5).isEmpty()) {
                                hashStrings[2] = hashStrings[2] + "*";
                            }
                            hashStrings[3] = context.getString(R.string.calibrate_muzzle_4);
                            hashes.clear();
                            if (DialogUtil.splitInto(hashInfos[2].hash[1], "\\|", -1, hashes) > 3 && !hashes.get(3).isEmpty()) {
                                hashStrings[3] = hashStrings[3] + "*";
                            }
                            hashStrings[4] = context.getString(R.string.calibrate_muzzle_5);
                            if (hashes.size() > 4 && !hashes.get(4).isEmpty()) {
                                hashStrings[4] = hashStrings[4] + "*";
                            }
                            hashStrings[5] = context.getString(R.string.calibrate_muzzle_6);
                            if (hashes.size() > 5 && !hashes.get(5).isEmpty()) {
                                hashStrings[5] = hashStrings[5] + "*";
                            }
                            hashStrings[6] = context.getString(R.string.calibrate_muzzle_7);
                            hashes.clear();
                            if (DialogUtil.splitInto(hashInfos[2].hash[2], "\\|", -1, hashes) > 3 && !hashes.get(3).isEmpty()) {
                                hashStrings[6] = hashStrings[6] + "*";
                            }
                            hashStrings[7] = context.getString(R.string.calibrate_muzzle_8);
                            if (hashes.size() > 4 && !hashes.get(4).isEmpty()) {
                                hashStrings[7] = hashStrings[7] + "*";
                            }
                            hashStrings[8] = context.getString(R.string.calibrate_muzzle_9);
                            if (hashes.size() > 5 && !hashes.get(5).isEmpty()) {
                                hashStrings[8] = hashStrings[8] + "*";
                            }
                            adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, hashStrings);
                        }
                    } else {
                        String[] hashStrings = new String[hashInfos[3].hash.length];
                        hashStrings[0] = context.getString(R.string.calibrate_grip_1);
                        hashes.clear();
                        if (DialogUtil.splitInto(hashInfos[3].hash[0], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                            hashStrings[0] = hashStrings[0] + "*";
                        }
                        hashStrings[1] = context.getString(R.string.calibrate_grip_2);
                        hashes.clear();
                        if (DialogUtil.splitInto(hashInfos[3].hash[1], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                            hashStrings[1] = hashStrings[1] + "*";
                        }
                        hashStrings[2] = context.getString(R.string.calibrate_grip_3);
                        hashes.clear();
                        if (DialogUtil.splitInto(hashInfos[3].hash[2], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                            hashStrings[2] = hashStrings[2] + "*";
                        }
                        hashStrings[3] = context.getString(R.string.calibrate_grip_4);
                        hashes.clear();
                        if (DialogUtil.splitInto(hashInfos[3].hash[3], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                            hashStrings[3] = hashStrings[3] + "*";
                        }
                        hashStrings[4] = context.getString(R.string.calibrate_grip_5);
                        hashes.clear();
                        if (DialogUtil.splitInto(hashInfos[3].hash[4], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                            hashStrings[4] = hashStrings[4] + "*";
                        }
                        if (hashInfos[3].hash.length > 5) {
                            hashStrings[5] = context.getString(R.string.calibrate_grip_6);
                            hashes.clear();
                            if (DialogUtil.splitInto(hashInfos[3].hash[5], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                                hashStrings[5] = hashStrings[5] + "*";
                            }
                        }
                        adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, hashStrings);
                    }
                } else {
                    String[] hashStrings = new String[hashInfos[5].hash.length];
                    hashStrings[0] = context.getString(R.string.calibrate_butt_1);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[5].hash[0], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                        hashStrings[0] = hashStrings[0] + "*";
                    }
                    hashStrings[1] = context.getString(R.string.calibrate_butt_2);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[5].hash[1], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                        hashStrings[1] = hashStrings[1] + "*";
                    }
                    hashStrings[2] = context.getString(R.string.calibrate_butt_3);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[5].hash[2], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                        hashStrings[2] = hashStrings[2] + "*";
                    }
                    if (hashInfos[5].hash.length > 3) {
                        hashStrings[3] = context.getString(R.string.calibrate_butt_4);
                        hashes.clear();
                        if (DialogUtil.splitInto(hashInfos[5].hash[3], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                            hashStrings[3] = hashStrings[3] + "*";
                        }
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, hashStrings);
                }
            } else {
                String[] hashStrings = new String[8];
                hashStrings[0] = context.getString(R.string.calibrate_sight_1);
                hashes.clear();
                if (DialogUtil.splitInto(hashInfos[0].hash[0], "\\|", -1, hashes) > 2 && !hashes.get(2).isEmpty()) {
                    hashStrings[0] = hashStrings[0] + "*";
                }
                hashStrings[1] = context.getString(R.string.calibrate_sight_2);
                if (hashes.size() > 3 && !hashes.get(3).isEmpty()) {
                    hashStrings[1] = hashStrings[1] + "*";
                }
                hashStrings[2] = context.getString(R.string.calibrate_sight_3);
                hashes.clear();
                if (DialogUtil.splitInto(hashInfos[0].hash[1], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                    hashStrings[2] = hashStrings[2] + "*";
                }
                hashStrings[3] = context.getString(R.string.calibrate_sight_4);
                hashes.clear();
                if (DialogUtil.splitInto(hashInfos[0].hash[2], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                    hashStrings[3] = hashStrings[3] + "*";
                }
                hashStrings[4] = context.getString(R.string.calibrate_sight_5);
                hashes.clear();
                if (DialogUtil.splitInto(hashInfos[0].hash[3], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                    hashStrings[4] = hashStrings[4] + "*";
                }
                hashStrings[5] = context.getString(R.string.calibrate_sight_6);
                hashes.clear();
                if (DialogUtil.splitInto(hashInfos[0].hash[4], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                    hashStrings[5] = hashStrings[5] + "*";
                }
                hashStrings[6] = context.getString(R.string.calibrate_sight_7);
                hashes.clear();
                if (DialogUtil.splitInto(hashInfos[0].hash[5], "\\|", -1, hashes) > 2 && !hashes.get(2).isEmpty()) {
                    hashStrings[6] = hashStrings[6] + "*";
                }
                hashStrings[7] = context.getString(R.string.calibrate_sight_7_1);
                hashes.clear();
                if (DialogUtil.splitInto(hashInfos[0].hash[5], "\\|", -1, hashes) > 3 && !hashes.get(3).isEmpty()) {
                    hashStrings[7] = hashStrings[7] + "*";
                }
                adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, hashStrings);
            }
        }
        accessoryValueList.setAdapter(adapter);
    }

    public final void refreshDetailedList() {
        ArrayAdapter<String> adapter = null;
        if (weaponSlotList.getCheckedItemPosition() >= 0) {
            WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
            WeaponConfig.BagInfo[] bagInfos = wdc.getBagInfos();
            WeaponConfig.HashInfo[] hashInfos = null;
            if (bagInfos != null) {
                WeaponConfig.BagInfo bagInfo = bagInfos[0];
                if (weaponSlotList.getCheckedItemPosition() == 0) {
                    hashInfos = bagInfo.first;
                } else {
                    hashInfos = bagInfo.second;
                }
            }
            WeaponConfig.WeaponInfo[] weapons = wdc.getAvailableWeapons();
            List<String> hashes = new ArrayList<>();
            int checkedItemPosition = accessoryList.getCheckedItemPosition();
            if (checkedItemPosition == 0) {
                String[] sightTemp = new String[0];
                if (hashInfos[0].hash.length > 0) {
                    sightTemp = new String[10];
                    sightTemp[0] = context.getString(R.string.calibrate_sight_1);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[0].hash[0], "\\|", -1, hashes) > 3 && !hashes.get(3).isEmpty()) {
                        sightTemp[0] = sightTemp[0] + "*";
                    }
                    sightTemp[1] = context.getString(R.string.calibrate_sight_2);
                    if (hashes.size() > 4 && !hashes.get(4).isEmpty()) {
                        sightTemp[1] = sightTemp[1] + "*";
                    }
                    sightTemp[2] = context.getString(R.string.calibrate_sight_2_1);
                    if (hashes.size() > 5 && !hashes.get(5).isEmpty()) {
                        sightTemp[2] = sightTemp[2] + "*";
                    }
                    sightTemp[3] = context.getString(R.string.calibrate_sight_3);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[0].hash[1], "\\|", -1, hashes) > 2 && !hashes.get(2).isEmpty()) {
                        sightTemp[3] = sightTemp[3] + "*";
                    }
                    sightTemp[4] = context.getString(R.string.calibrate_sight_3)
                            + context.getString(R.string.calibrate_sight_adjustable);
                    if (hashes.size() > 3 && !hashes.get(3).isEmpty()) {
                        sightTemp[4] = sightTemp[4] + "*";
                    }
                    sightTemp[5] = context.getString(R.string.calibrate_sight_4);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[0].hash[2], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                        sightTemp[5] = sightTemp[5] + "*";
                    }
                    sightTemp[6] = context.getString(R.string.calibrate_sight_5);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[0].hash[3], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                        sightTemp[6] = sightTemp[6] + "*";
                    }
                    sightTemp[7] = context.getString(R.string.calibrate_sight_6);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[0].hash[4], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                        sightTemp[7] = sightTemp[7] + "*";
                    }
                    sightTemp[8] = context.getString(R.string.calibrate_sight_7);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[0].hash[5], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                        sightTemp[8] = sightTemp[8] + "*";
                    }
                    sightTemp[9] = context.getString(R.string.calibrate_sight_8);
                    hashes.clear();
                    if (DialogUtil.splitInto(hashInfos[0].hash[6], "\\|", -1, hashes) > 1 && !hashes.get(1).isEmpty()) {
                        sightTemp[9] = sightTemp[9] + "*";
                    }
                }
                adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, sightTemp);
            }
            else if (checkedItemPosition == 1 || checkedItemPosition == 2) {
                adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, new String[0]);
            }
            else if (checkedItemPosition == 3) {
                String[] muzzleTemp = new String[0];
                if (hashInfos[2].hash.length > 0) {
                    String[] muzzleNames = WeaponDetectorClient.muzzleNames;
                    muzzleTemp = new String[4];
                    hashes.clear();
                    MathUtil.splitInto(hashInfos[2].hash[0], "\\|", -1, hashes);
                    muzzleTemp[0] = muzzleNames[1];
                    if (hashes.size() > 1 && !hashes.get(1).isEmpty()) {
                        muzzleTemp[0] = muzzleTemp[0] + "*";
                    }
                    hashes.clear();
                    MathUtil.splitInto(hashInfos[2].hash[1], "\\|", -1, hashes);
                    muzzleTemp[1] = muzzleNames[2];
                    if (hashes.size() > 1 && !hashes.get(1).isEmpty()) {
                        muzzleTemp[1] = muzzleTemp[1] + "*";
                    }
                    hashes.clear();
                    MathUtil.splitInto(hashInfos[2].hash[2], "\\|", -1, hashes);
                    muzzleTemp[2] = muzzleNames[3];
                    if (hashes.size() > 1 && !hashes.get(1).isEmpty()) {
                        muzzleTemp[2] = muzzleTemp[2] + "*";
                    }
                    hashes.clear();
                    MathUtil.splitInto(hashInfos[2].hash[3], "\\|", -1, hashes);
                    muzzleTemp[3] = muzzleNames[4];
                    if (hashes.size() > 1 && !hashes.get(1).isEmpty()) {
                        muzzleTemp[3] = muzzleTemp[3] + "*";
                    }
                }
                adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, muzzleTemp);
            }
            else if (checkedItemPosition == 4) {
                String[] hashStrings = new String[0];
                if (weapons.length > 0) {
                    hashStrings = new String[weapons.length];
                    for (int i = 0; i < weapons.length; ++i) {
                        hashes.clear();
                        MathUtil.splitInto(hashInfos[7].hash[i], "\\|", -1, hashes);
                        hashStrings[i] = weapons[i].name;
                        if (hashes.size() > 1 && !hashes.get(1).isEmpty()) {
                            hashStrings[i] = hashStrings[i] + "*";
                        }
                    }
                }
                adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, hashStrings);
            }
        }
        accessoryValueList.setAdapter(adapter);
    }

    public static void saveAccessoryHash(AccessoryCalibrationView view, String[] accessoryHash, int index, boolean needsUpdate) {
        if (view.isApexMobile) {
            WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
            WeaponConfig.BagInfo[] bagInfos = wdc.getBagInfos();
            if (bagInfos != null && accessoryHash.length == 2) {
                String[] hash = accessoryHash[view.weaponSlotList.getCheckedItemPosition()].split(",", -1);
                for (WeaponConfig.BagInfo bagInfo : bagInfos) {
                    WeaponConfig.HashInfo[] hashInfos = null;
                    if (view.weaponSlotList.getCheckedItemPosition() == 0) {
                        hashInfos = bagInfo.first;
                    } else {
                        hashInfos = bagInfo.second;
                    }
                    List<String> hashes = new ArrayList<>();
                    int checkedItemPosition = view.accessoryList.getCheckedItemPosition();
                    if (checkedItemPosition == 0) {
                        switch (index) {
                            case 0:
                                MathUtil.splitInto(hashInfos[0].hash[0], "\\|", -1, hashes);
                                while (hashes.size() < 6) {
                                    hashes.add("");
                                }
                                hashes.set(3, hash[0]);
                                // 把 hash 置空是因为后面循环重新生成 hash
                                hashInfos[0].hash[0] = "";
                                for (int i = 0; i < hashes.size() && i < 6; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[0] = hashInfos[0].hash[0] + "|";
                                    }
                                    hashInfos[0].hash[0] = hashInfos[0].hash[0] + h;
                                }
                                break;
                            case 1:
                                MathUtil.splitInto(hashInfos[0].hash[0], "\\|", -1, hashes);
                                while (hashes.size() < 6) {
                                    hashes.add("");
                                }
                                hashes.set(4, hash[0]);
                                hashInfos[0].hash[0] = "";
                                for (int i = 0; i < hashes.size() && i < 6; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[0] = hashInfos[0].hash[0] + "|";
                                    }
                                    hashInfos[0].hash[0] = hashInfos[0].hash[0] + h;
                                }
                                break;
                            case 2:
                                MathUtil.splitInto(hashInfos[0].hash[0], "\\|", -1, hashes);
                                while (hashes.size() < 6) {
                                    hashes.add("");
                                }
                                hashes.set(5, hash[0]);
                                hashInfos[0].hash[0] = "";
                                for (int i = 0; i < hashes.size() && i < 6; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[0] = hashInfos[0].hash[0] + "|";
                                    }
                                    hashInfos[0].hash[0] = hashInfos[0].hash[0] + h;
                                }
                                break;
                            case 3:
                                MathUtil.splitInto(hashInfos[0].hash[1], "\\|", -1, hashes);
                                while (hashes.size() < 4) {
                                    hashes.add("");
                                }
                                hashes.set(2, hash[0]);
                                hashInfos[0].hash[1] = "";
                                for (int i = 0; i < hashes.size() && i < 4; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[1] = hashInfos[0].hash[1] + "|";
                                    }
                                    hashInfos[0].hash[1] = hashInfos[0].hash[1] + h;
                                }
                                break;
                            case 4:
                                MathUtil.splitInto(hashInfos[0].hash[1], "\\|", -1, hashes);
                                while (hashes.size() < 4) {
                                    hashes.add("");
                                }
                                hashes.set(3, hash[0]);
                                hashInfos[0].hash[1] = "";
                                for (int i = 0; i < hashes.size() && i < 4; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[1] = hashInfos[0].hash[1] + "|";
                                    }
                                    hashInfos[0].hash[1] = hashInfos[0].hash[1] + h;
                                }
                                break;
                            default:
                                MathUtil.splitInto(hashInfos[0].hash[index - 3], "\\|", -1, hashes);
                                while (hashes.size() < 2) {
                                    hashes.add("");
                                }
                                hashes.set(1, hash[0]);
                                hashInfos[0].hash[index - 3] = "";
                                for (int i = 0; i < hashes.size() && i < 2; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[index - 3] = hashInfos[0].hash[index - 3] + "|";
                                    }
                                    hashInfos[0].hash[index - 3] = hashInfos[0].hash[index - 3] + h;
                                }
                                break;
                        }
                    }
                    else if (checkedItemPosition == 3) {
                        MathUtil.splitInto(hashInfos[2].hash[index], "\\|", -1, hashes);
                        while (hashes.size() < 2) {
                            hashes.add("");
                        }
                        hashes.set(1, hash[3]);
                        hashInfos[2].hash[index] = "";
                        for (int i = 0; i < hashes.size() && i < 2; ++i) {
                            String h = hashes.get(i);
                            if (i > 0) {
                                hashInfos[2].hash[index] = hashInfos[2].hash[index] + "|";
                            }
                            hashInfos[2].hash[index] = hashInfos[2].hash[index] + h;
                        }
                    }
                    else if (checkedItemPosition == 4) {
                        MathUtil.splitInto(hashInfos[7].hash[index], "\\|", -1, hashes);
                        while (hashes.size() < 2) {
                            hashes.add("");
                        }
                        hashes.set(1, hash[5]);
                        hashInfos[7].hash[index] = "";
                        for (int i = 0; i < hashes.size() && i < 2; ++i) {
                            String h = hashes.get(i);
                            if (i > 0) {
                                hashInfos[7].hash[index] = hashInfos[7].hash[index] + "|";
                            }
                            hashInfos[7].hash[index] = hashInfos[7].hash[index] + h;
                        }
                    }
                }
                if (needsUpdate) {
                    WeaponDetectorClient.getInstance().scheduleSave();
                    OverlayManager.getInstance().showMessage(view.context, view.context.getString(R.string.save_success), true);
                    wdc.enableWeaponDetect(true, null, null, null, null, null, true);
                    view.refreshDetailedList();
                }
            }
        }
        else {
            WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
            WeaponConfig.BagInfo[] bagInfos = wdc.getBagInfos();
            if (bagInfos != null && accessoryHash.length == 2) {
                String[] hash = accessoryHash[view.weaponSlotList.getCheckedItemPosition()].split(",", -1);
                for (WeaponConfig.BagInfo bagInfo : bagInfos) {
                    WeaponConfig.HashInfo[] hashInfos = null;
                    if (view.weaponSlotList.getCheckedItemPosition() == 0) {
                        hashInfos = bagInfo.first;
                    } else {
                        hashInfos = bagInfo.second;
                    }
                    List<String> hashes = new ArrayList<>();
                    int checkedItemPosition = view.accessoryList.getCheckedItemPosition();
                    if (checkedItemPosition == 0) {
                        switch (index) {
                            case 0:
                                MathUtil.splitInto(hashInfos[0].hash[0], "\\|", -1, hashes);
                                while (hashes.size() < 4) {
                                    hashes.add("");
                                }
                                hashes.set(2, hash[0]);
                                hashInfos[0].hash[0] = "";
                                for (int i = 0; i < hashes.size() && i < 4; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[0] = hashInfos[0].hash[0] + "|";
                                    }
                                    hashInfos[0].hash[0] = hashInfos[0].hash[0] + h;
                                }
                                break;
                            case 1:
                                MathUtil.splitInto(hashInfos[0].hash[0], "\\|", -1, hashes);
                                while (hashes.size() < 4) {
                                    hashes.add("");
                                }
                                hashes.set(3, hash[0]);
                                hashInfos[0].hash[0] = "";
                                for (int i = 0; i < hashes.size() && i < 4; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[0] = hashInfos[0].hash[0] + "|";
                                    }
                                    hashInfos[0].hash[0] = hashInfos[0].hash[0] + h;
                                }
                                break;
                            case 6:
                                MathUtil.splitInto(hashInfos[0].hash[5], "\\|", -1, hashes);
                                while (hashes.size() < 4) {
                                    hashes.add("");
                                }
                                hashes.set(2, hash[0]);
                                hashInfos[0].hash[5] = "";
                                for (int i = 0; i < hashes.size() && i < 4; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[5] = hashInfos[0].hash[5] + "|";
                                    }
                                    hashInfos[0].hash[5] = hashInfos[0].hash[5] + h;
                                }
                                break;
                            case 7:
                                MathUtil.splitInto(hashInfos[0].hash[5], "\\|", -1, hashes);
                                while (hashes.size() < 4) {
                                    hashes.add("");
                                }
                                hashes.set(3, hash[0]);
                                hashInfos[0].hash[5] = "";
                                for (int i = 0; i < hashes.size() && i < 4; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[5] = hashInfos[0].hash[5] + "|";
                                    }
                                    hashInfos[0].hash[5] = hashInfos[0].hash[5] + h;
                                }
                                break;
                            default:
                                MathUtil.splitInto(hashInfos[0].hash[index - 1], "\\|", -1, hashes);
                                while (hashes.size() < 2) {
                                    hashes.add("");
                                }
                                hashes.set(1, hash[0]);
                                hashInfos[0].hash[index - 1] = "";
                                for (int i = 0; i < hashes.size() && i < 2; ++i) {
                                    String h = hashes.get(i);
                                    if (i > 0) {
                                        hashInfos[0].hash[index - 1] = hashInfos[0].hash[index - 1] + "|";
                                    }
                                    hashInfos[0].hash[index - 1] = hashInfos[0].hash[index - 1] + h;
                                }
                                break;
                        }
                    }
                    else if (checkedItemPosition == 1) {
                        MathUtil.splitInto(hashInfos[5].hash[index], "\\|", -1, hashes);
                        while (hashes.size() < 2) {
                            hashes.add("");
                        }
                        hashes.set(1, hash[1]);
                        hashInfos[5].hash[index] = "";
                        for (int i = 0; i < hashes.size() && i < 2; ++i) {
                            String h = hashes.get(i);
                            if (i > 0) {
                                hashInfos[5].hash[index] = hashInfos[5].hash[index] + "|";
                            }
                            hashInfos[5].hash[index] = hashInfos[5].hash[index] + h;
                        }
                    }
                    else if (checkedItemPosition == 2) {
                        MathUtil.splitInto(hashInfos[3].hash[index], "\\|", -1, hashes);
                        while (hashes.size() < 2) {
                            hashes.add("");
                        }
                        hashes.set(1, hash[2]);
                        hashInfos[3].hash[index] = "";
                        for (int i = 0; i < hashes.size() && i < 2; ++i) {
                            String h = hashes.get(i);
                            if (i > 0) {
                                hashInfos[3].hash[index] = hashInfos[3].hash[index] + "|";
                            }
                            hashInfos[3].hash[index] = hashInfos[3].hash[index] + h;
                        }
                    }
                    else if (checkedItemPosition == 3) {
                        int muzzleIndex = index / 3;
                        int subIndex = index % 3;
                        MathUtil.splitInto(hashInfos[2].hash[muzzleIndex], "\\|", -1, hashes);
                        while (hashes.size() < 6) {
                            hashes.add("");
                        }
                        hashes.set(subIndex + 3, hash[3]);
                        hashInfos[2].hash[muzzleIndex] = "";
                        for (int i = 0; i < hashes.size() && i < 6; ++i) {
                            String h = hashes.get(i);
                            if (i > 0) {
                                hashInfos[2].hash[muzzleIndex] = hashInfos[2].hash[muzzleIndex] + "|";
                            }
                            hashInfos[2].hash[muzzleIndex] = hashInfos[2].hash[muzzleIndex] + h;
                        }
                    }
                    else if (checkedItemPosition == 4) {
                        MathUtil.splitInto(hashInfos[7].hash[index], "\\|", -1, hashes);
                        while (hashes.size() < 2) {
                            hashes.add("");
                        }
                        hashes.set(1, hash[5]);
                        hashInfos[7].hash[index] = "";
                        for (int i = 0; i < hashes.size() && i < 2; ++i) {
                            String h = hashes.get(i);
                            if (i > 0) {
                                hashInfos[7].hash[index] = hashInfos[7].hash[index] + "|";
                            }
                            hashInfos[7].hash[index] = hashInfos[7].hash[index] + h;
                        }
                    }
                }
                if (needsUpdate) {
                    WeaponDetectorClient.getInstance().scheduleSave();
                    OverlayManager.getInstance().showMessage(view.context, view.context.getString(R.string.save_success), true);
                    wdc.enableWeaponDetect(true, null, null, null, null, null, true);
                    view.refreshAccessoryList();
                }
            }
        }
    }

    public static void nudgePosition(AccessoryCalibrationView view, int dx, int dy) {
        WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
        ToastUtil.makeText(view.context, view.context.getString(R.string.calibrate_accessory_position_moved), true).show();
        WeaponConfig.BagInfo[] bagInfos = wdc.getBagInfos();
        if (bagInfos != null) {
            for (WeaponConfig.BagInfo bagInfo : bagInfos) {
                WeaponConfig.HashInfo[] hashInfos = null;
                if (view.weaponSlotList.getCheckedItemPosition() == 0) {
                    hashInfos = bagInfo.first;
                } else {
                    hashInfos = bagInfo.second;
                }
                if (view.isMode2Calibration) {
                    int checkedItemPosition = view.accessoryList.getCheckedItemPosition();
                    if (checkedItemPosition == 0) {
                        hashInfos[0].position.offset(dx, 0);
                    }
                    else if (checkedItemPosition == 1) {
                        hashInfos[5].position.offset(dx, 0);
                    }
                    else if (checkedItemPosition == 2) {
                        hashInfos[3].position.offset(dx, 0);
                    }
                    else if (checkedItemPosition == 3) {
                        hashInfos[2].position.offset(dx, 0);
                    }
                }
                if (view.isMode2Calibration) {
                    // 未设置的系数按 1 处理，纵向偏移折算进系数
                    if (view.accessoryList.getCheckedItemPosition() == 0) {
                        if (hashInfos[0].mode2Factor == 0) hashInfos[0].mode2Factor = 1;
                        hashInfos[0].mode2Factor = (hashInfos[0].mode2Factor * hashInfos[0].position.top + dy) / hashInfos[0].position.top;
                    }
                    else {
                        if (hashInfos[5].mode2Factor == 0) hashInfos[5].mode2Factor = 1;
                        hashInfos[5].mode2Factor = (hashInfos[5].mode2Factor * hashInfos[5].position.top + dy) / hashInfos[5].position.top;
                        if (hashInfos[3].mode2Factor == 0) hashInfos[3].mode2Factor = 1;
                        hashInfos[3].mode2Factor = (hashInfos[3].mode2Factor * hashInfos[3].position.top + dy) / hashInfos[3].position.top;
                        if (hashInfos[2].mode2Factor == 0) hashInfos[2].mode2Factor = 1;
                        hashInfos[2].mode2Factor = (hashInfos[2].mode2Factor * hashInfos[2].position.top + dy) / hashInfos[2].position.top;
                    }
                }
                else {
                    int checkedItemPosition2 = view.accessoryList.getCheckedItemPosition();
                    if (checkedItemPosition2 == 0) {
                        hashInfos[0].position.offset(dx, dy);
                    }
                    else if (checkedItemPosition2 == 1) {
                        hashInfos[5].position.offset(dx, dy);
                    }
                    else if (checkedItemPosition2 == 2) {
                        hashInfos[3].position.offset(dx, dy);
                    }
                    else if (checkedItemPosition2 == 3) {
                        hashInfos[2].position.offset(dx, dy);
                    }
                }
            }
            wdc.scheduleSave();
            wdc.enableWeaponDetect(true, null, null, null, null, null, true);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        InputClient.getInstance().enableDetectAdjust(true);
        WeaponDetectorClient.getInstance().enableWeaponDetect(true, null, null, null, null, null, true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivel.input.api.action.BAG_TITLE");
        context.registerReceiver(bagTitleReceiver, intentFilter);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InputClient.getInstance().enableDetectAdjust(false);
        // 停止检测任务
        WeaponDetectorClient.getInstance().setSuspended(true);
        context.unregisterReceiver(bagTitleReceiver);
    }
}
