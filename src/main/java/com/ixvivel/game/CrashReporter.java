package com.ixvivel.game;

import android.app.Application;

import com.ixvivel.game.util.AppUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to the crash log, then hands it to the handler that was there
 * before.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    public final Application application;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashReporter(Application application) {
        this.application = application;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        AppUtils.writeLog("crash", thread.getName() + " " + trace, false);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
