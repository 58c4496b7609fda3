package com.ixvivel.game.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvivel.game.R;

/**
 * Shares a text through the system chooser.
 */
public final class ShareTextListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String text;

    public ShareTextListener(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }
}
