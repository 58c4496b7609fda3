package app.minenex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.device.MouseConfig;

/**
 * Selects hold mode 3. If the previous mode was 8 with holdLimit 0, this restores the limit that
 * ModeAutoClickListener saved in lockAgainDelay.
 */
public final class ModeThreeClickListener implements View.OnClickListener {
    public final SingleTouchContinueView owner;
    public final SeekBar seekBar;
    public final TextView valueText;
    public final TextView firstLabel;
    public final Drawable firstIcon;
    public final TextView secondLabel;
    public final Drawable secondIcon;
    public final TextView thirdLabel;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i2 = this.owner.propertySettings.device.holdCount;

        // Already in mode 3, so the limit and icons are left untouched.
        if (i2 == 3) {
            return;
        }

        MouseConfig config = this.owner.propertySettings.device;
        int i3 = config.holdCount;
        // Leaving mode 8 with no limit set: restore the saved limit
        if (i3 == 8 && config.holdLimit == 0) {
            MouseConfig config2 = this.owner.propertySettings.device;
            int i4 = this.owner.lockAgainDelay;
            config2.holdLimit = i4;
            // The seek bar is moved to the restored limit so the slider matches the config.
            this.seekBar.setProgress(i4);
            androidx.appcompat.widget.AppHelpers.setScaledText((this.owner.propertySettings.device.holdLimit * 10) / 10, 1000.0f, this.valueText);
        }
        this.firstLabel.setCompoundDrawablesWithIntrinsicBounds(this.firstIcon, (Drawable) null, (Drawable) null, (Drawable) null);
        this.secondLabel.setCompoundDrawablesWithIntrinsicBounds(this.secondIcon, (Drawable) null, (Drawable) null, (Drawable) null);
        this.thirdLabel.setCompoundDrawablesWithIntrinsicBounds(this.firstIcon, (Drawable) null, (Drawable) null, (Drawable) null);
        // holdCount is written last, so the mode-8 check above still sees the previous mode.
        this.owner.propertySettings.device.holdCount = 3;
    }

    public ModeThreeClickListener(Drawable drawable, Drawable drawable2, SeekBar seekBar, TextView textView, TextView textView2, TextView textView3, TextView textView4, SingleTouchContinueView singleTouchContinueView) {
        this.owner = singleTouchContinueView;
        this.seekBar = seekBar;
        this.valueText = textView;
        this.firstLabel = textView2;
        this.firstIcon = drawable;
        this.secondLabel = textView3;
        this.secondIcon = drawable2;
        this.thirdLabel = textView4;
    }



}
