package com.ixvivel.game;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A spinner's setSelection as the platform does it: the listener hears of a changed selection
 * only. Robolectric's own shadow calls it on every setSelection, so a listener that selects its
 * own position again (SettingsActivity's quick key) would recurse without end.
 */
@Implements(AbsSpinner.class)
public class HostSpinner extends ShadowAbsSpinner {
    @org.robolectric.annotation.RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
