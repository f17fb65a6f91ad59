/*
 * Builds a status report menu from tagged string values. addValue(Tag, String, Context) routes
 * each tag: level, date, level text, headline and level icon go into plain fields, while picture
 * and comment tags become MenuItems targeting an ImageScreen (value as URL) or a BannerTextScreen
 * (value as HTML text). Items are stored in itemMap by the tag's order value and in tagMap by the
 * tag. done() copies itemMap into the inherited menu list; addValues and setItemMap call it, but
 * the single addValue overloads do not, so their callers must call done() afterwards.
 */
package com.ixberia.rgc.android.lawine;

import android.content.Context;
import android.content.res.Resources;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.lawine.LLBHelper.Tag;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.HtmlText;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class StatusReportScreen extends MenuScreen implements Cloneable {
	private static final long serialVersionUID = 6664340029650718965L;
	
	public static final String TENDENCY_COMMENT_TEXT = "TENDENCY_COMMENT_TEXT";
	private String levelIcon;
	/**
	 * Kept as text; StatusReportFragment parses it with Integer.parseInt, so it should hold digits
	 * or be null.
	 */
	private String level;
	private String date;
	private String levelText;
	private String headLine;
	/**
	 * A TreeMap keyed by order value, so done() lists items in ascending order value; a second
	 * item with the same order value replaces the first.
	 */
	private Map<Integer, MenuItem> itemMap = new TreeMap<Integer,MenuItem>();
	/**
	 * Gives direct access to an item by its tag; both addValue overloads that create items fill it
	 * alongside itemMap.
	 */
	private Map<Tag, MenuItem> tagMap = new TreeMap<Tag,MenuItem>();

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public StatusReportScreen clone() {
		try {
			// Object.clone copies fields shallowly, so the copy shares itemMap, tagMap and the
			// inherited lists with the original, and values added to one show up in the other.
			return (StatusReportScreen) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen
			throw new InternalError();
		}
	}

	public String getLevelIcon() {
		return levelIcon;
	}

	public String getLevel() {
		return level;
	}

	public String getDate() {
		return date;
	}

	public Map<Integer, MenuItem> getItemMap() {
		return itemMap;
	}

	public void setLevelIcon(String levelIcon) {
		this.levelIcon = levelIcon;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLevelText(String levelText) {
		this.levelText = levelText;
	}

	public void setHeadLine(String headLine) {
		this.headLine = headLine;
	}

	/**
	 * Only itemMap is replaced and tagMap is left as it was; done() then rebuilds the list from
	 * the new map, and a null map leaves the list empty.
	 */
	public void setItemMap(Map<Integer, MenuItem> itemMap) {
		this.getMenuItems().clear();
		this.itemMap = itemMap;
		done();
	}

	public String getLevelText() {
		return levelText;
	}

	public String getHeadLine() {
		return headLine;
	}



	/**
	 * @return the tagMap
	 */
	public Map<Tag, MenuItem> getTagMap() {
		return tagMap;
	}

	public void addValue (String tag, String value, Context context){
		// The name is turned into a Tag first; a null Tag makes the three-argument overload do
		// nothing.
		addValue(LLBHelper.getTagFor(tag), value, context);
	}
	
	public void addValues(Map<Tag, String> values, Context context) {
		for (Entry<Tag, String> tagEntry : values.entrySet()) {
			addValue(tagEntry.getKey(), tagEntry.getValue(), context);
		}
		// done() refills the list from the whole itemMap, so items from earlier calls appear once.
		done();
	}

	public void addValue(Tag tag, MenuItem mi) {
		// Stores a ready item under both keys; the menu list does not change until done() runs.
		itemMap.put(tag.getOrderVal(), mi);
		this.tagMap.put(tag, mi);

	}
	
	public void addValue(Tag tag, String value, Context context) {
		String label = null;
		String cat = null;

		if (tag != null) {
			Resources r = context.getResources();
			// The first switch either picks a label from string resources or, for the scalar tags,
			// stores the value in a field and leaves label null so no item is made; unlisted tags
			// also leave label null.
			switch (tag) {
			case LLB_PIC_TEMP:
				label = r.getString(R.string.LLB_PIC_TEMP);
				break;
			case LLB_PIC_SNOW_DIF_24:
				label = r.getString(R.string.LLB_PIC_SNOW_DIF_24);
				break;
			case LLB_PIC_SNOW_DIF_48:
				label = r.getString(R.string.LLB_PIC_SNOW_DIF_48);
				break;
			case LLB_PIC_SNOW_DIF_72:
				label = r.getString(R.string.LLB_PIC_SNOW_DIF_72);
				break;
			case LLB_PIC_SNOW_ABS:
				label = r.getString(R.string.LLB_PIC_SNOW_ABS);
				break;
			case LLB_PIC_WIND:
				label = r.getString(R.string.LLB_PIC_WIND);
				break;
			case LLB_PIC_AM:
				label = r.getString(R.string.LLB_PIC_AM);
				break;
			case LLB_PIC_PM:
				label = r.getString(R.string.LLB_PIC_PM);
				break;
			case LLB_PIC_TEMP_PR_12:
				label = r.getString(R.string.LLB_PIC_TEMP_PR_12);
				break;
			case LLB_PIC_TEMP_PR_24:
				label = r.getString(R.string.LLB_PIC_TEMP_PR_24);
				break;
			case LLB_PIC_TEMP_PR_36:
				label = r.getString(R.string.LLB_PIC_TEMP_PR_36);
				break;
			case LLB_PIC_WIND_PR_12:
				label = r.getString(R.string.LLB_PIC_WIND_PR_12);
				break;
			case LLB_PIC_WIND_PR_24:
				label = r.getString(R.string.LLB_PIC_WIND_PR_24);
				break;
			case LLB_PIC_WIND_PR_36:
				label = r.getString(R.string.LLB_PIC_WIND_PR_36);
				break;
			case LLB_LEVEL_ICON:
				this.levelIcon = value;
				// No Item created
				break;
			case LLB_LEVEL:
				this.level = value;
				// No Item created
				break;
			case LLB_DATE:
				this.date = value;
				// No Item created
				break;
			case LLB_LEVEL_TEXT:
				this.levelText = value;
				// No Item created
				break;
			case LLB_HEADLINE:
				this.headLine = value;
				// No Item created
				break;
			case WX_SYNOPSIS_COMMENT_TEXT:
				label = r.getString(R.string.WX_SYNOPSIS_COMMENT_TEXT);
				break;
			case TRAVEL_ADVISOROY_COMMENT_TEXT:
				label = r.getString(R.string.TRAVEL_ADVISOROY_COMMENT_TEXT);
				break;
			case SNOWPACK_STRUCTURE_COMMENT_TEXT:
				label = r.getString(R.string.SNOWPACK_STRUCTURE_COMMENT_TEXT);
				break;
			case TENDENCY_COMMENT_TEXT:
				label = r.getString(R.string.TENDENCY_COMMENT_TEXT);
				break;

			default:
				break;

			}

			if (label != null) {
				MenuItem mi = new MenuItem();
				mi.setLabel(label);
				// Commissar-only tags get LLBHelper.COMMISSAR_MARKER as category; all other tags
				// keep a null category.
				if (tag.isCommissarOnly()) {
					cat = LLBHelper.COMMISSAR_MARKER;
				}
				mi.setCategory(cat);

				Screen s = null;
				// The second switch picks the target type; every tag that got a label above
				// appears in one of its two groups.
				switch (tag) {
				case LLB_PIC_TEMP:
				case LLB_PIC_SNOW_DIF_24:
				case LLB_PIC_SNOW_DIF_48:
				case LLB_PIC_SNOW_DIF_72:
				case LLB_PIC_TEMP_PR_12:
				case LLB_PIC_TEMP_PR_24:
				case LLB_PIC_TEMP_PR_36:
				case LLB_PIC_SNOW_ABS:
				case LLB_PIC_WIND:
				case LLB_PIC_WIND_PR_12:
				case LLB_PIC_WIND_PR_24:
				case LLB_PIC_WIND_PR_36:
				case LLB_PIC_AM:
				case LLB_PIC_PM:
					// The raw value becomes the image URL.
					s = new ImageScreen();
					((ImageScreen) s).setUrl(value);
					break;
				case WX_SYNOPSIS_COMMENT_TEXT:
				case TRAVEL_ADVISOROY_COMMENT_TEXT:
				case SNOWPACK_STRUCTURE_COMMENT_TEXT:
				case TENDENCY_COMMENT_TEXT:
					// The label doubles as the banner title, and the value is wrapped as its HTML
					// body.
					s = new BannerTextScreen();
					BannerTextScreen bt = (BannerTextScreen) s;
					bt.setTitle(label);
					HtmlText ht = new HtmlText();
					ht.setValue(value);
					bt.setHtmlText(ht);
					break;
				// Reached only if a tag got a label above but is missing from this switch; the
				// item is then dropped.
				default:
					// Just ignore values we didn't recognize...
					return;

				}
				mi.setTarget(s);
				// Adding the same tag twice, for example LLB_PIC_WIND, replaces the earlier item
				// in both maps.
				itemMap.put(tag.getOrderVal(), mi);
				this.tagMap.put(tag, mi);
			}
		}
	}
	
	
	/**
	 * Replaces the list with every collected item in order-value order. Leaves it empty when the
	 * map is null or empty.
	 */
	public void done(){
		this.getMenuItems().clear();
		if (itemMap!=null && !itemMap.isEmpty()){
			this.getMenuItems().addAll(itemMap.values());
		}
	}
}
