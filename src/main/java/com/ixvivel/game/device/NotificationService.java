/*
 * Keeps the app running as a foreground service behind one ongoing notification, and sets up
 * sensor and screen-capture state on its start commands. onCreate registers the channel and a
 * receiver. The receiver rebuilds the notification on device or input-client changes and swaps
 * guide text in or out on guide broadcasts. buildNotification shows the guide text, with an
 * optional reply action, when both title and content are set; otherwise it shows the key-mapping
 * state and the active devices. The loaded device icon comes back through a handler callback.
 */
package com.ixvivel.game.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.graphics.drawable.IconCompat;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

import app.detect.DeviceInputManager;
import app.detect.WeaponDetector;
import imageloader.IconLoader;
import imageloader.ImageDisplayOptions;
import imageloader.ImageLoadListener;
import imageloader.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import java.util.ArrayList;
import java.util.HashSet;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

/**
 * 常驻通知栏
 *
 */
public class NotificationService extends Service {

	/**
	 * Returning null makes this a started-only service; clients cannot bind to it.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		// The channel id must match the one given to the builder in buildNotification, since on
		// API 26+ a notification whose channel was never created is not shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				NotificationChannel notificationChannel = new
						NotificationChannel("RAWM Tech", "RAWM Tech", NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}

		// The same four actions are matched by the receiver's onReceive; an action added here but
		// not handled there is received and dropped.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
		filter.addAction("com.ixvivel.game.input_client.action.STATE_CHANGED");
		filter.addAction("com.ixvivel.game.device.action.ACTIVATE_GUIDE_CHANGED");
		filter.addAction("com.ixvivel.game.util.action.KEEP_ALIVE_CHANGED");
		// From API 33 the flag keeps the receiver from being exported, so other apps cannot
		// deliver these actions.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Guide text set by the receiver; buildNotification uses guide mode only while both title and
	 * content are non-null.
	 */
	public String title = null;
	public String content = null;
	public String remoteInputTitle = null;

	/**
	 * Built during service construction, so it posts to the main thread's looper; the icon
	 * callback relies on this to get back from the loader.
	 */
	public final Handler handler = new Handler();

	public static final int DEFAULT_VALUE = 0;
	public NotificationCompat.Builder notificationBuilder = null;

	/**
	 * Builds a new notification on every call. The service passes the result to startForeground
	 * with id 1, so each rebuild replaces the shown notification rather than adding one.
	 */
	public final Notification buildNotification() {
		Intent intent = new Intent(this, MainActivity.class);
		int requestCode = 0;
		// From API 31 a PendingIntent must state its mutability; the tap intent is immutable, and
		// FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0.
		int intentFlags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, intentFlags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "RAWM Tech");
		builder.setSmallIcon(R.drawable.notification);
		builder.setContentIntent(pendingIntent);
		builder.setOnlyAlertOnce(true);

