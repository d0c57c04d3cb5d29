/*
 * Fetches an XML version descriptor over HTTP and reads it into a ServerAppInfo. getServerAppInfo
 * opens the connection, pull-parses the stream as UTF-8, creates the result when it meets a
 * versionInfo element, and fills that result from the child elements it recognises. ServerAppInfo
 * is a plain holder of those values.
 */
package com.ixlerio.ihome.util;

import android.util.Xml;

import cc.talletro.ihome.wan.util.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

	/**
	 * Used in milliseconds as both the connect and the read timeout in getServerAppInfo.
	 */
	public static final int SPLASH_DISPLAY_TIME = 2500;
	private static final String LOAD_VERSION_KEY_ROOT = "versionInfo";
	private static final String LOAD_VERSION_KEY_CODE = "versionCode";
	private static final String LOAD_VERSION_KEY_NAME = "versionName";
	private static final String LOAD_VERSION_KEY_TXTS = "versionTxts";
	private static final String LOAD_VERSION_KEY_IMGS = "versionImgs";
	private static final String LOAD_VERSION_KEY_IMGS_VER = "version";

	/**
	 * Returns null when the document has no versionInfo element. Child tags matching none of the
	 * keys are skipped, and names compare case-insensitively. Network and parse failures propagate
	 * as the declared exceptions, and timeouts surface as IOException.
	 */
	public static ServerAppInfo getServerAppInfo(String url) throws MalformedURLException, IOException, XmlPullParserException {
		URL mUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		conn.setReadTimeout(SPLASH_DISPLAY_TIME);
		conn.setConnectTimeout(SPLASH_DISPLAY_TIME);
		// Caching is turned off so each call reads the current document from the server.
		conn.setUseCaches(false);

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(conn.getInputStream(), "utf-8");

		ServerAppInfo mAppInfo = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				String tagStr = parser.getName();
				if (tagStr.equalsIgnoreCase(LOAD_VERSION_KEY_ROOT)) {
					// A later versionInfo element replaces the object built so far, so only the
					// last one's children reach the result.
					mAppInfo = new ServerAppInfo();
				} else if (tagStr != null) {
					if (tagStr.equalsIgnoreCase(LOAD_VERSION_KEY_CODE)) {
						// nextText() reads the element's text and leaves the parser on its end
						// tag, so the next() at the bottom of the loop moves past that element.
						mAppInfo.setVersionCode(StringUtil.toInteger(parser.nextText()));
					} else if (tagStr.equalsIgnoreCase(LOAD_VERSION_KEY_NAME)) {
						mAppInfo.setVersionName(parser.nextText());
					} else if (tagStr.equalsIgnoreCase(LOAD_VERSION_KEY_TXTS)) {
						mAppInfo.setVersionTxts(parser.nextText());
					} else if (tagStr.equalsIgnoreCase(LOAD_VERSION_KEY_IMGS)) {
						// The version attribute must be read before nextText(), because attributes
						// are only available while the parser sits on the start tag.
						mAppInfo.setImgVersion(StringUtil.toInteger(parser.getAttributeValue(null, LOAD_VERSION_KEY_IMGS_VER)));
						mAppInfo.setVersionImgs(parser.nextText());
					}
				}

				break;

			case XmlPullParser.END_TAG:
				if (parser.getName().equalsIgnoreCase(LOAD_VERSION_KEY_ROOT)) {

				}
				break;
			}
			eventType = parser.next();
		}

		return mAppInfo;
	}

	public static class ServerAppInfo {
		/**
		 * Fields are package-private; an int field stays 0 and a String field stays null when its
		 * tag is absent from the document.
		 */
		int versionCode;
		String versionName;
		String versionTxts;
		String versionImgs;
		int imgVersion;

		public int getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public String getVersionTxts() {
			return versionTxts;
		}

		public void setVersionTxts(String versionTxts) {
			this.versionTxts = versionTxts;
		}

		public String getVersionImgs() {
			return versionImgs;
		}

		public void setVersionImgs(String versionImgs) {
			this.versionImgs = versionImgs;
		}

		public int getImgVersion() {
			return imgVersion;
		}

		public void setImgVersion(int imgVersion) {
			this.imgVersion = imgVersion;
		}
	}
}
