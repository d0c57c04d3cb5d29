/*
 * Maps saved theme preference strings to Android style resources and back, using a static table
 * built once when the class loads. Each table entry is a SkinItem whose key equals its styleName
 * and which also holds a screenshot drawable. convertPref2ThemeId looks a string up in the table,
 * and convertThemeId2Pref scans the table for a style id. Both fall back to the default theme when
 * nothing matches, so a round trip of any registered key returns that same key.
 */
package com.ixlerio.ihome.util;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;

import java.util.HashMap;
import java.util.Map;

public class SkinUtil {

	private Context mContext;

	public SkinUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置各个皮肤的属性.
	 */
	public static final class SkinItem {

		public String styleName = null;
		public int styleRes = 0;
		public int screenShotImgRes = 0;
		/**
		 * Created lazily by setTag, so it stays null until the first tag is stored; getTag checks
		 * for that before reading.
		 */
		public SparseArrayCompat<Object> mTags;

		public SkinItem(String name, int themeRes, int screenShotRes) {
			this.styleName = name;
			this.styleRes = themeRes;
			this.screenShotImgRes = screenShotRes;
		}

		public void setTag(int key, Object tag) {
			if (mTags == null) {
				mTags = new SparseArrayCompat<Object>();
			}
			mTags.put(key, tag);
		}

		/**
		 * Returns null both when no tag was ever set and when the key is absent, so a stored null
		 * cannot be told apart from a missing key.
		 */
		public Object getTag(int key) {
			return mTags != null ? mTags.get(key) : null;
		}
	}

	public static final String THEME_DEFAULT = "Theme_Default";
	public static final String THEME_DEFAULT_FESTIVAL = "Theme_Default_Festival";
	public static final String THEME_DEFAULT_SKIN_2 = "THEME_DEFAULT_SKIN_2";
	public static final String THEME_DEFAULT_SKIN_3 = "THEME_DEFAULT_SKIN_3";
	public static final String THEME_DEFAULT_SKIN_4 = "THEME_DEFAULT_SKIN_4";
	public static final String THEME_DEFAULT_SKIN_5 = "THEME_DEFAULT_SKIN_5";
	public static final String THEME_DEFAULT_SKIN_6 = "THEME_DEFAULT_SKIN_6";

	/**
	 * Filled once in the static block below; the key of every entry equals its item's styleName,
	 * which lets convertThemeId2Pref turn a style id back into the same key.
	 */
	public static Map<String, SkinItem> CACHE_ITEM_MAP = new HashMap<String, SkinItem>();
	static {
		CACHE_ITEM_MAP.put(THEME_DEFAULT, new SkinItem(THEME_DEFAULT, R.style.Theme_Default, R.drawable.main_bg));
		CACHE_ITEM_MAP.put(THEME_DEFAULT_FESTIVAL, new SkinItem(THEME_DEFAULT_FESTIVAL, R.style.Theme_Default_Festival,
				R.drawable.main_festival_bg));
		CACHE_ITEM_MAP.put(THEME_DEFAULT_SKIN_2, new SkinItem(THEME_DEFAULT_SKIN_2, R.style.Theme_Default_Skin_2,
				R.drawable.main_skin_2_bg));
		CACHE_ITEM_MAP.put(THEME_DEFAULT_SKIN_3, new SkinItem(THEME_DEFAULT_SKIN_3, R.style.Theme_Default_Skin_3,
				R.drawable.main_skin_3_bg));
		CACHE_ITEM_MAP.put(THEME_DEFAULT_SKIN_4, new SkinItem(THEME_DEFAULT_SKIN_4, R.style.Theme_Default_Skin_4,
				R.drawable.main_skin_4_bg));
		CACHE_ITEM_MAP.put(THEME_DEFAULT_SKIN_5, new SkinItem(THEME_DEFAULT_SKIN_5, R.style.Theme_Default_Skin_5,
				R.drawable.main_skin_5_bg));
		CACHE_ITEM_MAP.put(THEME_DEFAULT_SKIN_6, new SkinItem(THEME_DEFAULT_SKIN_6, R.style.Theme_Default_Skin_6,
				R.drawable.main_skin_6_bg));
	}

	/**
	 * A null or unregistered string gets no item from the HashMap, so R.style.Theme_Default is
	 * returned; e.g. "THEME_DEFAULT_SKIN_3" yields R.style.Theme_Default_Skin_3.
	 */
	public int convertPref2ThemeId(String saveStr) {
		SkinItem item = CACHE_ITEM_MAP.get(saveStr);
		return item == null ? R.style.Theme_Default : item.styleRes;
	}

	public String convertThemeId2Pref(int themeID) {
		String convertStr = null;

		Map<String, SkinUtil.SkinItem> map = CACHE_ITEM_MAP;
		// Linear scan over the values; the first item whose styleRes matches wins, which is
		// unambiguous as long as every entry uses a different style resource.
		for (SkinUtil.SkinItem skinItem : map.values()) {
			if (themeID == skinItem.styleRes) {
				convertStr = skinItem.styleName;
				break;
			}
		}

		// convertStr is still null only when no item matched, so an unknown id maps to
		// THEME_DEFAULT rather than null.
		if (StringUtil.isNullOrEmpty(convertStr)) {
			convertStr = THEME_DEFAULT;
		}

		return convertStr;
	}
}
