/*
 * Connects a seek bar, minus and plus buttons and a text label, all found inside a parent view, to
 * an integer range from minValue to maxValue. The seek bar always runs from zero, so every read
 * adds minValue and every write subtracts it. Each change updates the label through the callback's
 * formatValue, falling back to the number followed by "%" when it returns null. The new value is
 * reported to onValueChanged together with valueId, so one callback can tell several sliders
 * apart.
 */
package app.minenex;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;

public final class ValueSliderView {
    public final SeekBar seekBar;
    public final Button minusButton;
    public final Button plusButton;
    public final TextView ratioText;
    public int minValue;
    public int maxValue;
    /**
     * Passed back with every change so a shared callback knows which slider moved.
     */
    public final int valueId;
    public final ValueCallback callback;

    public ValueSliderView(View parent, int minValue, int maxValue, int initialValue, int valueId, ValueCallback callback) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.valueId = valueId;
        this.callback = callback;

        ratioText = parent.findViewById(R.id.ratio);
        seekBar = parent.findViewById(R.id.seekbar);
        // For example, min 10, max 50 and initial 30 give a bar maximum of 40 and a progress of
        // 20.
        seekBar.setMax(this.maxValue - this.minValue);
        seekBar.setProgress(initialValue - this.minValue);
        String label = callback.formatValue(seekBar.getProgress() + this.minValue);
        ratioText.setText(label != null ? label : (seekBar.getProgress() + this.minValue + "%"));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                String text = callback.formatValue(sb.getProgress() + ValueSliderView.this.minValue);
                if (text == null) text = sb.getProgress() + ValueSliderView.this.minValue + "%";
                ratioText.setText(text);
                // Reports progress plus the current minValue; with the example above, progress 25
                // reports 35.
                ValueSliderView.this.callback.onValueChanged(progress + ValueSliderView.this.minValue, valueId);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar sb) {}

            @Override
            public final void onStopTrackingTouch(SeekBar sb) {}
        });

        minusButton = parent.findViewById(R.id.minus);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Steps down by one, but never below progress 0, which is the minimum value.
                int progress = seekBar.getProgress() - 1;
                if (progress < 0) progress = 0;

                seekBar.setProgress(progress);
                String text = callback.formatValue(seekBar.getProgress() + ValueSliderView.this.minValue);
                if (text == null) text = seekBar.getProgress() + ValueSliderView.this.minValue + "%";
                ratioText.setText(text);
                callback.onValueChanged(progress + ValueSliderView.this.minValue, valueId);
            }
        });

        plusButton = parent.findViewById(R.id.plus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Steps up by one, but never past the bar maximum, which is the maximum value.
                int progress = seekBar.getProgress() + 1;
                if (progress > seekBar.getMax()) progress = seekBar.getMax();

                seekBar.setProgress(progress);
                String text = callback.formatValue(seekBar.getProgress() + ValueSliderView.this.minValue);
                if (text == null) text = seekBar.getProgress() + ValueSliderView.this.minValue + "%";
                ratioText.setText(text);
                callback.onValueChanged(progress + ValueSliderView.this.minValue, valueId);
            }
        });
    }

    public final int getValue() {
        return seekBar.getProgress() + minValue;
    }

    public final void setControlsEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        plusButton.setEnabled(enabled);
    }

    /**
     * Only the seek bar is set here. The label and callback change through the seek listener,
     * which SeekBar calls when the progress actually changes.
     */
    public final void setValue(int value) {
        seekBar.setProgress(value - minValue);
    }

    /**
     * Progress is kept as an offset, so moving the minimum shifts the value. For example, progress
     * 5 with min 0 reads 5, and after setRange(10, 20) it reads 15. Only the label is refreshed;
     * onValueChanged is not called here.
     */
    public final void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        seekBar.setMax(max - min);

        String text = callback.formatValue(seekBar.getProgress() + minValue);
        if (text == null) {
            text = seekBar.getProgress() + minValue + "%";
        }
        ratioText.setText(text);
    }

    /**
     * formatValue returns the label for a value, or null to use the default number followed by
     * "%".
     */
    public interface ValueCallback {
        void onValueChanged(int value, int id);
        String formatValue(int value);
    }
}
