/*
 * Builds paths under the external storage root and writes streams to files there. SDPATH is set
 * per instance in the constructor and already ends with a separator, so dir and fileName are
 * appended directly, and a null dir means the root itself. write2SDFromInput creates the directory
 * and file, then copies the stream and returns null on any failure, which HttpDownloader checks.
 */
package com.obretia.app.dailyspeech.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 读写文件
 * 
 */
public class FileUtils {
	public String SDPATH;

	public FileUtils() {
		// 得到当前外部存储设备的目录( /SDCARD )
		SDPATH = Environment.getExternalStorageDirectory() + File.separator;
	}
	
	/**
	 * 在SD卡上创建文件
	 * 
	 * 
	 */
	public File createSDFile(String dir,String fileName) throws IOException {
		File file = null;
		if(dir == null)
		{
			file = new File(SDPATH + fileName);
		}else
		{
			file = new File(SDPATH+ dir + File.separator + fileName);
		}
		// createNewFile returns false without error when the file exists, so an existing file is
		// kept and then overwritten by the FileOutputStream.
		file.createNewFile();
		
		return file;
	}
	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName + File.separator);
		// mkdirs creates any missing parents and its result is ignored, so an existing directory
		// is not an error.
		dir.mkdirs();
		return dir;
	}
	
	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String dir,String fileName) throws IOException {
		File file = null;
		if(dir == null)
		{
			file = new File(SDPATH +fileName);
		}else
		{
			file = new File(SDPATH + dir + File.separator + fileName);
		}
		return file.exists();
	}
	
	/**
	 * 判断指定路径的文件是否存在
	 * @return
	 */
	public boolean isFileExist(String fileName) throws IOException {
		// Takes a full path, not one relative to SDPATH.
		File file = new File(fileName);
		return file.exists();
	}
	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String dir, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(dir);
			file = createSDFile(dir,fileName);
			output = new FileOutputStream(file);
			// Copies in 4 KB chunks until read returns -1; with full reads, a 10,000-byte stream
			// takes writes of 4096, 4096 and 1808 bytes.
			byte buffer[] = new byte[4 * 1024];// 每次存到sd卡中的内容大小
			while (true) {
				int temp = input.read(buffer);
				if (temp == -1) {
					break;
				}
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null; // 读写中途出错时返回null，调用者据此报告失败
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
