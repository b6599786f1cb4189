/*
 * Loads a user's avatar in two steps. HttpDownloader.download fetches the text served for the
 * URL-encoded user name, that text is treated as the image URL, and the image is then fetched and
 * decoded with BitmapFactory. Returns null when the text is not a valid URL or on an I/O error.
 */
package com.obretia.app.dailyspeech.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obretia.app.dailyspeech.download.HttpDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageFromWeb {
	
	public static Bitmap getHttpBitmap(String name) {
		// 获取HttpDownloader
		HttpDownloader httpDownloader = new HttpDownloader();
		// 获取头像的String
		String bitmapUrlStr = httpDownloader.download(AppConstant.DOWNLOADUSERICON+Uri.encode(name));
		if(bitmapUrlStr==null){
			return null;
		}
		URL myFileUrl = null;
		Bitmap bitmap = null;
		// 将字符转化为URL对象
		try {
			myFileUrl = new URL(bitmapUrlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if(myFileUrl==null){
			return null;
		}
		// 获取HttpURLConnettion连接对象
		try {	
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// 设置超时间为3秒
			conn.setConnectTimeout(3 * 1000);
			// Connect and read time out after 3 seconds each, shorter than HttpDownloader's 5.
			conn.setReadTimeout(3 * 1000);
			// 取得inputStream，并进行读取
			InputStream inputStream = conn.getInputStream();
			if (inputStream == null) {
				return null;
			}else{
				// decodeStream returns null for data it cannot decode, and that null is passed
				// back to the caller.
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
