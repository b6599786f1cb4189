/*
 * Downloads one audio file per start command on a worker thread. The file is saved under
 * AppConstant.RESPATH2 and named from the rename extra plus ".mp3". When done, the service
 * broadcasts DOWNACTION with the integer result and stops itself.
 */
package com.obretia.app.dailyspeech;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obretia.app.dailyspeech.download.HttpDownloader;
import com.obretia.app.dailyspeech.util.AppConstant;

// 下载音频文件并广播下载结果的服务

public class DownloadService extends Service
{	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String path = intent.getStringExtra("path");
		// Defaults to 0 when absent, giving the file name "0.mp3".
		int rename = intent.getIntExtra("rename", 0);
		
		DownloadThread down = new DownloadThread(path, rename);
		new Thread(down).start(); // 在新线程中下载，不阻塞主线程
		
		// 被系统杀掉后不以空的intent重启，下载完成后服务自行停止
		return START_NOT_STICKY;
	}
	
	// 处理创建的服务所定义的线程
	class DownloadThread implements Runnable
	{

		String path = null;
		int rename = 0;
		/**
		 * Cleared at the end of the first pass, so the loop body runs once.
		 */
		boolean running = true;

		public DownloadThread(String path, int rename)
		{
			this.path = path;
			this.rename = rename;

		}

		@Override
		public void run()
		{
			while (running)
			{
			
				HttpDownloader hdl = new HttpDownloader();
				int result = hdl.downFile(path,AppConstant.RESPATH2,String.valueOf(rename) + ".mp3");
				
				Intent intent = new Intent();
				intent.setAction(AppConstant.DOWNACTION);
				intent.putExtra("result", result);
				// The broadcast goes out before stopSelf, so receivers get the result whatever the
				// outcome.
				DownloadService.this.sendBroadcast(intent);
				DownloadService.this.stopSelf();
				
				
				// 在不需要进行多次reSample或download的情况下，在完成一次之后就退出线程。
				running = false;
				
			}

		}

	}

}
