/*
 * Runs a floating, draggable overlay that walks the user through detecting five on-screen
 * controls, one after another: two arm keys, the sight, squat and voldemort. Each press of the
 * next-step button moves the step and substep state machine forward. A detection step puts a
 * spotlight on the scan area, starts the weapon detector and polls it every 200 ms through
 * GuideHandler. When a poll succeeds, the handler sets substep 3 and clicks the button itself, and
 * that click broadcasts which key was found. If the first arm is never found, the handler loads
 * the other phone profiles one at a time, and cancelling before that arm is found puts the
 * original profile back.
 */
package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;

/**
 * 按键识别映射向导悬浮窗
 */
public final class IdentifyGuideView extends LinearLayout {
    /**
     * Message code for the detection poll. Every send first removes any pending one, so at most
     * one poll is ever queued.
     */
    private static final int MSG_DETECT = 0x3e9;
    public final Context context;
    /**
     * Polls the detector on the looper of the thread that built this view, since it is created
     * with the no-argument Handler constructor.
     */
    public final GuideHandler handler;
    /**
     * 表示向导的步骤
     * 0、1——开始提示，2——第一个 arm 键，3——第二个 arm 键，4——开镜，5——下蹲，
     * 6——voldemort，7——完成面板
     */
    public int step = 0;
    /**
     * 某向导步骤下的子步骤
     * 0——提示，1——显示扫描区域，2——开始检测，3——检测成功
     */
    public int substep = 0;
    public final TextView titleView;
    public final TextView contentView;
    public final TextView warningView;
    public final TextView nextStepButton;
    /**
     * True when the guide was opened from quick setting. It changes what cancel and apply do with
     * the key panel, the key name that apply broadcasts, and whether the package config is
     * re-applied on detach.
     */
    public boolean quickSetting = false;
    /**
     * Display size, read once in the constructor. Dragging uses it to keep the window on screen.
     */
    public final Point screenSize = new Point();
    public final WindowManager windowManager;
    /**
     * Window parameters of this overlay. They must be supplied through setParams before the first
     * touch, because onTouchEvent reads and updates them.
     */
    public WindowManager.LayoutParams layoutParams;
    public boolean attachedToWindow = false;
    /**
     * Phone profiles still left to try when the first arm is not found. It holds every profile for
     * the current screen size except ownPhoneId, in config order, and the step 2 poll removes them
     * from the front.
     */
    public final ArrayList pendingPhones;
    /**
     * Profile id that was active when the guide opened. Cancel restores it if the handler swapped
     * profiles before the first arm was found.
     */
    public final int ownPhoneId;
    public final int viewWidth;
    /**
     * Set when a detection run starts and cleared only when substep 1 arms the step again. Extra
     * clicks on substep 2 therefore cannot start a second run or queue more polls.
     */
    public boolean detecting = false;
    /**
     * Polls left before the current step fails. Refilled to 10 after each failure, repeated arm or
     * success.
     */
    public int retryCountdown = 10;
    /**
     * Bounds reported when the first arm is detected. Step 3 rejects any second arm whose bounds
     * overlap these.
     */
    public Rect detectedArea;
    /**
     * Raw screen point the drag measures from. The clamping in onTouchEvent shifts it so the
     * window follows the finger at once after it hits an edge.
     */
    public float touchAnchorX;
    public float touchAnchorY;
    /**
     * Window position at ACTION_DOWN, added to the finger offset while dragging.
     */
    public float viewStartX;
    public float viewStartY;
    /**
     * Set once the first arm succeeds. After that, cancel keeps whatever profile the handler
     * switched to, because that profile matched.
     */
    public boolean firstArmDone = false;

