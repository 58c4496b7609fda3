/*
 * Hosts a two-step guide in one fragment container: step 1 shows DeviceTypes under the
 * USB-debugging title, and step 2 shows UsbDebugGuideFragment under the device-activation title.
 * Steps change through showStep, which a broadcast receiver calls when the guide action arrives
 * with a "step" extra. The toolbar back button and the hardware back key both return from step 2
 * to step 1 instead of leaving. currentStep is the state all three read, and onCreate restores it
 * from whichever fragment survived recreation.
 */
package com.ixvivel.game.device;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;

public class GuideUsbActivity extends BaseActivity {


	/**
	 * Only 1 and 2 are ever assigned to this field.
	 */
	public int currentStep = 1; // Step 1: USB debugging, Step 2: device activation
	public static final int NO_STEP = 0;
	public Fragment currentFragment = null;



	/**
	 * Any value other than 1 or 2 returns before currentStep, the title or the fragment change.
	 */
	public final void showStep(final int step) {
		if (step==1) {
			currentFragment = new DeviceTypes();
			setTitle(R.string.open_usb_debug);
		} else if (step==2) {
			currentFragment = new UsbDebugGuideFragment();
			setTitle(R.string.device_active);
		} else
			return;
		currentStep = step;
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.myfragment, currentFragment);
		fragmentTransaction.show(currentFragment);
		// commitAllowingStateLoss lets a broadcast that arrives after the state has been saved
		// still switch fragments, instead of throwing IllegalStateException.
		fragmentTransaction.commitAllowingStateLoss();
	}

	public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null)
				return;
			if (action.equals("com.ixvivel.game.device.usb.action")) {
				final String step = intent.getStringExtra("step");
				// The comparison starts from the literal, so a missing extra (null) matches
				// neither step and the broadcast is ignored.
				if ("step1".equals(step)) {
					showStep(1);
				} else if ("step2".equals(step)) {
					showStep(2);
				}
			}
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_usb);
		enableBackNavigation();
		setTitle(R.string.open_usb_debug);

		setBackClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (currentStep == 2) {
					showStep(1);
				} else {
					onBackPressed();
				}
			}
		});

		// Reuse a fragment that is already attached, otherwise show the first step
		currentFragment = getFragmentManager().findFragmentById(R.id.myfragment);
		// After recreation the fragment manager has already re-attached the previous fragment.
		// Only a fresh start creates step 1 here, which avoids replacing a restored step 2.
		if (currentFragment == null) {
			currentFragment = new DeviceTypes();
			final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.myfragment, currentFragment);
			fragmentTransaction.show(currentFragment);
			fragmentTransaction.commit();
		} else if (currentFragment instanceof UsbDebugGuideFragment) {
			// A restored step 2 needs its step and title set again, because the field defaults to
			// 1 and the title was just set for step 1.
			currentStep = 2;
			setTitle(R.string.device_active);
		}

		// Listen for guide step changes
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivel.game.device.usb.action");
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		registerReceiver(usbReceiver, filter);
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();
		unregisterReceiver(usbReceiver);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// On step 1 the key falls through to the default handling, which leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (currentStep == 2) {
				showStep(1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
