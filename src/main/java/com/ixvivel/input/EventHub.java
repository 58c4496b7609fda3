package com.ixvivel.input;

import androidx.annotation.Keep;

@Keep
public class EventHub {
    public static native int readEvents(boolean paused, boolean hasSound, EventListener listener);
    public static native boolean grabEvents(boolean grab);
    public static native void event_hub_start(EventListener listener);
    public static native void event_hub_timer(EventListener listener);
    public static native void event_hub_recv_data(int code, byte[] data,  EventListener l);
    public static native void event_hub_touch_event(int which, byte axis, byte touching, int x, int y, EventListener listener);
}
