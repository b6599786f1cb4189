/*
 * Fetches text and files over HTTP, reads a bundled raw resource as text, and posts a device
 * report form. The two download methods read line by line into a StringBuffer and return whatever
 * was collected, so a failure part-way yields partial or empty text instead of an exception.
 * downFile and downApk both get a stream from getInputStreamFromUrl and hand it to
 * FileUtils.write2SDFromInput. They map the outcome to 0 for success, 1 for a file already present
 * (downFile only) and -1 for any error. The url field is instance state overwritten by each URL
 * fetch.
 */
package com.obretia.app.dailyspeech.download;

import android.content.Context;

import com.obretia.app.dailyspeech.R;
import com.obretia.app.dailyspeech.util.AppConstant;
import com.obretia.app.dailyspeech.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpDownloader {
	private URL url = null;

	public HttpDownloader() {
		super();
	}

	/**
	 * 根据URL下载文件内容并封装为String类型返回
	 * 
	 * @param urlStr
	 * @return
	 */
	public String download(String urlStr) {
		HttpURLConnection urlConn = null;

		// readLine drops line terminators, so lines are joined with no separator; a body of "a\nb"
		// comes back as "ab".
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			System.out.println(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 5000 ms; a timeout lands in the catch below,
			// keeping whatever text was already appended.
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);

			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			// Errors, including a malformed URL, are only printed. Because the close in finally
			// also catches its own exceptions, this method returns a String in every case,
			// possibly empty, rather than null.
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Posts four UTF-8 form fields to AppConstant.REPORTURL and returns the response body only for
	 * HTTP 200; any other status or any exception leaves the result null.
	 */
	public String getHttpPostResponse(String phonename,String mac)
	{
		String address=AppConstant.REPORTURL;
		String result=null;
		//创建httpPost
		HttpPost httpRequest=new HttpPost(address);
		//参数，服务器获得参数的名字要和这里设置的一样，否则会获取不到。
		List<NameValuePair> params=new ArrayList<NameValuePair>();
	
		  params.add(new BasicNameValuePair("apptype", "7"));
		  params.add(new BasicNameValuePair("ostype", "1"));	  
		  params.add(new BasicNameValuePair("phonename", phonename));	  
		  params.add(new BasicNameValuePair("mac", mac));		
		//使用HttpPost的时候，需要使用实体参数，将要传递的参数封装到httpPost中。
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpClient httpClient = new DefaultHttpClient();
			  HttpResponse httpResponse=httpClient.execute(httpRequest);//运行
			   if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			   {
				    result=EntityUtils.toString(httpResponse.getEntity());
				   }
			} catch (ClientProtocolException e) {
			e.printStackTrace();
			} catch (IOException e) {
			e.printStackTrace();
			}catch (Exception e) {
			e.printStackTrace();
			}
	
		return result;
		}

	/**
	 * 读取原始资源文件内容并封装为String类型返回
	 * 
	 * @param cx
	 * @return
	 */
	public String download(Context cx) {
		
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// Reads the packaged R.raw.data resource, with the same line joining and error
			// handling as download(String).
			buffer = new BufferedReader(new InputStreamReader(cx.getResources().openRawResource(R.raw.data)));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 根据URL下载文件并保存到SD卡 1.创建一个URL对象 2.通过URL对象，创建一个HttpURLConnection对象
	 * 3.得到InputStream 4.从InputStream当中读取数据 参数1 urlstr 下载的地址 参数2 path 保存在SD card上的路劲
	 * 参数3 下载的文件名 返回值 0：下载成功,-1:下载或保存的过程中出现错误 1:文件已经存在
	 * 
	 */
	public int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// An existing final file returns 1 before any network access.
			if (fileUtils.isFileExist(path, fileName)) {
				return 1;//已经存在了
				// 文件存在，级不再处理
			} else {
				inputStream = getInputStreamFromUrl(urlStr);// 1. 通过URL 得到 InputStream
				if (inputStream == null) {
					System.out.println("下载出错");
					return -1;//下载出错
				}
				// 2.从InputStream当中读取数据，先写入.part文件，写完整后才改为正式文件名
				File resultFile = fileUtils.write2SDFromInput(path, fileName + ".part",
						inputStream);
				// The target is built from SDPATH, path and fileName the same way FileUtils builds
				// paths, so it sits beside the .part file; a false from renameTo counts as a save
				// error.
				if (resultFile == null || !resultFile.renameTo(new File(fileUtils.SDPATH
						+ path + File.separator + fileName))) {
					return -1;//保存的过程中出现错误
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1; //保存的过程中出现错误
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	// 下载apk专用
	public int downApk(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			if (fileUtils.isFileExist(path, fileName)) {
				File file = new File(fileUtils.SDPATH + path + File.separator
						+ fileName);
				file.delete();
			}
			inputStream = getInputStreamFromUrl(urlStr);// 1. 通过URL 得到 InputStream
			System.out.println("urlStr:" + urlStr);
			if (inputStream == null) {
				System.out.println("inputstream null");
				return -1;//下载出错
			}
			File resultFile = fileUtils.write2SDFromInput(path, fileName,
					inputStream);// 2.从InputStream当中读取数据
			if (resultFile == null) {
				
				return -1;//保存的过程中出现错误
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1; //保存的过程中出现错误
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return 0;
	}
	
	/**
	 * 
	 * 获取一个输入字节流
	 * 
	 * 
	 */
	private InputStream getInputStreamFromUrl(String urlStr) {
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(5 * 1000);
			urlConn.setReadTimeout(5 * 1000);
			inputStream = urlConn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inputStream;
	}
}
