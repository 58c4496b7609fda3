/*
 * Switches the owner view's mouse config to hold count 3 when tapped. If the mode being left is 8
 * and the limit is still 0, it puts back the limit that ModeAutoClickListener saved in
 * lockAgainDelay and syncs the seek bar and value text to it. It then sets the labels' left icons
 * so only the second label shows secondIcon.
 */
package app.minenex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.device.MouseConfig;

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
        int holdCount = this.owner.propertySettings.device.holdCount;

        // Already in mode 3: return early so icons and limit stay untouched.
        if (holdCount == 3) {
            return;
        }

        MouseConfig config = this.owner.propertySettings.device;
        // Read before holdCount is overwritten at the end, so the mode-8 check sees the mode being
        // left.
        int previousHoldCount = config.holdCount;
        // Leaving mode 8 with no limit set: restore the saved limit
        if (previousHoldCount == 8 && config.holdLimit == 0) {
            // If the seek bar was moved after entering mode 8, holdLimit is nonzero and that value
            // is kept instead of the saved one.
            MouseConfig config2 = this.owner.propertySettings.device;
            int lockAgainDelay = this.owner.lockAgainDelay;
            config2.holdLimit = lockAgainDelay;
            this.seekBar.setProgress(lockAgainDelay);
            androidx.appcompat.widget.AppHelpers.setScaledText((this.owner.propertySettings.device.holdLimit * 10) / 10, 1000.0f, this.valueText);
        }
        // Mode 3 uses first/second/first icons; ModeTwoClickListener uses first/second/second and
        // ModeAutoClickListener first/first/second.
        this.firstLabel.setCompoundDrawablesWithIntrinsicBounds(this.firstIcon, (Drawable) null, (Drawable) null, (Drawable) null);
        this.secondLabel.setCompoundDrawablesWithIntrinsicBounds(this.secondIcon, (Drawable) null, (Drawable) null, (Drawable) null);
        this.thirdLabel.setCompoundDrawablesWithIntrinsicBounds(this.firstIcon, (Drawable) null, (Drawable) null, (Drawable) null);
        this.owner.propertySettings.device.holdCount = 3;
    }

    public ModeThreeClickListener(Drawable firstIcon, Drawable secondIcon, SeekBar seekBar, TextView valueText, TextView firstLabel, TextView secondLabel, TextView thirdLabel, SingleTouchContinueView owner) {
        this.owner = owner;
        this.seekBar = seekBar;
        this.valueText = valueText;
        this.firstLabel = firstLabel;
        this.firstIcon = firstIcon;
        this.secondLabel = secondLabel;
        this.secondIcon = secondIcon;
        this.thirdLabel = thirdLabel;
    }



}
