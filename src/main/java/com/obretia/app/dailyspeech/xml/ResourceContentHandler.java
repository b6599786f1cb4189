/*
 * SAX callbacks collect the trimmed text of each child of a resource element into a map keyed by
 * element name, and on the closing resource tag turn that map into a Resource appended to the
 * caller's list, so the list fills in document order while parsing runs.
 */
package com.obretia.app.dailyspeech.xml;

import com.obretia.app.dailyspeech.dao.ResourceColumn;
import com.obretia.app.dailyspeech.model.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析资源xml：每个<resource>元素生成一个Resource，按文档顺序加入列表
 */
public class ResourceContentHandler extends DefaultHandler {
	private List<Resource> infos;
	// 当前<resource>中各子元素的文本
	private Map<String, String> values;
	private StringBuilder text = new StringBuilder();

	public ResourceContentHandler(List<Resource> infos) {
		this.infos = infos;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Takes the local name when the parser reports one, else the qualified name.
		String name = localName.length() > 0 ? localName : qName;
		if ("resource".equals(name)) {
			values = new HashMap<String, String>();
		}
		// Clearing at each start tag keeps whitespace between elements out of the next element's
		// text.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 元素文本可能分几次送达
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		// The map is null outside a resource, so elements before the first resource or between
		// resources are ignored.
		if (values == null) {
			return;
		}
		if ("resource".equals(name)) {
			infos.add(new Resource(toInt(values.get(ResourceColumn.RESOURCEID)),
					toInt(values.get(ResourceColumn.LANGUAGE)),
					toInt(values.get(ResourceColumn.LEVEL)),
					values.get(ResourceColumn.CONTENT),
					values.get(ResourceColumn.AUDIO),
					values.get(ResourceColumn.TRANSLATION)));
			// Dropped so later elements are not stored into a finished resource.
			values = null;
		} else {
			// Keys are tag names, so the ResourceColumn constants must equal the XML tag names; a
			// repeated child overwrites the earlier value.
			values.put(name, text.toString().trim());
		}
		text.setLength(0);
	}

	private int toInt(String s) {
		// A missing numeric element gives 0; non-numeric text throws NumberFormatException out of
		// endElement.
		return s == null ? 0 : Integer.parseInt(s);
	}
}