		// If only one of title and content is set, the code falls through to the connection-state
		// view.
		if(content != null && title != null){
			// 为通知添加标题以及内容
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.setBigContentTitle(title);
			style.bigText(Html.fromHtml(content));
			builder.setStyle(style);
			if (!TextUtils.isEmpty(remoteInputTitle)) {
				// 添加行动的内容
				HashSet<String> allowedDataTypes = new HashSet<>();
				Bundle extra = new Bundle();
				RemoteInput remoteInput = new RemoteInput.Builder("com.ixvivel.game.device.extra.TEXT").setLabel(remoteInputTitle).setAllowFreeFormInput(true).addExtras(extra).build();

				// The reply intent must be mutable on API 31+ so the system can add the typed text
				// under the remote input key before broadcasting it.
				intentFlags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
				PendingIntent pendingInputIntent = PendingIntent.getBroadcast(this, DEFAULT_VALUE, new Intent("com.ixvivel.game.device.action.REMOTE_INPUT"), intentFlags);
				IconCompat icon = IconCompat.createWithResource(this, R.drawable.notification);
				Bundle actionExtras = new Bundle();
				CharSequence actionTitle = remoteInputTitle;
				// The action's builder puts each input among the text inputs or the data-only ones.
				NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(icon, actionTitle, pendingInputIntent)
						.addExtras(actionExtras).addRemoteInput(remoteInput).setAllowGeneratedReplies(true).build();
				builder.addAction(replyAction);
			}
		}else{
			// 连接的状态
			int connectStateText;
			InputClient inputClient = InputClient.getInstance();
			// The text is picked from enabled, device present and activated. For example, enabled
			// with a device but not activated gives without_activate_and_connected, and disabled
			// gives keymapping_inactive whatever the device state.
			if (inputClient.isKeymappingEnabled()) {
				boolean hasActiveDevice = Device.getInstance().hasActiveDevice(false);
				boolean isActivate = inputClient.isActivated();
				if (hasActiveDevice) {
					connectStateText = isActivate
							? R.string.keymapping_and_connected
							: R.string.without_activate_and_connected;
				} else {
					connectStateText = isActivate
							? R.string.keymapping_active
							: R.string.device_settings_without_activate_mode;
				}
			} else {
				connectStateText = R.string.keymapping_inactive;
			}
			//noinspection deprecation
			builder.setContentText(Html.fromHtml(getString(connectStateText)));

			// 获取设备的信息
			Device device = Device.getInstance();
			if (device.hasActiveDevice(false)) {
				// 已连接设备的图标/名称
				ArrayList<Device.DeviceState> activeStates = device.getDevicesByState(2, false);
				// With exactly one device in state 2, its title and icon are shown. Any other
				// count joins the titles and clears the large icon.
				if (activeStates.size() == 1) {
					int id = activeStates.get(DEFAULT_VALUE).id;
					builder.setContentTitle(device.getTitle(id));
					String iconUrl = device.getIconUrl(id);
					if (iconUrl != null) {
						BitmapCallback listener = new BitmapCallback() {
							@Override
							public final void onComplete(Bitmap loadedImage) {
								// Loading runs asynchronously, so the bitmap is posted with this
								// listener to the main-thread handler instead of being applied
								// here.
								handler.post(new DispatchRunnable(1, this, loadedImage));
							}

							@Override
							public final void onStarted() {}

							@Override
							public final void onCancelled() {}

							@Override
							public final void onFailed() {}
						};
						IconLoader loader = IconLoader.getInstance();
						ImageLoaderConfig configuration = loader.configuration;
						// The loader must be configured elsewhere before a remote icon is
						// requested; otherwise building the notification throws.
						if (configuration == null) {
							throw new IllegalStateException("ImageLoader must be init with configuration before using");
						}
						// 以屏幕尺寸作为目标大小加载图标
						DisplayMetrics displayMetrics = configuration.resources.getDisplayMetrics();
						// The full screen size is used as the target, decoded with CROP scaling
						// into a NonViewAware that has no view behind it.
						ImageSize targetSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
						ImageDisplayOptions options = loader.configuration.defaultDisplayOptions;
						loader.displayImage(iconUrl, new NonViewAware(iconUrl, targetSize, ViewScaleType.CROP), options, listener);
					} else {
						builder.setLargeIcon(device.getDeviceIcon(id));
					}
				} else {
					// For two devices named A and B the title becomes "A | B"; the separator is
					// added only before the second and later names, and an empty list gives an
					// empty title.
					StringBuilder concatName = new StringBuilder();
					for (Device.DeviceState state : device.getDevicesByState(2, false)) {
						if (concatName.length() > 0) {
							concatName.append(" | ");
						}
						concatName.append(device.getTitle(state.id));
					}
					builder.setContentTitle(concatName.toString());
					builder.setLargeIcon((Bitmap) null);
				}
			}
		}

