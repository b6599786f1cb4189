/*
 * Loads the sentence list for the current language and level: Switch turns AppConstant.LANGUAGE
 * and LEVEL into numeric codes, and ResourceDAO is queried with them.
 */
package com.obretia.app.dailyspeech.util;

import android.content.Context;

import com.obretia.app.dailyspeech.dao.ResourceDAO;

/**
 * 根据所选语言返回从数据库读取的资源，返回是String[]类型
 * 
 *
 */
public class SentenceSelect {
	
	/**
	 * 返回资源数组的方法
	 * 
	 */
	public static String[] select(Context co)
	{
		String[] str;
		ResourceDAO resourceDAO = new ResourceDAO();
		str = resourceDAO.queryForList(co, Switch.switchLan(co), Switch.switchLev(co));
		System.out.println("SentenceSelect.select(Context co)被执行，返回数据"+str.length+"条");
		
		return str;
	}
}
