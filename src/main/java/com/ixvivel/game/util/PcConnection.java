/*
 * Carries length-prefixed JSON commands between this device and a PC over mouse-type input
 * devices, and keeps the PC-side state those commands report. Outgoing text goes through sendFrame
 * into writeBuffer, and the writer loop in run() drains it in small packets to every matching
 * device. Incoming bytes from onReceive collect in readBuffer. parseCommands cuts them into frames
 * for commandQueue, and a worker thread passes each frame in order to processCommand, which
 * updates the fields and sends broadcasts. A payload that breaks the framing starts a resync:
 * readBuffer is dropped, and parsing waits for a marker string in the incoming data. An
 * INTENSITY_DATA command makes the next frame be read as deflated bytes for intensityListener.
 */
package com.ixvivel.game.util;

import com.google.gson.Gson;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.floatview.GameConfig;

import app.minenex.DbManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

public final class PcConnection extends Thread {
	/**
	 * Set only by getInstance on its first call.
	 */
	public static PcConnection instance;
	/**
	 * Set true by the first HELLO and false by disconnect; several send methods drop their message
	 * while it is false.
	 */
	public boolean connected = false;

	/**
	 * Guards writeBuffer and writeLength, and is the monitor the writer in run() waits on.
	 */
	public final Object writeLock = new Object();
	public final byte[] writeBuffer = new byte[1048576];
	/**
	 * Count of queued bytes, which always start at index 0 of writeBuffer.
	 */
	public int writeLength = 0;

	/**
	 * Guards readBuffer and readLength; onReceive, the resync in processCommand and disconnect
	 * take it before writeLock, never the reverse.
	 */
	public final Object readLock = new Object();
	public final byte[] readBuffer = new byte[1048576];
	/**
	 * Count of received bytes at the front of readBuffer not yet taken as frames.
	 */
	public int readLength = 0;

	/**
	 * While true, onReceive only searches for the sync marker and parses no frames.
	 */
	public boolean syncing = false;

	public static interface IntensityListener {
		public void onIntensityData(String str, boolean locked);

		public void onImportDone();
	}

	/**
	 * onIntensityData is posted to the main thread, but onImportDone runs on the command worker
	 * thread.
	 */
	public IntensityListener intensityListener = null;

	public final Runnable onDisconnect;

	/**
	 * Holds frame payloads without their length prefix, in arrival order; filled by parseCommands
	 * and drained by the worker thread.
	 */
	public final LinkedBlockingQueue<byte[]> commandQueue = new LinkedBlockingQueue<>();

	// header of an INTENSITY_DATA command; the next frame carries its deflated payload
	public JSONObject pendingIntensity = null;
	/**
	 * True only while CONFIG_SHORTCUT applies a config to one device.
	 */
	public boolean shortcutActive = false;

	public String name = "";
	public String status = "";
	public String screenSize = "";
	/**
	 * Stays -2 until a WEAPON command arrives, and is also -2 when that command has no id.
	 */
	public int weaponId = -2;
	public String weaponName = null;
	public String buttName = null;
	public String gripName = null;
	public String muzzleName = null;

	public int figureStatus = -1;

	public int intensity = 0;
	public int intensityA = 0;
	/**
	 * Parsed from the last WEAPON command; null when it was missing or not a JSON int matrix.
	 */
	public int[][] adjustment = null;

	public boolean autoClick = false;

	/**
	 * Stores no cap itself: the PING handler drops the oldest entry before adding once size
	 * reaches capacity, so it keeps the latest 20 values.
	 */
	public static final class BoundedQueue<E> {
		public final LinkedList<E> items = new LinkedList<E>();
		public final int capacity;
		public BoundedQueue() {
			capacity = 20;
		}
	}
	public final BoundedQueue<Long> latencies = new BoundedQueue<Long>();

	/**
	 * One entry of a GAMES list; keys missing from the JSON become empty strings through
	 * optString.
	 */
	public static final class GameInfo {
		public String name = null;
		public String icon = null;
		public String id = null;
		public GameInfo(String name, String icon, String id) {
			this.name = name;
			this.icon = icon;
			this.id = id;
		}
	}

