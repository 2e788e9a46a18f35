package com.galroria.app.net;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

import cc.talvalio.mrmzapp.R;

/**
 * One API key of res/xml/url.xml: its path under getApiBase() and how it is sent ("get" or "post").
 */
public class URLData {
	private static HashMap<String, URLData> urlMap;

	private String netType;
	private String url;

	/**
	 * Where every shop API URL starts: the system property api.base, read at each use.
	 */
	public static String getApiBase() {
		return System.getProperty("api.base", "https://api.shop.example/");
	}

	/**
	 * The table is read once, on the first lookup.
	 */
	public static synchronized URLData findURL(Context context, String key) {
		if (urlMap == null) {
			HashMap<String, URLData> map = new HashMap<String, URLData>();
			XmlResourceParser parser = context.getResources().getXml(R.xml.url);
			try {
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "Node".equals(parser.getName())) {
						URLData urlData = new URLData();
						urlData.netType = parser.getAttributeValue(null, "NetType");
						urlData.url = parser.getAttributeValue(null, "Url");
						map.put(parser.getAttributeValue(null, "Key"), urlData);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				parser.close();
			}
			urlMap = map;
		}
		return urlMap.get(key);
	}

	public String getNetType() {
		return netType;
	}

	public String getUrl() {
		return url;
	}
}
