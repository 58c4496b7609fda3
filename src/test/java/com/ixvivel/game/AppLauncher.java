package com.ixvivel.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.core.ServerUrls;
import com.ixvivel.game.util.Version;

import com.ixvivel.input.server.InputServer;

import gameservice.GameService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as the launcher would: Robolectric boots the manifest's
 * Application, starts the launcher activity, lets the splash hand over, then prints the activity
 * shown with the texts on its screen and writes a PNG of its window to target/app-start.png.
 * The stand-ins for the input server and the game service run on loopback meanwhile.
 * Run: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The stand-ins, on loopback, are up before Robolectric creates the Application. */
    @BeforeClass
    public static void startStandIns() throws Exception {
        // the application is not created yet: the input server's broadcasts go to it once it is
        InputServer.start(new ContextWrapper(null) {
            @Override
            public void sendBroadcast(Intent intent) {
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
        }, InputServer.PORT);
        String service = "http://127.0.0.1:" + GameService.start();
        System.setProperty("game.server", service);
        ServerUrls.server = service;
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ixvivel.game", "com.ixvivel.game.SplashActivity");
        Activity splash = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getClass().getField("splashDelay").getInt(splash)));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            return;
        }
        Activity main = start(next);
        Version version = Version.getInstance();
        for (int i = 0; i < 100 && (version.checking || version.remoteInfo == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(version.remoteInfo == null ? "version check: no answer"
                : "version check: code " + version.remoteInfo.code + " \"" + version.remoteInfo.name
                + "\", newer: " + version.hasNewVersion());
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        try {
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("basedir", "."), "target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("no window picture here: " + e);
        }
    }

    @AfterClass
    public static void stop() {
        InputServer.stop();
        GameService.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        show(activity);
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
