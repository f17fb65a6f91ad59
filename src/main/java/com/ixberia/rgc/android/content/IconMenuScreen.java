/*
 * Holds the data for an icon menu: either a flat list of ListItems or ListItems grouped under
 * section keys, plus colours, background resources and an optional banner image. Each constructor
 * fills only one of the two forms, and the other keeps its empty default. Items go into the flat
 * list with addMenuItem and into a section with addGroupedListItem.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.Screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen with a list of icon menu items, optionally grouped by section
 */
public class IconMenuScreen extends Screen {
    private static final long serialVersionUID = 1L;

    // Menu items
    private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    /**
     * LinkedHashMap keeps sections in the order their keys were first added, as long as no setter
     * replaces the map.
     */
    private Map<String, List<ListItem>> groupedListItems = new LinkedHashMap<String, List<ListItem>>();
    
    /**
     * Colour and resource ints stay 0 until their setters are called.
     */
    private int listTextColor;
    
    private int listItemBackgroundResource;
    private int[] listItemBackgroundResourceArray;
    
    private int sectionHeaderTextColor;
    private int sectionHeaderBackgroundResource;
    
    private ImageItem img;
    
    public IconMenuScreen(String title, ArrayList<ListItem> listItems) {
    	this.setTitle(title);
        // Stores the caller's list itself; a null list makes later addMenuItem calls throw.
        this.listItems = listItems;
    }
    
    public IconMenuScreen(String title, ArrayList<ListItem> listItems, String banner) {
        this.setTitle(title);
        this.listItems = listItems;
        // The banner URL is wrapped in a new ImageItem, which getImg returns.
        this.img = new ImageItem();
        this.img.setUrl(banner);
    }
    
    /**
     * The flat list stays the empty default, so getListItems returns an empty list.
     */
    public IconMenuScreen(String title, Map<String, List<ListItem>>groupedListItems) {
    	this.setTitle(title);
        this.groupedListItems = groupedListItems;
    }

    /**
     * Same field as getListItems; both name pairs read and write listItems.
     */
    public ArrayList<ListItem> getMenuItems() {
        return listItems;
    }

    public void setMenuItems(ArrayList<ListItem> menuItems) {
        this.listItems = menuItems;
    }
    
    /**
     * Adds a @see ListItem to the menu list
     * 
     * @param listItem
     */
    public void addMenuItem(ListItem listItem) {
        listItems.add(listItem);
    }
    
    public void setGroupedListItems(Map<String, List<ListItem>> groupedListItems) {
    	this.groupedListItems = groupedListItems;
    }
    
    public Map<String, List<ListItem>> getGroupedListItems() {
    	return this.groupedListItems;
    }
    
    public void addGroupedListItem(String key, ListItem listItem) {
    	
    	// Creates a section list on first use of a key, else appends to it. Example: adding A:x,
    	// B:y, A:z gives A=[x,z], B=[y].
    	if(!this.groupedListItems.containsKey(key)) {
    		ArrayList<ListItem> groupedMenuItem = new ArrayList<ListItem>();
    		groupedMenuItem.add(listItem);
    		this.groupedListItems.put(key, groupedMenuItem);	
    	} else {
    		this.groupedListItems.get(key).add(listItem);
    	}
    }

    public ArrayList<ListItem> getListItems() {
        return listItems;
    }

    public void setListItems(ArrayList<ListItem> menuItems) {
        this.listItems = menuItems;
    }

	public int getListTextColor() {
		return listTextColor;
	}

	public void setListTextColor(int listTextColor) {
		this.listTextColor = listTextColor;
	}

	public int getListItemBackgroundResource() {
		return listItemBackgroundResource;
	}

	public void setListItemBackgroundResource(int listItemBackgroundResource) {
		this.listItemBackgroundResource = listItemBackgroundResource;
	}
	
	public int[] getListItemBackgroundResourceArray() {
		return listItemBackgroundResourceArray;
	}

	public void setListItemBackgroundResourceArray(int[] listItemBackgroundResourceArray) {
		this.listItemBackgroundResourceArray = listItemBackgroundResourceArray;
	}

	public int getSectionHeaderTextColor() {
		return sectionHeaderTextColor;
	}

	public void setSectionHeaderTextColor(int sectionHeaderTextColor) {
		this.sectionHeaderTextColor = sectionHeaderTextColor;
	}

	public int getSectionHeaderBackgroundResource() {
		return sectionHeaderBackgroundResource;
	}

	public void setSectionHeaderBackgroundResource(
			int sectionHeaderBackgroundResource) {
		this.sectionHeaderBackgroundResource = sectionHeaderBackgroundResource;
	}

	/**
	 * Replaces any banner image set by the three-argument constructor.
	 */
	public void setImg(ImageItem img) {
		this.img = img;
	}

	public ImageItem getImg() {
		return img;
	}
	
}