		// The last builder is kept in a public field before the notification is built.
		notificationBuilder = builder;
		// 返回构建好的Notification对象
		return builder.build();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		WeaponAimController controller = WeaponAimController.getInstance();
		// The sensors are looked up only once per controller instance. Accelerometer and
		// magnetometer are fetched only when there is no gyroscope.
		if (controller.sensorManager == null) {
			controller.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			if (controller.sensorManager != null) {
				controller.gyroscope = controller.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

				if (controller.gyroscope == null) {
					controller.accelerometer = controller.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					controller.magnetometer = controller.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				}
			}
		}
		// The id must be non-zero for startForeground; it evaluates to 1, the same id the receiver
		// uses, so updates replace this notification.
		startForeground(DEFAULT_VALUE + 1, buildNotification());

		// Because of START_STICKY the system may restart the service with a null intent, which
		// skips all projection handling.
		if (intent != null) {
			if (intent.hasExtra("resultCode")) {
				// init mediaProjection
				DeviceInputManager manager = DeviceInputManager.getInstance();
				int resultCode = intent.getIntExtra("resultCode", DEFAULT_VALUE);
				Intent data = intent.getParcelableExtra("data");
				// The projection is created only when a device thread exists, but
				// startMediaProjection is called either way.
				if (manager.deviceThread != null) {
					MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
					manager.deviceThread.mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
					manager.deviceThread.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				}
				// start the projection
				DeviceInputManager.getInstance().startMediaProjection();
			} else if (intent.getBooleanExtra("startMediaProjection", false)) {
				// start the projection
				DeviceInputManager.getInstance().startMediaProjection();
			} else if (intent.getBooleanExtra("stopMediaProjection", false)) {
				// close projection
				WeaponDetector deviceThread = DeviceInputManager.getInstance().deviceThread;
				if (deviceThread != null) {
					AppUtils.logLong("stop MediaProjection");
					// The virtual display is released before the image reader is closed, and the
					// reader's listener is cleared first so no image callback runs against a
					// closed reader.
					if (deviceThread.virtualDisplay != null) {
						deviceThread.virtualDisplay.release();
						deviceThread.virtualDisplay = null;
					}
					if (deviceThread.imageReader != null) {
						deviceThread.imageReader.setOnImageAvailableListener(null, null);
						deviceThread.imageReader.close();
						deviceThread.imageReader = null;
					}
				}
			}
		}

		return START_STICKY; // 服务被系统重启
	}

	/**
	 * This undoes onCreate's registration; unregistering a receiver that is not registered would
	 * throw.
	 */
	@Override
	public final void onDestroy() {
		unregisterReceiver(receiver);
		stopForeground(true);
		super.onDestroy();
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents with no action are ignored.
			if (action == null) {
				return;
			}
			if (action.equals("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED")) {
				startForeground(1, buildNotification());
			} else if (action.equals("com.ixvivel.game.input_client.action.STATE_CHANGED")) {
				startForeground(1, buildNotification());
			} else if (action.equals("com.ixvivel.game.device.action.ACTIVATE_GUIDE_CHANGED")) {
				String status = intent.getStringExtra("com.ixvivel.game.device.extra.STATUS");
				// Comparing the literal first is null-safe: a missing or non-"show" status clears
				// all three fields, so the rebuilt notification shows the connection state again.
				if("show".equals(status)){
					title = intent.getStringExtra("com.ixvivel.game.device.extra.TITLE");
					content = intent.getStringExtra("com.ixvivel.game.device.extra.CONTENT");
					remoteInputTitle = intent.getStringExtra("com.ixvivel.game.device.extra.REMOTE_INPUT_TITLE");
				}else{
					title = null;
					content = null;
					remoteInputTitle = null;
				}
				startForeground(1, buildNotification());
			} else if (action.equals("com.ixvivel.game.util.action.KEEP_ALIVE_CHANGED")) {
				// 通知无需更新
			}
		}
	};

	/** The icon listener that DispatchRunnable hands the loaded bitmap back through. */
	public abstract class BitmapCallback implements ImageLoadListener {
		/**
		 * Explicit reference to the enclosing service, for code that holds only the callback.
		 */
		public final NotificationService outer = NotificationService.this;
	}
}
