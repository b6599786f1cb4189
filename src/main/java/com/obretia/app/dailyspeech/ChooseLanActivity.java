/*
 * Runs the language-selection screen and, on creation, the update check. compVersion passes the
 * installed versionCode to UpdateApk.ifUpdate, and a true result opens a confirm dialog.
 * Confirming downloads the APK on a background thread, checks that its package name and signing
 * certificates match the installed app, and only then opens the system installer. A failed check
 * or download is reported through toastHandler, which shows the toast on the main thread. Tapping
 * a language stores its key in AppConstant.LANGUAGE and opens LevelActivity; the Back key and a
 * rightward fling both ask before closing.
 */
package com.obretia.app.dailyspeech;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.obretia.app.dailyspeech.download.HttpDownloader;
import com.obretia.app.dailyspeech.util.AppConstant;
import com.obretia.app.dailyspeech.util.UpdateApk;

import java.io.File;
import java.util.Arrays;

public class ChooseLanActivity extends Activity
{
	/**
	 * Receives every touch through dispatchTouchEvent before child views do.
	 */
	private GestureDetector gestureDetector;
	/**
	 * A fling counts when horizontal travel exceeds 120 px, vertical drift is at most 250 px and
	 * horizontal speed exceeds 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Created in the update dialog's confirm handler; downFile shows it, so it must be set before
     * downFile runs.
     */
    public ProgressDialog pBar;
    // 初始化Handler
    private Handler toastHandler = new ToastHandler();  
  
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.choose_lan2);
		
		// Flings are detected here and handled by MyGestureDetector.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		
		// 第一次打开，从首页进入此Activity时进行检测
		// 获取程序当前版本
	    compVersion();
	}
    
    /**
     * Maps the tapped button id to a language key from string resources, stores it in the shared
     * static field and opens the level screen.
     */
    public void onClick(View v)
    {
    	String language = null;
    	Resources res = getResources();
		switch(v.getId())
		{
			case R.id.english_btn:
				 language = res.getString(R.string.english_key);
				 break;
			case R.id.french_btn:
				 language = res.getString(R.string.french_key);
			     break;
			case R.id.korean_btn:
				language = res.getString(R.string.korean_key);
				break;
			case R.id.japanese_btn:
				language = res.getString(R.string.japanese_key);
				break;
			case R.id.russia_btn:
				language = res.getString(R.string.russia_key);
				break;
			case R.id.german_btn:
				language = res.getString(R.string.german_key);
				break;
			case R.id.chinese_btn:
				language = res.getString(R.string.chinese_key);
				break;
		}
		
		// An empty key skips navigation and leaves the stored language unchanged.
		if(!language.equals("")){
			AppConstant.LANGUAGE=language;
		    Intent intent = new Intent();
		    //此处是跳转到难度选择页面
		    intent.setClass(this, LevelActivity.class);
		    startActivity(intent);
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
    	// Back is consumed here; the screen closes only through the dialog's confirm button.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		dialog();
    		return true; // 由对话框决定是否退出
    	}
    	return super.onKeyDown(keyCode, event);
        
    }
    
	public void dialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定要退出程序?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   dialog.dismiss();
					   // Closes only this activity, after the user confirms.
					   ChooseLanActivity.this.finish();
					}	
			});
			
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   dialog.dismiss();
					}	
			});
			
       builder.create().show();
	} 
	
	// 弹出更新窗口
    private void downStart() {
    	
    	// Cancel just dismisses the dialog, and nothing is downloaded.
    	Dialog dialog = new AlertDialog.Builder(ChooseLanActivity.this)
    			.setTitle("系统更新")
    			.setMessage("发现新版本，请更新！")
    			.setPositiveButton("确定", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which) {
    			// A new spinner dialog is built on each confirm, since no byte progress is
    			// reported.
    			pBar = new ProgressDialog(ChooseLanActivity.this);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候…");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				downFile(AppConstant.APKURL);
    		}

    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
				}
    			}).create();
    			dialog.show();
    		}
	
	// 下载更新文件
	private void downFile(final String url) {
    	
		pBar.show();
    	new Thread() {
    		public void run() {
    			HttpDownloader hd = new HttpDownloader();
    			// A result of 0 is treated as success below; any other value leads to the failure
    			// toast.
    			int result = hd.downApk(url, "YesHJ/apk", "new.apk");
    			// Built from the external storage directory plus the same folder and file name
    			// given to downApk, so the two must stay in step.
    			String apkPath = Environment.getExternalStorageDirectory() + "/YesHJ/apk/new.apk";
    			// 下载成功且签名与当前应用一致后打开安装界面
    			if (result == 0 && isSignedLikeThisApp(apkPath)) {
    				pBar.cancel();
    				
    				// ACTION_VIEW with the APK MIME type hands the file to the system package
    				// installer.
    				Intent intent = new Intent(Intent.ACTION_VIEW);
    				intent.setDataAndType(Uri.fromFile(new File(
    				        apkPath)),
    				        "application/vnd.android.package-archive");
    				startActivity(intent);

    			} else {
    				pBar.cancel();
    				// This thread cannot show a Toast itself, so it sends what=1 for the
    				// main-thread handler.
    				toastHandler.sendEmptyMessage(1); // 通知handler提示下载失败
    			}
    		}
    	}.start();
		
     }
	
	// 检查安装包的包名和签名是否与当前应用一致
	private boolean isSignedLikeThisApp(String apkPath) {
		// Returns false if the archive can't be parsed, has no signatures or has another package
		// name; otherwise it compares the installed and archive signature arrays with
		// Arrays.equals, so count and order must match.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// The installed package not being found counts as a mismatch.
			return false;
		}
	}
	
	// 版本比较
    private void compVersion() {
    	
    	// 当前应用版本
        int nowVer = getVersion();
        // A true result from the upgrade check opens the update prompt; false leaves the screen as
        // is.
        if (UpdateApk.ifUpdate(AppConstant.UPGRADEURL, nowVer)) {
			downStart(); // 弹出更新窗口并进行确定后的下载等；
        }
        
        System.out.println("当前versionCode：" + nowVer);
    }
    
    // 获取当前版本，即本地已经安装的版本
    private int getVersion() {
    	
    	// Fallback used when the package lookup throws.
    	int version = 1; // 假设为最初版本
    	
        PackageManager packageManager = getPackageManager();
        try {
        	PackageInfo packageInfo = packageManager.getPackageInfo(
        			getPackageName(), 0);	   
        	version = packageInfo.versionCode;	    
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        
        return version;
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports it handled the event, the action is rewritten to CANCEL so
		// child views get a cancel instead of completing a click.
		if (gestureDetector.onTouchEvent(ev))
		{
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		            float velocityY)
		{
			try
			{
				
				// Mostly vertical movement is ignored, e.g. 300 px of vertical drift is over the
				// 250 limit.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				{
					return false;
				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					// 左划不做处理
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					// A rightward fling, e.g. from x=100 to x=300 at 500 px/s, opens the exit
					// dialog.
					dialog();
				}
				
			} catch (Exception e)
			{
				// 无处理
			}
			// Every path returns false, so the fling is never reported as consumed.
			return false;
		}
	};
	
	class ToastHandler extends Handler  
    {  
		@Override  
        public void handleMessage(Message msg)   
        {  
            super.handleMessage(msg);  
            
            // Only what=1 is handled, and it shows the download-failure toast.
            if(msg.what == 1 ) {  
                 Toast.makeText(ChooseLanActivity.this,"下载失败", Toast.LENGTH_SHORT).show();  
            }
            
        }  
        
    }
}
