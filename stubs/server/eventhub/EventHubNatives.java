package eventhub;

import com.ixvivel.input.EventHub;
import com.ixvivel.input.EventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EventHub's natives, which live in the input server's native library (not in this
 * tree). Registered as EventHub's shadow in robolectric.properties, so every native call of the
 * app lands here: touch events are recorded in {@link #touches}; the other natives do nothing.
 */
@Implements(EventHub.class)
public class EventHubNatives {
    /** Each touch event as {which, axis, touching, x, y}. */
    public static final List<int[]> touches = new ArrayList<>();

    @Implementation
    protected static void event_hub_touch_event(int which, byte axis, byte touching, int x, int y, EventListener listener) {
        synchronized (touches) {
            touches.add(new int[]{which, axis, touching, x, y});
        }
    }
}
