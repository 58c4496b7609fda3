/*
 * Maps slider positions to the owner's autoMouseResolutions entry at index 3: the stored and
 * displayed value is position times step, with low positions snapped to 0.
 */
package app.minenex;

public final class ScaleSliderListener implements ValueSliderView.ValueCallback {
    public final int[] limits;
    public final DetectSettingsDialogListener owner;
    public final int step;

    public ScaleSliderListener(DetectSettingsDialogListener listener, int[] limits, int step) {
        this.owner = listener;
        this.limits = limits;
        this.step = step;
    }

    // Slider positions below the minimum map to 0; the stored value is position * step.
    @Override
    public final void onValueChanged(int value, int param2) {
        // The cut-off uses integer division: with limits[0] at 55 and step at 10 it is 5, so
        // position 4 stores 0 and position 5 stores 50.
        value = value < this.limits[0] / this.step ? 0 : value;
        DetectSettingsDialogListener dialogListener = this.owner;
        dialogListener.autoMouseResolutions[4 - 1] = value * this.step;
    }

    @Override
    public final String formatValue(int value) {
        value = value < this.limits[0] / this.step ? 0 : value;
        return String.valueOf(value * this.step);
    }
}
