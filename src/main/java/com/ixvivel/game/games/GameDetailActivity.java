/*
 * Shows one game's details, passed in as a "data" bundle extra, and drives a single button that
 * downloads, pauses, resumes, installs or opens the game depending on its current label. onCreate
 * copies the bundle into a GameInfo, fills the views and wires the button. onResume works the
 * label out again from the installed-package check, the stored download record and the live task
 * in the shared DownloadManager. Progress arrives through the downloadListener field, which is
 * attached to the manager or the running thread and detached in onDestroy. A horizontal
 * RecyclerView shows the banner images, each fetched by its own BannerLoadTask.
 */
package com.ixvivel.game.games;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.view.ProgressButton;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import app.core.FileStorage;
import app.core.ImageLoader;

import app.download.DownloadDbManager;
import app.download.DownloadInfo;
import app.download.DownloadListener2;
import app.download.DownloadManager;
import app.download.DownloadThread;

public class GameDetailActivity extends BaseActivity {
	
	public BannerAdapter adapter;
	
	public ArrayList<String> bannerUrls = null;
	public RecyclerView bannerView;
	public GameInfo gameInfo;
	public ProgressButton downloadButton;
	/**
	 * Set when the user pauses so that downloadListener ignores progress arriving afterwards,
	 * which would otherwise overwrite the resume label; every button click clears it first.
	 */
	public boolean cancelled = false;
	/**
	 * Same object as this; lets the anonymous listeners pass the activity as a Context without
	 * qualifying this.
	 */
	public GameDetailActivity self2;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		self2 = this;
		
		setContentView(R.layout.activity_game_detail);
		enableBackNavigation();
		setTitle(R.string.game_detail);
		setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Intent intent = getIntent();
		// Every game field comes from this bundle, and bannerlist must hold an ArrayList of
		// strings because the banner adapter reads it directly for its count and items.
		Bundle data = intent.getBundleExtra("data");
		
		gameInfo = new GameInfo();
		gameInfo.setName(data.getString("name"));
		gameInfo.setSummary(data.getString("summary"));
		gameInfo.setType(data.getString("type"));
		gameInfo.setSize(data.getString("size"));
		gameInfo.setPkName(data.getString("pkname"));
		gameInfo.setIconUrl(data.getString("iconUrl"));
		gameInfo.setApkUrl(data.getString("apkUrl"));
		gameInfo.setDetail(data.getString("detail"));
		bannerUrls = (ArrayList<String>) data.getSerializable("bannerlist");
		
		ImageView icon = (ImageView) findViewById(R.id.icon);
		TextView title = (TextView) findViewById(R.id.title);
		TextView type1 = (TextView) findViewById(R.id.type1);
		TextView type2 = (TextView) findViewById(R.id.type2);
		TextView type3 = (TextView) findViewById(R.id.type3);
		TextView size = (TextView) findViewById(R.id.size);
		TextView summary = (TextView) findViewById(R.id.summary);
		downloadButton = (ProgressButton) findViewById(R.id.download);
		TextView introduce = (TextView) findViewById(R.id.introduce);
		
		introduce.setText(gameInfo.getDetail());
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label itself is the state: each branch below is picked by comparing it with
				// a string resource, so changing those strings, or the labels set elsewhere,
				// changes what a tap does.
				String text = downloadButton.getText().toString();
				cancelled = false;
				