    /**
     * Inflates the layout, wires the cancel and next-step buttons, and then builds the list of
     * other phone profiles. The listeners read ownPhoneId and pendingPhones only when clicked,
     * which is after this constructor has assigned them.
     */
    public IdentifyGuideView(Context context, boolean quickSetting) {
        super(context);
        this.context = context;
        this.quickSetting = quickSetting;
        this.handler = new GuideHandler(this);
        LayoutInflater.from(context).inflate(R.layout.floatview_identify_guide, this);
        Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
        windowManager = (WindowManager) systemService;
        int viewWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_active_guide_width);
        this.viewWidth = viewWidth;
        // Fills screenSize from the default display. It is not re-read later.
        windowManager.getDefaultDisplay().getSize(screenSize);

        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        warningView = (TextView) findViewById(R.id.tv_warnning);

        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener() {
            // Cancel tears down the guide at any step: it deals with the key panel, resets the
            // overlays, and removes the guide and its spotlight.
            @Override
            public final void onClick(View view) {
                OverlayManager overlayManager = OverlayManager.getInstance();
                // From quick setting the key panel is discarded outright. Otherwise it is only
                // made visible again, since it was hidden for the guide.
                if (quickSetting) {
                    MineNexView float_mapping_view = overlayManager.activeKeyPanel;
                    if (float_mapping_view != null) {
                        overlayManager.removeView(float_mapping_view);
                        overlayManager.activeKeyPanel = null;
                    }
                } else {
                    View view_active = overlayManager.activeKeyPanel;
                    if (view_active != null) {
                        view_active.setVisibility(View.VISIBLE);
                    }
                }
                // Removing the guide window leads to onDetachedFromWindow, which stops the poll
                // and pauses detection.
                overlayManager.resetOverlays();
                IdentifyGuideView guideView = overlayManager.guideView;
                if (guideView != null) {
                    overlayManager.removeView(guideView);
                    overlayManager.guideView = null;
                }
                SpotlightView showHolder = overlayManager.showHolder;
                if (showHolder != null) {
                    overlayManager.removeView(showHolder);
                    overlayManager.showHolder = null;
                    overlayManager.showHolderParams = null;
                }
                WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
                // Step 2 may have loaded other profiles while searching for the first arm. Without
                // a success, the starting profile is saved back, its weapon config is reloaded and
                // the key panel's orientation is updated to match.
                if (!firstArmDone) {
                    String packageName = GameConfig.getInstance().currentName;
                    int id = ownPhoneId;
                    DbManager.getInstance().setPhoneInfoId(id, packageName);
                    detectorClient.loadWeaponConfig(packageName, true, false);
                    MineNexView keyPanel = overlayManager.activeKeyPanel;
                    if (keyPanel != null) {
                        keyPanel.updatePhoneOrientation(id);
                    }
                }
            }
        });
        nextStepButton = (TextView) findViewById(R.id.tv_next_step);
        // Each click advances the guide. Inside a detection step, substep 0 shows a hint, substep
        // 1 shows the spotlight, substep 2 starts detection, and substep 3, reached only through
        // the handler's performClick, records success and moves to the next step.
        nextStepButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Steps 0 and 1 are intro text. Clicking on step 1 enters step 2 at substep 0 and
                // falls through to show the first arm hint in the same click.
                switch (step) {
                    case 0:
                        step = 1;
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_hint2));
                        return;
                    case 1:
                        step = 2;
                        substep = 0;
                        break;
                }

                // The substep-1 branches below leave scan_rect set and break to the spotlight code
                // after this switch. Every other branch returns first.
                WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
                Rect scan_rect;
                switch (step) {
                    case 2:
                        titleView.setText(context.getString(R.string.property_setting_touch_arms, 1));

                        // In all five detection steps, substep 1 puts the spotlight on the rect
                        // from the detector client and substep 2 starts the run on the rect the
                        // overlay manager now reports.
                        switch (substep) {
                            case 0:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_arm1_hint));
                                substep = 1;
                                return;
                            case 1:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_arm1));
                                OverlayManager.getInstance().setPanelVisibility(View.VISIBLE);
                                // First throttle area (last argument 0) for the current profile,
                                // passed with -1 as the second argument.
                                scan_rect = detectorClient.getThrottleRect(WeaponDetectorClient.getInstance().getPhoneInfoId(), -1, 0);
                                break;
                            // Starts a run on the first detection slot of enableWeaponDetect.
                            // Steps 3 to 6 use the second to fifth slots, and the remaining slots
                            // stay null.
                            case 2:
                                if (detecting) {
                                    return;
                                } else {
                                    detecting = true;
                                    warningView.setText(R.string.identify_mapping_guide_running);
                                    warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                                    Rect scan_area = OverlayManager.getInstance().getScanRect();
                                    detectorClient.enableWeaponDetect(true, scan_area, null, null,
                                            null, null, true);
                                    // The first poll runs 200 ms from now. GuideHandler keeps
                                    // rescheduling until it succeeds or gives up.
                                    handler.removeMessages(MSG_DETECT);
                                    handler.sendEmptyMessageDelayed(MSG_DETECT, 200);
                                    return;
                                }
                            // Reached through performClick from the handler after a detection. It
                            // broadcasts key name V1, hides the panel, shows the success text and
                            // moves to step 3 at substep 0, so the next click shows the next hint.
                            case 3:
                                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                                intent.putExtra("keyName", "V1");
                                context.sendBroadcast(intent);
                                OverlayManager.getInstance().setPanelVisibility(View.GONE);
                                warningView.setText(R.string.identify_mapping_guide_success);
                                warningView.setTextColor(context.getResources().getColor(R.color.color_identify));
                                step = 3;
                                substep = 0;
                                // From here on, cancel keeps the profile now loaded.
                                firstArmDone = true;
                                return;
                            default:
                                return;
                        }
                        break;
                    case 3:
                        titleView.setText(context.getString(R.string.property_setting_touch_arms, 2));

                        switch (substep) {
                            case 0:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_arm2_hint));
                                substep = 1;
                                return;
                            case 1:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_arm2));
                                OverlayManager.getInstance().setPanelVisibility(View.VISIBLE);
                                // Same flow as the first arm, but with throttle index 1. The
                                // handler also checks that the detected bounds do not overlap the
                                // first arm's.
                                scan_rect = detectorClient.getThrottleRect(WeaponDetectorClient.getInstance().getPhoneInfoId(), -1, 1);
                                break;
                            case 2:
                                if (detecting) {
                                    return;
                                } else {
                                    detecting = true;
                                    warningView.setText(R.string.identify_mapping_guide_running);
                                    warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                                    Rect scan_area = OverlayManager.getInstance().getScanRect();
                                    detectorClient.enableWeaponDetect(true, null, scan_area, null,
                                            null, null, true);
                                    handler.removeMessages(MSG_DETECT);
                                    handler.sendEmptyMessageDelayed(MSG_DETECT, 200);
                                    return;
                                }
                            case 3:
                                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                                intent.putExtra("keyName", "V2");
                                context.sendBroadcast(intent);
                                OverlayManager.getInstance().setPanelVisibility(View.GONE);
                                warningView.setText(R.string.identify_mapping_guide_success);
                                warningView.setTextColor(context.getResources().getColor(R.color.color_identify));
                                step = 4;
                                substep = 0;
                                return;
                            default:
                                return;
                        }
                        break;
                    case 4:
                        // Sight step. The spotlight uses the fallback rect, and the handler waits
                        // for sightState to read 1.
                        titleView.setText(context.getString(R.string.sight_mirror));

                        switch (substep) {
                            case 0:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_sight_hint));
                                substep = 1;
                                return;
                            case 1:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_sight));
                                OverlayManager.getInstance().setPanelVisibility(View.VISIBLE);
                                scan_rect = detectorClient.getFallbackRect(WeaponDetectorClient.getInstance().getPhoneInfoId(), -1);
                                break;
                            case 2:
                                if (detecting) {
                                    return;
                                } else {
                                    detecting = true;
                                    warningView.setText(R.string.identify_mapping_guide_running);
                                    warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                                    Rect scan_area = OverlayManager.getInstance().getScanRect();
                                    detectorClient.enableWeaponDetect(true, null, null, scan_area,
                                            null, null, true);
                                    handler.removeMessages(MSG_DETECT);
                                    handler.sendEmptyMessageDelayed(MSG_DETECT, 200);
                                    return;
                                }
                            case 3:
                                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                                intent.putExtra("keyName", "V3");
                                context.sendBroadcast(intent);
                                OverlayManager.getInstance().setPanelVisibility(View.GONE);
                                warningView.setText(R.string.identify_mapping_guide_success);
                                warningView.setTextColor(context.getResources().getColor(R.color.color_identify));
                                step = 5;
                                substep = 0;
                                return;
                            default:
                                return;
                        }
                        break;
                    case 5:
                        // Squat step. The spotlight uses the aim rect, and the handler waits for
                        // assistIntensities to read 1.
                        titleView.setText(context.getString(R.string.squat));

                        switch (substep) {
                            case 0:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_squat_hint));
                                substep = 1;
                                return;
                            case 1:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_squat));
                                OverlayManager.getInstance().setPanelVisibility(View.VISIBLE);
                                scan_rect = detectorClient.getAimRect(WeaponDetectorClient.getInstance().getPhoneInfoId(), -1);
                                break;
                            case 2:
                                if (detecting) {
                                    return;
                                } else {
                                    detecting = true;
                                    warningView.setText(R.string.identify_mapping_guide_running);
                                    warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                                    Rect scan_area = OverlayManager.getInstance().getScanRect();
                                    detectorClient.enableWeaponDetect(true, null, null, null, scan_area,
                                            null, true);
                                    handler.removeMessages(MSG_DETECT);
                                    handler.sendEmptyMessageDelayed(MSG_DETECT, 200);
                                    return;
                                }
                            case 3:
                                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                                intent.putExtra("keyName", "V4");
                                context.sendBroadcast(intent);
                                OverlayManager.getInstance().setPanelVisibility(View.GONE);
                                warningView.setText(R.string.identify_mapping_guide_success);
                                warningView.setTextColor(context.getResources().getColor(R.color.color_identify));
                                step = 6;
                                substep = 0;
                                return;
                            default:
                                return;
                        }
                        break;
                    case 6:
                        // Voldemort step. The spotlight uses the trigger rect, and the handler
                        // waits for assistIntensities to read 2.
                        titleView.setText(context.getString(R.string.voldemort));

                        switch (substep) {
                            case 0:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_voldemort_hint));
                                substep = 1;
                                return;
                            case 1:
                                warningView.setText("");
                                contentView.setText(context.getString(R.string.identify_mapping_guide_step_voldemort));
                                OverlayManager.getInstance().setPanelVisibility(View.VISIBLE);
                                scan_rect = detectorClient.getTriggerRect(WeaponDetectorClient.getInstance().getPhoneInfoId(), -1);
                                break;
                            case 2:
                                if (detecting) {
                                    return;
                                } else {
                                    detecting = true;
                                    warningView.setText(R.string.identify_mapping_guide_running);
                                    warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                                    Rect scan_area = OverlayManager.getInstance().getScanRect();
                                    detectorClient.enableWeaponDetect(true, null, null, null, null,
                                            scan_area, true);
                                    handler.removeMessages(MSG_DETECT);
                                    handler.sendEmptyMessageDelayed(MSG_DETECT, 200);
                                    return;
                                }
                            case 3:
                                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                                intent.putExtra("keyName", "V5");
                                context.sendBroadcast(intent);
                                OverlayManager.getInstance().setPanelVisibility(View.GONE);
                                warningView.setText(R.string.identify_mapping_guide_success);
                                warningView.setTextColor(context.getResources().getColor(R.color.color_identify));
                                step = 7;
                                substep = 0;
                                return;
                            default:
                                return;
                        }
                        break;

                    // Step 7 takes two clicks: the first shows the finished panel and turns the
                    // button into apply, and the second broadcasts the result and closes the
                    // guide.
                    case 7:
                        warningView.setText("");
                        if (substep == 0) {
                            titleView.setText(context.getString(R.string.identify_mapping_guide));
                            contentView.setText(context.getString(R.string.identify_mapping_guide_finished));
                            nextStepButton.setText(R.string.apply);
                            // make the button apply
                            substep++;
                            return;
                        } else {
                            // apply changes
                            Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                            // Receivers tell the two kinds of run apart by the key name:
                            // quicksetting or finished.
                            intent.putExtra("keyName", quickSetting ? "quicksetting" : "finished");
                            context.sendBroadcast(intent);

                            // Only the normal flow shows the key panel again. Quick setting leaves
                            // it as it is.
                            if (!quickSetting) {
                                // pop keypanel
                                View float_mapping_view = OverlayManager.getInstance().activeKeyPanel;
                                if (float_mapping_view != null) {
                                    float_mapping_view.setVisibility(View.VISIBLE);
                                }
                            }
                            // close the guide and its spotlight
                            OverlayManager.getInstance().resetOverlays();
                            // Removes the guide and its spotlight, in the same order as cancel.
                            OverlayManager guideManager = OverlayManager.getInstance();
                            IdentifyGuideView guideView = guideManager.guideView;
                            if (guideView != null) {
                                guideManager.removeView(guideView);
                                guideManager.guideView = null;
                            }
                            OverlayManager holderManager = OverlayManager.getInstance();
                            SpotlightView showHolder = holderManager.showHolder;
                            if (showHolder != null) {
                                holderManager.removeView(showHolder);
                                holderManager.showHolder = null;
                                holderManager.showHolderParams = null;
                            }
                            return;
                        }
                    default:
                        return;
                }
                // Places the spotlight on the chosen scan rect. This code runs only after a
                // substep-1 branch, the one path that assigns scan_rect.
                OverlayManager overlayManager = OverlayManager.getInstance();
                int centerX = scan_rect.centerX();
                int centerY = scan_rect.centerY();
                // Half the rect's diagonal, so the circle covers the whole rect. For example, a
                // 300 by 400 rect has a 500 diagonal and so a radius of 250.
                int radius = (int) (Math.sqrt((scan_rect.width() * scan_rect.width()) + (scan_rect.height() * scan_rect.height())) / 2);
                SpotlightView showHolder = overlayManager.showHolder;
                if (showHolder != null) {
                    showHolder.centerX = centerX;
                    showHolder.centerY = centerY;
                    showHolder.radius = radius;
                    showHolder.invalidate();
                }

                // The step is now armed: the next click starts detection, and clearing detecting
                // lets that click through.
                substep = 2;
                detecting = false;
            }
        });
        // Collects every phone profile for the input client's screen size except the active one,
        // as fallbacks for the first arm search.
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        pendingPhones = new ArrayList();
        ownPhoneId = client.getPhoneInfoId();
        WeaponConfig.PhoneInfo[] allPhoneInfo;
        // Without a weapon config no fallbacks are gathered, so step 2 fails as soon as its first
        // countdown runs out.
        if (client.weaponConfig != null) {
            InputClient inputClient = InputClient.getInstance();
            allPhoneInfo = client.weaponConfig.getAllPhoneInfo(inputClient.screenWidth, inputClient.screenHeight);
        } else {
            allPhoneInfo = null;
        }
        if (allPhoneInfo != null) {
            int length = allPhoneInfo.length;
            for (int i = 0; i < length; i++) {
                WeaponConfig.PhoneInfo phoneInfo = allPhoneInfo[i];
                if (phoneInfo.id != ownPhoneId) {
                    pendingPhones.add(phoneInfo);
                }
            }
        }
    }

    /**
     * Stops polling and pauses detection whenever the guide leaves the window, so the handler
     * never works on a detached view.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears queued polls only if this view was attached, then marks it detached.
        if (attachedToWindow) {
            handler.removeMessages(MSG_DETECT);
            attachedToWindow = false;
        }
        WeaponDetectorClient.getInstance().pauseDetect(true);
        // A quick-setting run re-applies the current package config for the device index once the
        // guide is gone.
        if (quickSetting) {
            GameConfig gameConfig = GameConfig.getInstance();
            Context viewContext = context;
            String packageName = GameConfig.getInstance().currentName;
            gameConfig.applyPackageConfig(viewContext, DeviceManager.getInstance().deviceIndex, packageName);
        }
    }

    /**
     * Drags the floating window with the finger and clamps it inside screenSize. It returns true
     * for every event, so it keeps ACTION_DOWN and the MOVE events that follow.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        switch (ev.getAction()) {
            // Records the finger and window positions the drag is measured from.
            case MotionEvent.ACTION_DOWN:
                touchAnchorX = (float) rawX;
                touchAnchorY = (float) rawY;
                viewStartX = (float) layoutParams.x;
                viewStartY = (float) layoutParams.y;
                break;

            case MotionEvent.ACTION_MOVE:
                // The new x is the window's start plus how far the finger has moved since the
                // anchor.
                layoutParams.x = (int) ((((float) rawX) + viewStartX) - touchAnchorX);
                // avoid it slipping out of the screen
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                    touchAnchorX = ((float) rawX) + viewStartX;
                } else if (layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    // At the right edge the anchor is set so that the same formula gives exactly
                    // the clamped x for this raw position.
                    touchAnchorX = (((float) rawX) + viewStartX) - ((float) layoutParams.x);
                }
                // The vertical axis is clamped the same way, against the screen height and the
                // view's height.
                layoutParams.y = (int) ((((float) rawY) + viewStartY) - touchAnchorY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                    touchAnchorY = ((float) rawY) + viewStartY;
                } else if (layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    touchAnchorY = (((float) rawY) + viewStartY) - ((float) layoutParams.y);
                }
                // Pushes the new position to the window manager on every move.
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        return true;
    }

    /**
     * Takes one poll off the countdown. The handler calls it on each poll that is still waiting.
     */
    public static void decrementRetry(IdentifyGuideView view) {
        view.retryCountdown--;
    }

    /**
     * Marks the view attached, which allows onDetachedFromWindow to clear queued polls later.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attachedToWindow) {
            attachedToWindow = true;
        }
    }

    /**
     * Drives detection for the current step. Each MSG_DETECT reads the detector client's latest
     * state, then succeeds, fails, switches profile or schedules the next poll 200 ms later.
     */
    public static final class GuideHandler extends Handler {
        public final IdentifyGuideView view;

        public GuideHandler(IdentifyGuideView view) {
            this.view = view;
        }

        @Override
        public final void handleMessage(Message message) {
            WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
            // Handles only the poll message. Any other what value does nothing.
            if (message.what == MSG_DETECT) {
                IdentifyGuideView guideView = this.view;
                int next_step = guideView.step;

                // Steps outside 2 to 6 fall to the reschedule at the end.
                switch (next_step) {
                    case 2:
                        // A negative activatedWeapon means the arm has not been detected yet.
                        if (detectorClient.activatedWeapon < 0) {
                            // Starting from 10, the countdown reaches 0 after ten polls, so the
                            // eleventh poll, about 2.2 s after the run began, fails or switches
                            // profile.
                            if (guideView.retryCountdown <= 0) {
                                // With no profiles left, it reports failure: -1 selects the
                                // fail_with_off text and any other negative value the plain fail
                                // text. It then returns to substep 0 with a fresh countdown, so
                                // the user must step through the hint and spotlight again.
                                if (guideView.pendingPhones.isEmpty()) {
                                    if (detectorClient.activatedWeapon == -1) {
                                        guideView.warningView.setText(R.string.identify_mapping_guide_fail_with_off);
                                    } else {
                                        guideView.warningView.setText(R.string.identify_mapping_guide_fail);
                                    }

                                    guideView.warningView.setTextColor(guideView.context.getResources().getColor(R.color.base_color_assist_red));
                                    OverlayManager.getInstance().setPanelVisibility(View.GONE);
                                    guideView.step = 2;
                                    guideView.substep = 0;
                                    guideView.retryCountdown = 10;
                                    return;
                                } else {
                                    // no detection yet: try the next phone profile
                                    String package_name = GameConfig.getInstance().currentName;
                                    // Loads the next fallback profile, saves it for the package
                                    // and restarts detection on the current scan rect, while the
                                    // poll loop keeps running.
                                    DbManager gameDatabase = DbManager.getInstance();
                                    // Takes the first remaining profile, which shrinks
                                    // pendingPhones by one for each switch.
                                    int phone_id = ((WeaponConfig.PhoneInfo) this.view.pendingPhones.remove(0)).id;
                                    gameDatabase.setPhoneInfoId(phone_id, package_name);
                                    detectorClient.loadWeaponConfig(package_name, true, false);
                                    int currentStep = this.view.step;
                                    Rect scan_ocr_rect = null;
                                    Rect scan_rect = null;
                                    // In this branch the step is 2, so the scan rect goes into the
                                    // first detection slot, as it did when the run started.
                                    if (currentStep == 2) {
                                        scan_rect = OverlayManager.getInstance().getScanRect();
                                    } else {
                                        scan_ocr_rect = OverlayManager.getInstance().getScanRect();
                                    }

                                    detectorClient.enableWeaponDetect(true, scan_rect, scan_ocr_rect,
                                            null, null, null, true);
                                    // Updates the key panel's orientation to the profile just
                                    // loaded.
                                    MineNexView keyPanel = OverlayManager.getInstance().activeKeyPanel;
                                    if (keyPanel != null) {
                                        keyPanel.updatePhoneOrientation(phone_id);
                                    }
                                    guideView = this.view;
                                    // A longer window for the new profile. The decrement below
                                    // makes it 19 at once, so each profile gets twenty polls,
                                    // about 4 s.
                                    guideView.retryCountdown = 20;
                                }
                            }

                            IdentifyGuideView.decrementRetry(guideView);
                        } else {
                            // Keeps the first arm's bounds for the overlap check in step 3, then
                            // finishes the step through a click.
                            guideView.detectedArea = detectorClient.bounds;
                            guideView.substep = 3;
                            guideView.retryCountdown = 10;
                            guideView.nextStepButton.performClick();
                            return;
                        }
                        break;
                    case 3:
                        // The second arm fails the same way as the first, but it never switches
                        // profile.
                        if (detectorClient.activatedWeapon < 0) {
                            if (guideView.retryCountdown <= 0) {
                                int activatedWeapon = detectorClient.activatedWeapon;
                                if (activatedWeapon == -1) {
                                    guideView.warningView.setText(R.string.identify_mapping_guide_fail_with_off);
                                } else {
                                    guideView.warningView.setText(R.string.identify_mapping_guide_fail);
                                }

                                guideView.warningView.setTextColor(guideView.context.getResources().getColor(R.color.base_color_assist_red));
                                OverlayManager.getInstance().setPanelVisibility(View.GONE);
                                guideView.step = 3;
                                guideView.substep = 0;
                                guideView.retryCountdown = 10;
                                return;
                            } else {
                                IdentifyGuideView.decrementRetry(guideView);
                            }
                        } else if (Rect.intersects(guideView.detectedArea, detectorClient.bounds)) {
                            OverlayManager.getInstance().setPanelVisibility(View.GONE);
                            guideView.warningView.setText(R.string.identify_mapping_guide_arm_repeat);
                            guideView.warningView.setTextColor(guideView.context.getResources().getColor(R.color.base_color_assist_red));
                            guideView.substep = 1;
                            guideView.retryCountdown = 10;
                            return;
                        } else {
                            guideView.substep = 3;
                            guideView.retryCountdown = 10;
                            guideView.nextStepButton.performClick();
                            return;
                        }
                        break;
                    case 4:
                        // The sight counts as found when sightState reads 1. Otherwise the step
                        // follows the same countdown and failure rules as the arms.
                        if (detectorClient.sightState == 1) {
                            guideView.substep = 3;
                            guideView.retryCountdown = 10;
                            guideView.nextStepButton.performClick();
                            return;
                        } else if (guideView.retryCountdown <= 0) {
                            guideView.warningView.setText(R.string.identify_mapping_guide_step_sight_fail);
                            guideView.warningView.setTextColor(guideView.context.getResources().getColor(R.color.base_color_assist_red));
                            OverlayManager.getInstance().setPanelVisibility(View.GONE);
                            guideView.step = 4;
                            guideView.substep = 0;
                            guideView.retryCountdown = 10;
                            return;
                        } else {
                            IdentifyGuideView.decrementRetry(guideView);
                        }
                        break;
                    case 5:
                        // Squat counts as found when assistIntensities reads 1.
                        if (detectorClient.assistIntensities == 1) {
                            guideView.substep = 3;
                            guideView.retryCountdown = 10;
                            guideView.nextStepButton.performClick();
                            return;
                        } else if (guideView.retryCountdown <= 0) {
                            guideView.warningView.setText(R.string.identify_mapping_guide_step_squat_fail);
                            guideView.warningView.setTextColor(guideView.context.getResources().getColor(R.color.base_color_assist_red));
                            OverlayManager.getInstance().setPanelVisibility(View.GONE);
                            guideView.step = 5;
                            guideView.substep = 0;
                            guideView.retryCountdown = 10;
                            return;
                        } else {
                            IdentifyGuideView.decrementRetry(guideView);
                        }
                        break;
                    case 6:
                        // Voldemort counts as found when assistIntensities reads 2. Success goes
                        // straight to the click that records it.
                        if (detectorClient.assistIntensities == 2) {
                            guideView.substep = 3;
                            guideView.nextStepButton.performClick();
                            return;
                        } else if (guideView.retryCountdown <= 0) {
                            guideView.warningView.setText(R.string.identify_mapping_guide_step_voldemort_fail);
                            guideView.warningView.setTextColor(guideView.context.getResources().getColor(R.color.base_color_assist_red));
                            OverlayManager.getInstance().setPanelVisibility(View.GONE);
                            guideView.step = 6;
                            guideView.substep = 0;
                            guideView.retryCountdown = 10;
                            return;
                        } else {
                            IdentifyGuideView.decrementRetry(guideView);
                        }
                        break;
                }
                // Still waiting, so the next poll is queued 200 ms out, with any duplicate dropped
                // first.
                this.view.handler.removeMessages(MSG_DETECT);
                this.view.handler.sendEmptyMessageDelayed(MSG_DETECT, 200);
            }
        }
    }

    /**
     * Width from the float_active_guide_width dimension, read once in the constructor.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Stores the window parameters that dragging moves. They must be set before the view receives
     * touches.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

}
