/*
 * Keeps two things: a blacklist text fetched from a server, and a local list of the user's own
 * devices whose validation state is refreshed from a server reply. BlackListFetchTask and
 * DeviceValidateTask each run an HTTP GET on a background thread, then apply the result in
 * onPostExecute on the main thread. There they update the shared singleton's timestamps and flags.
 * The tasks clear fetching and validating but never set them. When validation marks a device as
 * not validated, touch is reset on every device in state 2 whose display name equals that device's
 * MAC.
 */
package com.ixvivel.game.device;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

import com.google.gson.Gson;
import app.core.HttpHelper;

import java.util.ArrayList;

public final class BlackList
{
	public static class MyDevice
	{
		public String name;
		public String macAddress;
		public boolean validated;

		public MyDevice(String name, String macAddress)
		{
			this.name = name;
			this.macAddress = macAddress;
			this.validated = true;
		}
	}

	public long lastFetchTime;
	public boolean fetching;
	/**
	 * Raw response body from the last non-empty fetch; isListed does a plain substring search over
	 * it.
	 */
	public String list;

	public boolean validationFailed;
	/**
	 * Counts validation replies in a row that could not be parsed; addDevice and a validation with
	 * at least one unmatched local device reset it to zero.
	 */
	public long failureCount;
	public long lastValidationTime;
	public boolean validating;
	public final ArrayList<MyDevice> devices;

	public static final class BlackListFetchTask extends AsyncTask<String, Void, String>
	{
		public final BlackList blackList;

		public BlackListFetchTask(BlackList blackList)
		{
			this.blackList = blackList;
		}

		@Override
		public final String doInBackground(String... strings)
		{
			return HttpHelper.get(strings[0], null);
		}

		@Override
		public final void onPostExecute(String response)
		{
			this.blackList.fetching = false;
			this.blackList.lastFetchTime = System.currentTimeMillis();

			// An empty or null reply keeps the previous list, so a failed fetch does not clear the
			// blacklist.
			if (!TextUtils.isEmpty(response)) {
				this.blackList.list = response;
			}

			AppUtils.logLong("BlackList: " + response);
		}
	}

	public static final class DeviceValidateTask extends AsyncTask<String, Void, String>
	{
		public final BlackList blackList;

		public DeviceValidateTask(BlackList blackList)
		{
			this.blackList = blackList;
		}

		@Override
		public final String doInBackground(String... strings)
		{
			return HttpHelper.get(strings[0], null);
		}

		@Override
		public final void onPostExecute(String response)
		{
			this.blackList.validating = false;
			this.blackList.lastValidationTime = System.currentTimeMillis();

			MyDevice[] myDevices = null;
			try {
				// A null response or unparsable JSON leaves myDevices null, which counts as one
				// failed attempt.
				myDevices = (MyDevice[]) new Gson().fromJson(response, MyDevice[].class);
			}
			catch (Exception ex) {
				// ignored
			}

			int disabled = 0;
			InputClient client = InputClient.getInstance();
			final Device device = Device.getInstance();

			if (myDevices == null) {
				// Only the fifth failure in a row acts: counts 1 to 4 change nothing, and at 5
				// validationFailed is set, every local device is marked unvalidated and touch is
				// reset on matching devices.
				if (++this.blackList.failureCount >= 5) {
					this.blackList.validationFailed = true;
					for (MyDevice myDevice : this.blackList.devices) {
						myDevice.validated = false;
						ArrayList<Device.DeviceState> list = device.getDevicesByState(2, false);
						for (Device.DeviceState deviceState : list) {
							if (deviceState.getDisplayName().equalsIgnoreCase(myDevice.macAddress)) {
								client.resetTouch(deviceState.id, "NONE");
							}
						}
					}
				}
			}
			else {
				for (MyDevice remote : myDevices) {
					for (MyDevice local : this.blackList.devices) {
						if (local.macAddress.equalsIgnoreCase(remote.macAddress)) {
							local.validated = remote.validated;
							if (!local.validated) {
								ArrayList<Device.DeviceState> list = device.getDevicesByState(2, false);
								for (Device.DeviceState deviceState : list) {
									if (deviceState.getDisplayName().equalsIgnoreCase(local.macAddress)) {
										client.resetTouch(deviceState.id, "NONE");
									}
								}
							}
							// Counts every remote entry that matched a local MAC, validated or
							// not; the break stops one remote entry from matching more than one
							// local device.
							disabled++;
							break;
						}
					}
				}

				// Example: with 2 local devices, a reply matching both sets validationFailed,
				// while a reply matching one clears it and resets failureCount; an empty local
				// list always gives 0 >= 0 and so sets validationFailed.
				if (disabled >= this.blackList.devices.size()) {
					this.blackList.validationFailed = true;
				}
				else {
					this.blackList.validationFailed = false;
					this.blackList.failureCount = 0;
				}
			}

			AppUtils.logLong("Device validated: " + response);
		}
	}

	public static BlackList instance;
	public static BlackList getInstance()
	{
		if (instance == null) {
			instance = new BlackList();
		}

		return instance;
	}

	public BlackList()
	{
		this.lastFetchTime = 0;
		this.fetching = false;
		this.list = null;

		this.validationFailed = false;
		this.failureCount = 0;
		this.lastValidationTime = 0;
		this.validating = false;
		this.devices = new ArrayList<>();
	}

	public final void addDevice(String name, String macAddress)
	{
		for (MyDevice myDevice : this.devices) {
			// A device counts as a duplicate only if both name and MAC match, ignoring case; the
			// same MAC under a different name is added again.
			if (myDevice.macAddress.equalsIgnoreCase(macAddress)
				&& myDevice.name.equalsIgnoreCase(name)) {
				return;
			}
		}

		this.devices.add(new MyDevice(name, macAddress));

		this.validationFailed = false;
		this.failureCount = 0;

		AppUtils.logLong("added my device: " + name + " " + macAddress);
	}

	public final boolean isListed(String macAddress)
	{
		// A null or empty list gives false; otherwise any occurrence of the MAC text inside the
		// response counts, with case kept.
		return !TextUtils.isEmpty(this.list) && this.list.contains(macAddress);
	}
}
