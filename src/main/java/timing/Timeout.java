package timing;

import java.util.concurrent.TimeUnit;

/** A length of time in a unit. */
public final class Timeout {
    public final long duration;
    public final TimeUnit unit;

    public Timeout(long duration, TimeUnit unit) {
        this.duration = duration;
        this.unit = unit;
    }
}
