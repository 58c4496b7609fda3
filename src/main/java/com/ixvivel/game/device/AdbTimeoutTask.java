/*
 * TimerTask that fires when an ADB connect attempt takes too long. It logs the timeout and then
 * closes whatever the given ActivateThread still holds. In wireless mode it only closes the shell
 * stream's socket and drops the stream. Otherwise it closes the ADB stream and then the ADB
 * connection. Each field is nulled only after its close succeeds, and close failures are logged
 * through ActivateManager.logError instead of being thrown.
 */
package com.ixvivel.game.device;

import java.net.InetAddress;
import java.net.Socket;
import java.util.TimerTask;

public final class AdbTimeoutTask extends TimerTask
{
	public final ActivateManager.ActivateThread connection;

	public AdbTimeoutTask(ActivateManager.ActivateThread conn)
	{
		this.connection = conn;
	}

	@Override
	public final void run()
	{
		InetAddress address = ActivateManager.deviceAddress;
		this.connection.manager.log("ADB connect timeout");

		if (this.connection.manager.wireless) {
			try {
				if (this.connection.shellStream != null) {
					Socket socket = this.connection.shellStream.socket;
					if (socket != null) {
						try {
							socket.close();
							this.connection.shellStream.socket = null;
						}
						catch (Exception ignored) {
						}
					}
					this.connection.shellStream = null;
				}
			}
			catch (Exception ex) {
				ActivateManager.logError(this.connection.manager, "simple adb close exception", ex);
			}

			// Wireless mode stops here, so adbStream and adbConnection are left untouched in that
			// case.
			return;
		}

		if (this.connection.adbStream != null) {
			try {
				this.connection.adbStream.close();
				this.connection.adbStream = null;
			}
			catch (Exception ex) {
				ActivateManager.logError(this.connection.manager, "ADB stream close exception", ex);
			}
		}

		if (this.connection.adbConnection != null) {
			try {
				this.connection.adbConnection.close();
				this.connection.adbConnection = null;
			}
			catch (Exception ex) {
				ActivateManager.logError(this.connection.manager, "ADB connection close exception", ex);
			}
		}
	}
}
