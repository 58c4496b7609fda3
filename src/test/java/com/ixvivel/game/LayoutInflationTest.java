package com.ixvivel.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Inflates every layout with the app theme and checks that each id its code looks up is there,
 * of the class the code casts it to (layout-ids.txt: layout, id or parent/child, class; a layout alone where code looks up none). A layout may only fail
 * because a view class it names is not in the build yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // layouts need no app start
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/layout-ids.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty()) lines.add(line);
            }
        }
        Set<String> layouts = new LinkedHashSet<>();
        for (String line : lines) {
            layouts.add(line.split(" ")[0]);
        }
        int inflated = 0;
        for (String layout : layouts) {
            View root;
            try {
                root = inflater.inflate(R.layout.class.getField(layout).getInt(null), null);
            } catch (InflateException e) {
                String missing = missingClass(e);
                assertNotNull(layout + " fails to inflate: " + e, missing);
                assertTrue(layout + ": " + missing + " is in the build", !loads(missing));
                continue;
            }
            inflated++;
            for (String line : lines) {
                String[] parts = line.split(" ");
                if (!parts[0].equals(layout) || parts.length == 1) continue;
                View view = root;
                for (String id : parts[1].split("/")) { // parent/child: child looked up inside parent
                    view = view == null ? null : view.findViewById(R.id.class.getField(id).getInt(null));
                }
                assertNotNull(parts[0] + " has no " + parts[1], view);
                assertTrue(parts[0] + "/" + parts[1] + " is " + view.getClass().getName() + ", not " + parts[2],
                        loads(parts[2]) && Class.forName(parts[2]).isInstance(view));
            }
        }
        assertTrue("only " + inflated + " layouts inflate", inflated > 100);
    }

    private static String missingClass(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException) {
                String message = t.getMessage();
                return message.substring(message.lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    private static boolean loads(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
