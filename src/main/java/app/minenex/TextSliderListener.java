/*
 * Stores each slider position in the owner's sightFigureSensitivity; the label text comes from
 * that field, not from the value passed in, so it shows the last stored position.
 */
package app.minenex;

public final class TextSliderListener implements ValueSliderView.ValueCallback {
    public final DetectSettingsDialogListener owner;

    public TextSliderListener(DetectSettingsDialogListener listener) {
        this.owner = listener;
    }

    @Override
    public final void onValueChanged(int value, int param2) {
        DetectSettingsDialogListener dialogListener = this.owner;
        dialogListener.sightFigureSensitivity = value;
    }

    @Override
    public final String formatValue(int value) {
        DetectSettingsDialogListener dialogListener = this.owner;
        return String.valueOf(dialogListener.sightFigureSensitivity);
    }
}
