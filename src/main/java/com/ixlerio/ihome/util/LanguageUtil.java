/*
 * Reads the language of the default locale on every call, so a locale change shows up at once.
 */
package com.ixlerio.ihome.util;

import java.util.Locale;

/**
 * The language of the device's current locale.
 */
public class LanguageUtil {

	/**
	 * The ISO 639 code, e.g. "en" or "zh".
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static boolean isEnglish() {
		return "en".equals(getLanguage());
	}
}
