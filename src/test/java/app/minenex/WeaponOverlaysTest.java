package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.RaApplication;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.InputServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The weapon, intensity and settings overlays from the app's start (RaApplication) against the
 * input-server and game-service stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class WeaponOverlaysTest {
    static final String GAME = "com.example.shooter";
    private RaApplication app;

    @Before
    public void startStandIns() throws Exception {
        app = (RaApplication) RuntimeEnvironment.getApplication();
        InputServer.start(app, InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        DbManager.getInstance().insertGame(GAME);
        GameConfig.getInstance().currentName = GAME;
    }

    @After
    public void stopStandIns() {
        InputServer.stop();
        InputClient.getInstance().reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings from the main menu: OK stores them and hands them to the input server; reset restores them. */
    @Test
    public void settingChangedInDialogReachesInputServer() {
        BigFloatView menu = new BigFloatView(app);
        menu.findViewById(R.id.ll_function_4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(R.id.seekbar).getRootView();
        // the first slider is the detection rate, 4.0 by default
        View rate = (View) dialog.findViewById(R.id.seekbar).getParent();
        rate.findViewById(R.id.plus).performClick();
        assertEquals("4.1", ((TextView) rate.findViewById(R.id.ratio)).getText().toString());
        CheckBox fps = findCheckBox(content, app.getString(R.string.detect_info_fps));
        boolean fpsShown = fps.isChecked();
        fps.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(4.1, ((Number) InputServer.instance.getParam("detect_rate")).doubleValue(), 0.001);
        assertEquals(!fpsShown, GameSettings.isFlagSet(64, GAME));

        menu.findViewById(R.id.ll_function_4).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("4.1", ((TextView) again.findViewById(R.id.ratio)).getText().toString());
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4f, GameSettings.getInstance().preferences.getFloat("detect_rate", 0), 0f);
        assertEquals(7966, DbManager.getInstance().getMiniInfo(GAME));
    }

    static CheckBox findCheckBox(View view, String text) {
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) {
            return (CheckBox) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = findCheckBox(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
