/*
 * Floating overlay panel for building sight templates. While it is attached, it re-reads a shared
 * st.png capture under a file lock every 500 ms. It lists nine sight slots, marks those already
 * saved with '*', and crops the current capture into the chosen slot's ssN.pngx file. It also
 * edits a per-config detector factor, held in the range 15..35 through DbManager, and refreshes
 * the weapon detector after each change. It is dragged by rewriting its WindowManager layout
 * params, which setParams must supply before the first touch. Attaching and detaching switch
 * InputClient's detect-adjust mode on and off.
 */
package app.minenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.shared.FeatureFlags;
import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public final class SightCalibrationView extends LinearLayout {
    public final Context context;
    public final WindowManager windowManager;
    /**
     * Filled from the default display in the constructor and used to keep dragging on screen; it
     * stays (0,0) if no window manager is available.
     */
    public final Point screenSize = new Point();
    /**
     * onTouchEvent dereferences this, so it must be set before any touch arrives.
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * Holds the capture, the lock file and the slot templates, separated by game and screen
     * resolution.
     */
    public final File sightDir;
    /**
     * Latest decoded capture. It is null until a read succeeds, and the save button does nothing
     * while it is null.
     */
    public Bitmap sightBitmap;
    public final ListView sightList;
    public final ImageView sightImage;
    /**
     * Detector factor shown in the value label; the constructor and the +/- buttons keep it within
     * 15..35.
     */
    public int value;
    /**
     * The raw finger position and window position at ACTION_DOWN; ACTION_MOVE measures from them
     * and rewrites touchDown when it clamps.
     */
    public float touchDownX;
    public float touchDownY;
    public float windowStartX;
    public float windowStartY;

    public SightCalibrationView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_detect_adjust, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        }
        InputClient inputClient = InputClient.getInstance();
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        // Example path: gameName "g" on a 1920x1080 screen gives weapons/g/1920x1080 under the
        // detector storage path.
        sightDir = new File(client.getStoragePath(), DialogUtil.create("weapons/").append(client.gameName).append("/").append(inputClient.screenWidth).append("x").append(inputClient.screenHeight).toString());
        sightImage = findViewById(R.id.sightSwitcher);
        sightBitmap = null;
        // First read runs after 500 ms; the runnable then schedules itself again.
        sightImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileLock lock = null;
                FileInputStream is = null;
                FileOutputStream lockOs = null;
                try {
                    lockOs = new FileOutputStream(new File(sightDir, "lock"));
                    // An exclusive FileChannel lock on sightDir/lock is held while st.png is
                    // decoded; lock() blocks until it is granted.
                    lock = lockOs.getChannel().lock();
                    try {
                        is = new FileInputStream(new File(sightDir, "st.png"));
                        // decodeStream yields null for unreadable data, which clears the image and
                        // makes save return early.
                        sightBitmap = BitmapFactory.decodeStream(is);
                        sightImage.setImageBitmap(sightBitmap);
                    } catch (Exception ignored) {
                    } finally {
                        // The lock is released before the capture stream closes, and the outer
                        // finally closes the lock's stream. Any failure, such as a missing file,
                        // is swallowed and the next poll retries.
                        if (lock != null) {
                            try {
                                lock.release();
                            } catch (Exception ignored) {
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    if (lockOs != null) {
                        try {
                            lockOs.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Rescheduling only while attached ends the polling loop once the overlay is
                // removed.
                if (isAttachedToWindow()) sightImage.postDelayed(this, 500);
            }
        }, 500);
        sightList = findViewById(R.id.sights);
        // Single choice lets getCheckedItemPosition give the slot index used in the saved file
        // name.
        sightList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        refreshSightList();
        String configureName = GameConfig.getInstance().currentName;
        int index = GameConfig.getInstance().index;
        value = DbManager.getInstance().getSightSwitcherDetectorFactor(configureName);
        // A non-positive stored factor becomes 25 when the feature flag for this index is on, and
        // anything outside 15..35 becomes 25. For example, 40 becomes 25 and 20 stays 20.
        if (value <= 0 && FeatureFlags.isFeatureEnabled(index))
            value = 25;
        if (value < 15 || value > 35) {
            value = 25;
        }
        final TextView valueView = findViewById(R.id.value);
        valueView.setText(String.valueOf(value));

        findViewById(R.id.btn_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by one and clamps at 15. Even at the floor, the value is written again and
                // the detector refreshed.
                value--;
                if (value < 15)
                    value = 15;
                valueView.setText(String.valueOf(value));
                DbManager.getInstance().setSightSwitcherDetectorFactor(value, configureName);
                WeaponDetectorClient.getInstance().refreshDetect(true);
            }
        });
        findViewById(R.id.btn_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by one and clamps at 35, then persists and refreshes like the minus
                // button.
                value++;
                if (value > 35)
                    value = 35;
                valueView.setText(String.valueOf(value));
                DbManager.getInstance().setSightSwitcherDetectorFactor(value, configureName);
                WeaponDetectorClient.getInstance().refreshDetect(true);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs both a decoded capture and a selected slot.
                if (sightBitmap == null)
                    return;
                if (sightList.getCheckedItemPosition() == AbsListView.INVALID_POSITION)
                    return;
                int w = sightBitmap.getWidth();
                int h = sightBitmap.getHeight();
                int[] pixels = new int[w * h];
                sightBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                // In each row, opaque black pixels are made transparent from the left edge until
                // the first other pixel, then the same is done from the right edge. Interior black
                // stays, so a row of black, black, red, black becomes 0, 0, red, 0.
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int i = y * w + x;
                        if (pixels[i] == 0xff000000)
                            pixels[i] = 0;
                        else
                            break;
                    }
                    for (int x = w - 1; x >= 0; x--) {
                        int i = y * w + x;
                        if (pixels[i] == 0xff000000)
                            pixels[i] = 0;
                        else
                            break;
                    }
                }
                // Finds the bounding box of non-transparent pixels. If every pixel is transparent,
                // all four stay -1 and the top check aborts the save.
                int top = -1, bottom = -1, left = -1, right = -1;
                for (int y = 0; y < h && top < 0; y++) {
                    for (int x = 0; x < w; x++) {
                        if (pixels[y * w + x] != 0) {
                            top = y;
                            break;
                        }
                    }
                }
                for (int y = h - 1; y >= 0 && bottom < 0; y--) {
                    for (int x = 0; x < w; x++) {
                        if (pixels[y * w + x] != 0) {
                            bottom = y;
                            break;
                        }
                    }
                }
                for (int x = 0; x < w && left < 0; x++) {
                    for (int y = 0; y < h; y++) {
                        if (pixels[y * w + x] != 0) {
                            left = x;
                            break;
                        }
                    }
                }
                for (int x = w - 1; x >= 0 && right < 0; x--) {
                    for (int y = 0; y < h; y++) {
                        if (pixels[y * w + x] != 0) {
                            right = x;
                            break;
                        }
                    }
                }
                if (top < 0)
                    return;
                // Offset and stride crop the box out of the full array. With w=100, rows 10..19
                // and columns 30..49, the offset is 1030 and the result is 20x10.
                Bitmap bitmap = Bitmap.createBitmap(pixels, top * w + left, w, right - left + 1, bottom - top + 1, Bitmap.Config.ARGB_8888);
                FileOutputStream os = null;
                boolean saved = false;
                try {
                    // Overwrites the slot's template; slot 3 writes ss3.pngx.
                    os = new FileOutputStream(new File(sightDir, "ss" + sightList.getCheckedItemPosition() + ".pngx"));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    saved = true;
                } catch (Exception ignored) {
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The crop is recycled whether or not the write succeeded. After a failed write
                // nothing else happens.
                bitmap.recycle();
                if (!saved)
                    return;
                // Refreshing adds the '*' to the slot, and reloadWeapon has InputClient load the
                // templates again before the success message shows.
                refreshSightList();
                InputClient.getInstance().reloadWeapon();
                OverlayManager manager = OverlayManager.getInstance();
                manager.showMessage(context, context.getString(R.string.save_success), true);
            }
        });
        // Reset gets the same config name and index used to load the value, so its defaults match.
        findViewById(R.id.btn_reset).setOnClickListener(new ResetClickListener(this, configureName, index, valueView));
        findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener());
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detect-adjust mode lasts exactly as long as the overlay is attached.
        InputClient.getInstance().enableDetectAdjust(true);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InputClient.getInstance().enableDetectAdjust(false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the window moves under the finger, which would
        // shift view-relative coordinates.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.currentTimeMillis();
                touchDownX = x;
                touchDownY = y;
                windowStartX = layoutParams.x;
                windowStartY = layoutParams.y;
                break;
            case MotionEvent.ACTION_UP:
                float moveX = touchDownX - x;
                float moveY = touchDownY - y;
                double distance = Math.sqrt(moveX * moveX + moveY * moveY);
                int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                if (distance <= slop) {
                    // treat click
                    System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // New x is windowStartX + (x - touchDownX), clamped to [0, screen width - view
                // width]. On a clamp, touchDownX is rebased so reverse motion moves the window at
                // once. Example: start 50, down 200, finger at 100 gives -50, clamped to 0 with
                // touchDownX 150; the finger at 120 then gives 20.
                float dx = windowStartX + x;
                layoutParams.x = (int) (dx - touchDownX);
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                    touchDownX = dx - 0;
                } else if (layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    touchDownX = windowStartX + x - layoutParams.x;
                }
                float dy = windowStartY + y;
                // The vertical axis works the same way, clamped to [0, screen height - view
                // height].
                layoutParams.y = (int) (dy - touchDownY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                    touchDownY = dy - 0;
                } else if (layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    touchDownY = windowStartY + y - layoutParams.y;
                }
                windowManager.updateViewLayout(this, layoutParams);
        }
        // Consuming every event keeps the MOVE and UP events of a drag coming to this view.
        return true;
    }

    /**
     * Builds the nine slot labels, appending '*' where ssN.pngx exists, then installs a new
     * adapter. Slot 8 uses the calibrate_sight_7_1 label.
     */
    public final void refreshSightList() {
        String[] sights = new String[9];
        sights[0] = context.getString(R.string.calibrate_sight_0) + (new File(sightDir, "ss0.pngx").exists() ? "*" : "");
        sights[1] = context.getString(R.string.calibrate_sight_1) + (new File(sightDir, "ss1.pngx").exists() ? "*" : "");
        sights[2] = context.getString(R.string.calibrate_sight_2) + (new File(sightDir, "ss2.pngx").exists() ? "*" : "");
        sights[3] = context.getString(R.string.calibrate_sight_3) + (new File(sightDir, "ss3.pngx").exists() ? "*" : "");
        sights[4] = context.getString(R.string.calibrate_sight_4) + (new File(sightDir, "ss4.pngx").exists() ? "*" : "");
        sights[5] = context.getString(R.string.calibrate_sight_5) + (new File(sightDir, "ss5.pngx").exists() ? "*" : "");
        sights[6] = context.getString(R.string.calibrate_sight_6) + (new File(sightDir, "ss6.pngx").exists() ? "*" : "");
        sights[7] = context.getString(R.string.calibrate_sight_7) + (new File(sightDir, "ss7.pngx").exists() ? "*" : "");
        sights[8] = context.getString(R.string.calibrate_sight_7_1) + (new File(sightDir, "ss8.pngx").exists() ? "*" : "");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, sights);
        sightList.setAdapter(adapter);
    }

}
