package app.minenex;

public final class FrameAnimator implements Runnable {
    public final MouseFloatView outer;

    public FrameAnimator(MouseFloatView outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Rescheduled only while the view is shown; a run that finds it hidden ends the cycle.
        if (outer.isShown()) {
            // Toggles between 0 and 1. A frame of 0 leaves the current image in place.
            outer.frameIndex = 1 - outer.frameIndex;
            int resourceId = outer.style.frames[outer.frameIndex];
            if (resourceId != 0)
                outer.mouseImage.setImageResource(resourceId);
            outer.mouseImage.postDelayed(this, 250);
        }
    }
}