	/**
	 * Replaced by GAMES and read by getSelectedGameId, both while holding this object's lock.
	 */
	public final ArrayList<GameInfo> games = new ArrayList<GameInfo>();
	public int selectedGame = -1;
	/**
	 * Codes passed to sendKeyboardKey, kept whether or not they were sent; a negative code clears
	 * the list and becomes its first entry.
	 */
	public final ArrayList<Integer> keyCodes = new ArrayList<>();

	public PcConnection() {
		// The no-argument Handler needs a Looper on the calling thread, so the first getInstance
		// call must come from such a thread.
		new Handler();
		onDisconnect = this::disconnect;

		// Consumer of commandQueue: frames are handled one at a time, so processCommand never runs
		// concurrently with itself, and an exception drops only the frame that raised it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						while (true) {
							processCommand(PcConnection.this, commandQueue.take());
						}
					} catch (Exception e) {
						AppUtils.logLong("take cmd from queue interrupted");
					}
				}
			}
		}).start();

		// Starts run(), the writer loop, so both threads are live once the constructor returns.
		start();
	}

	public static PcConnection getInstance() {
		if (instance == null) {
			instance = new PcConnection();
		}
		return instance;
	}

	/**
	 * Appends at writeLength and wakes the writer; for example, 5 bytes with writeLength 10 fill
	 * indexes 10 to 14, leaving 15. ByteBuffer.put throws BufferOverflowException when the bytes
	 * exceed the free space, and writeLength is then unchanged.
	 */
	public void enqueueBytes(byte[] bytes) {
		synchronized (writeLock) {
			byte[] buffer = writeBuffer;
			ByteBuffer.wrap(buffer, writeLength, buffer.length - writeLength).put(bytes);
			writeLength += bytes.length;
			writeLock.notify();
		}
	}

	// frames start with a 4-byte little-endian length that counts the prefix itself
	public void sendFrame(String str) {
		// The count is in encoded bytes, not chars; for example "{}" gives 2 + 4 = 6, sent as 06
		// 00 00 00.
		int length = str.getBytes().length + 4;
		byte[] lenBytes = new byte[] {
				(byte)(length & 0xff),
				(byte)(length >> 8 & 0xff),
				(byte)(length >> 16 & 0xff),
				(byte)(length >> 24 & 0xff)};
		// Holding writeLock across both appends keeps prefix and body adjacent, so no other
		// thread's bytes land between them; the lock is reentrant, so the nested enqueueBytes
		// calls do not block.
		synchronized (writeLock) {
			enqueueBytes(lenBytes);
			enqueueBytes(str.getBytes());
		}
		AppUtils.logLong("send str: (" + length + ")" + str);
	}

	// asks the PC to send the current weapon again
	public void sendWeapon() {
		try {
			var json = new JSONObject();
			json.put("cmd", "WEAPON");
			sendFrame(json.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Sent whether or not connected; isAll travels as mouseMove and both as merge.
	 */
	public void sendLogKey(boolean enable, boolean isAll, boolean logWheel, boolean both) {
		try {
			var json = new JSONObject();
			json.put("cmd", "LOG_KEY");
			json.put("enable", enable);
			json.put("mouseMove", isAll);
			json.put("mouseWheel", logWheel);
			json.put("merge", both);
			sendFrame(json.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Dropped unless connected; dx is sent as param and dy as factor.
	 */
	public void sendDetectOffset(int dx, int dy, boolean enable) {
		if (connected) {
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "DETECT_OFFSET");
				json.put("enable", enable);
				json.put("param", dx);
				json.put("factor", dy);
				sendFrame(json.toString());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Queues a SYNC command, then discards all buffered input and switches onReceive to marker
	 * search until the marker shows up; the broadcast tells listeners syncing changed.
	 */
	public void requestSync() {
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "SYNC");
			sendFrame(json.toString());
		} catch (Exception e) {
		}
		syncing = true;
		readLength = 0;
		Intent intent = new Intent("com.ixvivel.game.util.action.PC_SYNCING_CHANGED");
		InputClient.getInstance().context.sendBroadcast(intent);
	}

	public void sendConfigShortcutKey(int keyCode, int configId) {
		if (connected) {
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "CONFIG_SHORTCUT_KEY");
				json.put("code", keyCode);
				json.put("configId", configId);
				sendFrame(json.toString());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * JSON is built by hand: [1,2] gives "userKey":[1,2], while a null or empty array gives
	 * "userKey":null. Sent whether or not connected, as are the two methods below.
	 */
	public void sendUserKey(int[] arr) {
		sendFrame("{\"cmd\":\"SET_USER_KEY\",\"userKey\":"
				+ (arr == null || arr.length == 0 ? null : new Gson().toJson(arr)) + "}");
	}

	public void sendUserKeyType(int[] arr) {
		sendFrame("{\"cmd\":\"SET_USER_KEY_TYPE\",\"userKeyType\":"
				+ (arr == null || arr.length == 0 ? null : new Gson().toJson(arr)) + "}");
	}

	public void sendUserSensitivity(int[] arr) {
		sendFrame("{\"cmd\":\"SET_USER_SENSITIVITY\",\"userSensitivity\":"
				+ (arr == null || arr.length == 0 ? null : new Gson().toJson(arr)) + "}");
	}

	/**
	 * For example weaponId 3 and {{1,2}} give
	 * {"cmd":"SET_ADJUSTMENT","id":3,"adjustment":[[1,2]]}.
	 */
	public void sendAdjustment(int weaponId, int[][] adjust) {
		sendFrame("{\"cmd\":\"SET_ADJUSTMENT\",\"id\":" + weaponId
				+ ",\"adjustment\":"
				+ (adjust == null || adjust.length == 0 ? null : new Gson().toJson(adjust)) + "}");
	}

	public void sendKeyboardKey(int code) {
		if (connected) {
			try {
				var json = new JSONObject();
				json.put("cmd", "REPORT_KBD_KEY");
				json.put("code", code);
				sendFrame(json.toString());
			} catch (Exception e) {
			}
		}
		if (code < 0) {
			keyCodes.clear();
		}
		keyCodes.add(code);
	}

	/**
	 * Runs on the worker thread. A frame after an INTENSITY_DATA header is raw deflated data; any
	 * other frame is one JSON command.
	 */
	public static void processCommand(PcConnection connection, byte[] data) {
		if (connection.pendingIntensity != null) {
			String cmd;
			if (data == null) {
				cmd = null;
			} else {
				// Inflates in 1 KB steps and stops when the stream ends, or when a step yields
				// nothing and more input or a dictionary is needed, keeping what was produced; a
				// format error leaves data null, and the listener then gets null.
				Inflater inflater = new Inflater();
				inflater.setInput(data, 0, data.length);
				ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
				try {
					byte[] chunk = new byte[1024];
					while (!inflater.finished()) {
						int n = inflater.inflate(chunk);
						if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
							break;
						}
						out.write(chunk, 0, n);
					}
					data = out.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
					data = null;
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				inflater.end();
				cmd = data == null ? null : new String(data);
			}
			AppUtils.logLong("process sub command: " + cmd);
			try {
				var listener = connection.intensityListener;
				if (listener != null) {
					// its listener shows dialogs and toasts: it runs on the main thread
					final String intensityData = cmd;
					// The locked flag comes from the INTENSITY_DATA header, not from the
					// compressed payload, and defaults to false.
					final boolean locked = connection.pendingIntensity.optBoolean("locked", false);
					new Handler(Looper.getMainLooper()).post(() -> listener.onIntensityData(intensityData, locked));
				}
			} catch (Exception e) {
				AppUtils.logException("process intensity data error", e);
			}
			// Cleared even with no listener, so the following frame is again parsed as JSON.
			connection.pendingIntensity = null;
			return;
		}
		// data is never null here, because LinkedBlockingQueue rejects null elements.
		String cmd = new String(data);
		AppUtils.logLong("process command: " + cmd);
		var inputDev = InputClient.getInstance();
		var ctx = inputDev.context;
		try {
			// A payload that is not a JSON object throws JSONException, handled below by a resync.
			var json = new JSONObject(cmd);
			cmd = json.optString("cmd");
			AppUtils.logLong("cmd: " + cmd);
			// Only the first HELLO after a disconnect resets latencies and broadcasts; later ones
			// are ignored.
			if ("HELLO".equals(cmd)) {
				if (!connection.connected) {
					connection.connected = true;
					connection.latencies.items.clear();
					ctx.sendBroadcast(new Intent("com.ixvivel.game.util.action.CONNECT_PC_FINISHED"));
				}
			} else if ("SYNC".equals(cmd)) {
				// Answers with the bare marker bytes, with no length prefix, for the marker search
				// on the other end.
				final String syncCode = "SYNC!@#$%^";
				connection.enqueueBytes(syncCode.getBytes());
			} else if ("DISCONNECT".equals(cmd)) {
				connection.onDisconnect.run();
			} else if ("GAMES".equals(cmd)) {
				// selectedGame is left as is, so it may now index a different game, or fall past
				// the end, where getSelectedGameId returns NONE.
				synchronized (connection) {
					connection.games.clear();
					var arr = json.optJSONArray("games");
					if (arr != null) {
						for (int i = 0; i < arr.length(); ++i) {
							var gameInfo = arr.getJSONObject(i);
							connection.games.add(new GameInfo(gameInfo.optString("name"),
							                       gameInfo.optString("icon"),
							                       gameInfo.optString("id")));
						}
					}
				}
				ctx.sendBroadcast(new Intent("com.ixvivel.game.util.action.PC_GAME_INFO_CHANGED"));
			} else if ("EMPTY".equals(cmd)) {
				var intent = new Intent("com.ixvivel.game.util.action.PC_EMPTY_WEAPON_CHANGED");
				intent.putExtra("com.ixvivel.game.util.extra.WEAPON_NAME", json.optString("name"));
				ctx.sendBroadcast(intent);
			} else if ("WEAPON".equals(cmd)) {
				var intent = new Intent("com.ixvivel.game.util.action.PC_WEAPON_CHANGED");
				connection.weaponId = json.optInt("id", -2);
				intent.putExtra("com.ixvivel.game.util.extra.WEAPON_NAME", connection.weaponName = json.optString("weapon"));
				int[][] adjustment = null;
				try {
					// optString yields "" when the key is absent, and Gson returns null for empty
					// input, so a missing adjustment becomes null.
					adjustment = new Gson().fromJson(json.optString("adjustment"), int[][].class);
				} catch (Exception e) {

				}
				connection.adjustment = adjustment;
				intent.putExtra("com.ixvivel.game.util.extra.ADJUSTMENT", adjustment);
				intent.putExtra("com.ixvivel.game.util.extra.SIGHT_STATUS", json.optInt("sight"));
				intent.putExtra("com.ixvivel.game.util.extra.FIGURE_STATUS", connection.figureStatus = json.optInt("figure"));
				intent.putExtra("com.ixvivel.game.util.extra.SIGHT_SIGHT_VALUE", json.optInt("sight_value", -1));
				intent.putExtra("com.ixvivel.game.util.extra.SIGHT_OVERRIDE_VALUE", json.optInt("sight_override_value", -1));
				intent.putExtra("com.ixvivel.game.util.extra.SHOULDER_MODE", json.optBoolean("shoulder_mode", false));
				intent.putExtra("com.ixvivel.game.util.extra.BUTT_NAME", connection.buttName = json.optString("butt_name"));
				intent.putExtra("com.ixvivel.game.util.extra.GRIP_NAME", connection.gripName = json.optString("grip_name"));
				intent.putExtra("com.ixvivel.game.util.extra.MUZZLE_NAME", connection.muzzleName = json.optString("muzzle_name"));
				boolean autoClick = json.optBoolean("auto_click", false);
				if (connection.autoClick != autoClick) {
					connection.autoClick = autoClick;
				}
				intent.putExtra("com.ixvivel.game.util.extra.AUTO_CLICK", connection.autoClick);
				int intensity = json.optInt("intensity", 0);
				if (connection.intensity != intensity) {
					connection.intensity = intensity;
				}
				connection.currentIntensity = connection.intensity;
				connection.deviceId = connection.weaponId;
				intent.putExtra("com.ixvivel.game.util.extra.INTENSITY", connection.intensity);
				// Scaled by adjust_factor and truncated toward zero; for example intensity 100
				// with factor 0.855 gives 85.
				intent.putExtra("com.ixvivel.game.util.extra.ADJUSTED_INTENSITY", (int)(connection.intensity * json.optDouble("adjust_factor", 1.0)));
				intensity = json.optInt("intensity_a", 0);
				if (connection.intensityA != intensity) {
					connection.intensityA = intensity;
				}
				ctx.sendBroadcast(intent);
			} else if ("SCREEN".equals(cmd)) {
				// Joined as text, for example width 1920 and height 1080 give "1920x1080"; the
				// broadcast goes out only when the value changes.
				var size = json.optString("width") + "x" + json.optString("height");
				if (!connection.screenSize.equals(size)) {
					connection.screenSize = size;
					var intent = new Intent("com.ixvivel.game.util.action.PC_SCREEN_SIZE_CHANGED");
					intent.putExtra("com.ixvivel.game.util.extra.SCREEN_SIZE", connection.screenSize);
					InputClient.getInstance().context.sendBroadcast(intent);
				}
			} else if ("LOG_KEY".equals(cmd)) {
				var intent = new Intent("com.ixvivel.game.util.action.PC_LOG_KEY_CHANGED");
				intent.putExtra("com.ixvivel.game.util.extra.KEY_MODIFIER", json.optInt("modifier"));
				intent.putExtra("com.ixvivel.game.util.extra.KEY_CODE", json.optInt("code"));
				intent.putExtra("com.ixvivel.game.util.extra.KEY_EVENT", json.optInt("event"));
				intent.putExtra("com.ixvivel.game.util.extra.KEY_TIME", json.optLong("time"));
				ctx.sendBroadcast(intent);
			} else if ("INTENSITY_DATA".equals(cmd)) {
				// Keeps the header; the next frame is taken by the inflate branch at the top of
				// this method.
				connection.pendingIntensity = json;
			} else if ("IMPORT_INTENSITY_DONE".equals(cmd)) {
				var listener = connection.intensityListener;
				if (listener != null) {
					listener.onImportDone();
				}
			} else if ("PING".equals(cmd)) {
				var lt = connection.latencies;
				// Half of the time from the echoed timestamp to now, on the uptimeMillis clock; a
				// timestamp of 1000 seen at 1080 gives 40 ms.
				long latency = (SystemClock.uptimeMillis() - json.optLong("timestamp")) / 2;
				if (lt.items.size() >= lt.capacity) {
					lt.items.poll();
				}
				lt.items.offer(Long.valueOf(latency));
				ctx.sendBroadcast(new Intent("com.ixvivel.game.util.action.NETWORK_LATENCY_CHANGED"));
			} else if ("CONFIG_SHORTCUT".equals(cmd)) {
				int configId = json.optInt("configId", -1);
				var floatDb = DbManager.getInstance();
				var game = GameConfig.getInstance();
				// For each matching device: applies the config's key infos, sets the mouse
				// resolution only when it is positive, binds the device, and stores configId in
				// targetFanSpeed.
				for (Device.DeviceState state : Device.getInstance().getDevicesByState(2, false)) {
					if (!state.isMouse2()) {
						continue;
					}
					connection.shortcutActive = true;
					var id = state.id;
					game.applyWeaponConfig(ctx, floatDb.loadKeyInfosByConfig(configId), id);
					int res = floatDb.getMouseResolution(configId);
					if (res > 0) {
						inputDev.setMouseRegions(id, res, 0, 0, null);
					}
					var device = Device.getInstance();
					floatDb.bindDevice(id, device.getConfigName(id), device.getAddress(id), "MOUSE_GAME_PACKAGE_NAME");
					state.targetFanSpeed = configId;
					connection.shortcutActive = false;
				}
			}
		} catch (JSONException e) {
			// Lost framing is answered by a resync, taken under readLock so it cannot interleave
			// with onReceive's use of readLength; sendFrame then takes writeLock, keeping the
			// readLock-then-writeLock order.
			synchronized (connection.readLock) {
				connection.requestSync();
			}
		}
	}

	/**
	 * Called from onReceive with readLock held; takes complete frames off the front until too few
	 * bytes remain.
	 */
	public void parseCommands() {
		while (true) {
			if (readLength > 4) {
				// Little-endian decode: bytes 0A 00 00 00 give 10, a frame with a 6-byte payload.
				// More than 4 bytes must be buffered, so a frame of exactly 4 bytes waits for
				// later data.
				int length = readBuffer[0] & 0xff | (readBuffer[1] << 8 & 0xff00)
				        | (readBuffer[2] << 16 & 0xff0000) | (readBuffer[3] << 24 & 0xffffffff);
				AppUtils.logLong("parseCmd, length:" + length + ", mReadSize:" + readLength);
				// A length below 4 or not under the buffer size means the stream is out of step,
				// so it resyncs; a valid length with too few bytes waits for more data.
				if (length >= 4 && length < readBuffer.length) {
					if (readLength >= length) {
						byte[] bytes = new byte[length - 4];
						try {
							System.arraycopy(readBuffer, 4, bytes, 0, bytes.length);
						} catch (Exception e) {
							System.exit(0);
						}
						try {
							commandQueue.put(bytes);
						} catch (Exception e) {
							AppUtils.logException("push cmd data exception: ", e);
						}
						// Moves leftover bytes to the front; for example readLength 25 and a
						// 10-byte frame leave 15 bytes at index 0.
						if (length == readLength) {
							readLength -= length;
						} else {
							try {
								System.arraycopy(readBuffer, length, readBuffer, 0, readLength - length);
								readLength -= length;
							} catch (Exception e) {
								System.exit(0);
							}
						}
						AppUtils.logLong("mReadSize: " + readLength);
						continue;
					}
				} else {
					requestSync();
				}
			}
			break;
		}
	}

	/**
	 * Returns NONE when selectedGame is negative or beyond the current games list.
	 */
	public String getSelectedGameId() {
		synchronized (this) {
			if (selectedGame < games.size()) {
				int index = selectedGame;
				if (index >= 0) {
					return games.get(index).id;
				}
			}
			return "NONE";
		}
	}

	/**
	 * Input that does not fit in the free space is dropped whole, yet the sync search and parsing
	 * still run on what is buffered.
	 */
	public void onReceive(byte[] bArr) {
		synchronized (readLock) {
			AppUtils.logLong("recv data: " + bArr.length);
			if (readLength + bArr.length <= readBuffer.length) {
				var bfr = ByteBuffer.wrap(readBuffer, readLength, readBuffer.length - readLength);
				bfr.put(bArr);
				readLength += bArr.length;
			}
			if (syncing) {
				int start = -1;
				byte[] buff = readBuffer;
				int length = readLength;
				final String syncCode = "SYNC!@#$%^";
				byte[] check = syncCode.getBytes();
				// Scans every start position that leaves room for the whole marker.
				for (int i = 0, end = length - check.length; i <= end; ++i) {
					boolean matched = true;
					for (int j = 0; j < check.length; ++j) {
						if (buff[i + j] != check[j]) {
							matched = false;
							break;
						}
					}
					if (matched) {
						start = i;
						break;
					}
				}
				if (start >= 0) {
					AppUtils.logLong("sync success");
					// Drops everything up to and including the marker; a marker of m bytes found
					// at index i removes the first i + m bytes.
					int sublen = start + syncCode.length();
					if (sublen == readLength) {
						readLength -= sublen;
					} else {
						try {
							System.arraycopy(readBuffer, sublen, readBuffer, 0, readLength - sublen);
							readLength -= sublen;
						} catch (Exception e) {
							System.exit(0);
						}
					}
					syncing = false;
					var intent = new Intent("com.ixvivel.game.util.action.PC_SYNCING_CHANGED");
					InputClient.getInstance().context.sendBroadcast(intent);
				}
			}
			// Also runs right after a successful sync, so frames that arrived behind the marker
			// are parsed at once.
			if (!syncing) parseCommands();
		}
	}

	/**
	 * Sends the same fixed touch to each mouse-type device in the listed state.
	 */
	public static void resetMouseDevices() {
		var inputDev = InputClient.getInstance();
		for (Device.DeviceState s : Device.getInstance().getDevicesByState(2, false)) {
			if (!s.isMouse2()) {
				continue;
			}
			inputDev.sendTouchAt(s.id, 56, 0);
		}
	}

	/**
	 * Polls every 100 ms until the writer has sent every queued byte, so pending commands go out
	 * before the state is reset.
	 */
	public void disconnect() {
		while (true) {
			boolean needWaiting = false;
			synchronized (writeLock) {
				if (writeLength > 0) {
					needWaiting = true;
				}
			}
			if (!needWaiting) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		// Takes readLock before writeLock, the same order as the resync path, and resets only if
		// connected, so a repeated call changes nothing.
		synchronized (readLock) {
			synchronized (writeLock) {
				if (connected) {
					connected = false;
					selectedGame = -1;
					resetMouseDevices();
					readLength = writeLength = 0;
					// Wakes the writer so it sees the emptied buffer and waits again.
					writeLock.notify();
					Intent intent = new Intent("com.ixvivel.game.util.action.CONNECT_PC_FINISHED");
					InputClient.getInstance().context.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Holds writeLock for its whole life and releases it only inside wait(), so enqueueBytes
	 * callers block until the buffer is fully sent.
	 */
	@Override
	public void run() {
		var devInst = Device.getInstance();
		var inputDev = InputClient.getInstance();
		synchronized (writeLock) {
			while (true) {
				if (writeLength == 0) {
					try {
						writeLock.wait();
					} catch (Exception e) {
					}
				} else if (writeLength > 0) {
					AppUtils.logLong("Send: " + writeLength);
					// Each packet is byte 12, a size byte, then up to 63 queued bytes; the size
					// byte counts the whole packet, for example 63 bytes give 65.
					int chunkSize = Math.min(writeLength, 63);
					byte[] buffer = writeBuffer;
					var out = new ByteArrayOutputStream();
					out.write(12);
					out.write(0);
					out.write(buffer, 0, chunkSize);
					byte[] chunk = out.toByteArray();
					chunk[1] = (byte)chunk.length;
					// The same packet goes to every mouse-type device in the listed state.
					for (Device.DeviceState moDev : devInst.getDevicesByState(2, false)) {
						if (moDev.isMouse2()) {
							inputDev.writeDevice(moDev.id, moDev.macAddress, chunk, false);
						}
					}
					try {
						// Shifts unsent bytes to the front; for example writeLength 100 leaves 37
						// bytes to send next.
						System.arraycopy(writeBuffer, chunkSize, writeBuffer, 0, writeLength - chunkSize);
						writeLength -= chunkSize;
					} catch (Exception e) {
						System.exit(0);
					}
				}
			}
		}
	}

	/** The PC's intensity of the weapon in hand, and that weapon (WEAPON), as SET_INTENSITY names them. */
	public int currentIntensity = 0;
	public int deviceId = -2;

	/**
	 * Same as sendFrame.
	 */
	public void send(String str) {
		sendFrame(str);
	}
}
