/*
 * Downloads one APK to local storage in the background, resuming from the byte count stored in its
 * DownloadInfo. run first sends a GET only to learn the Content-Length. It then sends a second GET
 * with a Range header and writes each chunk at the matching file offset until the stream ends or
 * paused is set. About once a second it saves progress and reports a speed in bytes per second.
 */
package app.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.FileStorage;

public final class DownloadThread extends Thread {
	
	public String url;
	public DownloadDbManager dbManager;
	public DownloadListener2 listener;
	/**
	 * Absolute count of bytes written, starting at the resume offset rather than zero.
	 */
	public int downloaded = 0;
	/**
	 * Start of the current speed window: the time in milliseconds and the value of downloaded at
	 * that moment.
	 */
	public long lastTime = 0;
	public long lastBytes = 0;

	public DownloadThread(String url, DownloadDbManager dbManager, DownloadListener2 listener) {
		this.url = url;
		this.dbManager = dbManager;
		this.listener = listener;
		DownloadInfo info = DownloadManager.getInstance().tasks.get(this.url);
		// Needs a task entry for this URL already in DownloadManager's map; marking it here makes
		// it show as downloading before run starts.
		info.downloading = true;
	}

	@Override
	public final void run() {
		//获取文件大小
		HttpURLConnection conn = null; 
		try {
			DownloadInfo info = DownloadManager.getInstance().tasks.get(url);
			URL serverUrl = new URL(info.apkUrl);
			conn =(HttpURLConnection) serverUrl.openConnection();	
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int length = -1;
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
			    length = conn.getContentLength();
			}  
			// A failed or non-200 response leaves length at -1, so the stored length is kept.
			if(length > 0) {
				info.length = length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		RandomAccessFile raf = null;
		try {
			final DownloadInfo info = DownloadManager.getInstance().tasks.get(url);
			URL serverUrl = new URL(info.apkUrl);
			conn =(HttpURLConnection) serverUrl.openConnection();	
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// For finished 1000 and length 5000 this sends bytes=1000-5000; with no known length
			// it becomes the open-ended bytes=1000-.
			conn.setRequestProperty("Range", "bytes=" + info.finished + "-" + (info.length > 0 ? String.valueOf(info.length) : ""));
			final File file = FileStorage.getInstance().apkFile(info.pkName);
	        // rwd mode writes each content update synchronously to storage, and seeking to
	        // finished keeps the earlier bytes.
	        raf = new RandomAccessFile(file,"rwd");
	        raf.seek(info.finished);
	        downloaded += info.finished;
	        lastTime = System.currentTimeMillis();
			lastBytes = downloaded;
			// Only a 206 partial response is read; any other status skips the loop and the final
			// save.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL){
		    	InputStream inputStream = conn.getInputStream();
		    	int length = -1;
		    	byte b[] = new byte[1024 * 4];
		    	// paused is checked once per chunk, so a stop takes effect after the current read
		    	// returns.
		    	while(info.paused == false) {
		    		length = inputStream.read(b);
		    		if(length == -1) {
		    			break;
		    		}else {
		    			raf.write(b, 0, length);	
		    			downloaded += length;
		    			info.finished = downloaded;
		    			long currentTime = System.currentTimeMillis();							//当前时间
	    				long offsetTime = currentTime - lastTime;								//时间差
	    				// Example: 250000 bytes over 1250 ms gives 250000 * 1000 / 1250 = 200000
	    				// bytes per second.
	    				if(offsetTime >= 1000) {												//刷新进度
	    					long offsetBytes = downloaded - lastBytes;							//数据差值
	    					long speed = offsetBytes * 1000 / offsetTime;
	    					lastTime = currentTime;
							lastBytes = downloaded;
							dbManager.update(info);
							sendProgress(this.url, info.length, info.finished, speed);
	    				}
		    		}
		    	}
		    	// Reached both at the end of the stream and on pause; the final report carries
		    	// speed 0.
		    	info.downloading = false;
		    	dbManager.update(info);
		    	sendProgress(this.url, info.length, info.finished, 0);
		    }
		} catch (Exception e) {
			e.printStackTrace();
			// Looks the task up again; if stopTask already removed it, nothing is saved or
			// reported.
			DownloadInfo info = DownloadManager.getInstance().tasks.get(url);
			if(info != null) {
				info.downloading = false;
				dbManager.update(info);
				sendProgress(this.url, info.length, info.finished, 0);
			}
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
			if(raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final void sendProgress(String url, long length, long finished, long speed) {
        // Removing queued progress messages first leaves only the newest update waiting for the
        // handler.
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putLong("length", length);
        bundle.putLong("finished", finished);
        bundle.putLong("speed", speed);
        message.setData(bundle);
        handler.sendMessage(message);
    }
	
	/**
	 * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
	 * that constructs this DownloadThread, and the listener runs there rather than on the download
	 * thread.
	 */
	public Handler handler = new Handler() {  
		
		@Override
		public final void handleMessage(android.os.Message msg) 
		{
			if(msg.what == 1)
			{
				String url = msg.getData().getString("url");
				long length = msg.getData().getLong("length");
				long finished = msg.getData().getLong("finished");
				long speed = msg.getData().getLong("speed");
				if(listener != null) {
					listener.onProgress(url, length, finished, speed);
				}
			}
		};
	};
	
}
