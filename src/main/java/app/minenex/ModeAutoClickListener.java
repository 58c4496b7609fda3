/*
 * Handles the tap that switches the owner view's mouse config to hold count 8. It stashes the
 * current hold limit in the owner's lockAgainDelay, zeroes the limit, and resets the seek bar and
 * value text to 0. It also swaps the three labels' left icons so only the third shows secondIcon.
 * ModeTwoClickListener and ModeThreeClickListener restore from lockAgainDelay only when the mode
 * being left is 8 and the limit is still 0, a state that only this listener sets up.
 */
package app.minenex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.device.MouseConfig;

public final class ModeAutoClickListener implements View.OnClickListener {
    public final SingleTouchContinueView owner;
    public final SeekBar seekBar;
    public final TextView valueText;
    public final TextView firstLabel;
    public final Drawable firstIcon;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    public final Drawable secondIcon;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {


        MouseConfig mode = this.owner.propertySettings.device;
        // Tapping while already in mode 8 does nothing, so a second tap cannot overwrite the saved
        // limit with the zero set below.
        if (mode.holdCount != 8) {
            // Save the current limit so the other modes can restore it
            this.owner.lockAgainDelay = mode.holdLimit;
            mode.holdLimit = 0;
            this.seekBar.setProgress(0);
            // (holdLimit * 10) / 10 is integer arithmetic that leaves holdLimit unchanged, here 0,
            // so the text shows the zeroed limit.
            androidx.appcompat.widget.AppHelpers.setScaledText((this.owner.propertySettings.device.holdLimit * 10) / 10, 1000.0f, this.valueText);
            this.firstLabel.setCompoundDrawablesWithIntrinsicBounds(this.firstIcon, (Drawable) null, (Drawable) null, (Drawable) null);
            this.secondLabel.setCompoundDrawablesWithIntrinsicBounds(this.firstIcon, (Drawable) null, (Drawable) null, (Drawable) null);
            this.thirdLabel.setCompoundDrawablesWithIntrinsicBounds(this.secondIcon, (Drawable) null, (Drawable) null, (Drawable) null);
            this.owner.propertySettings.device.holdCount = 8;
        }
    }

    public ModeAutoClickListener(Drawable drawable, Drawable drawable2, SeekBar seekBar, TextView textView, TextView textView2, TextView textView3, TextView textView4, SingleTouchContinueView singleTouchContinueView) {
        this.owner = singleTouchContinueView;
        this.seekBar = seekBar;
        this.valueText = textView;
        this.firstLabel = textView2;
        this.firstIcon = drawable;
        this.secondLabel = textView3;
        this.thirdLabel = textView4;
        this.secondIcon = drawable2;
    }
}
