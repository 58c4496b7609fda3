package app.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseArray;
import android.view.WindowManager;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.input.api.WeaponConfig;

import imaging.ColorMath;
import debug.Log2;
import app.dfu.DfuErrorRunnable;
import app.shared.FeatureFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class WeaponDetector
extends Thread {
    public static final ThreadPoolExecutor threadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
    public int matchCount;
    public int rotation;
    public final DeviceInputManager callback;
    public int screenWidth;
    public int screenHeight;
    public boolean enabled = false;
    public int loopIntervalMs = 250;
    public final Semaphore wakeSignal = new Semaphore(0, true);
    public File dataDir = null;
    public final SparseArray<int[]> templatePixels = new SparseArray<>();
    public final SparseArray<Size> templateSizes = new SparseArray<>();
    public final SparseArray<Point> lastMatchPoints = new SparseArray<>();
    public final SparseArray<Point> templateOffsets = new SparseArray<>();
    public final SparseArray<List<Integer>> similarWeaponIds = new SparseArray<>();
    public final ArrayList weaponIds = new ArrayList();
    public boolean saveWeaponPending = false;
    public Rect[] detectRegions = null;
    public int selectedIndex = -1;
    public boolean sightRequired = false;
    public Rect sightRect = null;
    public boolean scopeEnabled = false;
    public Rect scopeRect = null;
    public final SparseArray<int[]> sightPixels = new SparseArray<>();
    public Size sightSize = null;
    public Point sightPosition = null;
    public float sightThreshold = 0.0f;
    public boolean zoneEnabled = false;
    public Rect zone1Rect = null;
    public Rect zone2Rect = null;
    public boolean touchEnabled = false;
    public Rect[] touchRects = null;
    public boolean bagEnabled = false;
    public WeaponConfig.BagInfo[] bagInfos = null;
    public float successRatio = 0.0f;
    public float sensitivity = 0.0f;
    public float matchScale = 0.0f;
    public Size weaponSize = null;
    public WeaponConfig.DriverInfo driverInfo = null;
    public Bitmap screenBitmap = null;
    public Point screenShift = null;
    public Size validScreenSize = null;
    public final SparseArray<SlotState> slotStates;
    public int deviceType = 0;
    public Detector matcher = null;
    public final ArrayList candidateIds = new ArrayList();
    public int cachedBagIndex = -1;
    public int cachedBagShift = Integer.MAX_VALUE;
    public final DifferenceHash titleMatcher = new DifferenceHash();
    public final PerceptualHash hashMatcher = new PerceptualHash();
    public boolean guideMode = false;
    public boolean debugMode = false;
    public int forcedWeaponId = -1;
    public boolean checkGameStatus = false;
    public boolean trackingEnabled = false;
    public int forcedSightId = -1;
    public WeaponConfig.WeaponInfo[] weaponInfos = null;
    public WeaponConfig.WeaponInfo[] equippedWeapons = {null, null};
    public int[] lastStuckPixels = null;
    public boolean stuckDetectEnabled = false;
    public boolean stuckCandidate = false;
    public boolean detectorReady = false;
    public boolean detectorPaused = false;
    public Rect bagRect = null;
    public Rect weaponRect = null;
    public Rect driverRect = null;
    public boolean reloadEnabled = false;
    public Rect reloadRect = null;
    public boolean mode2Enabled = false;
    public int[][] matchMask = null;
    public int cooldownFrames = 0;
    public boolean bagTitlePending = false;
    public final Object stateLock = new Object();
    public final FrameCoordinator frameCoordinator = new FrameCoordinator();
    public final Object matchLock = new Object();
    public boolean matchBusy = false;
    public MediaProjection mediaProjection = null;
    public WindowManager windowManager = null;
    public ImageReader imageReader = null;
    public VirtualDisplay virtualDisplay = null;
    public final LinkedBlockingQueue<Image> imageQueue = new LinkedBlockingQueue<>();
    public final RegionBuffer[][] regions;
    public final File weaponsDir;

    public WeaponDetector(DeviceInputManager callback) {
        this.slotStates = new SparseArray<>();
        this.callback = callback;
        for (int i2 = 11; i2 <= 14; ++i2) {
            this.slotStates.put(i2, new SlotState());
        }
        this.regions = new RegionBuffer[2][8];
        for (int i3 = 0; i3 < this.regions.length; ++i3) {
            for (int j = 0; j < this.regions[i3].length; ++j) {
                this.regions[i3][j] = new RegionBuffer();
            }
        }
        this.weaponsDir = new File(callback.dataDir, "weapons");
        Timer timer = new Timer();
        Thread thread_watchdog = new Thread(new DfuErrorRunnable(2, timer));
        TimerTask task = new TimerTask(){

            @Override
            public final void run() {
                AppUtils.logLong("force open cv mode");
                WeaponDetector.this.titleMatcher.useOpenCv = true;
                WeaponDetector.this.hashMatcher.useOpenCv = true;
                thread_watchdog.interrupt();
            }
        };
        timer.schedule(task, 1000L);
        thread_watchdog.start();
    }

    public final boolean canDetect() {
        int currentWeapon;
        synchronized (this.callback) {
            currentWeapon = this.callback.weaponId;
        }
        synchronized (this.stateLock) {
            return this.isDetectorReady() && this.cooldownFrames == 0 && currentWeapon != -1 && currentWeapon != -2 && currentWeapon != -4;
        }
    }

    public final boolean isInSightZone(int side, float x, float y) {
        if (!this.zoneEnabled || this.guideMode) {
            return false;
        }
        if (side == 1) {
            return this.zone1Rect != null && this.zone1Rect.contains((int)x, (int)y);
        }
        if (side == 2) {
            return this.zone2Rect != null && this.zone2Rect.contains((int)x, (int)y);
        }
        return false;
    }

    public final void captureScreen() {
        try {
            Rect fullRect = new Rect(0, 0, this.screenWidth, this.screenHeight);
            Image image = null;
            try {
                if (this.imageReader != null) {
                    image = this.imageQueue.take();
                }
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowWidth = planes[0].getRowStride() / pixelStride;
                    Bitmap bitmap = Bitmap.createBitmap(rowWidth, image.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    this.screenBitmap = bitmap;
                    AppUtils.logLong("screen shot size: " + this.screenBitmap.getWidth() + "x" + this.screenBitmap.getHeight());
                    this.validScreenSize = new Size(image.getWidth(), image.getHeight());
                    AppUtils.logLong("screen shot valid size: " + this.validScreenSize.getWidth() + "x" + this.validScreenSize.getHeight());
                }
            }
            catch (Exception e2) {
                AppUtils.logException("process ImageReader exception", e2);
            }
            finally {
                if (image != null) {
                    image.close();
                }
            }
            if (this.screenBitmap != null) {
                this.screenShift = new Point((fullRect.width() - this.validScreenSize.getWidth()) / 2, (fullRect.height() - this.validScreenSize.getHeight()) / 2);
                AppUtils.logLong("screen shift: " + this.screenShift);
            }
        }
        catch (Exception e3) {
            AppUtils.logMessage("captureScreen exception: " + e3.getMessage());
        }
    }

    public final boolean isStuck() {
        long start = System.currentTimeMillis();
        Bitmap bitmap = this.screenBitmap;
        boolean stuck = true;
        if (bitmap != null && this.stuckDetectEnabled) {
            int width = bitmap.getWidth();
            int height = this.screenBitmap.getHeight();
            // compare the bottom-right 10x10 corner with the previous frame
            Rect corner = new Rect(width - 10, height - 10, width, height);
            if (this.lastStuckPixels == null) {
                int[] pixels = this.lastStuckPixels = new int[100];
                this.screenBitmap.getPixels(pixels, 0, corner.width(), corner.left, corner.top, corner.width(), corner.height());
                stuck = false;
            } else {
                int[] pixels = new int[100];
                this.screenBitmap.getPixels(pixels, 0, corner.width(), corner.left, corner.top, corner.width(), corner.height());
                if (Arrays.equals(this.lastStuckPixels, pixels)) {
                    if (!this.stuckCandidate) {
                        this.stuckCandidate = true;
                        stuck = false;
                    }
                } else {
                    this.lastStuckPixels = pixels;
                    this.stuckCandidate = false;
                    stuck = false;
                }
            }
        } else {
            stuck = false;
        }
        AppUtils.logLong("stuck detect => " + (System.currentTimeMillis() - start) + "ms");
        return stuck;
    }

    @Override
    public final void run() {
        try {
            Looper.prepare();
        }
        catch (Exception e2) {
        }
        InputClient inputClient = InputClient.getInstance();
        while (true) {
            boolean sleepPause = true;
            try {
                if (this.enabled && !this.canDetect()) {
                    boolean active;
                    synchronized (this.callback) {
                        active = this.callback.detectionActive;
                    }
                    if (active && this.callback.isPaused()) {
                        sleepPause = inputClient.isActivateMode();
                    }
                }
            }
            catch (Exception e3) {
                AppUtils.logMessage("weapon detector should sleep exception: " + e3.getMessage());
            }
            if (sleepPause && !this.isDebugMode()) {
                this.callback.setDetectorStatus(0);
                if (!this.enabled) {
                    Rect weaponRectVal;
                    synchronized (this.callback) {
                        weaponRectVal = this.callback.weaponRect;
                    }
                    int weaponSide;
                    synchronized (this.callback) {
                        weaponSide = this.callback.weaponSide;
                    }
                    this.callback.setWeaponState(-4, weaponSide, weaponRectVal);
                }
                try {
                    String sleepPrefix = "weapon detector sleep..." + this.enabled + "/" + this.callback.isPaused() + "/";
                    boolean active;
                    synchronized (this.callback) {
                        active = this.callback.detectionActive;
                    }
                    AppUtils.logMessage(sleepPrefix + active);
                    this.wakeSignal.drainPermits();
                    this.wakeSignal.acquire();
                    String awakePrefix = "weapon detector awake..." + this.enabled + "/" + this.callback.isPaused() + "/";
                    boolean awakeActive;
                    synchronized (this.callback) {
                        awakeActive = this.callback.detectionActive;
                    }
                    AppUtils.logMessage(awakePrefix + awakeActive);
                    AppUtils.logMessage("weapon1: " + this.getSideRect(0, true));
                    AppUtils.logMessage("weapon2: " + this.getSideRect(1, true));
                }
                catch (Exception e7) {
                    AppUtils.logMessage("weapon detector sleeping exception" + e7.getMessage());
                }
                synchronized (this.stateLock) {
                    this.cachedBagIndex = -1;
                    this.cachedBagShift = Integer.MAX_VALUE;
                }
                continue;
            }
            this.callback.setDetectorStatus(1);
            long cycleStart = System.currentTimeMillis();
            try {
                synchronized (this.stateLock) {
                    AppUtils.logLong("capture screen start");
                    boolean hasRegionBounds = false;
                    if (this.detectRegions != null) {
                        for (Rect regionBound : this.detectRegions) {
                            if (regionBound != null) {
                                hasRegionBounds = true;
                                break;
                            }
                        }
                    }
                    if (!hasRegionBounds && (!this.sightRequired || this.sightRect == null) && (!this.scopeEnabled || this.scopeRect == null) && this.driverInfo == null && (!this.zoneEnabled || this.zone1Rect == null && this.zone2Rect == null)) {
                        if (this.bagEnabled && this.bagInfos != null && this.bagInfos.length > 0) {
                            this.captureScreen();
                        } else if (this.stuckDetectEnabled || this.checkGameStatus || this.reloadEnabled && this.reloadRect != null) {
                            this.captureScreen();
                        }
                    } else {
                        this.captureScreen();
                    }
                    AppUtils.logLong("capture screen => " + (System.currentTimeMillis() - cycleStart) + "ms");
                    if (this.debugMode) {
                        if (this.screenBitmap != null) {
                            AppUtils.saveScreenshot(this.screenBitmap);
                        }
                        if (sleepPause) {
                            if (this.screenBitmap != null) {
                                this.screenBitmap.recycle();
                                this.screenBitmap = null;
                                this.screenShift = null;
                            }
                            continue;
                        }
                        this.matcher.setDebug(true);
                    }
                }
                boolean doSaveWeapon = this.saveWeaponPending;
                WeaponResult weaponResult = new WeaponResult();
                int weaponSide;
                synchronized (this.callback) {
                    weaponSide = this.callback.weaponSide;
                }
                weaponResult.side = weaponSide;
                Rect currentWeaponRect;
                synchronized (this.callback) {
                    currentWeaponRect = this.callback.weaponRect;
                }
                weaponResult.rect = currentWeaponRect;
                if (this.forcedWeaponId >= 0) {
                    if (this.detectReload()) {
                        weaponResult.id = -1;
                        weaponResult.side = -1;
                        weaponResult.rect = new Rect();
                    } else {
                        weaponResult.id = this.forcedWeaponId;
                    }
                } else {
                    int currentWeapon;
                    synchronized (this.callback) {
                        currentWeapon = this.callback.weaponId;
                    }
                    weaponResult.id = currentWeapon;
                    synchronized (this.stateLock) {
                        weaponResult = this.detectWeapon(this.getSideIndex());
                    }
                }
                this.callback.setWeaponState(weaponResult.id, weaponResult.side, weaponResult.rect);
                StateResult sightState = new StateResult();
                int forcedSight = this.forcedSightId;
                if (forcedSight >= 0) {
                    sightState.status = forcedSight;
                    sightState.rect = this.callback.getSightStateRect();
                } else {
                    sightState.status = this.callback.getSightState();
                    synchronized (this.stateLock) {
                        sightState = this.detectSight(weaponResult.id, sightState.status);
                    }
                }
                this.callback.setSightState(sightState.status, sightState.rect);
                synchronized (this.callback) {
                }
                int desiredDriverState;
                synchronized (this.stateLock) {
                    desiredDriverState = this.detectDriver(weaponResult.id);
                }
                this.callback.setDriverStatus(desiredDriverState);
                int figureState = this.callback.getFigureState();
                StateResult stanceState;
                synchronized (this.stateLock) {
                    stanceState = this.detectStance(desiredDriverState, figureState);
                }
                this.callback.setFigureState(stanceState.status, stanceState.rect);
                String bagExtras = "";
                this.matchCount = 0;
                DetectResult bagResult;
                synchronized (this.stateLock) {
                    bagResult = this.detectBag();
                    if (bagResult.hashes != null && this.guideMode) {
                        int bagIndex = this.cachedBagIndex;
                        if (bagIndex >= 0 && bagIndex < (this.bagInfos != null ? this.bagInfos.length : 0)) {
                            Rect titleRect = new Rect(this.bagInfos[this.cachedBagIndex].title.position);
                            titleRect.offset(this.cachedBagShift, 0);
                            bagExtras = WeaponDetector.rectToString(this.regions[0][0].position) + "," + WeaponDetector.rectToString(this.regions[0][5].position) + "," + WeaponDetector.rectToString(this.regions[0][3].position) + "," + WeaponDetector.rectToString(this.regions[0][2].position) + "," + WeaponDetector.rectToString(this.regions[0][6].position) + "," + WeaponDetector.rectToString(this.regions[0][7].position) + "|" + WeaponDetector.rectToString(this.regions[1][0].position) + "," + WeaponDetector.rectToString(this.regions[1][5].position) + "," + WeaponDetector.rectToString(this.regions[1][3].position) + "," + WeaponDetector.rectToString(this.regions[1][2].position) + "," + WeaponDetector.rectToString(this.regions[1][6].position) + "," + WeaponDetector.rectToString(this.regions[1][7].position) + "|" + WeaponDetector.rectToString(titleRect);
                        }
                    }
                }
                String[] hashes = bagResult.hashes;
                if (hashes != null) {
                    this.callback.setAccessory(hashes[0], this.guideMode ? hashes[1] : "", bagExtras);
                    if (!TextUtils.isEmpty(bagResult.hashes[0]) && !this.guideMode) {
                        this.callback.broadcastAction("com.ixvivel.input.api.action.VIBRATE", this.cachedBagShift, null);
                    }
                }
                if (bagResult.found) {
                    this.callback.setBagStatus(1);
                } else {
                    if (this.matchCount == 0) {
                        int bagStatus;
                        synchronized (this.callback) {
                            bagStatus = this.callback.bagStatus;
                        }
                        if (bagStatus == 1) {
                            this.cachedBagShift = Integer.MAX_VALUE;
                        }
                    }
                    this.callback.setBagStatus(0);
                }
                int switcherId;
                synchronized (this.callback) {
                    switcherId = this.callback.sightSwitcherId;
                }
                int switcherResult;
                synchronized (this.stateLock) {
                    switcherResult = this.detectSightSwitcher(weaponResult.id, switcherId);
                }
                if (switcherResult == -1) {
                    this.callback.setSightSwitcher(switcherResult, new Rect());
                }
                boolean stuck;
                synchronized (this.stateLock) {
                    stuck = this.isStuck();
                }
                if (stuck) {
                    this.callback.releaseAllPointers();
                }
                int currentGameStatus;
                synchronized (this.callback) {
                    currentGameStatus = this.callback.gameStatus;
                }
                boolean sightLocked = this.callback.isSightLocked();
                int newGameStatus;
                synchronized (this.stateLock) {
                    newGameStatus = this.detectGameStatus(currentGameStatus, sightLocked);
                }
                this.callback.setGameStatus(newGameStatus);
                synchronized (this.stateLock) {
                    if (doSaveWeapon) {
                        this.saveWeaponPending = false;
                    }
                    if (this.debugMode) {
                        this.debugMode = false;
                        this.matcher.setDebug(false);
                    }
                    if (this.screenBitmap != null) {
                        this.screenBitmap.recycle();
                        this.screenBitmap = null;
                        this.screenShift = null;
                    }
                }
            }
            catch (Exception e4) {
                AppUtils.logMessage("weapon detector exception(1): " + e4.getMessage());
                this.callback.setDetectorStatus(2);
            }
            try {
                int interval;
                synchronized (this.stateLock) {
                    interval = this.loopIntervalMs;
                }
                long consumed = System.currentTimeMillis() - cycleStart;
                AppUtils.logLong("weapon detector consumed " + consumed + "/" + interval + "ms");
                long intervalMs = interval;
                if (consumed < intervalMs) {
                    try {
                        Thread.sleep(intervalMs - consumed);
                    }
                    catch (Exception e5) {
                        AppUtils.logException("weapon detector exception", e5);
                    }
                }
                this.tickCooldown();
            }
            catch (Exception e6) {
                AppUtils.logMessage("weapon detector exception: " + e6.getMessage());
                this.callback.setDetectorStatus(2);
            }
        }
    }

    public final String[] detectBagAccessories(int bagIndex) {
        String[] result = {"", ""};
        RegionBuffer firstSight = this.regions[0][0];
        String firstSightHash = firstSight.pixels != null ? this.hashMatcher.computeHash(firstSight.pixels, 0, firstSight.width, firstSight.width, firstSight.height) : "";
        int firstSightIndex;
        if (!TextUtils.isEmpty(firstSightHash)) {
            AppUtils.logLong("bag first sight hash: " + firstSightHash);
            firstSightIndex = WeaponDetector.findBestHashIndex(this.bagInfos[bagIndex].first[0].hash, firstSightHash);
            if (firstSightIndex >= 0) {
                AppUtils.logLong("bag first found sight: " + firstSightIndex);
                if (FeatureFlags.isEnabled(this.deviceType) && !(WeaponDetector.brightPixelRatio(firstSight.pixels) > 0.05f)) {
                    firstSightIndex = -1;
                }
            }
        } else {
            firstSightIndex = -1;
        }
        if (firstSightIndex >= 0) {
            ++this.matchCount;
        }
        firstSight.pixels = null;
        result[0] = result[0] + firstSightIndex;
        result[1] = result[1] + firstSightHash;
        RegionBuffer firstButt = this.regions[0][5];
        String firstButtHash = firstButt.pixels != null ? this.hashMatcher.computeHash(firstButt.pixels, 0, firstButt.width, firstButt.width, firstButt.height) : "";
        int firstButtIndex;
        if (!TextUtils.isEmpty(firstButtHash)) {
            AppUtils.logLong("bag first butt hash: " + firstButtHash);
            firstButtIndex = WeaponDetector.findBestHashIndex(this.bagInfos[bagIndex].first[5].hash, firstButtHash);
            if (firstButtIndex >= 0) {
                AppUtils.logLong("bag first found butt: " + firstButtIndex);
            }
        } else {
            firstButtIndex = -1;
        }
        if (firstButtIndex >= 0) {
            ++this.matchCount;
        }
        firstButt.pixels = null;
        result[0] = result[0] + "," + firstButtIndex;
        result[1] = result[1] + "," + firstButtHash;
        RegionBuffer firstGrip = this.regions[0][3];
        String firstGripHash = firstGrip.pixels != null ? this.hashMatcher.computeHash(firstGrip.pixels, 0, firstGrip.width, firstGrip.width, firstGrip.height) : "";
        int firstGripIndex;
        if (!TextUtils.isEmpty(firstGripHash)) {
            AppUtils.logLong("bag first grip hash: " + firstGripHash);
            firstGripIndex = WeaponDetector.findBestHashIndex(this.bagInfos[bagIndex].first[3].hash, firstGripHash);
            if (firstGripIndex >= 0) {
                AppUtils.logLong("bag first found grip: " + firstGripIndex);
            }
        } else {
            firstGripIndex = -1;
        }
        if (firstGripIndex >= 0) {
            ++this.matchCount;
        }
        firstGrip.pixels = null;
        result[0] = result[0] + "," + firstGripIndex;
        result[1] = result[1] + "," + firstGripHash;
        RegionBuffer firstMuzzle = this.regions[0][2];
        String firstMuzzleHash = firstMuzzle.pixels != null ? this.hashMatcher.computeHash(firstMuzzle.pixels, 0, firstMuzzle.width, firstMuzzle.width, firstMuzzle.height) : "";
        int firstMuzzleIndex;
        if (!TextUtils.isEmpty(firstMuzzleHash)) {
            AppUtils.logLong("bag first muzzle hash: " + firstMuzzleHash);
            firstMuzzleIndex = WeaponDetector.findBestHashIndex(this.bagInfos[bagIndex].first[2].hash, firstMuzzleHash);
            if (firstMuzzleIndex >= 0) {
                AppUtils.logLong("bag first found muzzle: " + firstMuzzleIndex);
                if (FeatureFlags.isEnabled(this.deviceType) && firstMuzzle.pixels != null) {
                    if (WeaponDetector.brightPixelRatio(firstMuzzle.pixels) > 0.05f) {
                        // the muzzle type is told by the hue of the bottom-centre pixel
                        int color = firstMuzzle.pixels[firstMuzzle.width / 2 + (firstMuzzle.height - 1) * firstMuzzle.width];
                        float[] hsv = new float[3];
                        ColorMath.colorToHsv(color, hsv);
                        float hue = hsv[0];
                        if (hue > 158.0f && hue < 178.0f) {
                            firstMuzzleIndex = 0;
                        } else if (hue > 203.0f && hue < 223.0f) {
                            firstMuzzleIndex = 1;
                        } else if (hue > 268.0f && hue < 288.0f) {
                            firstMuzzleIndex = 2;
                        } else if (hue > 34.0f && hue < 54.0f) {
                            firstMuzzleIndex = 3;
                        }
                    } else {
                        firstMuzzleIndex = -1;
                    }
                }
            }
        } else {
            firstMuzzleIndex = -1;
        }
        if (firstMuzzleIndex >= 0) {
            ++this.matchCount;
        }
        firstMuzzle.pixels = null;
        result[0] = result[0] + "," + firstMuzzleIndex;
        result[1] = result[1] + "," + firstMuzzleHash;
        RegionBuffer firstSelected = this.regions[0][6];
        float firstLuminance = firstSelected.pixels != null ? WeaponDetector.brightPixelRatio(firstSelected.pixels) : -1.0f;
        int firstSelectedIndex;
        boolean firstIsSelected;
        if (firstLuminance >= 0.0f) {
            Log2.logValue("bag first selected avg luminance: ", firstLuminance);
            firstSelectedIndex = firstLuminance > 0.045f ? 0 : -1;
            if (firstSelectedIndex >= 0) {
                AppUtils.logLong("bag first found selected: " + firstSelectedIndex);
                firstIsSelected = true;
            } else {
                firstIsSelected = false;
            }
        } else {
            firstSelectedIndex = -1;
            firstIsSelected = false;
        }
        firstSelected.pixels = null;
        result[0] = result[0] + "," + firstSelectedIndex;
        result[1] = result[1] + "," + "";
        WeaponConfig.WeaponInfo firstInfo = this.equippedWeapons[0];
        int firstWeaponId = firstInfo != null ? firstInfo.id : -1;
        RegionBuffer firstWeapon = this.regions[0][7];
        String firstWeaponHash = firstWeapon.pixels != null ? this.hashMatcher.computeHash(firstWeapon.pixels, 0, firstWeapon.width, firstWeapon.width, firstWeapon.height) : "";
        firstWeapon.pixels = null;
        result[0] = result[0] + "," + firstWeaponId + "|";
        result[1] = result[1] + "," + firstWeaponHash + "|";
        RegionBuffer secondSight = this.regions[1][0];
        String secondSightHash = secondSight.pixels != null ? this.hashMatcher.computeHash(secondSight.pixels, 0, secondSight.width, secondSight.width, secondSight.height) : "";
        int secondSightIndex;
        if (!TextUtils.isEmpty(secondSightHash)) {
            AppUtils.logLong("bag second sight hash: " + secondSightHash);
            secondSightIndex = WeaponDetector.findBestHashIndex(this.bagInfos[bagIndex].second[0].hash, secondSightHash);
            if (secondSightIndex >= 0) {
                AppUtils.logLong("bag second found sight: " + secondSightIndex);
                if (FeatureFlags.isEnabled(this.deviceType) && !(WeaponDetector.brightPixelRatio(secondSight.pixels) > 0.05f)) {
                    secondSightIndex = -1;
                }
            }
        } else {
            secondSightIndex = -1;
        }
        if (secondSightIndex >= 0) {
            ++this.matchCount;
        }
        secondSight.pixels = null;
        result[0] = result[0] + secondSightIndex;
        result[1] = result[1] + secondSightHash;
        RegionBuffer secondButt = this.regions[1][5];
        String secondButtHash = secondButt.pixels != null ? this.hashMatcher.computeHash(secondButt.pixels, 0, secondButt.width, secondButt.width, secondButt.height) : "";
        int secondButtIndex;
        if (!TextUtils.isEmpty(secondButtHash)) {
            AppUtils.logLong("bag second butt hash: " + secondButtHash);
            secondButtIndex = WeaponDetector.findBestHashIndex(this.bagInfos[bagIndex].second[5].hash, secondButtHash);
            if (secondButtIndex >= 0) {
                AppUtils.logLong("bag second found butt: " + secondButtIndex);
            }
        } else {
            secondButtIndex = -1;
        }
        if (secondButtIndex >= 0) {
            ++this.matchCount;
        }
        secondButt.pixels = null;
        result[0] = result[0] + "," + secondButtIndex;
        result[1] = result[1] + "," + secondButtHash;
        RegionBuffer secondGrip = this.regions[1][3];
        String secondGripHash = secondGrip.pixels != null ? this.hashMatcher.computeHash(secondGrip.pixels, 0, secondGrip.width, secondGrip.width, secondGrip.height) : "";
        int secondGripIndex;
        if (!TextUtils.isEmpty(secondGripHash)) {
            AppUtils.logLong("bag second grip hash: " + secondGripHash);
            secondGripIndex = WeaponDetector.findBestHashIndex(this.bagInfos[bagIndex].second[3].hash, secondGripHash);
            if (secondGripIndex >= 0) {
                AppUtils.logLong("bag second found grip: " + secondGripIndex);
            }
        } else {
            secondGripIndex = -1;
        }
        if (secondGripIndex >= 0) {
            ++this.matchCount;
        }
        secondGrip.pixels = null;
        result[0] = result[0] + "," + secondGripIndex;
        result[1] = result[1] + "," + secondGripHash;
        RegionBuffer secondMuzzle = this.regions[1][2];
        String secondMuzzleHash = secondMuzzle.pixels != null ? this.hashMatcher.computeHash(secondMuzzle.pixels, 0, secondMuzzle.width, secondMuzzle.width, secondMuzzle.height) : "";
        int secondMuzzleIndex;
        if (!TextUtils.isEmpty(secondMuzzleHash)) {
            AppUtils.logLong("bag second muzzle hash: " + secondMuzzleHash);
            secondMuzzleIndex = WeaponDetector.findBestHashIndex(this.bagInfos[bagIndex].second[2].hash, secondMuzzleHash);
            if (secondMuzzleIndex >= 0) {
                AppUtils.logLong("bag second found muzzle: " + secondMuzzleIndex);
                if (FeatureFlags.isEnabled(this.deviceType)) {
                    if (WeaponDetector.brightPixelRatio(secondMuzzle.pixels) > 0.05f) {
                        int color = secondMuzzle.pixels[secondMuzzle.width / 2 + (secondMuzzle.height - 1) * secondMuzzle.width];
                        float[] hsv = new float[3];
                        ColorMath.colorToHsv(color, hsv);
                        float hue = hsv[0];
                        if (hue > 158.0f && hue < 178.0f) {
                            secondMuzzleIndex = 0;
                        } else if (hue > 203.0f && hue < 223.0f) {
                            secondMuzzleIndex = 1;
                        } else if (hue > 268.0f && hue < 288.0f) {
                            secondMuzzleIndex = 2;
                        } else if (hue > 34.0f && hue < 54.0f) {
                            secondMuzzleIndex = 3;
                        }
                    } else {
                        secondMuzzleIndex = -1;
                    }
                }
            }
        } else {
            secondMuzzleIndex = -1;
        }
        if (secondMuzzleIndex >= 0) {
            ++this.matchCount;
        }
        secondMuzzle.pixels = null;
        result[0] = result[0] + "," + secondMuzzleIndex;
        result[1] = result[1] + "," + secondMuzzleHash;
        RegionBuffer secondSelected = this.regions[1][6];
        float secondLuminance = secondSelected.pixels != null ? WeaponDetector.brightPixelRatio(secondSelected.pixels) : -1.0f;
        int secondSelectedIndex;
        boolean secondIsSelected;
        if (secondLuminance >= 0.0f) {
            Log2.logValue("bag second selected avg luminance: ", secondLuminance);
            secondSelectedIndex = secondLuminance > 0.045f ? 0 : -1;
            if (secondSelectedIndex >= 0) {
                AppUtils.logLong("bag second found selected: " + secondSelectedIndex);
                secondIsSelected = true;
            } else {
                secondIsSelected = false;
            }
        } else {
            secondSelectedIndex = -1;
            secondIsSelected = false;
        }
        secondSelected.pixels = null;
        result[0] = result[0] + "," + secondSelectedIndex;
        result[1] = result[1] + "," + "";
        WeaponConfig.WeaponInfo secondInfo = this.equippedWeapons[1];
        int secondWeaponId = secondInfo != null ? secondInfo.id : -1;
        RegionBuffer secondWeapon = this.regions[1][7];
        String secondWeaponHash = secondWeapon.pixels != null ? this.hashMatcher.computeHash(secondWeapon.pixels, 0, secondWeapon.width, secondWeapon.width, secondWeapon.height) : "";
        secondWeapon.pixels = null;
        result[0] = result[0] + "," + secondWeaponId;
        result[1] = result[1] + "," + secondWeaponHash;
        AppUtils.logLong("accessory status: " + result[0]);
        // exactly one of the two slots must be the selected one
        if (!firstIsSelected && !secondIsSelected || firstIsSelected && secondIsSelected) {
            this.cachedBagIndex = -1;
            this.cachedBagShift = Integer.MAX_VALUE;
            result[0] = "";
            result[1] = "";
        }
        return result;
    }

    public final StateResult detectStance(int driverState, int defaultStance) {
        long start = System.currentTimeMillis();
        StateResult stance = new StateResult();
        stance.status = defaultStance;
        stance.rect = new Rect();
        if (this.templatePixels != null) {
            if (this.zoneEnabled || this.guideMode) {
                if (driverState == 1) {
                    stance.status = 0;
                } else {
                    try {
                        Rect region;
                        int[] pixels = null;
                        int w = 0;
                        int h = 0;
                        if (this.screenBitmap != null) {
                            region = this.getZone1Rect(true);
                            if (region != null) {
                                if (this.screenShift != null) {
                                    region.offset(-this.screenShift.x, -this.screenShift.y);
                                }
                                region.setIntersect(region, new Rect(0, 0, this.screenWidth, this.screenHeight));
                                w = region.width();
                                h = region.height();
                                pixels = new int[w * h];
                                this.screenBitmap.getPixels(pixels, 0, w, region.left, region.top, w, h);
                            }
                        } else {
                            region = Build.VERSION.SDK_INT >= 31 ? this.getZone1Rect(true) : this.getZone1Rect(false);
                            if (region != null) {
                                this.rotateRect(region);
                            }
                        }
                        boolean handled = false;
                        if (pixels != null) {
                            if (this.debugMode) {
                                Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
                                AppUtils.saveScreenshot(bitmap);
                                bitmap.recycle();
                            }
                            Rect figureRegion = this.matcher.findFigureRegion(pixels, w, h, this.sensitivity, 1, this.guideMode);
                            if (figureRegion != null) {
                                stance.status = 1;
                                stance.rect = new Rect(figureRegion);
                                stance.rect.offset(region.left, region.top);
                                if (this.screenBitmap != null && this.screenShift != null) {
                                    stance.rect.offset(this.screenShift.x, this.screenShift.y);
                                }
                                AppUtils.logLong("figure status SQUAT");
                                handled = true;
                            }
                        }
                        if (!handled) {
                            pixels = null;
                            w = 0;
                            h = 0;
                            if (this.screenBitmap != null) {
                                region = this.getZone2Rect(true);
                                if (region != null) {
                                    if (this.screenShift != null) {
                                        region.offset(-this.screenShift.x, -this.screenShift.y);
                                    }
                                    region.setIntersect(region, new Rect(0, 0, this.screenWidth, this.screenHeight));
                                    w = region.width();
                                    h = region.height();
                                    pixels = new int[w * h];
                                    this.screenBitmap.getPixels(pixels, 0, w, region.left, region.top, w, h);
                                }
                            } else {
                                region = Build.VERSION.SDK_INT >= 31 ? this.getZone2Rect(true) : this.getZone2Rect(false);
                                if (region != null) {
                                    this.rotateRect(region);
                                }
                            }
                            if (pixels != null) {
                                if (this.debugMode) {
                                    Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
                                    AppUtils.saveScreenshot(bitmap);
                                    bitmap.recycle();
                                }
                                Rect figureRegion = this.matcher.findFigureRegion(pixels, w, h, this.sensitivity, 2, this.guideMode);
                                if (figureRegion != null) {
                                    stance.status = 2;
                                    stance.rect = new Rect(figureRegion);
                                    stance.rect.offset(region.left, region.top);
                                    if (this.screenBitmap != null && this.screenShift != null) {
                                        stance.rect.offset(this.screenShift.x, this.screenShift.y);
                                    }
                                    AppUtils.logLong("figure status VOLDEMORT");
                                    handled = true;
                                }
                            }
                        }
                        if (!handled) {
                            stance.status = 0;
                            AppUtils.logLong("figure status STAND");
                        }
                    }
                    catch (Exception e2) {
                        AppUtils.logException("figure detect error", e2);
                        stance.status = -1;
                    }
                }
            } else {
                stance.status = -1;
            }
        }
        AppUtils.logLong("figure detect => " + (System.currentTimeMillis() - start) + "ms");
        return stance;
    }

    public final int detectDriver(int weaponId) {
        long start = System.currentTimeMillis();
        WeaponConfig.DriverInfo info = this.driverInfo;
        int driving = 1;
        if (info != null && weaponId == -1) {
            int[] pixels = null;
            try {
                int width;
                int height;
                if (this.screenBitmap != null) {
                    Rect rect = this.getDriverRect(true);
                    if (rect != null) {
                        if (this.screenShift != null) {
                            rect.offset(-this.screenShift.x, -this.screenShift.y);
                        }
                        width = rect.width();
                        height = rect.height();
                        pixels = new int[width * height];
                        this.screenBitmap.getPixels(pixels, 0, width, rect.left, rect.top, width, height);
                    } else {
                        height = 0;
                        pixels = null;
                        width = 0;
                    }
                } else {
                    Rect rect = Build.VERSION.SDK_INT >= 31 ? this.getDriverRect(true) : this.getDriverRect(false);
                    if (rect != null) {
                        this.rotateRect(rect);
                    }
                    height = 0;
                    width = 0;
                }
                if (pixels != null) {
                    Rect rect = new Rect(0, 0, width, height);
                    if (this.debugMode) {
                        Bitmap bitmap = Bitmap.createBitmap(pixels, rect.top * width + rect.left, width, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                        AppUtils.saveScreenshot(bitmap);
                        bitmap.recycle();
                    }
                    this.matcher.checkRect(pixels, width, height, rect);
                    if (this.debugMode) {
                        Bitmap bitmap = Bitmap.createBitmap(pixels, rect.top * width + rect.left, width, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                        AppUtils.saveScreenshot(bitmap);
                        bitmap.recycle();
                    }
                    int[] template = this.templatePixels.get(100);
                    Size size = this.templateSizes.get(100);
                    if (template != null && size != null) {
                        if (!(this.matchTemplateAt(100, pixels, width, height, rect, template, size, 0.9f, false) >= 0.9f) && !(this.matchTemplateAt(100, pixels, width, height, rect, template, size, 0.9f, true) >= 0.9f)) {
                            driving = 0;
                        }
                    } else {
                        driving = 0;
                    }
                } else {
                    driving = 0;
                }
            }
            catch (Exception e2) {
                AppUtils.logException("driver detect error", e2);
                driving = 0;
            }
        } else {
            driving = 0;
        }
        AppUtils.logLong("driver detect => " + (System.currentTimeMillis() - start) + "ms");
        return driving;
    }

    public final DetectResult detectBag() {
        long start = System.currentTimeMillis();
        DetectResult result = new DetectResult();
        result.hashes = null;
        result.found = false;
        if (this.templatePixels != null) {
            if (this.bagEnabled) {
                bagLoop:
                for (int i = 0; i < (this.bagInfos != null ? this.bagInfos.length : 0); ++i) {
                    int cachedIndex = this.cachedBagIndex;
                    if (cachedIndex >= 0 && i != cachedIndex) {
                        continue;
                    }
                    if (this.debugMode) {
                        AppUtils.logMessage("detectBag " + i + ", cached bag info index " + this.cachedBagIndex);
                    } else {
                        AppUtils.logLong("detectBag " + i);
                    }
                    try {
                        Rect rect;
                        int[] pixels;
                        int width;
                        int height;
                        if (this.screenBitmap != null) {
                            rect = this.getBagTitleRect(i, true);
                            if (rect != null) {
                                if (this.screenShift != null) {
                                    rect.offset(-this.screenShift.x, -this.screenShift.y);
                                }
                                AppUtils.logLong("btRegion: " + rect);
                                width = rect.width();
                                height = rect.height();
                                pixels = new int[width * height];
                                this.screenBitmap.getPixels(pixels, 0, width, rect.left, rect.top, width, height);
                            } else {
                                pixels = null;
                                height = 0;
                                width = 0;
                            }
                        } else {
                            rect = Build.VERSION.SDK_INT >= 31 ? this.getBagTitleRect(i, true) : this.getBagTitleRect(i, false);
                            if (rect != null) {
                                this.rotateRect(rect);
                            }
                            pixels = null;
                            height = 0;
                            width = 0;
                        }
                        if (pixels == null) {
                            result.hashes = new String[]{"", ""};
                            continue;
                        }
                        Bitmap titleBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
                        if (this.debugMode) {
                            AppUtils.saveScreenshot(titleBitmap);
                        }
                        Bitmap processed = this.titleMatcher.toGrayscale(titleBitmap);
                        if (this.debugMode) {
                            AppUtils.saveScreenshot(processed);
                        }
                        processed.getPixels(pixels, 0, width, 0, 0, width, height);
                        processed.recycle();
                        int shift = this.cachedBagShift;
                        if (shift != Integer.MAX_VALUE) {
                            // only look a couple of pixels around the cached title position
                            int center = shift - rect.left + this.bagInfos[i].title.position.left;
                            int bestDistance = -1;
                            int bestX = -1;
                            for (int x = center - 2; x <= center + 2; ++x) {
                                if (x > width - this.bagInfos[i].title.position.width()) {
                                    break;
                                }
                                String hash = this.titleMatcher.computeHash(pixels, x, width, this.bagInfos[i].title.position.width(), this.bagInfos[i].title.position.height());
                                if (rect.left + x == this.bagInfos[i].title.position.left) {
                                    if (this.debugMode) {
                                        AppUtils.logMessage("template bag title hash: " + hash + " @ " + this.bagInfos[i].title.position);
                                    } else {
                                        AppUtils.logLong("template bag title hash: " + hash + " @ " + this.bagInfos[i].title.position);
                                    }
                                }
                                if (this.bagTitlePending) {
                                    if (FeatureFlags.isEnabled(this.deviceType)) {
                                        if (rect.left + x == this.bagInfos[i].title.position.left) {
                                            this.callback.broadcastAction("com.ixvivel.input.api.action.BAG_TITLE", 0L, hash);
                                            this.bagTitlePending = false;
                                        }
                                    } else if (x == width - this.bagInfos[i].title.position.width()) {
                                        this.callback.broadcastAction("com.ixvivel.input.api.action.BAG_TITLE", 0L, hash);
                                        this.bagTitlePending = false;
                                    }
                                }
                                String[] variants = this.bagInfos[i].title.hash[0].split("\\|", -1);
                                int distance = Integer.MAX_VALUE;
                                for (String variant : variants) {
                                    int d = GrayscaleConverter.editDistance(hash, variant);
                                    if (d < distance) {
                                        distance = d;
                                    }
                                }
                                if (this.debugMode) {
                                    AppUtils.logMessage("bag title hash distance(" + x + "): " + distance);
                                } else {
                                    AppUtils.logLong("bag title hash distance(" + x + "): " + distance);
                                }
                                if (distance < 10) {
                                    if (bestX >= 0 && distance >= bestDistance) {
                                        break;
                                    }
                                    bestX = x;
                                    bestDistance = distance;
                                }
                            }
                            if (bestX >= 0) {
                                this.cachedBagShift = rect.left + bestX - this.bagInfos[i].title.position.left;
                                result.found = true;
                                this.cachedBagIndex = i;
                                AppUtils.logLong("cached bag title at: " + (rect.left + bestX) + ", shifted: " + this.cachedBagShift);
                                if (FeatureFlags.isEnabled(this.deviceType)) {
                                    this.equippedWeapons[0] = null;
                                    this.captureFirstSlot(i, 7, this.cachedBagShift);
                                    this.matchBagWeapon1(i);
                                }
                                this.captureFirstSlot(i, 0, this.cachedBagShift);
                                this.captureFirstSlot(i, 5, this.cachedBagShift);
                                this.captureFirstSlot(i, 3, this.cachedBagShift);
                                this.captureFirstSlot(i, 2, this.cachedBagShift);
                                this.captureFirstSlot(i, 6, this.cachedBagShift);
                                if (FeatureFlags.isEnabled(this.deviceType)) {
                                    this.equippedWeapons[1] = null;
                                    this.captureSecondSlot(i, 7, this.cachedBagShift);
                                    this.matchBagWeapon2(i);
                                }
                                this.captureSecondSlot(i, 0, this.cachedBagShift);
                                this.captureSecondSlot(i, 5, this.cachedBagShift);
                                this.captureSecondSlot(i, 3, this.cachedBagShift);
                                this.captureSecondSlot(i, 2, this.cachedBagShift);
                                this.captureSecondSlot(i, 6, this.cachedBagShift);
                                break bagLoop;
                            }
                        } else {
                            int bestDistance = -1;
                            int bestX = -1;
                            for (int x = 0; x <= width - this.bagInfos[i].title.position.width(); ++x) {
                                String hash = this.titleMatcher.computeHash(pixels, x, width, this.bagInfos[i].title.position.width(), this.bagInfos[i].title.position.height());
                                if (rect.left + x == this.bagInfos[i].title.position.left) {
                                    if (this.debugMode) {
                                        AppUtils.logMessage("template bag title hash: " + hash + " @ " + this.bagInfos[i].title.position);
                                    } else {
                                        AppUtils.logLong("template bag title hash: " + hash + " @ " + this.bagInfos[i].title.position);
                                    }
                                }
                                if (this.bagTitlePending) {
                                    if (FeatureFlags.isEnabled(this.deviceType)) {
                                        if (rect.left + x == this.bagInfos[i].title.position.left) {
                                            this.callback.broadcastAction("com.ixvivel.input.api.action.BAG_TITLE", 0L, hash);
                                            this.bagTitlePending = false;
                                        }
                                    } else if (x == width - this.bagInfos[i].title.position.width()) {
                                        this.callback.broadcastAction("com.ixvivel.input.api.action.BAG_TITLE", 0L, hash);
                                        this.bagTitlePending = false;
                                    }
                                }
                                String[] variants = this.bagInfos[i].title.hash[0].split("\\|", -1);
                                int distance = Integer.MAX_VALUE;
                                for (String variant : variants) {
                                    int d = GrayscaleConverter.editDistance(hash, variant);
                                    if (d < distance) {
                                        distance = d;
                                    }
                                }
                                if (this.debugMode) {
                                    AppUtils.logMessage("bag title hash distance(" + x + "): " + distance);
                                }
                                if (distance < 10) {
                                    if (bestX >= 0 && distance >= bestDistance) {
                                        break;
                                    }
                                    bestX = x;
                                    bestDistance = distance;
                                }
                            }
                            if (bestX >= 0) {
                                this.cachedBagShift = rect.left + bestX - this.bagInfos[i].title.position.left;
                                result.found = true;
                                this.cachedBagIndex = i;
                                AppUtils.logLong("bag title at: " + (rect.left + bestX) + ", shifted: " + this.cachedBagShift);
                                if (FeatureFlags.isEnabled(this.deviceType)) {
                                    this.equippedWeapons[0] = null;
                                    this.captureFirstSlot(i, 7, this.cachedBagShift);
                                    this.matchBagWeapon1(i);
                                }
                                this.captureFirstSlot(i, 0, this.cachedBagShift);
                                this.captureFirstSlot(i, 5, this.cachedBagShift);
                                this.captureFirstSlot(i, 3, this.cachedBagShift);
                                this.captureFirstSlot(i, 2, this.cachedBagShift);
                                this.captureFirstSlot(i, 6, this.cachedBagShift);
                                if (FeatureFlags.isEnabled(this.deviceType)) {
                                    this.equippedWeapons[1] = null;
                                    this.captureSecondSlot(i, 7, this.cachedBagShift);
                                    this.matchBagWeapon2(i);
                                }
                                this.captureSecondSlot(i, 0, this.cachedBagShift);
                                this.captureSecondSlot(i, 5, this.cachedBagShift);
                                this.captureSecondSlot(i, 3, this.cachedBagShift);
                                this.captureSecondSlot(i, 2, this.cachedBagShift);
                                this.captureSecondSlot(i, 6, this.cachedBagShift);
                                break bagLoop;
                            }
                        }
                        if (!result.found) {
                            result.hashes = this.detectBagAccessories(i);
                        }
                    }
                    catch (Exception e2) {
                        AppUtils.logException("bag detect error", e2);
                        result.hashes = new String[]{"", ""};
                    }
                }
                String[] hashes = result.hashes;
                if ((hashes == null || TextUtils.isEmpty(hashes[0])) && this.guideMode) {
                    int cachedIndex = this.cachedBagIndex;
                    if (cachedIndex >= 0) {
                        result.hashes = this.detectBagAccessories(cachedIndex);
                    }
                }
                if (result.hashes == null) {
                    result.hashes = new String[]{"", ""};
                }
            } else {
                result.hashes = new String[]{"", ""};
            }
        }
        AppUtils.logLong("bag detect => " + (System.currentTimeMillis() - start) + "ms" + (this.guideMode ? " - guide mode" : ""));
        return result;
    }

    public final Rect getSecondSlotRect(int bagIndex, int slot, boolean raw, int dx) {
        if (this.bagInfos == null) {
            return null;
        }
        int adjustedSlot = slot;
        if (FeatureFlags.isEnabled(this.deviceType) && this.equippedWeapons[1] != null && adjustedSlot < 7) {
            switch (adjustedSlot) {
                case 0: {
                    if (this.equippedWeapons[1].sight.length <= 0) {
                        adjustedSlot = -1;
                        break;
                    }
                    adjustedSlot = !this.equippedWeapons[1].muzzle || !this.equippedWeapons[1].magazine ? (!this.equippedWeapons[1].muzzle && !this.equippedWeapons[1].magazine ? 2 : 4) : adjustedSlot;
                    break;
                }
                case 3: {
                    adjustedSlot = -1;
                    break;
                }
                case 2: {
                    adjustedSlot = this.equippedWeapons[1].muzzle ? adjustedSlot : -1;
                    break;
                }
                case 5: {
                    adjustedSlot = -1;
                    break;
                }
            }
        }
        if (adjustedSlot < 0) {
            return null;
        }
        Rect rect = new Rect(this.bagInfos[bagIndex].second[adjustedSlot].position);
        int dy = 0;
        if (this.mode2Enabled) {
            float factor = this.bagInfos[bagIndex].second[adjustedSlot].mode2Factor;
            if (factor != 0.0f) {
                dy = (int)((factor - 1.0f) * (float)rect.top);
            }
        }
        rect.offset(dx, dy);
        if (raw) {
            return rect;
        }
        if (this.rotation == 1) {
            return new Rect(rect.left, this.screenHeight - rect.bottom, rect.right, this.screenHeight - rect.top);
        }
        return new Rect(this.screenWidth - rect.right, rect.top, this.screenWidth - rect.left, rect.bottom);
    }

    public final WeaponResult detectWeapon(int primarySide) {
        long start = System.currentTimeMillis();
        WeaponResult result;
        boolean found = false;
        if (primarySide == 0) {
            result = this.detectWeaponAtSide(0);
            if (result != null) {
                found = true;
            }
            if (!found && (result = this.detectWeaponAtSide(1)) != null) {
                found = true;
            }
        } else {
            result = this.detectWeaponAtSide(1);
            if (result != null) {
                found = true;
            }
            if (!found && (result = this.detectWeaponAtSide(0)) != null) {
                found = true;
            }
        }
        if (!found) {
            AppUtils.logLong("weapon off");
            result = new WeaponResult();
            result.id = -1;
            result.side = -1;
            result.rect = new Rect();
        } else if (this.forcedWeaponId >= 0) {
            result.id = this.forcedWeaponId;
        }
        AppUtils.logLong("weapon detect => " + (System.currentTimeMillis() - start) + "ms");
        return result;
    }

    public final Rect getFirstSlotRect(int bagIndex, int slot, boolean raw, int dx) {
        if (this.bagInfos == null) {
            return null;
        }
        int adjustedSlot = slot;
        if (FeatureFlags.isEnabled(this.deviceType) && this.equippedWeapons[0] != null && adjustedSlot < 7) {
            switch (adjustedSlot) {
                case 0: {
                    if (this.equippedWeapons[0].sight.length <= 0) {
                        adjustedSlot = -1;
                        break;
                    }
                    adjustedSlot = !this.equippedWeapons[0].muzzle || !this.equippedWeapons[0].magazine ? (!this.equippedWeapons[0].muzzle && !this.equippedWeapons[0].magazine ? 2 : 4) : adjustedSlot;
                    break;
                }
                case 3: {
                    adjustedSlot = -1;
                    break;
                }
                case 2: {
                    adjustedSlot = this.equippedWeapons[0].muzzle ? adjustedSlot : -1;
                    break;
                }
                case 5: {
                    adjustedSlot = -1;
                    break;
                }
            }
        }
        if (adjustedSlot < 0) {
            return null;
        }
        Rect rect = new Rect(this.bagInfos[bagIndex].first[adjustedSlot].position);
        int dy = 0;
        if (this.mode2Enabled) {
            float factor = this.bagInfos[bagIndex].first[adjustedSlot].mode2Factor;
            if (factor != 0.0f) {
                dy = (int)((factor - 1.0f) * (float)rect.top);
            }
        }
        rect.offset(dx, dy);
        if (raw) {
            return rect;
        }
        if (this.rotation == 1) {
            return new Rect(rect.left, this.screenHeight - rect.bottom, rect.right, this.screenHeight - rect.top);
        }
        return new Rect(this.screenWidth - rect.right, rect.top, this.screenWidth - rect.left, rect.bottom);
    }

    public final WeaponResult detectWeaponAtSide(int sideIndex) {
        try {
            Rect region;
            int[] pixels = null;
            int w = 0;
            int h = 0;
            if (this.screenBitmap != null) {
                region = this.getSideRect(sideIndex, true);
                if (region != null) {
                    if (this.screenShift != null) {
                        region.offset(-this.screenShift.x, -this.screenShift.y);
                    }
                    region.setIntersect(region, new Rect(0, 0, this.screenWidth, this.screenHeight));
                    w = region.width();
                    h = region.height();
                    pixels = new int[w * h];
                    this.screenBitmap.getPixels(pixels, 0, w, region.left, region.top, w, h);
                }
            } else {
                region = Build.VERSION.SDK_INT >= 31 ? this.getSideRect(sideIndex, true) : this.getSideRect(sideIndex, false);
                if (region != null) {
                    this.rotateRect(region);
                }
            }
            if (pixels != null) {
                Rect matchedRegion = this.matcher.binarizeCenter(pixels, w, h, this.weaponSize, this.matchMask);
                if (matchedRegion != null) {
                    AppUtils.logLong("weapon on: " + matchedRegion.toString() + ", success ratio: " + this.successRatio);
                    if (this.saveWeaponPending) {
                        Bitmap weaponBitmap = Bitmap.createBitmap(pixels, matchedRegion.left + matchedRegion.top * w, w, matchedRegion.width(), matchedRegion.height(), Bitmap.Config.ARGB_8888);
                        int bw = weaponBitmap.getWidth();
                        int bh = weaponBitmap.getHeight();
                        int[] weaponPixels = new int[bw * bh];
                        weaponBitmap.getPixels(weaponPixels, 0, bw, 0, 0, bw, bh);
                        weaponBitmap.recycle();
                        this.matcher.checkRect(weaponPixels, bw, bh, new Rect(0, 0, bw, bh));
                        Bitmap threshBitmap = Bitmap.createBitmap(weaponPixels, 0, bw, bw, bh, Bitmap.Config.ARGB_8888);
                        this.saveConvertedWeapon(threshBitmap);
                        threshBitmap.recycle();
                        this.saveWeaponPending = false;
                        this.callback.broadcastAction("com.ixvivel.input.api.action.SAVE_WEAPON_FINISHED", 0L, null);
                    }
                    if (this.debugMode) {
                        Bitmap bitmap = Bitmap.createBitmap(pixels, matchedRegion.left + matchedRegion.top * w, w, matchedRegion.width(), matchedRegion.height(), Bitmap.Config.ARGB_8888);
                        AppUtils.saveScreenshot(bitmap);
                        bitmap.recycle();
                    }
                    boolean allFound = this.matcher.checkRect(pixels, w, h, matchedRegion);
                    if (this.debugMode) {
                        Bitmap bitmap = Bitmap.createBitmap(pixels, matchedRegion.left + matchedRegion.top * w, w, matchedRegion.width(), matchedRegion.height(), Bitmap.Config.ARGB_8888);
                        AppUtils.saveScreenshot(bitmap);
                        bitmap.recycle();
                    }
                    int bestId;
                    if (allFound) {
                        bestId = -3;
                    } else {
                        SparseArray<Float> scores = new SparseArray<>();
                        float maxScoreValue = 0.0f;
                        int fallbackId = -2;
                        if (!this.candidateIds.isEmpty()) {
                            // first re-check the weapons matched last time
                            int lastId = -2;
                            float bestCandidateScore = 0.0f;
                            boolean unchangedFound = true;
                            for (Object candidate : this.candidateIds) {
                                int id = (Integer)candidate;
                                int[] template = this.templatePixels.get(id);
                                Size templateSize = this.templateSizes.get(id);
                                if (template == null || templateSize == null) continue;
                                float score = this.matcher.getMode() == 2 ? this.matchWeaponTemplate(id, pixels, w, matchedRegion, template, templateSize) : this.matchTemplateAt(id, pixels, w, h, matchedRegion, template, templateSize, this.successRatio, false);
                                scores.put(id, score);
                                if (!(score >= this.successRatio)) {
                                    unchangedFound = false;
                                    break;
                                }
                                if (score > bestCandidateScore) {
                                    bestCandidateScore = score;
                                    lastId = id;
                                }
                            }
                            if (unchangedFound) {
                                bestId = lastId;
                                AppUtils.logLong("matched unchanged weapon: " + bestId);
                            } else {
                                bestId = -2;
                            }
                        } else {
                            bestId = -2;
                        }
                        if (bestId == -2) {
                            this.candidateIds.clear();
                            int size = this.weaponIds.size();
                            for (int i3 = 0; i3 < size; ++i3) {
                                int id = (Integer)this.weaponIds.get(i3);
                                if (id == 100) continue;
                                int[] template = this.templatePixels.get(id);
                                Size templateSize = this.templateSizes.get(id);
                                if (template == null || templateSize == null) continue;
                                Float score = scores.get(id);
                                if (score == null) {
                                    score = this.matcher.getMode() == 2 ? this.matchWeaponTemplate(id, pixels, w, matchedRegion, template, templateSize) : this.matchTemplateAt(id, pixels, w, h, matchedRegion, template, templateSize, this.successRatio, false);
                                }
                                if (!(score >= this.successRatio)) continue;
                                if (score > maxScoreValue) {
                                    maxScoreValue = score;
                                    fallbackId = id;
                                }
                                if (this.matcher.getMode() != 2) {
                                    this.candidateIds.add(Integer.valueOf(id));
                                }
                                if (this.candidateIds.size() == 1 && this.similarWeaponIds.get(id) == null) {
                                    break;
                                }
                            }
                            bestId = fallbackId;
                        }
                    }
                    AppUtils.logLong("matched weapon id: " + bestId);
                    matchedRegion.offset(region.left, region.top);
                    if (this.screenBitmap != null && this.screenShift != null) {
                        matchedRegion.offset(this.screenShift.x, this.screenShift.y);
                    }
                    WeaponResult result = new WeaponResult();
                    result.id = bestId;
                    result.side = sideIndex;
                    result.rect = matchedRegion;
                    return result;
                }
                if (this.debugMode) {
                    Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
                    AppUtils.saveScreenshot(bitmap);
                    bitmap.recycle();
                }
            }
        }
        catch (Exception e2) {
            AppUtils.logException("weapon detect error", e2);
        }
        return null;
    }

    public final float matchTemplateAt(int id, int[] screen, int screenWidth, int screenHeight, Rect region, int[] template, Size templateSize, float threshold, boolean subtractive) {
        int tw = templateSize.getWidth();
        int th = templateSize.getHeight();
        int totalVisible = tw * th;
        float missRatio = 1.0f - threshold;
        int maxError = (int)((float)totalVisible * missRatio);
        Point offset = this.templateOffsets.get(id);
        if (offset != null) {
            totalVisible = (offset.x + tw) * (offset.y + th);
            maxError = (int)((float)totalVisible * missRatio);
        }
        Point lastMatch = this.lastMatchPoints.get(id);
        if (lastMatch != null && lastMatch.x + tw <= screenWidth && lastMatch.y + th <= screenHeight) {
            int errors = 0;
            boolean matched = true;
            fixedRows:
            for (int ty = 0; ty < th; ++ty) {
                for (int tx = 0; tx < tw; ++tx) {
                    int tmplVal = template[tw * ty + tx];
                    if (tmplVal == 0) continue;
                    boolean same = screen[lastMatch.x + tx + (lastMatch.y + ty) * screenWidth] == tmplVal;
                    // in subtractive mode a pixel equal to the template counts as an error
                    if (subtractive ? same : !same) {
                        if (++errors > maxError) {
                            matched = false;
                            break fixedRows;
                        }
                    }
                }
            }
            if (matched) {
                float bestScore = 1.0f - (float)errors / (float)totalVisible;
                AppUtils.logLong("matched weapon: " + bestScore + " at fixed position");
                return bestScore;
            }
        }
        for (int sy = region.top; sy <= region.bottom - th; ++sy) {
            for (int sx = region.left; sx <= region.right - tw; ++sx) {
                if (lastMatch != null && sx == lastMatch.x && sy == lastMatch.y) continue;
                int errors = 0;
                boolean matched = true;
                rows:
                for (int ty = 0; ty < th; ++ty) {
                    for (int tx = 0; tx < tw; ++tx) {
                        int tmplVal = template[tw * ty + tx];
                        if (tmplVal == 0) continue;
                        boolean same = screen[sx + tx + (sy + ty) * screenWidth] == tmplVal;
                        if (subtractive ? same : !same) {
                            if (++errors > maxError) {
                                matched = false;
                                break rows;
                            }
                        }
                    }
                }
                if (!matched) continue;
                float bestScore = 1.0f - (float)errors / (float)totalVisible;
                Log2.logValue("matched weapon: ", bestScore);
                if (lastMatch == null) {
                    this.lastMatchPoints.put(id, new Point(sx, sy));
                } else {
                    lastMatch.x = sx;
                    lastMatch.y = sy;
                }
                return bestScore;
            }
        }
        return 0.0f;
    }

    public final boolean detectReload() {
        long start = System.currentTimeMillis();
        boolean found = false;
        if (this.reloadEnabled && this.reloadRect != null) {
            int[] pixels = null;
            try {
                int width;
                int height;
                if (this.screenBitmap != null) {
                    Rect rect = this.getReloadRect(true);
                    if (rect != null) {
                        if (this.screenShift != null) {
                            rect.offset(-this.screenShift.x, -this.screenShift.y);
                        }
                        width = rect.width();
                        height = rect.height();
                        pixels = new int[width * height];
                        this.screenBitmap.getPixels(pixels, 0, width, rect.left, rect.top, width, height);
                    } else {
                        width = 0;
                        height = 0;
                    }
                } else {
                    Rect rect = Build.VERSION.SDK_INT >= 31 ? this.getReloadRect(true) : this.getReloadRect(false);
                    if (rect != null) {
                        this.rotateRect(rect);
                    }
                    width = 0;
                    height = 0;
                }
                if (pixels != null) {
                    Rect rect = new Rect(0, 0, width, height);
                    if (this.debugMode) {
                        Bitmap bitmap = Bitmap.createBitmap(pixels, rect.left + rect.top * width, width, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                        AppUtils.saveScreenshot(bitmap);
                        bitmap.recycle();
                    }
                    if (this.matcher.findRegionFast(pixels, width, height, this.sensitivity, this.guideMode) != null) {
                        found = true;
                    }
                    if (this.debugMode) {
                        Bitmap bitmap = Bitmap.createBitmap(pixels, rect.left + rect.top * width, width, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                        AppUtils.saveScreenshot(bitmap);
                        bitmap.recycle();
                    }
                }
            }
            catch (Exception e2) {
                AppUtils.logException("detect reload error", e2);
            }
        }
        AppUtils.logLong("detect reload => " + (System.currentTimeMillis() - start) + "ms");
        return found;
    }

    public final int detectSightSwitcher(int weaponId, int switcherId) {
        boolean acquired;
        synchronized (this.matchLock) {
            if (this.matchBusy) {
                acquired = false;
            } else {
                this.matchBusy = true;
                acquired = true;
            }
        }
        if (!acquired) {
            AppUtils.logLong("sight switcher detect is busy, skip");
            return -2;
        }
        long start = System.currentTimeMillis();
        if (weaponId >= 0 && this.scopeEnabled) {
            boolean handedOff = false;
            try {
                Rect region;
                int[] pixels = null;
                int w = 0;
                int h = 0;
                boolean needShift = false;
                if (this.screenBitmap != null) {
                    region = this.getScopeRect(true);
                    if (region != null) {
                        if (this.screenShift != null) {
                            region.offset(-this.screenShift.x, -this.screenShift.y);
                            needShift = true;
                        }
                        region.setIntersect(region, new Rect(0, 0, this.screenWidth, this.screenHeight));
                        w = region.width();
                        h = region.height();
                        pixels = new int[w * h];
                        this.screenBitmap.getPixels(pixels, 0, w, region.left, region.top, w, h);
                    }
                } else {
                    region = Build.VERSION.SDK_INT >= 31 ? this.getScopeRect(true) : this.getScopeRect(false);
                    if (region != null) {
                        this.rotateRect(region);
                    }
                }
                if (pixels != null) {
                    final Point shiftCopy = needShift ? this.screenShift : null;
                    final int[] finalPixels = pixels;
                    final int finalW = w;
                    final int finalH = h;
                    final Rect sightRegion = region;
                    // the template matching runs on its own thread, which releases the busy flag
                    new Thread(new Runnable(){

                        @Override
                        public final void run() {
                            try {
                                if (WeaponDetector.this.detectorPaused) {
                                    WeaponDetector.this.matcher.markRegion(finalPixels, finalW, finalH, new Rect(0, 0, finalW, finalH), WeaponDetector.this.matchScale);
                                    Bitmap bmp = Bitmap.createBitmap(finalPixels, 0, finalW, finalW, finalH, Bitmap.Config.ARGB_8888);
                                    FileLock lock = null;
                                    FileOutputStream lockStream = null;
                                    FileOutputStream stream = null;
                                    try {
                                        lockStream = new FileOutputStream(new File(WeaponDetector.this.dataDir, "lock"));
                                        lock = lockStream.getChannel().lock();
                                        stream = new FileOutputStream(new File(WeaponDetector.this.dataDir, "st.png"));
                                        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        stream.flush();
                                    }
                                    catch (Exception e2) {
                                        AppUtils.logException("save weapon error", e2);
                                    }
                                    finally {
                                        if (lock != null) {
                                            try {
                                                lock.release();
                                            }
                                            catch (Exception exception) {
                                            }
                                        }
                                        if (lockStream != null) {
                                            try {
                                                lockStream.close();
                                            }
                                            catch (IOException exception) {
                                            }
                                        }
                                        if (stream != null) {
                                            try {
                                                stream.close();
                                            }
                                            catch (IOException e3) {
                                                e3.printStackTrace();
                                            }
                                        }
                                    }
                                    bmp.recycle();
                                }
                                Rect sightPositionRect = WeaponDetector.this.sightPosition == null ? new Rect(0, 0, finalW, finalH) : new Rect(WeaponDetector.this.sightPosition.x, WeaponDetector.this.sightPosition.y, WeaponDetector.this.sightSize.getWidth() + WeaponDetector.this.sightPosition.x, WeaponDetector.this.sightPosition.y + WeaponDetector.this.sightSize.getHeight());
                                WeaponDetector.this.matcher.markRegion(finalPixels, finalW, finalH, sightPositionRect, WeaponDetector.this.matchScale);
                                float maxScore = 0.0f;
                                int count = WeaponDetector.this.sightPixels.size();
                                Point matchPoint = null;
                                int best = -1;
                                for (int i2 = 0; i2 < count; ++i2) {
                                    int id = WeaponDetector.this.sightPixels.keyAt(i2);
                                    int[] template = WeaponDetector.this.sightPixels.get(id);
                                    if (template == null) continue;
                                    Size templateSize = WeaponDetector.this.sightSize;
                                    if (templateSize == null) continue;
                                    MatchResult sscores = WeaponDetector.matchTemplate(WeaponDetector.this, finalPixels, finalW, finalH, template, templateSize);
                                    float score = sscores.score;
                                    if (score >= WeaponDetector.this.sightThreshold && score > maxScore) {
                                        matchPoint = sscores.position;
                                        best = id;
                                        maxScore = score;
                                    }
                                }
                                SightResult result = null;
                                if (best != -1) {
                                    AppUtils.logLong("matched sight switcher id: " + best + " at " + matchPoint);
                                    if (WeaponDetector.this.sightPosition == null) {
                                        WeaponDetector.this.sightPosition = matchPoint;
                                    } else {
                                        WeaponDetector.this.sightPosition.x = matchPoint.x;
                                        WeaponDetector.this.sightPosition.y = matchPoint.y;
                                    }
                                    sightPositionRect.set(0, 0, WeaponDetector.this.sightSize.getWidth(), WeaponDetector.this.sightSize.getHeight());
                                    sightPositionRect.offset(sightRegion.left, sightRegion.top);
                                    if (shiftCopy != null) {
                                        sightPositionRect.offset(shiftCopy.x, shiftCopy.y);
                                    }
                                    sightPositionRect.offset(matchPoint.x, matchPoint.y);
                                    result = new SightResult();
                                    result.id = best;
                                    result.rect = sightPositionRect;
                                }
                                if (result != null) {
                                    WeaponDetector.this.callback.setSightSwitcher(result.id, result.rect);
                                } else {
                                    WeaponDetector.this.callback.setSightSwitcher(-1, new Rect());
                                }
                            }
                            catch (Exception e4) {
                                AppUtils.logException("sight switcher detect match error", e4);
                            }
                            finally {
                                WeaponDetector.this.clearMatchBusy();
                            }
                            AppUtils.logLong("sight switcher detect => " + (System.currentTimeMillis() - start) + "ms");
                        }
                    }).start();
                    handedOff = true;
                    return switcherId;
                }
            }
            catch (Exception e5) {
                AppUtils.logException("sight switcher detect error", e5);
            }
            finally {
                if (!handedOff) {
                    this.clearMatchBusy();
                    AppUtils.logLong("sight switcher detect => " + (System.currentTimeMillis() - start) + "ms");
                }
            }
            return -1;
        }
        this.clearMatchBusy();
        AppUtils.logLong("sight switcher detect => " + (System.currentTimeMillis() - start) + "ms");
        return -1;
    }

    public final void matchBagWeapon1(int bagIndex) {
        if (FeatureFlags.isEnabled(this.deviceType)) {
            RegionBuffer region = this.regions[0][7];
            if (region.pixels != null && WeaponDetector.brightPixelRatio(region.pixels) > 0.05f) {
                String hash = this.hashMatcher.computeHash(region.pixels, 0, region.width, region.width, region.height);
                if (this.weaponInfos != null) {
                    for (int id = 0; id < this.bagInfos[bagIndex].first[7].hash.length; ++id) {
                        String[] storedHashes = this.bagInfos[bagIndex].first[7].hash[id].split("\\|", -1);
                        for (String storedHash : storedHashes) {
                            if (GrayscaleConverter.editDistance(storedHash, hash) >= 10) continue;
                            WeaponConfig.WeaponInfo[] weaponInfoArray = this.equippedWeapons;
                            WeaponConfig.WeaponInfo weaponInfo = null;
                            if (this.weaponInfos != null) {
                                for (WeaponConfig.WeaponInfo firstSlot : this.weaponInfos) {
                                    if (firstSlot.id != id) continue;
                                    weaponInfo = firstSlot;
                                    break;
                                }
                            }
                            weaponInfoArray[0] = weaponInfo;
                            AppUtils.logLong("BAG 1 weapon: " + (this.equippedWeapons[0] != null ? this.equippedWeapons[0].name : null));
                            return;
                        }
                    }
                }
            }
        }
    }

    public final int detectGameStatus(int buttonState, boolean revivedKey) {
        long start = System.currentTimeMillis();
        int gameState = buttonState;
        if (this.screenBitmap != null && this.checkGameStatus) {
            int screenW = this.validScreenSize.getWidth();
            int screenH = this.validScreenSize.getHeight();
            int centerX = screenW / 2;
            Rect region = new Rect(centerX - 2, 0, centerX, (int)((float)screenH * 0.08f));
            int[] pixels = new int[region.height() * region.width()];
            this.screenBitmap.getPixels(pixels, 0, region.width(), region.left, region.top, region.width(), region.height());
            int color = Color.parseColor("#5C7396");
            float ratio = 0.0f;
            boolean inRun = false;
            boolean ok = false;
            for (int j = 0; j < region.height(); ++j) {
                for (int x2 = 0; x2 < region.width(); ++x2) {
                    if (pixels[region.width() * j + x2] == color) {
                        ratio += 1.0f;
                        inRun = true;
                        continue;
                    }
                    if (!inRun) continue;
                    ok = true;
                    break;
                }
                if (ok) break;
            }
            ratio /= (float)(region.height() * region.width());
            Log2.logValue("game status ratio home: ", ratio);
            if (!(ratio > 0.24f)) {
                float center = centerX;
                float halfWidth = (float)screenW * 0.04f;
                Rect rankRegion = new Rect((int)(center - halfWidth), 2, (int)(center + halfWidth), 3);
                int[] rankPixels = new int[rankRegion.height() * rankRegion.width()];
                this.screenBitmap.getPixels(rankPixels, 0, rankRegion.width(), rankRegion.left, rankRegion.top, rankRegion.width(), rankRegion.height());
                int baseColor = Color.parseColor("#E39B1C");
                int baseRed = Color.red(baseColor);
                int baseGreen = Color.green(baseColor);
                int baseBlue = Color.blue(baseColor);
                float rankCount = 0.0f;
                boolean isRanking = false;
                boolean rankRun = false;
                for (int y2 = 0; y2 < rankRegion.height(); ++y2) {
                    for (int x2 = 0; x2 < rankRegion.width(); ++x2) {
                        int px = rankPixels[rankRegion.width() * y2 + x2];
                        if (Math.abs(baseRed - Color.red(px)) <= 2 && Math.abs(baseGreen - Color.green(px)) <= 2 && Math.abs(baseBlue - Color.blue(px)) <= 2) {
                            rankCount += 1.0f;
                            rankRun = true;
                            continue;
                        }
                        if (!rankRun) continue;
                        isRanking = true;
                        break;
                    }
                    if (isRanking) break;
                }
                float rankRatio = rankCount / (float)(rankRegion.height() * rankRegion.width());
                Log2.logValue("game status ratio ranking: ", rankRatio);
                gameState = rankRatio > 0.4f ? 0 : -1;
            } else {
                gameState = 1;
            }
            int right = -1;
            if (gameState == -1 && revivedKey) {
                // look for the orange revive ring left of the screen centre
                int arcCenterY = screenH / 2;
                int maxArcRadius = (int)((double)screenH * 0.075);
                int left = -1;
                for (int lx = centerX; lx > centerX - maxArcRadius; --lx) {
                    int px = this.screenBitmap.getPixel(lx, arcCenterY);
                    if (Color.red(px) == 255 && Color.green(px) == 125 && Color.blue(px) == 23) {
                        right = lx;
                        if (left < 0) {
                            left = right;
                        }
                    } else if (left >= 0) {
                        break;
                    }
                }
                if (left >= 0 && right >= 0) {
                    float radius = (float)centerX - (float)(left + right) / 2.0f;
                    float arcLength = 0.0f;
                    for (int i2 = 0; i2 < 360; ++i2) {
                        double rad = (float)Math.toRadians(i2);
                        double cos = Math.cos(rad);
                        double r = radius;
                        int sampleY = (int)((double)arcCenterY - Math.sin(rad) * r);
                        int px = this.screenBitmap.getPixel((int)(cos * r + (double)centerX), sampleY);
                        if (Color.red(px) == 255 && Color.green(px) == 125 && Color.blue(px) == 23) {
                            arcLength += 1.0f;
                            if (arcLength > 225.0f) break;
                        }
                    }
                    Log2.logValue("game status ratio reviving: ", arcLength);
                    if (arcLength > 225.0f) {
                        gameState = 2;
                    }
                }
            }
        }
        AppUtils.logLong("detect game status => " + (System.currentTimeMillis() - start) + "ms");
        return gameState;
    }

    public final StateResult detectSight(int weaponId, int defaultStatus) {
        long start = System.currentTimeMillis();
        StateResult sight = new StateResult();
        sight.status = defaultStatus;
        sight.rect = new Rect();
        if (this.templatePixels != null) {
            if (this.sightRequired || this.guideMode) {
                if (weaponId == -1 && !this.guideMode) {
                    sight.status = 0;
                } else {
                    try {
                        Rect region;
                        int[] pixels = null;
                        int w = 0;
                        int h = 0;
                        if (this.screenBitmap != null) {
                            region = this.getSightRect(true);
                            if (region != null) {
                                if (this.screenShift != null) {
                                    region.offset(-this.screenShift.x, -this.screenShift.y);
                                }
                                region.setIntersect(region, new Rect(0, 0, this.screenWidth, this.screenHeight));
                                w = region.width();
                                h = region.height();
                                pixels = new int[w * h];
                                this.screenBitmap.getPixels(pixels, 0, w, region.left, region.top, w, h);
                            }
                        } else {
                            region = Build.VERSION.SDK_INT >= 31 ? this.getSightRect(true) : this.getSightRect(false);
                            if (region != null) {
                                this.rotateRect(region);
                            }
                        }
                        if (pixels != null) {
                            if (this.debugMode) {
                                Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
                                AppUtils.saveScreenshot(bitmap);
                                bitmap.recycle();
                            }
                            Rect matchedRegion = this.matcher.findSightRegion(pixels, w, h, this.sensitivity, this.guideMode);
                            String message;
                            if (matchedRegion != null) {
                                sight.status = 1;
                                sight.rect = new Rect(matchedRegion);
                                sight.rect.offset(region.left, region.top);
                                if (this.screenBitmap != null && this.screenShift != null) {
                                    sight.rect.offset(this.screenShift.x, this.screenShift.y);
                                }
                                message = "sight status ON";
                            } else {
                                sight.status = 0;
                                message = "sight status OFF";
                            }
                            AppUtils.logLong(message);
                        } else {
                            sight.status = -1;
                        }
                    }
                    catch (Exception e2) {
                        AppUtils.logException("sight detect error", e2);
                        sight.status = -1;
                    }
                }
            } else {
                sight.status = -1;
            }
        }
        AppUtils.logLong("sight detect => " + (System.currentTimeMillis() - start) + "ms");
        return sight;
    }

    public final void matchBagWeapon2(int bagIndex) {
        if (FeatureFlags.isEnabled(this.deviceType)) {
            RegionBuffer region = this.regions[1][7];
            if (region.pixels != null && WeaponDetector.brightPixelRatio(region.pixels) > 0.05f) {
                String hash = this.hashMatcher.computeHash(region.pixels, 0, region.width, region.width, region.height);
                if (this.weaponInfos != null) {
                    for (int id = 0; id < this.bagInfos[bagIndex].second[7].hash.length; ++id) {
                        String[] storedHashes = this.bagInfos[bagIndex].second[7].hash[id].split("\\|", -1);
                        for (String storedHash : storedHashes) {
                            if (GrayscaleConverter.editDistance(storedHash, hash) >= 10) continue;
                            WeaponConfig.WeaponInfo[] weaponInfoArray = this.equippedWeapons;
                            WeaponConfig.WeaponInfo weaponInfo = null;
                            if (this.weaponInfos != null) {
                                for (WeaponConfig.WeaponInfo secondSlot : this.weaponInfos) {
                                    if (secondSlot.id != id) continue;
                                    weaponInfo = secondSlot;
                                    break;
                                }
                            }
                            weaponInfoArray[1] = weaponInfo;
                            AppUtils.logLong("BAG 2 weapon: " + (this.equippedWeapons[1] != null ? this.equippedWeapons[1].name : null));
                            return;
                        }
                    }
                }
            }
        }
    }

    public final void tickCooldown() {
        int currentWeapon;
        synchronized (this.callback) {
            currentWeapon = this.callback.weaponId;
        }
        int bagStatus;
        synchronized (this.callback) {
            bagStatus = this.callback.bagStatus;
        }
        synchronized (this.stateLock) {
            if (this.isDetectorReady()) {
                if (currentWeapon != -3 && bagStatus != 1) {
                    if (this.cooldownFrames > 0) {
                        --this.cooldownFrames;
                    }
                } else {
                    this.setCooldown(2);
                }
            }
        }
    }

    public static MatchResult matchTemplate(WeaponDetector this_, int[] screen, int screenWidth, int screenHeight, int[] template, Size templateSize) {
        MatchResult result = new MatchResult();
        int templateWidth = templateSize.getWidth();
        int templateHeight = templateSize.getHeight();
        Mat screenMat = new Mat();
        Utils.bitmapToMat(Bitmap.createBitmap(screen, 0, screenWidth, screenWidth, screenHeight, Bitmap.Config.ARGB_8888), screenMat);
        Mat templateMat = new Mat();
        Utils.bitmapToMat(Bitmap.createBitmap(template, 0, templateWidth, templateWidth, templateHeight, Bitmap.Config.ARGB_8888), templateMat);
        int resultCols = screenMat.cols() - templateMat.cols() + 1;
        int resultRows = screenMat.rows() - templateMat.rows() + 1;
        Mat matchResult = new Mat(resultCols, resultRows, CvType.CV_32FC1);
        Imgproc.matchTemplate(screenMat, templateMat, matchResult, 5);
        Core.MinMaxLocResult best = Core.minMaxLoc(matchResult);
        result.score = (float)best.maxVal;
        result.position = new Point((int)best.maxLoc.x, (int)best.maxLoc.y);
        return result;
    }

    public static String rectToString(Rect rect) {
        return (rect == null ? new Rect(0, 0, 0, 0) : rect).flattenToString();
    }

    public static float brightPixelRatio(int[] pixels) {
        float count = 0.0f;
        for (int px : pixels) {
            if (!(ColorMath.luminance(px) > 0.05f)) continue;
            count += 1.0f;
        }
        return count / (float)pixels.length;
    }

    public static int findBestHashIndex(String[] storedPhrases, String target) {
        int minDistance = Integer.MAX_VALUE;
        int bestIndex = -1;
        for (int i2 = 0; i2 < storedPhrases.length; ++i2) {
            String[] variants = storedPhrases[i2].split("\\|", -1);
            for (String stored : variants) {
                int distance = GrayscaleConverter.editDistance(target, stored);
                if (distance >= 20 || distance >= minDistance) continue;
                bestIndex = i2;
                minDistance = distance;
            }
        }
        if (bestIndex >= 0) {
            AppUtils.logLong("distance: " + minDistance);
        }
        return bestIndex;
    }

    public static float randomJitter(float range, boolean signed) {
        double offset = Math.random() * (double)range;
        if (signed) {
            double sign = Math.random();
            double delta = Math.random() / 2.0;
            if (sign > 0.5) {
                offset += delta;
            } else {
                offset -= delta;
            }
        }
        return (float)offset;
    }

    public final Rect getSightRect(boolean raw) {
        if (this.sightRect == null) {
            return this.sightRect;
        }
        if (raw) {
            return new Rect(this.sightRect);
        }
        if (this.rotation == 1) {
            int h = this.screenHeight;
            return new Rect(this.sightRect.left, h - this.sightRect.bottom, this.sightRect.right, h - this.sightRect.top);
        }
        int w = this.screenWidth;
        return new Rect(w - this.sightRect.right, this.sightRect.top, w - this.sightRect.left, this.sightRect.bottom);
    }

    public final Rect getBagTitleRect(int bagIndex, boolean raw) {
        if (this.bagInfos == null) {
            return null;
        }
        Rect rect = new Rect(this.bagInfos[bagIndex].title.position);
        int w = this.screenWidth;
        int h = this.screenHeight;
        rect.left = (int)((float)w - (float)h * 0.2f);
        rect.right = w;
        if (raw) {
            return rect;
        }
        if (this.rotation == 1) {
            return new Rect(rect.left, h - rect.bottom, rect.right, h - rect.top);
        }
        return new Rect(w - rect.right, rect.top, w - rect.left, rect.bottom);
    }

    public final int getSideIndex() {
        if (this.detectRegions != null && this.detectRegions.length >= 2 && this.detectRegions[0] != null && this.detectRegions[1] != null) {
            if (this.detectRegions[0].left < this.detectRegions[1].left) {
                return 0;
            }
            return 1;
        }
        return 0;
    }

    public final Rect getReloadRect(boolean raw) {
        if (this.reloadRect == null) {
            return this.reloadRect;
        }
        if (raw) {
            return new Rect(this.reloadRect);
        }
        if (this.rotation == 1) {
            int h = this.screenHeight;
            return new Rect(this.reloadRect.left, h - this.reloadRect.bottom, this.reloadRect.right, h - this.reloadRect.top);
        }
        int w = this.screenWidth;
        return new Rect(w - this.reloadRect.right, this.reloadRect.top, w - this.reloadRect.left, this.reloadRect.bottom);
    }

    public final Rect getDriverRect(boolean raw) {
        int w;
        if (this.driverInfo == null) {
            return null;
        }
        Rect zoneR = this.getZone1Rect(raw);
        if (zoneR == null) {
            return null;
        }
        int l = this.driverInfo.up.x - zoneR.width() / 2;
        int t = this.driverInfo.up.y - zoneR.height() / 2;
        int r = zoneR.width() / 2 + this.driverInfo.up.x;
        int b = zoneR.height() / 2 + this.driverInfo.up.y;
        Rect rect = new Rect(l, t, r, b);
        w = this.screenWidth;
        if (raw) {
            return rect;
        }
        if (this.rotation == 1) {
            int h = this.screenHeight;
            return new Rect(rect.left, h - rect.bottom, rect.right, h - rect.top);
        }
        return new Rect(w - rect.right, rect.top, w - rect.left, rect.bottom);
    }

    public final Rect getSideRect(int sideIndex, boolean raw) {
        if (this.detectRegions == null || sideIndex >= this.detectRegions.length || this.detectRegions[sideIndex] == null) {
            return null;
        }
        if (raw) {
            return new Rect(this.detectRegions[sideIndex]);
        }
        if (this.rotation == 1) {
            int h = this.screenHeight;
            return new Rect(this.detectRegions[sideIndex].left, h - this.detectRegions[sideIndex].bottom, this.detectRegions[sideIndex].right, h - this.detectRegions[sideIndex].top);
        }
        int w = this.screenWidth;
        return new Rect(w - this.detectRegions[sideIndex].right, this.detectRegions[sideIndex].top, w - this.detectRegions[sideIndex].left, this.detectRegions[sideIndex].bottom);
    }

    public final void saveConvertedWeapon(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            String filename = "converted/" + "t" + ".png";
            fos = new FileOutputStream(new File(this.dataDir, filename));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        }
        catch (Exception e2) {
            AppUtils.logException("save weapon error", e2);
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    public final void captureSecondSlot(int bagIndex, int slot, int shift) {
        try {
            Rect rect;
            int width = 0;
            int height = 0;
            int[] pixels = null;
            if (this.screenBitmap != null) {
                rect = this.getSecondSlotRect(bagIndex, slot, true, shift);
                if (rect != null) {
                    if (this.screenShift != null) {
                        rect.offset(-this.screenShift.x, -this.screenShift.y);
                    }
                    rect.setIntersect(rect, new Rect(0, 0, this.screenWidth, this.screenHeight));
                    width = rect.width();
                    height = rect.height();
                    pixels = new int[width * height];
                    this.screenBitmap.getPixels(pixels, 0, width, rect.left, rect.top, width, height);
                }
            } else {
                rect = Build.VERSION.SDK_INT >= 31 ? this.getSecondSlotRect(bagIndex, slot, true, shift) : this.getSecondSlotRect(bagIndex, slot, false, shift);
                if (rect != null) {
                    this.rotateRect(rect);
                }
            }
            RegionBuffer region = this.regions[1][slot];
            region.pixels = pixels;
            region.width = width;
            region.height = height;
            if (rect != null && this.screenBitmap != null && this.screenShift != null) {
                rect.offset(this.screenShift.x, this.screenShift.y);
            }
            this.regions[1][slot].position = rect;
        }
        catch (Exception e2) {
            AppUtils.logException("bag second detect error", e2);
        }
    }

    public final void setCooldown(int seconds) {
        this.cooldownFrames = 1000 / this.loopIntervalMs * seconds;
    }

    public final boolean isDebugMode() {
        synchronized (this.stateLock) {
            return this.debugMode;
        }
    }

    public final void releaseWaiter() {
        this.wakeSignal.release();
    }

    public final void clearMatchBusy() {
        synchronized (this.matchLock) {
            this.matchBusy = false;
        }
    }

    public final void rotateRect(Rect rect) {
        if (Build.VERSION.SDK_INT >= 28) {
            return;
        }
        int orientation = this.rotation;
        if (orientation == 1 || orientation == 3) {
            orientation = orientation == 1 ? 3 : 1;
        }
        if (orientation == 1 || orientation == 3) {
            int tmp = rect.top;
            rect.top = rect.left;
            rect.left = tmp;
            tmp = rect.right;
            rect.right = rect.bottom;
            rect.bottom = tmp;
        }
    }

    public final void clampRect(Rect rect) {
        if (rect == null) {
            return;
        }
        int w = this.screenWidth;
        int h = this.screenHeight;
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right > w) {
            rect.right = w;
        }
        if (rect.bottom > h) {
            rect.bottom = h;
        }
    }

    public final void captureFirstSlot(int bagIndex, int slot, int shift) {
        try {
            Rect rect;
            int width = 0;
            int height = 0;
            int[] pixels = null;
            if (this.screenBitmap != null) {
                rect = this.getFirstSlotRect(bagIndex, slot, true, shift);
                if (rect != null) {
                    if (this.screenShift != null) {
                        rect.offset(-this.screenShift.x, -this.screenShift.y);
                    }
                    rect.setIntersect(rect, new Rect(0, 0, this.screenWidth, this.screenHeight));
                    width = rect.width();
                    height = rect.height();
                    pixels = new int[width * height];
                    this.screenBitmap.getPixels(pixels, 0, width, rect.left, rect.top, width, height);
                }
            } else {
                rect = Build.VERSION.SDK_INT >= 31 ? this.getFirstSlotRect(bagIndex, slot, true, shift) : this.getFirstSlotRect(bagIndex, slot, false, shift);
                if (rect != null) {
                    this.rotateRect(rect);
                }
            }
            RegionBuffer region = this.regions[0][slot];
            region.pixels = pixels;
            region.width = width;
            region.height = height;
            if (rect != null && this.screenBitmap != null && this.screenShift != null) {
                rect.offset(this.screenShift.x, this.screenShift.y);
            }
            this.regions[0][slot].position = rect;
        }
        catch (Exception e2) {
            AppUtils.logException("bag first detect error", e2);
        }
    }

    public final void loadWeaponTemplates() {
        SparseArray<int[]> fullPixels = new SparseArray<>();
        this.templatePixels.clear();
        this.templateSizes.clear();
        this.lastMatchPoints.clear();
        this.similarWeaponIds.clear();
        this.weaponIds.clear();
        this.sightPixels.clear();
        FileInputStream fis = null;
        this.sightSize = null;
        this.sightPosition = null;
        File convertedDir = new File(this.dataDir, "converted");
        if (this.dataDir.exists() && !convertedDir.exists()) {
            convertedDir.mkdirs();
        }
        File datFile = new File(this.dataDir, "weapons.dat");
        int screenWidth = 0;
        int screenHeight = 0;
        if (datFile.exists()) {
            byte[] data = new byte[(int)datFile.length()];
            try {
                fis = new FileInputStream(datFile);
                fis.read(data);
                int fileSize = data[0] & 0xFF | data[1] << 8 & 0xFF00 | data[2] << 16 & 0xFF0000 | data[3] << 24 & 0xFF000000;
                int version = data[4] & 0xFF | data[5] << 8 & 0xFF00;
                // the offset table and the entry data are XOR-masked with separate keys
                byte[] xorKeyMask = "<weapons-index-key>".getBytes();
                for (int i2 = 0; i2 < version * 4; ++i2) {
                    data[6 + i2] = (byte)(data[6 + i2] ^ xorKeyMask[i2 % xorKeyMask.length]);
                }
                xorKeyMask = "<weapons-data-key>".getBytes();
                int dataSize = fileSize - 6 - version * 4;
                for (int i3 = 0; i3 < dataSize; ++i3) {
                    data[6 + version * 4 + i3] = (byte)(data[6 + version * 4 + i3] ^ xorKeyMask[i3 % xorKeyMask.length]);
                }
                for (int i4 = 0; i4 < version; ++i4) {
                    int entryStart2 = 6 + i4 * 4;
                    int entryStart = data[entryStart2] & 0xFF | data[entryStart2 + 1] << 8 & 0xFF00 | data[entryStart2 + 2] << 16 & 0xFF0000 | data[entryStart2 + 3] << 24 & 0xFF000000;
                    int entryLen;
                    if (i4 == version - 1) {
                        entryLen = dataSize - entryStart;
                    } else {
                        int nextEntry = 6 + (i4 + 1) * 4;
                        entryLen = (data[nextEntry] & 0xFF | data[nextEntry + 1] << 8 & 0xFF00 | data[nextEntry + 2] << 16 & 0xFF0000 | data[nextEntry + 3] << 24 & 0xFF000000) - entryStart;
                    }
                    int offset = 6 + version * 4 + entryStart;
                    int soundId = data[offset] & 0xFF;
                    int pngLength = entryLen + 16 - 1;
                    // entries are stored without the PNG signature and IHDR chunk header
                    byte[] pngData = new byte[pngLength];
                    pngData[0] = -119;
                    pngData[1] = 80;
                    pngData[2] = 78;
                    pngData[3] = 71;
                    pngData[4] = 13;
                    pngData[5] = 10;
                    pngData[6] = 26;
                    pngData[7] = 10;
                    pngData[8] = 0;
                    pngData[9] = 0;
                    pngData[10] = 0;
                    pngData[11] = 13;
                    pngData[12] = 73;
                    pngData[13] = 72;
                    pngData[14] = 68;
                    pngData[15] = 82;
                    System.arraycopy(data, offset + 1, pngData, 16, entryLen - 1);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(pngData, 0, pngLength);
                    if (bitmap == null) {
                        Thread.sleep(100L);
                        bitmap = BitmapFactory.decodeByteArray(pngData, 0, pngLength);
                    }
                    if (bitmap == null) {
                        try {
                            Looper.prepare();
                        }
                        catch (Exception exception) {
                        }
                        bitmap = BitmapFactory.decodeByteArray(pngData, 0, pngLength);
                    }
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int pixelCount = w * h;
                    int[] rawPixels = new int[pixelCount];
                    bitmap.getPixels(rawPixels, 0, w, 0, 0, w, h);
                    if (soundId >= 128) {
                        soundId -= 128;
                        if (this.sightPixels.indexOfKey(soundId) < 0) {
                            this.sightPixels.put(soundId, rawPixels);
                            if (this.sightSize == null) {
                                this.sightSize = new Size(w, h);
                            }
                        }
                    } else {
                        fullPixels.put(soundId, rawPixels.clone());
                        try {
                            int trimStartX;
                            int trimStartY;
                            int trimmedWidth;
                            int trimmedHeight;
                            if (this.matcher instanceof LuminanceDetector) {
                                // drop leading rows and columns until a white pixel is met, at most 8% and 3%
                                int topMargin = h * 8 / 100;
                                trimStartY = 0;
                                for (int y2 = 0; y2 < h; ++y2) {
                                    if (y2 < topMargin) {
                                        boolean foundWhite = false;
                                        for (int x2 = 0; x2 < w; ++x2) {
                                            if (rawPixels[y2 * w + x2] == -1) {
                                                foundWhite = true;
                                                break;
                                            }
                                        }
                                        if (!foundWhite) continue;
                                    }
                                    trimStartY = y2;
                                    break;
                                }
                                if (trimStartY > 0) {
                                    int rowOffset = trimStartY * w;
                                    System.arraycopy(rawPixels, rowOffset, rawPixels, 0, pixelCount - rowOffset);
                                    trimmedHeight = h - trimStartY;
                                } else {
                                    trimmedHeight = h;
                                }
                                int leftMargin = w * 3 / 100;
                                trimStartX = 0;
                                for (int x3 = 0; x3 < w; ++x3) {
                                    if (x3 < leftMargin) {
                                        boolean foundWhite = false;
                                        for (int y3 = 0; y3 < trimmedHeight; ++y3) {
                                            if (rawPixels[y3 * w + x3] == -1) {
                                                foundWhite = true;
                                                break;
                                            }
                                        }
                                        if (!foundWhite) continue;
                                    }
                                    trimStartX = x3;
                                    break;
                                }
                                if (trimStartX > 0) {
                                    for (int y3 = 0; y3 < trimmedHeight; ++y3) {
                                        System.arraycopy(rawPixels, y3 * w + trimStartX, rawPixels, y3 * (w - trimStartX), w - trimStartX);
                                    }
                                    trimmedWidth = w - trimStartX;
                                } else {
                                    trimmedWidth = w;
                                }
                            } else {
                                trimmedWidth = w;
                                trimmedHeight = h;
                                trimStartY = 0;
                                trimStartX = 0;
                            }
                            this.templatePixels.put(soundId, rawPixels);
                            this.templateSizes.put(soundId, new Size(trimmedWidth, trimmedHeight));
                            this.lastMatchPoints.put(soundId, new Point(0, 0));
                            this.templateOffsets.put(soundId, new Point(trimStartX, trimStartY));
                        }
                        catch (Exception exception) {
                        }
                        screenWidth = w;
                        screenHeight = h;
                    }
                    bitmap.recycle();
                }
            }
            catch (Exception e2) {
                AppUtils.logException("decode weapon dat error", e2);
            }
            finally {
                if (fis != null) {
                    try {
                        fis.close();
                    }
                    catch (Exception exception) {
                    }
                }
            }
        }
        File[] files = this.dataDir.listFiles(new TemplateFileFilter());
        if (files != null) {
            for (File templateFile : files) {
                String filename = templateFile.getName();
                int dotIndex = filename.indexOf(".");
                if (dotIndex < 0) continue;
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(templateFile.getAbsolutePath());
                    if (bitmap == null) {
                        Thread.sleep(100L);
                        bitmap = BitmapFactory.decodeFile(templateFile.getAbsolutePath());
                    }
                    if (bitmap == null) {
                        try {
                            Looper.prepare();
                        }
                        catch (Exception exception) {
                        }
                        bitmap = BitmapFactory.decodeFile(templateFile.getAbsolutePath());
                    }
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int pixelCount = w * h;
                    int[] pixels = new int[pixelCount];
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    if (filename.startsWith("ss")) {
                        int key = Integer.parseInt(filename.substring(2, dotIndex));
                        this.sightPixels.put(key, pixels);
                        this.sightSize = new Size(w, h);
                    } else if (filename.startsWith("s")) {
                        int key = Integer.parseInt(filename.substring(1, dotIndex));
                        if (this.sightPixels.indexOfKey(key) < 0) {
                            this.sightPixels.put(key, pixels);
                            if (this.sightSize == null) {
                                this.sightSize = new Size(w, h);
                            }
                        }
                    } else {
                        int key = 0;
                        boolean parsed;
                        try {
                            key = Integer.parseInt(filename.substring(0, dotIndex));
                            fullPixels.put(key, pixels.clone());
                            parsed = true;
                        }
                        catch (Exception exception) {
                            parsed = false;
                        }
                        if (parsed) {
                            try {
                                int offsetX;
                                int offsetY;
                                int cropW;
                                int cropH;
                                if (this.matcher instanceof LuminanceDetector) {
                                    int topMargin = h * 8 / 100;
                                    offsetY = 0;
                                    for (int y2 = 0; y2 < h; ++y2) {
                                        if (y2 < topMargin) {
                                            boolean foundWhite = false;
                                            for (int x2 = 0; x2 < w; ++x2) {
                                                if (pixels[y2 * w + x2] == -1) {
                                                    foundWhite = true;
                                                    break;
                                                }
                                            }
                                            if (!foundWhite) continue;
                                        }
                                        offsetY = y2;
                                        break;
                                    }
                                    if (offsetY > 0) {
                                        int rowOffset = offsetY * w;
                                        System.arraycopy(pixels, rowOffset, pixels, 0, pixelCount - rowOffset);
                                        cropH = h - offsetY;
                                    } else {
                                        cropH = h;
                                    }
                                    int leftMargin = w * 3 / 100;
                                    offsetX = 0;
                                    for (int x3 = 0; x3 < w; ++x3) {
                                        if (x3 < leftMargin) {
                                            boolean foundWhite = false;
                                            for (int y3 = 0; y3 < cropH; ++y3) {
                                                if (pixels[y3 * w + x3] == -1) {
                                                    foundWhite = true;
                                                    break;
                                                }
                                            }
                                            if (!foundWhite) continue;
                                        }
                                        offsetX = x3;
                                        break;
                                    }
                                    if (offsetX > 0) {
                                        for (int y3 = 0; y3 < cropH; ++y3) {
                                            System.arraycopy(pixels, y3 * w + offsetX, pixels, y3 * (w - offsetX), w - offsetX);
                                        }
                                        cropW = w - offsetX;
                                    } else {
                                        cropW = w;
                                    }
                                } else {
                                    cropW = w;
                                    cropH = h;
                                    offsetY = 0;
                                    offsetX = 0;
                                }
                                this.templatePixels.put(key, pixels);
                                this.templateSizes.put(key, new Size(cropW, cropH));
                                this.lastMatchPoints.put(key, new Point(0, 0));
                                this.templateOffsets.put(key, new Point(offsetX, offsetY));
                            }
                            catch (Exception exception) {
                            }
                            screenWidth = w;
                            screenHeight = h;
                        }
                    }
                    bitmap.recycle();
                }
                catch (Exception e3) {
                    AppUtils.logException("decode weapon images error", e3);
                }
            }
        }
        if (this.matcher instanceof LuminanceDetector) {
            // these weapons are tried first
            this.weaponIds.add(Integer.valueOf(19));
            this.weaponIds.add(Integer.valueOf(1));
            this.weaponIds.add(Integer.valueOf(20));
            this.weaponIds.add(Integer.valueOf(12));
            this.weaponIds.add(Integer.valueOf(10));
            this.weaponIds.add(Integer.valueOf(42));
            this.weaponIds.add(Integer.valueOf(16));
            this.weaponIds.add(Integer.valueOf(21));
            int size = this.templatePixels.size();
            for (int j2 = 0; j2 < size; ++j2) {
                int key = this.templatePixels.keyAt(j2);
                if (this.weaponIds.contains(key)) continue;
                this.weaponIds.add(Integer.valueOf(key));
            }
        } else {
            int size = this.templatePixels.size();
            for (int j3 = 0; j3 < size; ++j3) {
                this.weaponIds.add(Integer.valueOf(this.templatePixels.keyAt(j3)));
            }
        }
        int keyCount = fullPixels.size();
        for (int i8 = 0; i8 < keyCount; ++i8) {
            int keyI = fullPixels.keyAt(i8);
            int[] pixelsI = fullPixels.get(keyI);
            for (int j4 = 0; j4 < keyCount; ++j4) {
                if (j4 == i8) continue;
                int keyJ = fullPixels.keyAt(j4);
                int[] pixelsJ = fullPixels.get(keyJ);
                float diffCount = 0.0f;
                for (int y3 = 0; y3 < screenHeight; ++y3) {
                    for (int i9 = 0; i9 < screenWidth; ++i9) {
                        int px = y3 * screenWidth + i9;
                        if (pixelsI[px] == 0 || pixelsJ[px] == 0 || pixelsI[px] == pixelsJ[px]) continue;
                        diffCount += 1.0f;
                    }
                }
                if (!(diffCount / (float)(screenWidth * screenHeight) < 0.08f)) continue;
                List<Integer> similarList = this.similarWeaponIds.get(keyI);
                if (similarList == null) {
                    similarList = new ArrayList<>();
                }
                similarList.add(Integer.valueOf(keyJ));
                this.similarWeaponIds.put(keyI, similarList);
            }
        }
    }

    public final float matchWeaponTemplate(int id, int[] screen, int screenWidth, Rect region, int[] template, Size templateSize) {
        int tw = templateSize.getWidth();
        int th = templateSize.getHeight();
        int markerOffset = tw * th;
        Point offset = this.templateOffsets.get(id);
        if (offset != null) {
            markerOffset = (offset.x + tw) * (offset.y + th);
        }
        int bestDist = Integer.MAX_VALUE;
        for (int sy = region.top; sy <= region.bottom - th; ++sy) {
            for (int sx = region.left; sx <= region.right - tw; ++sx) {
                int dist = 0;
                for (int ty = 0; ty < th; ++ty) {
                    for (int tx = 0; tx < tw; ++tx) {
                        int tmplVal = template[tw * ty + tx];
                        if (tmplVal == 0 || screen[sx + tx + (sy + ty) * screenWidth] == tmplVal) continue;
                        ++dist;
                    }
                }
                if (dist >= bestDist) continue;
                bestDist = dist;
            }
        }
        return 1.0f - (float)bestDist / (float)markerOffset;
    }

    public final boolean isDetectorReady() {
        return this.detectorReady && !this.detectorPaused;
    }

    public final Rect getScopeRect(boolean raw) {
        if (this.scopeRect == null) {
            return this.scopeRect;
        }
        if (raw) {
            return new Rect(this.scopeRect);
        }
        if (this.rotation == 1) {
            int h = this.screenHeight;
            return new Rect(this.scopeRect.left, h - this.scopeRect.bottom, this.scopeRect.right, h - this.scopeRect.top);
        }
        int w = this.screenWidth;
        return new Rect(w - this.scopeRect.right, this.scopeRect.top, w - this.scopeRect.left, this.scopeRect.bottom);
    }

    public final Rect getZone2Rect(boolean raw) {
        if (this.zone2Rect == null) {
            return this.zone2Rect;
        }
        if (raw) {
            return new Rect(this.zone2Rect);
        }
        if (this.rotation == 1) {
            int h = this.screenHeight;
            return new Rect(this.zone2Rect.left, h - this.zone2Rect.bottom, this.zone2Rect.right, h - this.zone2Rect.top);
        }
        int w = this.screenWidth;
        return new Rect(w - this.zone2Rect.right, this.zone2Rect.top, w - this.zone2Rect.left, this.zone2Rect.bottom);
    }

    public final boolean isTouchInRects(float x, float y) {
        if (this.touchRects == null || this.touchRects[0] == null || this.touchRects[1] == null) {
            return false;
        }
        return this.touchRects[0].contains((int)x, (int)y) || this.touchRects[1].contains((int)x, (int)y);
    }

    public final Rect getZone1Rect(boolean raw) {
        if (this.zone1Rect == null) {
            return this.zone1Rect;
        }
        if (raw) {
            return new Rect(this.zone1Rect);
        }
        if (this.rotation == 1) {
            int h = this.screenHeight;
            return new Rect(this.zone1Rect.left, h - this.zone1Rect.bottom, this.zone1Rect.right, h - this.zone1Rect.top);
        }
        int w = this.screenWidth;
        return new Rect(w - this.zone1Rect.right, this.zone1Rect.top, w - this.zone1Rect.left, this.zone1Rect.bottom);
    }

    public static final class MatchResult {
        public float score = 0.0f;
        public Point position = null;
    }

    public static final class SlotState {
        public int value = 1;
    }

    public static final class RegionBuffer {
        public int width;
        public Rect position;
        public int height;
        public int[] pixels = null;
    }

    public static final class IndexHolder {
        public int value;

        public IndexHolder(int value) {
            this.value = value;
        }
    }

    public static final class DetectResult {
        public String[] hashes;
        public boolean found;
    }

    public static final class SightResult {
        public int id;
        public Rect rect;
    }

    public static final class StateResult {
        public int status;
        public Rect rect;
    }

    public static final class WeaponResult {
        public int id;
        public int side;
        public Rect rect;
    }
}
