package app.minenex;

import android.view.View;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.SaveBagTitleTask;
import com.ixvivel.game.util.LogUtil;

import java.util.concurrent.ThreadPoolExecutor;

public final class SaveBagTitleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        InputClient inputClient = InputClient.getInstance();
        ThreadPoolExecutor executor = InputClient.executor;
        LogUtil.d("InputClient: saveBagTitle, queue size = " + executor.getQueue().size());
        executor.submit(new SaveBagTitleTask(inputClient));
    }
}
