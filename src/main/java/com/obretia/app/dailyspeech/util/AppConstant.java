/*
 * Holds app-wide public static settings: storage paths under external storage, server addresses,
 * the selected language and level, and flags that other classes read and reassign at run time, for
 * example APKURL, which UpdateApk replaces.
 */
package com.obretia.app.dailyspeech.util;

import android.os.Environment;

/**
 * LANGUAGE must equal one of the R.string language keys for Switch to map it, and StringOpera
 * compares it against "japanese" and "chinese"; LEVEL is expected to be simple, mid or high,
 * otherwise Switch falls back to code 1.
 */
public class AppConstant {
	//记录SD卡目录的字符串
	public static String DIRPATH = Environment.getExternalStorageDirectory()+"/SpeechApp/files/";
	//记录SD卡存储目录字符串
	public static String RESPATH2 = "SpeechApp/resource";
	//记录SD卡存储文件目录字符串
	public static String RESPATH = Environment.getExternalStorageDirectory()+"/SpeechApp/resource/";
	//初始化选择的语言
	public static String LANGUAGE = "english";
	//默认选择的等级
	public static String LEVEL = "simple";
	//获取资源的url
	public static String WEBURL = "http://m.example/android/Talk_Data.xml";
	//获取更新APK的URL
	public static String APKURL = "http://m.example/android/SpeechApp_speech.apk";
	//更新程序的URL
	public static String UPGRADEURL="http://api.example/app/api/mobile_Update.ashx?appname=android_speech&action=update";
	//头像下载URL
	public static String DOWNLOADUSERICON="http://api.example/api/getuserface.ashx?userName=";
	//上报手机机型及MAC地址的URL
	public static String REPORTURL="http://api.example/app/api/client_Utility.ashx";
	public static int IFXML = 2;
	/**
	 * 下载动作的标识
	 */
	public static String DOWNACTION = "com.obretia.app.dailyspeech.downaction";
	/**
	 * 标志当前是否是处于切换等级或者语言
	 */
	public static int IFSLIDE = 0;
	
	/**
	 * IFSLIDE2 为0表示不需要重新加载数据到gallery
	 * IFSLIDE2不为0表示需要重新加载数据到gallery
	 */
	public static int IFSLIDE2 = 0;
	/**
	 * currentView 记录当前在那一个Activity
	 */
	public static int currentView = 0;
	
}
