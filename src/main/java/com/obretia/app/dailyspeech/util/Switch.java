/*
 * Maps the current AppConstant.LANGUAGE and LEVEL to the codes other classes need. These are a
 * numeric language code 1 to 7 and a level code 1 to 3 for the database query, plus a locale tag
 * for speech recognition. Language is compared against string resources, so it must equal those
 * resource values; an unmatched value falls back to English or simple.
 */
package com.obretia.app.dailyspeech.util;

import android.content.Context;
import android.content.res.Resources;

import com.obretia.app.dailyspeech.R;

/**
 * 转换语言的类；相互之间转换语言，语言与语音识别程序识别语言的转换，等级
 * 
 */
public class Switch {

	/**
	 * 转换当前所选语言
	 * 
	 */
	public static int switchLan(Context co)
	{
		Resources rs=co.getResources();
		String str = AppConstant.LANGUAGE;
		// Codes follow branch order from english 1 to chinese 7; the fallback also returns 1, so
		// an unknown language gets the same code as English.
		if(str.equals(rs.getString(R.string.english_key)))
		{
			return 1;
		}else if(str.equals(rs.getString(R.string.korean_key)))
		{
			return 2;
		}else if(str.equals(rs.getString(R.string.japanese_key)))
		{
			return 3;
		}else if(str.equals(rs.getString(R.string.russia_key)))
		{
			return 4;
		}else if(str.equals(rs.getString(R.string.french_key)))
		{
			return 5;
		}else if(str.equals(rs.getString(R.string.german_key)))
		{
			return 6;
		}else if(str.equals(rs.getString(R.string.chinese_key)))
		{
			return 7;
		}else//默认是英文
		{
			return 1;
		}
	}
	
	/**
	 * 转换当前所选语言，转换为能被语音识别程序识别的语言
	 * 
	 * 
	 */
	public static String switchLanAction(Context co)
	{
		Resources rs=co.getResources();
		String str = AppConstant.LANGUAGE;
		// Uses the same branch order as switchLan, so language code n there and the tag returned
		// here describe the same language.
		if(str.equals(rs.getString(R.string.english_key)))
		{
			return "en-US";
		}else if(str.equals(rs.getString(R.string.korean_key)))
		{
			return "ko_KR";
		}else if(str.equals(rs.getString(R.string.japanese_key)))
		{
			return "ja_JP";
		}else if(str.equals(rs.getString(R.string.russia_key)))
		{
			return "ru_RU";
		}else if(str.equals(rs.getString(R.string.french_key)))
		{
			return "fr_FR";
		}else if(str.equals(rs.getString(R.string.german_key)))
		{
			return "de_DE";
		}else if(str.equals(rs.getString(R.string.chinese_key)))
		{
			return "zh_CN";
		}else//默认是英文
		{
			return "en-US";
		}
	}
	
	/**
	 * 转换当前等级
	 * 
	 */
	public static int switchLev(Context co)
	{
		// The Context parameter is unused; because equals is called on the literals, a null LEVEL
		// also falls through to 1.
		String str = AppConstant.LEVEL;
		if("simple".equals(str))
		{
			return 1;
		}else if("mid".equals(str))
		{
			return 2;
		}else if("high".equals(str))
		{
			return 3;
		}else//默认是simple
		{
			return 1;
		}
	}
}
