package com.ixberia.rgc.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of all screens. ScreenDelegate fills title, layoutKey, the navbar and banner actions and
 * the properties; the subclasses add their own content.
 */
public class Screen implements Serializable {

	private static final long serialVersionUID = -3187417405867263165L;

	protected String title;
	protected String layoutKey;
	/**
	 * Both action lists stay null when the screen has none, so callers check them for null.
	 */
	protected ActionList navbarActions;
	protected ActionList bannerActions;
	/**
	 * Values are Strings from property elements or Screens from screenProperty elements.
	 */
	protected Map<String, Object> properties;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLayoutKey() {
		return layoutKey;
	}

	public void setLayoutKey(String layoutKey) {
		this.layoutKey = layoutKey;
	}

	public ActionList getNavbarActions() {
		return navbarActions;
	}

	public void setNavbarActions(ActionList navbarActions) {
		this.navbarActions = navbarActions;
	}

	public ActionList getBannerActions() {
		return bannerActions;
	}

	public void setBannerActions(ActionList bannerActions) {
		this.bannerActions = bannerActions;
	}

	/**
	 * Created on first access, so this never returns null. Returned as a raw Map, because callers
	 * read it both as Map&lt;String, Object&gt; and as Map&lt;String, String&gt;.
	 */
	@SuppressWarnings("rawtypes")
	public Map getProperties() {
		if (properties == null) {
			properties = new HashMap<String, Object>();
		}
		return properties;
	}
}
