/*
 * Holds one download's metadata and progress, shared between the task map, the table rows and the
 * download thread.
 */
package app.download;

public final class DownloadInfo {
	
	public String fileName = null;
	public String iconUrl = null;
	public String pkName =  null;	//包名
	public String apkUrl = null;
	public long length = 0;				//apk大小
	public long finished = 0;			//已下载的apk大小
	public boolean paused  = false;		//下载任务是否已暂停
	public boolean downloading = false; //下载线程是否运行中

}
