/*
 * Builds a list of Resource entries by downloading XML from AppConstant.WEBURL and parsing it with
 * a SAX reader whose ResourceContentHandler fills the list. If the network result is empty, a
 * second download that takes the Context is used instead. updateList2 skips the download and
 * parses the XML text it is given. Both update methods store the list in infos and return it.
 */
package com.obretia.app.dailyspeech.xml;

import android.content.Context;

import com.obretia.app.dailyspeech.download.HttpDownloader;
import com.obretia.app.dailyspeech.model.Resource;
import com.obretia.app.dailyspeech.util.AppConstant;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 初始化xml,获取资源列表
 **/
public class InitXML {
	private List<Resource> infos;

	public InitXML() {

	}

	// 更新列表
	public List<Resource> updateList(Context cx) {
		String xml = downloadXML(AppConstant.WEBURL, cx);
		infos = parse(xml);
		return infos;
	}
	public List<Resource> updateList2(String xml) {
		infos = parse(xml);
		return infos;
	}
	// 下载xml
	private String downloadXML(String url, Context cx) {
		HttpDownloader hd = new HttpDownloader();
		String result = hd.download(url);
		System.out.println("从网络获取XML-->" + result);
		// Only an empty string triggers the Context-based fallback.
		if("".equals(result)){
			result = hd.download(cx);
			System.out.println("从本地获取XML-->" + result);
		}
		return result;
	}

	// 开始解析
	private List<Resource> parse(String xml) {
		// 创建一个解析xml的工厂对象
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// Local list that shadows the field. If parsing fails, the exception is printed and
		// whatever entries were added before the failure are returned.
		List<Resource> infos = new ArrayList<Resource>();
		try {
			// 创建解析xml的对象
			XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
			// 不解析外部实体
			try {
				// If a feature cannot be set, the error is printed and parsing still goes ahead.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ResourceContentHandler resourceContentHandler = new ResourceContentHandler(infos);

			// 设置content的处理器对象
			xmlReader.setContentHandler(resourceContentHandler);

			xmlReader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}
}
