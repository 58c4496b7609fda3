/*
 * Nordic DFU service subclass that opens DfuNotificationActivity from its notification and reports
 * debug mode off.
 */
package com.ixvivel.game.device;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

	@Override
	public final Class<? extends Activity> getNotificationTarget() {
		return DfuNotificationActivity.class;
	}

	@Override
	public final boolean isDebug() {
		return false;
	}
}
