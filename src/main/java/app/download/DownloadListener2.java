package app.download;

/**
 * Called on the handler's thread. speed is 0 in the final report.
 */
public interface DownloadListener2 {
	
	/**
     * 下载进度
     * @param speed  下载速度（每秒字节数）
     */
    void onProgress(String url, long length, long finished, long speed);
	
}
