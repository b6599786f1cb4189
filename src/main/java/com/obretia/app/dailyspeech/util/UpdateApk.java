/*
 * Checks for an app update by downloading a JSON document, reading its integer "ver" and string
 * "url", and reporting whether ver exceeds the local version. On success the url is stored in
 * AppConstant.APKURL for a later download. If the text cannot be parsed or lacks either key, it
 * returns false and leaves APKURL unchanged.
 */
package com.obretia.app.dailyspeech.util;

import com.obretia.app.dailyspeech.download.HttpDownloader;

import org.json.JSONObject;

/*描述：
 * 	网络获取apk的版本号，与本地的版本号作比较
 *  如果大于本地版本，返回true
 *  否则，返回false
 */
public class UpdateApk {
	public UpdateApk(){
		
	}
	
	public static boolean ifUpdate(String jsonURL,int localVer){
		boolean b = false;
		int netVer = 0;//用于存储远程的版本号
		String apkUrl = null;
		HttpDownloader httpDownloader = new HttpDownloader();
		String str = httpDownloader.download(jsonURL);
		try{
			JSONObject json= new JSONObject(str);
			netVer = json.getInt("ver");
			apkUrl = json.getString("url");
		}catch(Exception e){
			return b;
		}		
		AppConstant.APKURL = apkUrl;
		System.out.println("网络获取的 Ver："+netVer+"  apkUrl："+apkUrl);
		
		// Equal versions mean no update: local 5 with remote 5 gives false, while remote 6 gives
		// true.
		if(localVer < netVer){
			b = true;
			}
		
		return b;
	}
}
