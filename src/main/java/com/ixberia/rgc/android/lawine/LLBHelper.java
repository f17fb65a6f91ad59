/*
 * Maps string keys to Tag constants, each of which carries an order value and a commissar-only
 * flag. Every Tag key is the string constant of the same name. getTagFor resolves a key through a
 * HashMap that is filled from all Tag values on first use.
 */
package com.ixberia.rgc.android.lawine;

import java.util.HashMap;
import java.util.Map;

public class LLBHelper {

	/**
	 * Declaration order differs from orderVal, so Tag.values() does not yield the tags in order,
	 * and orderVal must be read for that. The nineteen content tags use each value from 0 to 18
	 * once, while the level icon, level, level text, headline and date tags share 99. Only the six
	 * TEMP_PR and WIND_PR tags are commissar-only.
	 */
	public enum Tag {

		LLB_PIC_TEMP(LLBHelper.LLB_PIC_TEMP, 8, false), LLB_PIC_SNOW_DIF_72(
				LLBHelper.LLB_PIC_SNOW_DIF_72, 12, false), LLB_PIC_SNOW_DIF_48(
				LLBHelper.LLB_PIC_SNOW_DIF_48, 11, false), LLB_PIC_SNOW_DIF_24(
				LLBHelper.LLB_PIC_SNOW_DIF_24, 10, false), LLB_PIC_SNOW_ABS(
				LLBHelper.LLB_PIC_SNOW_ABS, 9, false), LLB_PIC_WIND(
				LLBHelper.LLB_PIC_WIND, 7, false), LLB_PIC_TEMP_PR_12(
				LLBHelper.LLB_PIC_TEMP_PR_12, 13, true), LLB_PIC_TEMP_PR_24(
				LLBHelper.LLB_PIC_TEMP_PR_24, 14, true), LLB_PIC_TEMP_PR_36(
				LLBHelper.LLB_PIC_TEMP_PR_36, 15, true), LLB_PIC_WIND_PR_12(
				LLBHelper.LLB_PIC_WIND_PR_12, 16, true), LLB_PIC_WIND_PR_24(
				LLBHelper.LLB_PIC_WIND_PR_24, 17, true), LLB_PIC_WIND_PR_36(
				LLBHelper.LLB_PIC_WIND_PR_36, 18, true), LLB_PIC_PM(
				LLBHelper.LLB_PIC_PM, 6, false), LLB_PIC_AM(
				LLBHelper.LLB_PIC_AM, 5, false), LLB_LEVEL_ICON(
				LLBHelper.LLB_LEVEL_ICON, 99, false), LLB_LEVEL(
				LLBHelper.LLB_LEVEL, 99, false), LLB_LEVEL_TEXT(
				LLBHelper.LLB_LEVEL_TEXT, 99, false), LLB_HEADLINE(
				LLBHelper.LLB_HEADLINE, 99, false), LLB_DATE(
				LLBHelper.LLB_DATE, 99, false), WX_SYNOPSIS_COMMENT_TEXT(
				LLBHelper.WX_SYNOPSIS_COMMENT_TEXT, 2, false), TRAVEL_ADVISOROY_COMMENT_TEXT(
				LLBHelper.TRAVEL_ADVISOROY_COMMENT_TEXT, 0, false), SNOWPACK_STRUCTURE_COMMENT_TEXT(
				LLBHelper.SNOWPACK_STRUCTURE_COMMENT_TEXT, 1, false), TENDENCY_COMMENT_TEXT(
				LLBHelper.TENDENCY_COMMENT_TEXT, 3, false), LLB_PIC_ASPECT(
				LLBHelper.LLB_PIC_ASPECT, 4, false);

		/**
		 * Holds the string constant passed in, which getTagFor matches exactly, with case
		 * counting.
		 */
		private String key;
		private int orderVal;
		private boolean commissarOnly;

		private Tag(String key,int orderVal, boolean commissarOnly) {
			this.key = key;
			this.orderVal = orderVal;
			this.commissarOnly = commissarOnly;
		}

		public String getKey() {
			return key;
		}
		
		/**
		 * A lower value sorts earlier, and 99 is shared, so ties among those five tags need
		 * another rule.
		 */
		public int getOrderVal() {
			return orderVal;
		}

		public boolean isCommissarOnly() {
			return commissarOnly;
		}
	}

	/**
	 * Keys wrapped by the Tag constants, where each value spells its own field name.
	 */
	public static final String LLB_HEADLINE = "LLB_HEADLINE";
	public static final String LLB_PIC_AM = "LLB_PIC_AM";
	public static final String LLB_PIC_PM = "LLB_PIC_PM";
	public static final String LLB_PIC_WIND = "LLB_PIC_WIND";
	public static final String LLB_PIC_SNOW_ABS = "LLB_PIC_SNOW_ABS";
	public static final String LLB_PIC_SNOW_DIF_24 = "LLB_PIC_SNOW_DIF_24";
	public static final String LLB_PIC_SNOW_DIF_48 = "LLB_PIC_SNOW_DIF_48";
	public static final String LLB_PIC_SNOW_DIF_72 = "LLB_PIC_SNOW_DIF_72";

	public static final String LLB_PIC_TEMP = "LLB_PIC_TEMP";
	public static final String LLB_PIC_WIND_PR_12 = "LLB_PIC_WIND_PR_12";
	public static final String LLB_PIC_WIND_PR_24 = "LLB_PIC_WIND_PR_24";
	public static final String LLB_PIC_WIND_PR_36 = "LLB_PIC_WIND_PR_36";

	public static final String LLB_PIC_TEMP_PR_12 = "LLB_PIC_TEMP_PR_12";
	public static final String LLB_PIC_TEMP_PR_24 = "LLB_PIC_TEMP_PR_24";
	public static final String LLB_PIC_TEMP_PR_36 = "LLB_PIC_TEMP_PR_36";

	public static final String LLB_LEVEL_ICON = "LLB_LEVEL_ICON";
	public static final String LLB_LEVEL = "LLB_LEVEL";
	public static final String LLB_LEVEL_TEXT = "LLB_LEVEL_TEXT";
	public static final String TENDENCY_COMMENT_TEXT = "TENDENCY_COMMENT_TEXT";
	public static final String TRAVEL_ADVISOROY_COMMENT_TEXT = "TRAVEL_ADVISOROY_COMMENT_TEXT";
	public static final String SNOWPACK_STRUCTURE_COMMENT_TEXT = "SNOWPACK_STRUCTURE_COMMENT_TEXT";

	public static final String LLB_DATE = "LLB_DATE";
	public static final String LLB_PIC_ASPECT = "LLB_PIC_ASPECT";
	public static final String WX_SYNOPSIS_COMMENT_TEXT = "WX_SYNOPSIS_COMMENT_TEXT";
	public static final String COMMISSAR_MARKER = "COMM";

	/**
	 * Stays null until getTagMap first runs, and later calls reuse the same map. Its 24 keys are
	 * all distinct, so no Tag overwrites another.
	 */
	private static Map<String, Tag> TAG_MAP;

	/**
	 * Only static members are used, so no instances are made.
	 */
	private LLBHelper() {
		super();
	}

	private static Map<String, Tag> getTagMap() {
		if (TAG_MAP == null) {
			TAG_MAP = new HashMap<String, LLBHelper.Tag>();
			for (Tag tag : Tag.values()) {
				TAG_MAP.put(tag.getKey(), tag);
			}
		}
		return TAG_MAP;
	}

	/**
	 * An unknown or null key gives null, since the map holds only the Tag keys and no null key.
	 */
	public static Tag getTagFor(String key) {
		return getTagMap().get(key);
	}
}
