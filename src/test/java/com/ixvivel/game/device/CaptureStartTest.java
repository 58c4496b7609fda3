package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import com.ixvivel.game.MainActivity;

import app.detect.DetectionTest;
import app.detect.DeviceInputManager;
import eventhub.EventHubNatives;
import melnozo.TouchSimulator;

/** The screen capture's start in without-activate mode, and a simulator key's touch through EventHub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DetectionTest.WithoutActivateApp.class)
public class CaptureStartTest {

    @Test
    public void consentStartsNotificationServiceWhoseNotificationOpensMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SCREEN_CAPTURE, request.requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("resultCode", 0));
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
        assertNotNull(DeviceInputManager.getInstance().deviceThread.imageReader);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(com.ixvivel.game.R.string.device_settings_without_activate_mode),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void simulatorKeyDownTouchesThroughEventHub() {
        Application app = RuntimeEnvironment.getApplication();
        EventHubNatives.touches.clear();
        new DispatchRunnable(2, new TouchSimulator(app), new TouchSimulator.TouchPointer(5, 2)).run();
        assertArrayEquals(new int[]{5, 2, 0, 0, 0}, EventHubNatives.touches.get(0));
        Intent down = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.ixvivel.input.api.action.SIMULATOR_KEY_DOWN", down.getAction());
        assertEquals(0x20005, down.getIntExtra("com.ixvivel.input.api.extra.VALUE", 0));
    }
}
