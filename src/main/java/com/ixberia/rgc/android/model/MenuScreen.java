/*
 * Holds a menu of items together with the categories, display options, style and image used to
 * show it. The collection getters create their list or map on first call and then return that same
 * live object, so callers fill them directly; StatusReportScreen, for one, clears and refills the
 * item list. Scalar settings start with defaults: forwardOnSingleItem is true, the validity filter
 * is CURR, in-house mode is off, and isShowCategories reads false until showCategories is set.
 */
package com.ixberia.rgc.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A Screen with different MenuItems.
 * 
 */
public class MenuScreen extends Screen {

	private static final long serialVersionUID = 3083625322522266487L;
	/**
	 * Created as a HashMap on the first getCategories call, so its iteration order is not defined.
	 */
	protected Map<String, CategoryDeclaration> categories;
    protected List<CategoryDeclaration> categoriesOrder;
    protected List<MenuItem> menuItems;
    protected List<DisplayOption> displayOptions;
    protected MenuStyle style;
    protected Boolean showCategories;
	protected ImageItem img;
	protected boolean isConsiderInhouseMode = false;
	private boolean forwardOnSingleItem = true;
	private ValidityFilter validityFilter = ValidityFilter.CURR;
	
    public MenuScreen() {
    }

    public Map<String, CategoryDeclaration> getCategories() {
        if (categories == null) {
            categories = new HashMap<String, CategoryDeclaration>();
        }
        return categories;
    }

    /**
     * StatusReportScreen refills this list in done() and clears it in setItemMap, so the list
     * is shared state with that subclass.
     */
    public List<MenuItem> getMenuItems() {
        if (menuItems == null) {
            menuItems = new ArrayList<MenuItem>();
        }
        return menuItems;
    }

    public List<DisplayOption> getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new ArrayList<DisplayOption>();
        }
        return displayOptions;
    }

    public List<CategoryDeclaration> getCategoriesOrder() {
        if (categoriesOrder == null) {
            // Unlike the other lists, this one is a Vector, whose methods are synchronized.
            categoriesOrder = new Vector<CategoryDeclaration>();
        }
        return categoriesOrder;
    }

    public MenuStyle getStyle() {
        return style;
    }

    public void setStyle(MenuStyle style) {
        this.style = style;
    }

    public boolean isShowCategories() {
        // An unset (null) flag reads as false, so only an explicit Boolean.TRUE yields true.
        if (showCategories==null){
        	return false;
        } else 
        return showCategories;
    }

    /**
     * Passing null brings back the default false reading of isShowCategories.
     */
    public void setShowCategories(Boolean showCategories) {
        this.showCategories = showCategories;
    }

	public ImageItem getImg() {
		return img;
	}

	public void setImg(ImageItem img) {
		this.img = img;
	}

	public boolean isConsiderInhouseMode() {
		return isConsiderInhouseMode;
	}

	/**
	 * @param isConsiderInhouseMode the isConsiderInhouseMode to set
	 */
	public void setConsiderInhouseMode(boolean isConsiderInhouseMode) {
		this.isConsiderInhouseMode = isConsiderInhouseMode;
	}

	/**
	 * @return the validityFilter
	 */
	public ValidityFilter getValidityFilter() {
		return validityFilter;
	}

	/**
	 * @param validityFilter the validityFilter to set
	 */
	public void setValidityFilter(ValidityFilter validityFilter) {
		this.validityFilter = validityFilter;
	}

	public boolean isForwardOnSingleItem() {
		return forwardOnSingleItem;
	}

	/**
	 * @param forwardOnSingleItem the forwardOnSingleItem to set
	 */
	public void setForwardOnSingleItem(boolean forwardOnSingleItem) {
		this.forwardOnSingleItem = forwardOnSingleItem;
	}

}
