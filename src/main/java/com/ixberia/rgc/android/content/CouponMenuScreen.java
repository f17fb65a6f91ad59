/*
 * MenuScreen variant whose setters write the inherited menu items, display options, categories and
 * category order directly, and whose addMenuItem creates the item list on first use.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.CategoryDeclaration;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CouponMenuScreen extends MenuScreen {

	/**
	 * Fixed serialization id keeps stored instances readable after recompiling.
	 */
	private static final long serialVersionUID = -1071080275064479968L;

	public CouponMenuScreen() {
        super();
    }
	
	/**
	 * Adds a MenuItem to the MenuScreen
	 * @param menuItem
	 */
	public void addMenuItem(MenuItem menuItem) {
		// A null list is replaced by an empty LinkedList before appending, so the first add never
		// fails; a list set earlier is appended to in place.
		if(this.menuItems != null) {
			this.menuItems.add(menuItem);
		} else {
			this.setMenuItems(new LinkedList<MenuItem>());
			this.menuItems.add(menuItem);
		}
	}

	/**
	 * Sets a list of MenuItems
	 * @param menuItems 
	 */
	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}
	
	
	public void setDisplayOptions(List<DisplayOption> displayOptions) {
		this.displayOptions = displayOptions;
	}


	public void setCategories(Map<String, CategoryDeclaration> categories) {
		this.categories = categories;
	}

	public void setCategoriesOrder(List<CategoryDeclaration> categoriesOrder) {
		this.categoriesOrder = categoriesOrder;
	}
	
}
