/*
 * Screen for testing one cooler, picked by the device id in the launching intent. Seek bars drive
 * its fan speed and light colour and timing, broadcasts update the fan speed and two ADC readings
 * on screen, and a click can upload a log. onCreate and onResume force the stored cooler_status
 * preference off, and onStop writes back the value captured in onCreate. For cooler2 devices,
 * onStop also resets the light config to -1 and applies it. Light changes are debounced by 250 ms
 * through one Runnable posted on the red seek bar. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.xw.repo.BubbleSeekBar;

import app.core.HttpHelper;
import app.core.ServerUrls;

import org.json.JSONObject;

public class CoolerTestActivity extends BaseActivity {
	/**
	 * -1 when the intent lacks the extra; that value is still passed to every send call.
	 */
	public int deviceId;

	/**
	 * Value of cooler_status before this screen forced it off; onStop restores it.
	 */
	public boolean coolerOn;

	public int fanSpeed;
	public int red;
	public int green;
	public int blue;

	public int lightTime;
	public int lightCount;

	public TextView fanSpeedText;
	public TextView adc0Text;
	public TextView adc1Text;

	/**
	 * Blocks a second upload while one is running; set in the retry click handler and cleared in
	 * LogUploadTask.onPostExecute.
	 */
	public boolean logging = false;
	public TextView logStatusText;
	public TextView logRetryView;

	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}

			InputClient client = InputClient.getInstance();

			if (action.startsWith("com.ixvivel.input.api")) {
				int sender = intent.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0);
				// Drops api broadcasts whose sender matches the current mode: sender 2 in activate
				// mode, sender 1 otherwise; any other sender, including the default 0, passes.
				if (client.isActivateMode() && sender == 2 || !client.isActivateMode() && sender == 1) {
					return;
				}
			}

			if (action.equals("com.ixvivel.input.api.action.DEV_STATE_CHANGED")) {
				// Shows -1 when the broadcast carries no fan speed.
				final int fanSpeed = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_FAN_SPEED", -1);
				fanSpeedText.setText(getString(R.string.cooler_fan_speed_per_second, fanSpeed));

				String info = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_INFO");
				if (info != null && !info.isEmpty()) {
					try {
						JSONObject json = new JSONObject(info);
						// A missing key shows -1; malformed JSON is printed and leaves the
						// previous text.
						double adc0 = json.optDouble("adc0", -1);
						adc0Text.setText(getString(R.string.cooler_test_adc0) + adc0);

						double adc1 = json.optDouble("adc1", -1);
						adc1Text.setText(getString(R.string.cooler_test_adc1) + adc1);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooler_test);

		deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
		enableBackNavigation();
		setTitle(R.string.cooler_test);
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		GameSettings settings = GameSettings.getInstance();
		coolerOn = settings.isCoolerStatusOn();
		// 进入cooler测试页面,直到退出,均将状态设为关闭状态
		settings.preferences.edit().putBoolean("cooler_status", false).apply();
		final InputClient inputClient = InputClient.getInstance();

		// fan speed
		BubbleSeekBar fanSpeedSeekBar = findViewById(R.id.seekbar_fan_test_speed_fixed);
		// The fan starts at 90 and that speed is sent once below, before the user moves the
		// slider.
		fanSpeed = 90;
		fanSpeedSeekBar.setProgress(fanSpeed);
		fanSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress) {
				fanSpeed = progress;
				// Fan changes are sent on every progress change, with no debounce, unlike the
				// light settings.
				inputClient.sendFanSpeed(deviceId, progress, true);
			}

			@Override
			public void onStartTrackingTouch() {

			}

			@Override
			public void onStopTrackingTouch() {

			}
		});

		inputClient.sendFanSpeed(deviceId, fanSpeed, true);

		// light
		final Runnable lightUpdater = new Runnable() {
			@Override
			public void run() {
				inputClient.sendLightSettings(deviceId, red, green, blue, lightTime, lightCount, 0);
			}
		};
		int colorValue = Device.LightControl.DEFAULT_COLOR;
		red = Color.red(colorValue);
		BubbleSeekBar seekBar = findViewById(R.id.seekbar_light_test_color_red);
		seekBar.setProgress(red);
		seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int i) {
				red = i;
				// Removing before posting restarts the 250 ms delay, so while dragging only the
				// last value is sent, 250 ms after the last change.
				seekBar.removeCallbacks(lightUpdater);
				seekBar.postDelayed(lightUpdater, 250);
			}

			@Override
			public void onStartTrackingTouch() {

			}

			@Override
			public void onStopTrackingTouch() {

			}
		});

		green = Color.green(colorValue);
		BubbleSeekBar seekBar2 = findViewById(R.id.seekbar_light_test_color_green);
		seekBar2.setProgress(green);
		seekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int i) {
				green = i;
				// Posts on the red bar (seekBar), not on its own bar, so all five sliders share
				// one pending update and cancel each other's.
				seekBar.removeCallbacks(lightUpdater);
				seekBar.postDelayed(lightUpdater, 250);
			}

			@Override
			public void onStartTrackingTouch() {

			}

			@Override
			public void onStopTrackingTouch() {

			}
		});

		blue = Color.blue(colorValue);
		BubbleSeekBar seekBar3 = findViewById(R.id.seekbar_light_test_color_blue);
		seekBar3.setProgress(blue);
		seekBar3.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int i) {
				blue = i;
				seekBar.removeCallbacks(lightUpdater);
				seekBar.postDelayed(lightUpdater, 250);
			}

			@Override
			public void onStartTrackingTouch() {

			}

			@Override
			public void onStopTrackingTouch() {

			}
		});

		// The light starts with time 10 and count 1, alongside the default colour split into red,
		// green and blue.
		lightTime = 10;
		BubbleSeekBar lightTimeSeekBar = findViewById(R.id.seekbar_light_test_time);
		lightTimeSeekBar.setProgress(lightTime);
		lightTimeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress) {
				lightTime = progress;
				seekBar.removeCallbacks(lightUpdater);
				seekBar.postDelayed(lightUpdater, 250);
			}

			@Override
			public void onStartTrackingTouch() {

			}

			@Override
			public void onStopTrackingTouch() {

			}
		});

		lightCount = 1;
		BubbleSeekBar lightCountSeekBar = findViewById(R.id.seekbar_light_test_count);
		lightCountSeekBar.setProgress(lightCount);
		lightCountSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress) {
				lightCount = progress;
				seekBar.removeCallbacks(lightUpdater);
				seekBar.postDelayed(lightUpdater, 250);
			}

			@Override
			public void onStartTrackingTouch() {

			}

			@Override
			public void onStopTrackingTouch() {

			}
		});

		// Sends the default light settings once, 250 ms after setup.
		seekBar.removeCallbacks(lightUpdater);
		seekBar.postDelayed(lightUpdater, 250);

		ScrollViewExt scrollView = findViewById(R.id.scrollView);
		scrollView.setOnScrollChangeListener(new ScrollViewExt.ScrollChangeListener() {
			@Override
			public void onScroll() {
				// Each bubble seek bar recomputes its bubble position when the scroll view moves.
				seekBar.correctOffsetWhenContainerOnScrolling();
				seekBar2.correctOffsetWhenContainerOnScrolling();
				seekBar3.correctOffsetWhenContainerOnScrolling();
				lightTimeSeekBar.correctOffsetWhenContainerOnScrolling();
				lightCountSeekBar.correctOffsetWhenContainerOnScrolling();
			}
		});

		// 风扇速度与温度
		final Device.DeviceState deviceState = Device.getInstance().findDevice(deviceId);
		fanSpeedText = findViewById(R.id.fan_speed_value);
		// For an unknown device the fan speed text keeps its layout default until a broadcast
		// arrives.
		if (deviceState != null) {
			fanSpeedText.setText(getString(R.string.cooler_fan_speed_per_second, deviceState.fanSpeed));
		}

		adc0Text = findViewById(R.id.adc0);
		adc0Text.setText(getString(R.string.cooler_test_adc0) + "-1");
		adc1Text = findViewById(R.id.adc1);
		adc1Text.setText(getString(R.string.cooler_test_adc1) + "-1");

		// 记录日志
		logStatusText = findViewById(R.id.log_status);
		logRetryView = findViewById(R.id.log_retry);
		logRetryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No upload runs for an unknown device or while one is already running.
				if (deviceState != null && !logging) {
					logging = true;

					AsyncTask<String, Void, String> task = new LogUploadTask(CoolerTestActivity.this);
					String displayName = Device.getInstance().getDeviceDisplayName(deviceId);
					// The query is the base query plus ma (display name) and s (current millis);
					// the URL appends t, computed by ServerUrls.sign over that query and the same
					// time.
					String params = ServerUrls.baseQuery(GameSettings.getInstance().getChannel()) + "&ma="
						+ displayName;
					String time = String.valueOf(System.currentTimeMillis());
					String query = params + "&s=" + time;
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						ServerUrls.url("https://www.devicemaker.example/game/log_cooler.php") + query + "&t="
							+ ServerUrls.sign(query, time));
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED");
		registerReceiver(receiver, filter);

		// hide log ui
		findViewById(R.id.ll_log).setVisibility(View.GONE);
	}

	/**
	 * Uploads the cooler log with a GET. It shows the logging status and hides retry before the
	 * request, then shows success only when the reply is "ok", ignoring case. Any other reply,
	 * null included, shows failure and makes retry visible again.
	 */
	public static final class LogUploadTask extends AsyncTask<String, Void, String>
	{
		public final CoolerTestActivity activity;

		public LogUploadTask(CoolerTestActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public final void onPreExecute() {
			this.activity.logStatusText.setText(R.string.cooler_test_logging);
			this.activity.logRetryView.setVisibility(View.GONE);
		}

		@Override
		public final String doInBackground(String... strings) {
			return HttpHelper.get(strings[0], null);
		}

		@Override
		public final void onPostExecute(String s) {
			this.activity.logging = false;
			if ("ok".equalsIgnoreCase(s)) {
				this.activity.logStatusText.setText(R.string.cooler_test_log_success);
				this.activity.logRetryView.setVisibility(View.GONE);
			}
			else {
				this.activity.logStatusText.setText(R.string.cooler_test_log_failed);
				this.activity.logRetryView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onStop() {
		super.onStop();

		// onStop runs every time the screen leaves view, so the saved status is restored each time
		// and onResume turns it off again.
		GameSettings.getInstance().preferences.edit().putBoolean("cooler_status", this.coolerOn).apply();

		// 降速风扇到default speed
		Device.DeviceState deviceState = Device.getInstance().findDevice(deviceId);
		// Only cooler2 devices get their fan and light fields set to -1 and reapplied; other
		// devices keep whatever the test last sent.
		if (deviceState != null && deviceState.isCooler2()) {
			deviceState.light.fanSpeed = -1;
			deviceState.light.red = -1;
			deviceState.light.green = -1;
			deviceState.light.blue = -1;
			deviceState.light.brightness = -1;
			deviceState.light.speed = -1;
			deviceState.light.mode = -1;
			deviceState.light.applyConfig(deviceId);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.receiver);
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Forces the status off again after onStop has restored the saved value.
		GameSettings.getInstance().preferences.edit().putBoolean("cooler_status", false).apply();
	}
}
