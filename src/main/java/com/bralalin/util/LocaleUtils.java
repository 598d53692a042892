package com.bralalin.util;

import java.util.Locale;

/**
 * Holds the device locale read when the instance was created; release() makes the next
 * getInstance() read it again.
 */
public class LocaleUtils {

	private static LocaleUtils instance;

	private Locale locale;

	private LocaleUtils() {
		locale = Locale.getDefault();
	}

	public static LocaleUtils getInstance() {
		if (instance == null) {
			instance = new LocaleUtils();
		}
		return instance;
	}

	public static void release() {
		instance = null;
	}

	/**
	 * True for any Chinese locale, e.g. zh_CN or zh_TW.
	 */
	public boolean isChinese() {
		return "zh".equals(locale.getLanguage());
	}
}
