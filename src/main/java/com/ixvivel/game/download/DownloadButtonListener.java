/*
 * Handles taps on a row's action button by comparing its current text with the open, install,
 * pause and resume strings, so the labels set by the adapter, startDownload, pauseTask and
 * progressListener decide the action. Open and install hand the record to AppUtils. Pause sets the
 * paused flag on the manager's in-memory task. Resume checks the network type first: with none it
 * shows a toast, on mobile data it asks through a dialog whose confirm button is
 * ResumeConfirmListener, and otherwise it calls startDownload directly.
 */
package com.ixvivel.game.download;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;

import app.download.DownloadInfo;
import app.download.DownloadManager;

public final class DownloadButtonListener implements View.OnClickListener {
    public final DownloadActivity.DownloadAdapter adapter;
    public final DownloadActivity.DownloadAdapter.ItemViewHolder holder;
    /**
     * Index into the activity's tasks list, fixed when the row was bound.
     */
    public final int position;

    public DownloadButtonListener(DownloadActivity.DownloadAdapter adapter, DownloadActivity.DownloadAdapter.ItemViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The visible label is the only state used to pick the action.
        String action = holder.actionButton.getText().toString();
        DownloadInfo task = adapter.downloadActivity().tasks.get(position);
        if (task == null) {
            return;
        }

        // Matching uses the same string resources that set the labels, so both sides resolve to
        // the same text.
        if (action.equals(adapter.downloadActivity().getResources().getString(R.string.open))) {
            // 打开应用
            AppUtils.launchApp(adapter.downloadActivity().activity, task.pkName);
        } else if (action.equals(adapter.downloadActivity().getResources().getString(R.string.install))) {
            // 安装应用
            AppUtils.installApkFromPath(adapter.downloadActivity().activity, task.apkUrl);
        } else if (action.equals(adapter.downloadActivity().getResources().getString(R.string.pause))) {
            // 暂停下载
            pauseTask(adapter, task, holder);
        } else if (action.equals(adapter.downloadActivity().getResources().getString(R.string.resume))) {
            // 继续下载
            if (AppUtils.getNetworkType(adapter.downloadActivity().activity) == 0) {
                // 无网络
                Toast.makeText(adapter.downloadActivity().activity, R.string.check_network, Toast.LENGTH_SHORT).show();
                return;
            }

            // 移动流量
            if (AppUtils.getNetworkType(adapter.downloadActivity().activity) == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.downloadActivity().activity);
                builder.setTitle(R.string.download_data_notice);
                builder.setMessage(adapter.downloadActivity().activity.getResources().getString(R.string.download_data_warning));

                // Passing this listener lets ResumeConfirmListener reuse its adapter and holder;
                // the negative button only dismisses the dialog.
                builder.setPositiveButton(R.string.resume, new ResumeConfirmListener(this, task));
                builder.setNegativeButton(R.string.stop, new StopDialogListener());

                builder.create().show();
                // Returns so that on mobile data the download starts only from the dialog's
                // confirm button.
                return;
            }

            // Any other network type starts the download without asking.
            DownloadActivity.DownloadAdapter.startDownload(adapter, task, holder);
        }
    }

    /**
     * Updates the row to the paused labels and sets paused on the manager's in-memory task; the
     * thread is not removed here, and if the manager has no task for the url only the labels
     * change.
     */
    private static void pauseTask(DownloadActivity.DownloadAdapter adapter, DownloadInfo task, DownloadActivity.DownloadAdapter.ItemViewHolder holder) {
        final String downloadUrl = task.apkUrl;
        final DownloadManager manager = DownloadManager.getInstance();

        holder.actionButton.setText(R.string.resume);
        holder.percentView.setText("0.0%");
        holder.speedView.setText(R.string.paused);

        DownloadInfo t = manager.tasks.get(downloadUrl);
        if (t != null) {
            t.paused = true;
        }
    }
}
