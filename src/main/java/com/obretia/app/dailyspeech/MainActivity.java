/*
 * Splash screen. On the first run it shows a loading toast and records in preferences that the
 * first run has happened. A background thread then refreshes the resource list with
 * InitXML.updateList and stores it through ResourceDAO. It sets AppConstant.IFXML to 1 if the list
 * is empty or the step throws, and reports the device model and shortened Wi-Fi MAC through
 * HttpDownloader. Finally it opens ChooseLanActivity and finishes itself.
 */
package com.obretia.app.dailyspeech;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.obretia.app.dailyspeech.dao.ResourceDAO;
import com.obretia.app.dailyspeech.download.HttpDownloader;
import com.obretia.app.dailyspeech.model.Resource;
import com.obretia.app.dailyspeech.util.AppConstant;
import com.obretia.app.dailyspeech.xml.InitXML;

import java.util.List;

public class MainActivity extends Activity {
	/** Called when the activity is first created. */
	
	private static final String IS_FIRST_TIME = "IS_FIRST_TIME";
	/**
	 * The preferences file and the key share the name IS_FIRST_TIME, and a missing key reads as
	 * true.
	 */
	private SharedPreferences prefsIsFirstTime;  // 记录程序是否为第一次打开
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		setContentView(R.layout.main);
			
		prefsIsFirstTime = getSharedPreferences(IS_FIRST_TIME, MODE_PRIVATE);
		boolean isFirstTime = prefsIsFirstTime.getBoolean(IS_FIRST_TIME, true);
		
		// 第一次打开程序时弹出此提示
		if (isFirstTime) {
			Toast.makeText(MainActivity.this, "程序第一次运行！\n加载数据，请稍候",
					Toast.LENGTH_LONG).show();
			
			// The flag is saved at once, so the toast appears only on the first launch even if the
			// loading below fails.
			savePrefs();
		}

	
		Thread th = new MyThread();
		th.start();
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
	}
	
	private void savePrefs() {
		
		SharedPreferences.Editor prefsIsFirstTimeEditor = prefsIsFirstTime
				.edit();

		prefsIsFirstTimeEditor.putBoolean(IS_FIRST_TIME, false);
		// commit writes the change synchronously before returning.
		prefsIsFirstTimeEditor.commit();

	}
	
	// 用于像服务器传送手机机型
	public static String getSystemInfo() {
		// Model and OS release joined by a space, e.g. model "X1" on release "4.0" gives "X1 4.0".
		return Build.MODEL + " "  + Build.VERSION.RELEASE;
	}
	
	// 用于像服务器传送手机的WLAN mac地址
	public static String getLocalMacAddress(Context con) { 
		
	    WifiManager wifi = (WifiManager) con.getSystemService(Context.WIFI_SERVICE); 
	    WifiInfo info = wifi.getConnectionInfo(); 
	    return info.getMacAddress(); 
	}
	
	
	class MyThread extends Thread{
		
		
		
		@Override
		public void run(){
			//更新xml
			try {
				System.out.println("线程开始");
				// 因为获取XML文件的时候一次不成功，将之启用为0
				AppConstant.IFXML = 0;
				InitXML ix=new InitXML();
				List<Resource> infos=ix.updateList(MainActivity.this);
				System.out.println("ix.updateList()执行完成");
				// 如果读取xml出错，InitXML会返回空的infos，此时改变全局变量，使之会响应点击事件
				if (infos.size() == 0)
					AppConstant.IFXML = 1;
				ResourceDAO rd = new ResourceDAO();
				ContentResolver cr = getContentResolver();
				// Called even with an empty list.
				rd.update(infos, cr);

			} catch (Exception e) {
				e.printStackTrace();
				
				// 因为获取XML文件的时候一次不成功，将之启用为1
				AppConstant.IFXML = 1;
			}
			
			// 获取机型及MAC
			String mac = getLocalMacAddress(MainActivity.this);
			System.out.println("原来的mac地址：" + mac);
			
			// 无WiFi的时候mac地址为null
			if (mac != null) {
				// Keeps the first 14 characters, e.g. "aa:bb:cc:dd:ee:ff" becomes
				// "aa:bb:cc:dd:ee".
				mac = mac.substring(0, 14);
			} else {
				// The literal text "null" is reported in place of an address.
				mac = "null";
			}			
			
			System.out.println("截取之后的mac地址：" + mac);
			String phoneName = getSystemInfo();
			HttpDownloader hd = new HttpDownloader();
			// Runs on this worker thread after the resource update, so navigation waits for the
			// report.
			hd.getHttpPostResponse(phoneName, mac); // 跳转之前将mac地址和phoneName上报

			Intent i = new Intent();

			i.setClass(MainActivity.this, ChooseLanActivity.class);
			startActivity(i);
			// Finishing removes the splash from the back stack, so Back from the language screen
			// does not return here.
			finish();
			
		}
		
	}
}
