/*
 * Scores recognised speech against a target sentence as the percentage of target units found, in
 * order, in the recognition result, formatted to one decimal place.
 */
package com.obretia.app.dailyspeech.util;

import java.text.DecimalFormat;

/**
 * 字符串的处理方法
 * 
 */
public class StringOpera {
	
	/**
	 * 对应string进行匹配并返回计算后的分。
	 * 
	 */
	public static String match(String string,String recognitionResult)
	{
		String score;
		// Punctuation, both ASCII and full-width, is stripped from the target only;
		// recognitionResult keeps its own.
		string=string.replaceAll(",","");//去掉逗号
		string=string.replaceAll("\\.","");//去掉.
		string=string.replaceAll("\\?","");
		string=string.replaceAll(";","");
		string=string.replaceAll("!","");
		string=string.replaceAll("，","");
		string=string.replaceAll("。","");
		string=string.replaceAll("？","");
		string=string.replaceAll("！","");
		string=string.replaceAll("；","");
		// Japanese and Chinese are compared character by character, since they are not
		// space-separated, and spaces count as characters there; every other language is compared
		// as lower-cased, space-separated words.
		if("japanese".equals(AppConstant.LANGUAGE)||"chinese".equals(AppConstant.LANGUAGE))//如果语言类型是日语或者中文
		{
			
			//text原字符串，每个字符存放到charText数组中
			char charText[] = string.toCharArray();
			//result语音识别返回的字符串
			if(recognitionResult!=null)
			{
				char charResult[] = recognitionResult.toCharArray();
				int wordNum=0;//匹配的字符数量
				int word=0;//循环的起点，
				//对两个字符串进行对比
				for(int i=0;i<charText.length;i++)
				{
					for(int j=word;j<charResult.length;j++)
					{
						if(charText[i]==charResult[j])
						{
							System.out.println(charText[i]);
							wordNum++;
							word=j+1;
							break;
						}
					}
				}
				//计算匹配率
				double num=(double)wordNum/charText.length*100;
				DecimalFormat df = new DecimalFormat("0.0");    
				score = df.format(num);
				return score;
			}else//无结果
			{
				return "0";
			}
		}else//语言类型为日语和中文外的情况
		{
			int wordNum=0;//匹配的单词数量
			//每个空格之间的字符串存到text数组中
			String text[] = string.toLowerCase().split(" ");
			if(recognitionResult!=null)
			{
				//recognitionResult为语音识别返回的字符串
				String result[] = recognitionResult.toLowerCase().split(" ");
				int j2=0;//循环的起点，
				//对两个字符串进行对比
				for(int i=0;i<text.length;i++)
				{
					// Matching is greedy and ordered: each target word searches only after the
					// previous match. For example, target "a b c" against "c a b" matches a and b
					// but not c, giving 2/3*100 formatted as "66.7".
					for(int j=j2;j<result.length;j++)
					{
						if(text[i].equals(result[j]))
						{
							System.out.println(text[i]);
							wordNum++;
							j2=j+1;
							break;
						}
					}
				}
				//计算匹配率
				double num=(double)wordNum/text.length*100;
				DecimalFormat df = new DecimalFormat("0.0");//格式化小数，不足的补0    
				score = df.format(num);
				return score;
			}else//无结果
			{
				// A null result yields "0", not the "0.0" the formatter would produce.
				return "0";
			}
		
		}
	}
}
