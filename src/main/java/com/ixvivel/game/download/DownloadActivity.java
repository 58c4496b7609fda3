/*
 * Screen that lists the download records stored by DownloadDbManager and shows each one's
 * progress, with an action button and a delete button. onResume reloads the records into the
 * shared tasks list, drops those whose APK file is missing or whose package is installed, and
 * shows or hides the empty view. The adapter binds each row from tasks and tags the row layout
 * with its apkUrl. This lets progressListener, which is attached to running threads on bind and to
 * the manager on start, find the row for a url and update it in place. The action button's text is
 * the state that DownloadButtonListener reads to choose open, install, pause or resume.
 */
package com.ixvivel.game.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;

import app.core.FileStorage;
import app.core.ImageLoader;
import app.download.DownloadDbManager;
import app.download.DownloadInfo;
import app.download.DownloadListener2;
import app.download.DownloadManager;
import app.download.DownloadThread;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public RelativeLayout emptyView;

    /**
     * Shared record list, read by the adapter and by DownloadButtonListener by row position; it
     * stays null until the first onResume, and getItemCount reports 0 meanwhile.
     */
    public ArrayList<DownloadInfo> tasks = null;
    public DownloadAdapter adapter = null;

    /**
     * The same instance, kept as the Context passed to AppUtils, ImageLoader, toasts and dialogs
     * from inner classes and listeners.
     */
    public DownloadActivity activity;

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = DownloadActivity.this;

        this.setContentView(R.layout.activity_download_manager);

        enableBackNavigation();
        setTitle(R.string.download_manager);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Created before the list is attached; tasks is still null here, so the list starts empty
        // until onResume loads records.
        adapter = new DownloadAdapter(activity);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(DownloadActivity.this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Its visibility is set in onResume and again when a delete empties the list.
        emptyView = (RelativeLayout) findViewById(R.id.empty);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onCreate has already set the adapter by the time onResume runs, so the records are
        // reloaded on every return to this screen.
        if (this.adapter != null) {
            this.tasks = DownloadDbManager.getInstance().queryAll();
            int size = this.tasks.size();
            // 安装包不存在或已安装时，删除下载记录
            if (size > 0) {
                // Walks backwards so that remove(i) only shifts entries already checked; with 3
                // records, removing index 2 leaves indexes 1 and 0 where they were.
                for (int i = size - 1; i >= 0; i--) {
                    DownloadInfo task = this.tasks.get(i);
                    if (!FileStorage.getInstance().apkFile(task.pkName).exists() || AppUtils.isPackageInstalled(this.activity, task.pkName)) {
                        DownloadDbManager dbManager = DownloadDbManager.getInstance();
                        // Deletes the database row with the same apkUrl, so the stored records
                        // match the pruned list; the manager is released after each delete.
                        dbManager.openWritable().delete("download", "apkUrl=?", new String[]{task.apkUrl});
                        dbManager.release();
                        this.tasks.remove(i);
                    }
                }
            }

            this.adapter.notifyDataSetChanged();
        }

        // The empty view is shown only when no record survives the pruning.
        if (this.tasks.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Inner class, so it reads and replaces the outer tasks field directly; each bind fixes the
     * row's labels from the record and the manager's live state.
     */
    public final class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;

        public DownloadAdapter(Activity adapter) {
            this.inflater = LayoutInflater.from(adapter);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.download_list_item, null);
            return new ItemViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            // The cast holds because onCreateViewHolder only creates ItemViewHolder.
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            final DownloadInfo task = tasks.get(position);

            holder.titleView.setText(task.fileName);

            // Labels are chosen in priority order: installed, then fully downloaded, then running
            // or paused.
            if (AppUtils.isPackageInstalled(activity, task.pkName)) {
                // 已安装
                holder.actionButton.setText(R.string.open);
            } else {
                // A length of 0 is treated as unknown, so such a record never counts as complete
                // even when finished is also 0.
                if (task.length > 0 && task.length == task.finished) {
                    // 准备安装
                    holder.actionButton.setText(R.string.install);
                    holder.progressBar.setProgress(100);
                    holder.percentView.setText("100%");
                    holder.speedView.setText(R.string.finished);
                } else {
                    // 未下载完成
                    String percent = AppUtils.formatPercent(task.length, task.finished);
                    holder.percentView.setText(percent);

                    // Computed in long before the cast: finished 512 of length 2048 gives
                    // 100*512/2048 = 25; unknown length or finished past length leaves the bar
                    // unchanged.
                    if (task.length > 0 && task.finished <= task.length) {
                        holder.progressBar.setProgress((int) (100 * task.finished / task.length));
                    }

                    final DownloadManager manager = DownloadManager.getInstance();

                    // The manager's map is keyed by apkUrl and holds the in-memory task, while
                    // task is the database copy; only the in-memory one carries the downloading
                    // flag.
                    DownloadInfo t = manager.tasks.get(task.apkUrl);

                    // 检查是否在下载
                    if (t != null && t.downloading) {
                        holder.actionButton.setText(R.string.pause);

                        // Pointing the running thread's listener at this adapter's
                        // progressListener is what lets progress reach rows of this screen after
                        // it has been recreated.
                        DownloadThread dt = manager.threads.get(task.apkUrl);
                        if (dt != null) {
                            // 重新绑定监听
                            dt.getState();
                            dt.listener = progressListener;
                        }
                    } else {
                        // Reached when the manager has no task for this url or it is not
                        // downloading.
                        holder.actionButton.setText(R.string.resume);
                        holder.speedView.setText(R.string.paused);
                    }
                }
            }

            ImageLoader.getInstance().load(holder.icon, task.iconUrl);

            RelativeLayout itemView = holder.itemLayout;
            // The tag is matched by progressListener's findViewWithTag against the url it
            // receives.
            itemView.setTag(task.apkUrl);

            // A new listener is made on every bind, capturing this holder and position.
            holder.actionButton.setOnClickListener(new DownloadButtonListener(this, holder, position));

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads whatever record is at the bound position in the current tasks list
                    // when the button is tapped.
                    final DownloadInfo task = tasks.get(position);
                    if (task == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(task.fileName);
                    builder.setMessage(R.string.dialog_delete_tip);

                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops the task and drops its thread from the manager before removing
                            // the database row and the APK file, so nothing is left for this url.
                            DownloadManager.getInstance().stopTask(task.apkUrl);
                            DownloadManager.getInstance().threads.remove(task.apkUrl);
                            DownloadDbManager dbManager = DownloadDbManager.getInstance();
                            dbManager.openWritable().delete("download", "apkUrl=?", new String[]{task.apkUrl});
                            dbManager.release();
                            File file = FileStorage.getInstance().apkFile(task.pkName);
                            if (file.exists()) {
                                file.delete();
                            }
                            if (adapter != null) {
                                // 刷新列表
                                tasks = DownloadDbManager.getInstance().queryAll();
                                if (tasks.size() == 0) {
                                    DownloadActivity.this.emptyView.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener());

                    builder.create().show();
                }
            });

        }

        @Override
        public final int getItemCount() {
            // Returns 0 before onResume has loaded the records.
            return tasks != null ? tasks.size() : 0;
        }

        /**
         * Caches the row views; actionButton is a TextView whose text DownloadButtonListener reads
         * back as the row's state.
         */
        public final class ItemViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout itemLayout;
            public ImageView icon;
            public ImageView deleteButton;
            public TextView titleView;
            public TextView actionButton;
            public ProgressBar progressBar;
            public TextView percentView;
            public TextView speedView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                itemLayout = (RelativeLayout) itemView.findViewById(R.id.list_item);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete);
                titleView = (TextView) itemView.findViewById(R.id.title);
                actionButton = (TextView) itemView.findViewById(R.id.download);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
                percentView = (TextView) itemView.findViewById(R.id.percent);
                speedView = (TextView) itemView.findViewById(R.id.speed);
            }

        }

        /**
         * Shared start path for DownloadButtonListener and ResumeConfirmListener: checks the url,
         * resets the row to a running state, points the manager's listener at this adapter, then
         * adds and starts the task.
         */
        public static void startDownload(DownloadAdapter adapter, DownloadInfo task, ItemViewHolder holder) {
            final DownloadManager manager = DownloadManager.getInstance();

            String downloadUrl = task.apkUrl;

            // The whole string must match Patterns.WEB_URL; an empty or null url fails and a short
            // toast is shown instead.
            if (!TextUtils.isEmpty(downloadUrl) && Patterns.WEB_URL.matcher(downloadUrl.toString()).matches()) {
                // 開始下载
                holder.actionButton.setText(R.string.pause);
                holder.percentView.setText("0.0%");
                holder.speedView.setText("0 B/s");
                // 重新绑定监听
                manager.listener = adapter.progressListener;
                manager.addTask(task);
                manager.startTask(downloadUrl);
            } else {
                Toast.makeText(adapter.downloadActivity().activity, "下载地址异常", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Gives the static startDownload and DownloadButtonListener access to the outer activity
         * and its tasks list.
         */
        DownloadActivity downloadActivity() {
            return DownloadActivity.this;
        }

        /**
         * Progress callback for a url: finds the visible row by its tag and updates its views;
         * completion also stops the task, removes its thread and starts installation.
         */
        public DownloadListener2 progressListener = new DownloadListener2() {
            @Override
            public void onProgress(String url, long total, long finished, long speed) {

                // Null when no attached row carries this tag, for example when it is scrolled off
                // or deleted; the update is dropped and the next bind redraws from the record.
                RelativeLayout itemView = (RelativeLayout) recyclerView.findViewWithTag(url);
                if (itemView == null) {
                    return;
                }

                TextView actionButton = (TextView) itemView.findViewById(R.id.download);

                ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
                TextView percentView = (TextView) itemView.findViewById(R.id.percent);
                TextView speedView = (TextView) itemView.findViewById(R.id.speed);

                // Same completion test as onBindViewHolder: the total must be known and fully
                // reached.
                if (total > 0 && finished == total) {
                    // 下載完成
                    actionButton.setText(R.string.install);

                    progressBar.setProgress(100);
                    percentView.setText("100%");
                    speedView.setText(R.string.finished);

                    DownloadManager.getInstance().stopTask(url);
                    DownloadManager.getInstance().threads.remove(url);
                    AppUtils.installApkFromPath(activity, url);
                } else {
                    //更新進度條
                    if (total > 0 && finished <= total) {
                        // For example finished 300 of total 1200 gives 100*300/1200 = 25 percent.
                        progressBar.setProgress((int) (100 * finished / total));
                    }
                    String percent = AppUtils.formatPercent(total, finished);
                    percentView.setText(percent);

                    DecimalFormat df;
                    String speedText;
                    // Thresholds are strict: 1572864 gives 1.50 MB/s, 2048 gives 2.0 K/s, and
                    // exactly 1024 falls through to 1024.0 B/s.
                    if (speed > 1024 * 1024) {
                        df = new DecimalFormat("0.00");
                        speedText = df.format(speed / (1024.0 * 1024.0)) + " MB/s";
                    } else if (speed > 1024) {
                        df = new DecimalFormat("0.0");
                        speedText = df.format(speed / 1024.0) + " K/s";
                    } else {
                        df = new DecimalFormat("0.0");
                        speedText = df.format(speed) + " B/s";
                    }
                    speedView.setText(speedText);
                }
            }
        };

    }

}
