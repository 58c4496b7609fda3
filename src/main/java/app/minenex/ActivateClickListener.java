package app.minenex;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;

import io.vallelia.adb.PairLauncher;
import ui.DialogHelper;

/**
 * Activates over wireless debugging with the pairing code typed: the pair client pairs with the
 * phone's pairing service, then starts the input server through the connect port; the input
 * client connects to it.
 */
public final class ActivateClickListener implements View.OnClickListener {
    public final ActiveGuideView view;
    public final TextView activateView;
    public final View progressView;
    public final EditText editText;

    public ActivateClickListener(ActiveGuideView view, TextView activateView, View progressView, EditText editText) {
        this.view = view;
        this.activateView = activateView;
        this.progressView = progressView;
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        final String code = editText.getText().toString();
        if (code.length() != 6) {
            return;
        }
        activateView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        final InputClient client = InputClient.getInstance();
        final int pairingPort = view.pairingPort;
        final int connectPort = client.tcpipPort;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = PairLauncher.runPairServer(view.context, pairingPort, code, connectPort);
                activateView.post(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.INVISIBLE);
                        activateView.setVisibility(View.VISIBLE);
                        if ("OK".equals(result)) {
                            client.connect(false);
                        } else {
                            DialogHelper.makeErrorToast(view.context, view.context.getString(R.string.device_active_pair_failed, result), true).show();
                        }
                    }
                });
            }
        }, "pair").start();
    }
}
