package com.ixvivel.game.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.minenex.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Per-game settings: written through GameSettings or DbManager into the game table and read where
 * the code reads them, through the caches both classes share.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {
    static final String GAME = "com.example.game";

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // What RaApplication does at start (statics outlive the test's application).
        GameSettings settings = GameSettings.getInstance();
        settings.context = context;
        (settings.preferences = context.getSharedPreferences("ixvivel_pref", 0))
                .registerOnSharedPreferenceChangeListener(settings.preferenceListener);
        DbManager.instance = new DbManager(context);
        DbManager.getInstance().insertGame(GAME);
    }

    @Test
    public void quickPauseWrittenBySettingsIsReadByTheSightCheck() {
        // Read once first, so the cached default stands when the setting changes.
        assertTrue(GameSettings.isSightAvailable(GAME));
        GameSettings.setSimulatorQuickPause(GAME, false);
        assertFalse(GameSettings.isSightAvailable(GAME));

        // After a restart the value comes from the game table.
        DbManager.instance = new DbManager(context);
        assertFalse(GameSettings.isSightAvailable(GAME));
        GameSettings.setSimulatorQuickPause(GAME, true);
        assertTrue(GameSettings.isSightAvailable(GAME));
    }

    @Test
    public void crosshairWrittenByDbManagerIsReadBySettings() {
        assertFalse(GameSettings.isShowCrosshairs(GAME));
        DbManager.getInstance().setShowCrosshairs(1, GAME);
        assertTrue(GameSettings.isShowCrosshairs(GAME));
    }
}
