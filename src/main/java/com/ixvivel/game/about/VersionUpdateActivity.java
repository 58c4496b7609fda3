package com.ixvivel.game.about;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Version;
import com.ixvivel.game.view.ProgressButton;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

import app.core.FileStorage;
import codec.QrCodeDecoder;

/**
 * Shows the app version the server offers, downloads its apk and installs it. A mandatory update
 * leaves no way back into the app.
 */
public class VersionUpdateActivity extends BaseActivity {

    public ProgressButton downloadButton;
    public DownloadTask downloadTask;

    public final DownloadListener1 downloadListener = new DownloadListener1() {
        @Override
        public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
        }

        @Override
        public void retry(DownloadTask task, com.liulishuo.okdownload.core.cause.ResumeFailedCause cause) {
        }

        @Override
        public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, long totalLength) {
            float progress = totalLength > 0 ? 100.0f * currentOffset / totalLength : 0.0f;
            downloadButton.setProgress((int) progress);
            downloadButton.setText(getString(R.string.downloading, progress));
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
            if (cause == EndCause.COMPLETED) {
                install(task.getFile());
            } else {
                downloadTask = null;
                downloadButton.setText(R.string.resume);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_version_update);

        enableBackNavigation();
        setTitle(R.string.update_version);
        setBackClickListener(v -> onBackPressed());

        Version version = Version.getInstance();
        Version.VersionInfo remote = version.remoteInfo;

        TextView current = findViewById(R.id.current_version);
        current.setText(version.currentInfo != null ? version.currentInfo.name : "");

        TextView update = findViewById(R.id.new_version);
        update.setText(getString(R.string.new_version, remote != null ? remote.name : ""));

        TextView time = findViewById(R.id.published_time);
        time.setText(version.getPublishedTime());

        TextView desc = findViewById(R.id.new_version_desc);
        desc.setText(Html.fromHtml(remote != null && remote.desc != null ? remote.desc : ""));

        TextView mandatory = findViewById(R.id.mandatory);
        mandatory.setVisibility(isMandatory() ? View.VISIBLE : View.GONE);

        ImageView logo = findViewById(R.id.logo);
        logo.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));

        downloadButton = findViewById(R.id.download);
        downloadButton.setText(R.string.download);
        downloadButton.setOnClickListener(v -> download());

        if (getIntent().getBooleanExtra("update_now", false)) {
            new Handler().post(() -> downloadButton.performClick());
        }
    }

    @Override
    public void onBackPressed() {
        if (isMandatory()) {
            // the app can't be used without the update
            QrCodeDecoder.getListInstance().finishAll();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    public final boolean isMandatory() {
        Version.VersionInfo remote = Version.getInstance().remoteInfo;
        return remote != null && remote.mandatory == 1;
    }

    public final void download() {
        Version version = Version.getInstance();
        if (version.remoteInfo == null || downloadTask != null) {
            return;
        }
        downloadTask = new DownloadTask.Builder(version.remoteInfo.url, FileStorage.getInstance().apkFile(null))
                .setFilename(version.getApkFileName(this))
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(true)
                .setConnectionCount(1).build();
        downloadTask.enqueue(downloadListener);
    }

    /**
     * Installs the downloaded apk when its length and md5 match what the server reported.
     */
    public final void install(File apk) {
        Version.VersionInfo remote = Version.getInstance().remoteInfo;
        downloadTask = null;
        if (apk == null || (remote.length > 0 && remote.length != apk.length())
                || (remote.md5 != null && !remote.md5.isEmpty() && !remote.md5.equalsIgnoreCase(AppUtils.md5File(apk)))) {
            if (apk != null) {
                apk.delete();
            }
            Toast.makeText(this, R.string.version_file_corrupted, Toast.LENGTH_SHORT).show();
            downloadButton.setProgress(0);
            downloadButton.setText(R.string.download);
            return;
        }
        downloadButton.setProgress(100);
        downloadButton.setText(R.string.install);
        AppUtils.installApk(this, apk);
    }
}
