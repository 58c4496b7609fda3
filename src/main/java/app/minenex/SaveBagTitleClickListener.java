/*
 * On click, logs how many tasks are waiting on the input client's shared executor. It then submits
 * a new bag-title save task for that client, so the save runs on the pool and not in the click
 * handler.
 */
package app.minenex;

import android.view.View;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.SaveBagTitleTask;
import com.ixvivel.game.util.AppUtils;

import java.util.concurrent.ThreadPoolExecutor;

public final class SaveBagTitleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        InputClient inputClient = InputClient.getInstance();
        ThreadPoolExecutor executor = InputClient.executor;
        AppUtils.logLong("InputClient: saveBagTitle, queue size = " + executor.getQueue().size());
        executor.submit(new SaveBagTitleTask(inputClient));
    }
}