				if (text.equals(getResources().getString(R.string.download))) {
					// Network type 0 stops with a toast, type 1 asks for confirmation in a dialog
					// first, and any other type starts at once.
					if (AppUtils.getNetworkType(self2) == 0) {
						Toast.makeText(self2, R.string.check_network, Toast.LENGTH_SHORT).show();
					} else {
						boolean enough = true;
						String size = gameInfo.getSize();
						if (size != null) {
							// estimate the required bytes from an "M" or "G" suffixed value
							long length = 0;
							float i;
							if (size.indexOf("M") != -1) {
								i = Float.valueOf(size.replace("M", ""));
								// For "200M" this gives 200 × 1024 × 1024 = 209,715,200 bytes.
								length = (long) (i * 1024 * 1024);
							} else if (size.indexOf("G") != -1){
								i = Float.valueOf(size.replace("G", ""));
								// For "1.5G", i becomes 1536, so length is 1536 × 1024 × 1024 =
								// 1,610,612,736 bytes.
								i *= 1024;
								length = (long) (i * 1024 * 1024);
							}
							
							// A size with neither suffix leaves length at 0, so the check passes
							// whenever external storage reports any free bytes.
							File externalStorage = Environment.getExternalStorageDirectory();
							StatFs statFs = new StatFs(externalStorage.getPath());
							// Free space is block size times available blocks; casting to long
							// before multiplying keeps large volumes from overflowing int.
							enough = (length < (long) statFs.getBlockSize() * statFs.getAvailableBlocks());
						}
						
						if (enough) {
							// Only the dialog's positive button starts the download, through
							// startDownload; return leaves the label untouched until then.
							if (AppUtils.getNetworkType(self2) == 1) {
								AlertDialog.Builder builder = new AlertDialog.Builder(self2);
								builder.setTitle(R.string.download_data_notice);
								builder.setMessage(self2.getResources().getString(R.string.download_data_warning));
								builder.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startDownload(GameDetailActivity.this, gameInfo);
									}
								});
								builder.setNegativeButton(R.string.stop, new DownloadDismissListener());
								builder.create().show();
								return;
							} else {
								String url = gameInfo.getApkUrl();
								if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
									downloadButton.setText(R.string.downloading);
									downloadButton.setProgress(0);
									// The label is set twice; this second call, with a percent of
									// 0, is the one that stays on screen.
									downloadButton.setText(getResources().getString(R.string.downloading, 0f));
									// A fresh record is built here, whereas startDownload reuses
									// the stored record and so shows its saved percent.
									DownloadInfo info = new DownloadInfo();
									info.fileName = gameInfo.getName();
									info.iconUrl = gameInfo.getIconUrl();
									info.pkName = gameInfo.getPkName();
									info.apkUrl = url;
									
									DownloadManager manager = DownloadManager.getInstance();
									// The manager keeps a single listener field, so assigning it
									// replaces whatever listener was set before.
									manager.listener = downloadListener;
									manager.addTask(info);
									manager.startTask(url);
								} else {
									Toast.makeText(GameDetailActivity.this, "下载地址异常", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(self2, R.string.download_storage_warning, Toast.LENGTH_SHORT).show();
						}
					}
				} else if (text.equals(getResources().getString(R.string.open))) {
					// Opening is handed to a broadcast carrying the package name; this activity
					// does not launch the game itself.
					Intent openIntent = new Intent("com.ixvivel.game.game.open");
					openIntent.putExtra("pkname", gameInfo.getPkName());
					sendBroadcast(openIntent);
				} else if (text.equals(getResources().getString(R.string.install))) {
					AppUtils.installApkFromPath(self2, gameInfo.getApkUrl());
				} else if (text.indexOf(getResources().getString(R.string.download)) != -1) {
					// the button shows download progress: pause the running task
					cancelled = true;
					DownloadManager manager = DownloadManager.getInstance();
					String url = gameInfo.getApkUrl();
					// The label changes at once; pausing only sets the flag on the manager's task,
					// and if no task exists for this URL only the label changes.
					downloadButton.setText(R.string.resume);
					DownloadInfo task = manager.tasks.get(url);
					if (task != null) {
						task.paused = true;
					}
				} else if (text.equals(getResources().getString(R.string.resume))) {
					// Resuming applies the same network rules as a new download but skips the
					// storage check and always goes through startDownload.
					if (AppUtils.getNetworkType(self2) == 0) {
						Toast.makeText(self2, R.string.check_network, Toast.LENGTH_SHORT).show();
					} else {
						if (AppUtils.getNetworkType(self2) == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(self2);
							builder.setTitle(R.string.download_data_notice);
							builder.setMessage(self2.getResources().getString(R.string.download_data_warning));
							builder.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startDownload(GameDetailActivity.this, gameInfo);
								}
							});
							builder.setNegativeButton(R.string.stop, new ResumeDismissListener());
							builder.create().show();
							return;
						} else {
							startDownload(GameDetailActivity.this, gameInfo);
						}
					}
				}
			}
		});
		
		ImageLoader.getInstance().load(icon, gameInfo.getIconUrl());
		title.setText(gameInfo.getName());
		summary.setText(gameInfo.getSummary());
		size.setText(gameInfo.getSize());
		String typeText = gameInfo.getType();
		if (typeText != null) {
			// Types are pipe-separated and trimmed, so "Action | RPG" fills two labels; four or
			// more parts match no branch below and leave all three labels as laid out.
			String[] types = typeText.split("\\|");
			for (int i = 0; i < types.length; i++) {
				if (types[i] != null) {
					types[i] = types[i].trim();
				}
			}
			if (types.length == 1) {
				type1.setText(types[0]);
				type1.setVisibility(View.VISIBLE);
			} else if (types.length == 2) {
				type1.setText(types[0]);
				type1.setVisibility(View.VISIBLE);
				type2.setText(types[1]);
				type2.setVisibility(View.VISIBLE);
			} else if (types.length == 3) {
				type1.setText(types[0]);
				type1.setVisibility(View.VISIBLE);
				type2.setText(types[1]);
				type2.setVisibility(View.VISIBLE);
				type3.setText(types[2]);
				type3.setVisibility(View.VISIBLE);
			}
		}
		
		adapter = new BannerAdapter(this);
		bannerView = (RecyclerView) findViewById(R.id.list);
		LinearLayoutManager linear = new LinearLayoutManager(this, 1, false);
		// Orientation 0 (horizontal) replaces the vertical 1 given to the constructor, so the
		// banners scroll sideways.
		linear.setOrientation(0);
		bannerView.setLayoutManager(linear);
		bannerView.setAdapter(adapter);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		// The label is chosen in priority order: installed package, then a stored download record,
		// then the plain download label.
		if (AppUtils.isPackageInstalled(this, gameInfo.getPkName())) {
			downloadButton.setText(R.string.open);
		} else if (DownloadDbManager.getInstance().exists(gameInfo.getApkUrl())) {
			DownloadInfo info = DownloadDbManager.getInstance().findByUrl(gameInfo.getApkUrl());
			float percent = 0;
			
			// A complete record shows install only if the APK file still exists; either way the
			// method returns here, so a missing file leaves the label as it was.
			if (info != null && info.length > 0 && info.length == info.finished) {
				File file = FileStorage.getInstance().apkFile(info.pkName);
				if (file.exists()) {
					downloadButton.setText(R.string.install);
				}
				
				return;
			} else {
				long finished = info.finished;
				long length = info.length;
				// For 300 of 1200 bytes the percent is 25.0 and the bar gets (int)(30000 / 1200) =
				// 25; a finished count above length leaves both at their defaults.
				percent = length > 0 && finished <= length ? finished * 100f / length : percent;
				
				if (length > 0 && finished <= length) {
					int value = (int) (finished * 100 / length);
					downloadButton.setProgress(value);
				}
			}
			
			DownloadInfo task = DownloadManager.getInstance().tasks.get(gameInfo.getApkUrl());
			// A stored record alone means resume; the downloading label is shown only while the
			// manager holds a task for this URL flagged as downloading.
			if (task != null && task.downloading) {
				downloadButton.setText(getResources().getString(R.string.downloading, percent));
				DownloadThread thread = DownloadManager.getInstance().threads.get(info.apkUrl);
				if (thread != null) {
					thread.getState();
					// Reattaches this activity's listener to the running thread so its progress
					// updates this button.
					thread.listener = downloadListener;
				}
			} else {
				downloadButton.setText(R.string.resume);
			}
		} else {
			downloadButton.setText(R.string.download);
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		DownloadManager manager = DownloadManager.getInstance();
		// Each listener is cleared only if it is still this activity's, so one set by another
		// screen is left in place.
		if (manager.listener == downloadListener) {
			manager.listener = null;
		}
		DownloadThread thread = manager.threads.get(gameInfo.getApkUrl());
		if (thread != null && thread.listener == downloadListener) {
			thread.listener = null;
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}
	
	/**
	 * Holds the banner ImageView found by the guide id inside each inflated item.
	 */
	public final class BannerViewHolder extends RecyclerView.ViewHolder {
		
		public ImageView icon;
		
		public BannerViewHolder(View view) {
			super(view);
			
			RelativeLayout list = (RelativeLayout) view.findViewById(R.id.list_item);
			icon = (ImageView) view.findViewById(R.id.guide);
		}
	}
	
	public final class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
		public final LayoutInflater inflater;
		
		public BannerAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vtype) {
			View itemView = inflater.inflate(R.layout.game_detail_list_item, null);
			return new BannerViewHolder(itemView);
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
			BannerViewHolder dataHolder = (BannerViewHolder) holder;
			
			String value = bannerUrls.get(pos);
			if (value != null) {
				ImageView imgView = dataHolder.icon;
				// The URL tag is how BannerLoadTask finds this view again when the image arrives.
				imgView.setTag(value);
				
				// A new task runs on the shared thread pool for every bind, so banners load in
				// parallel and rebinding a position fetches its image again.
				BannerLoadTask bannerTask = new BannerLoadTask();
				bannerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
			}
		}

		@Override
		public int getItemCount() {
			return bannerUrls.size();
		}
	}
	
	/**
	 * Downloads one image over HTTP and hands it to the view whose tag equals the URL.
	 */
	public final class BannerLoadTask extends AsyncTask<String, Integer, BitmapDrawable> {
		
		public String url;
		
		@Override
		protected BitmapDrawable doInBackground(String... params) {
			// Kept in a field so onPostExecute, on the UI thread, can match the view by tag.
			url = params[0];
			Bitmap bitmap = null;
			HttpURLConnection connection = null;
			
			try {
				URL url2 = new URL(url);
				connection = (HttpURLConnection) url2.openConnection();
				// 15 s for connecting and 15 s for reading; a timeout surfaces as an IOException,
				// is logged, and gives a null result.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				bitmap = BitmapFactory.decodeStream(connection.getInputStream());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			
			// Null when the fetch failed or the stream did not decode; onPostExecute then leaves
			// the view alone.
			return bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			// The view is looked up at delivery time rather than held, so a view that was rebound
			// to another URL finds no match and is not given this image.
			ImageView imageView = (ImageView) bannerView.findViewWithTag(url);
			if (imageView != null && result != null) {
				imageView.setImageDrawable(result);
			}
		}
	}
	
	/**
	 * Starts or continues the download of gameInfo's APK URL after showing the stored progress. It
	 * needs a stored record for that URL, since it reads its length and finished counts and then
	 * reuses that record as the task, overwriting name, icon, package and URL.
	 */
	public static void startDownload(final GameDetailActivity self, final GameInfo gameInfo) {
		String url = gameInfo.getApkUrl();
		if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
			Toast.makeText(self, "下载地址异常", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// read the stored download progress
		float percent = 0;
		DownloadInfo info = DownloadDbManager.getInstance().findByUrl(self.gameInfo.getApkUrl());
		long length = info.length;
		if (length > 0) {
			long finished = info.finished;
			// Same arithmetic as onResume: 300 of 1200 bytes shows 25.0, and an unknown length of
			// 0 shows 0.
			percent = finished <= length ? finished * 100f / length : percent;
		}
		
		self.downloadButton.setText(self.getResources().getString(R.string.downloading, percent));
		info.fileName = gameInfo.getName();
		info.iconUrl = gameInfo.getIconUrl();
		info.pkName = gameInfo.getPkName();
		info.apkUrl = url;
		
		DownloadManager manager = DownloadManager.getInstance();
		// The listener is assigned before the task is added and started, in the same order as the
		// direct download path in the click handler.
		manager.listener = self.downloadListener;
		manager.addTask(info);
		manager.startTask(url);
	}
	
	/**
	 * Turns progress callbacks into button state; while cancelled is set, or when the length is 0,
	 * nothing changes.
	 */
	public DownloadListener2 downloadListener = new DownloadListener2() {
		
		@Override
		public void onProgress(String url, long length, long finished, long speed) {
			if (cancelled) {
				return;
			}
			
			// Completion needs a known length; finished equal to length stops the task, removes
			// its thread from the manager and starts installation.
			if (length > 0 && finished == length) {
				downloadButton.setText(R.string.install);
				downloadButton.setProgress(100);
				DownloadManager.getInstance().stopTask(url);
				DownloadManager.getInstance().threads.remove(url);
				AppUtils.installApkFromPath(GameDetailActivity.this, url);
			} else if (length > 0 && finished < length) {
				// Integer division gives the bar value (250 of 1000 gives 25), while the label
				// uses float division for a fractional percent.
				int per = (int) (finished * 100 / length);
				downloadButton.setProgress(per);
				
				AppUtils.formatPercent(length, finished);
				float percent = finished * 100f / length;
				downloadButton.setText(getResources().getString(R.string.downloading, percent));
			}
		}
	};
}
