package com.ixberia.rgc.android.content;

import android.graphics.Bitmap;
import android.util.Log;

import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.CallAction;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.GoogleMapsPinScreen;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.MailAction;
import com.ixberia.rgc.android.model.MapPinScreen;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.PDFScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.ScreenAction;
import com.ixberia.rgc.android.model.WebAction;
import com.ixberia.rgc.android.model.WebScreen;

public class ListItem {

	private String title;
	private String icon;
	private Screen targetScreen;
	private Action action;
	private boolean marked;
	private Bitmap bitmapIcon;
	
	private String banner;
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param targetScreen
	 * @param iconRes
	 */
	public ListItem(Screen targetScreen, int iconRes) {
		this(targetScreen, iconRes, false);
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param targetScreen
	 * @param marked true if menu item is already visited (activity log)
	 */
	public ListItem(Screen targetScreen, boolean marked) {
		this(targetScreen, 0, marked);
	}
	

    
	/**
	 * Creates a new ListItem for menu lists
	 * @param targetScreen
	 * @param iconRes
	 * @param marked
	 */
	public ListItem(Screen targetScreen, int iconRes, boolean marked) {
		this.title = targetScreen.getTitle();
		// An iconRes of 0 or below leaves the icon null.
		if (iconRes > 0) this.icon = "local://" + iconRes; 
		this.targetScreen = targetScreen;
		this.marked = marked;
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param menuItem
	 */
	public ListItem(MenuItem menuItem) {
		this(menuItem, false);
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param menuItem
	 * @param iconRes
	 */
	public ListItem(MenuItem menuItem, int iconRes) {
		this(menuItem, iconRes, false);
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param menuItem
	 * @param marked true if menu item is already visited (activity log)
	 */
	public ListItem(MenuItem menuItem, boolean marked) {
		this(menuItem, 0, marked);
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param menuItem
	 * @param iconRes
	 * @param marked
     */
	public ListItem(MenuItem menuItem, int iconRes, boolean marked) {
		this.title = menuItem.getLabel();
		// A positive iconRes overrides the menu item's own image.
		if (iconRes > 0) {
			this.icon = "local://" + iconRes;
		} else {
			this.icon = menuItem.getImg();
		}
		this.bitmapIcon = menuItem.getBitmapImg();
		this.targetScreen = menuItem.getTarget();
		this.marked = marked;
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param content
	 */
	public ListItem(Content content) {
		this(content, 0, false);
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param content
	 * @param iconRes
	 */
	public ListItem(Content content, int iconRes) {
		this(content, iconRes, false);
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param content
	 * @param marked
	 */
	public ListItem(Content content, boolean marked) {
		this(content, 0, marked);
	}

	/**
	 * Creates a new ListItem for menu lists
	 * @param content
	 * @param iconRes
	 * @param marked
     */
	public ListItem(Content content, int iconRes, boolean marked) {
		this(content, iconRes, marked, null);
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param content
	 * @param banner
	 */
	public ListItem(Content content, String banner) {
		this(content, 0, false, banner);
	}

	/**
	 * Creates a new ListItem for menu lists
	 * @param content
	 * @param iconRes
	 * @param banner
     */
	public ListItem(Content content, int iconRes, String banner) {
		this(content, iconRes, false, banner);
	}
	
	/**
	 * Creates a new ListItem for menu lists
	 * @param appContent
	 * @param iconRes
	 * @param marked  true if menu item is already visited (activity log)
	 * @param banner
	 */
	public ListItem(Content appContent, int iconRes, boolean marked, String banner) {
		// Any Exception here, including a null content or screen, is only logged. The item is then
		// left partly filled, possibly with null title and target screen.
		try{
			if (appContent == null ){
				throw new NullPointerException("AppContent is null. iconRes: "+iconRes+
						" banner "+banner);
			}
			if (appContent.getScreen() == null ){
				throw new NullPointerException("AppContent Screen is null: "+appContent.getConnectorId());
			}
			
			this.title = appContent.getScreen().getTitle();
			// the previous assignment could be null.
			if(title == null) title = "";
			
			if (iconRes > 0)
				this.icon = "local://" + iconRes;
			
			this.targetScreen = appContent.getScreen();
			this.marked = marked;
	
			// banner and image may both be missing
			if (banner != null)
				setBanner(banner);
			else{
				try{
					ImageItem imageItem = null;
		
					if (appContent.getScreen() instanceof MenuScreen){
						imageItem = ((MenuScreen)appContent.getScreen()).getImg();
					}else if (appContent.getScreen() instanceof BannerTextScreen){
						imageItem = ((BannerTextScreen)appContent.getScreen()).getImg();
					}
		
					if (imageItem != null)
						setBanner(imageItem.getUrl());
		
					}catch(NullPointerException e){
					Log.e("RGC ListItem","Error: Banner for AppContent ["+appContent.getConnectorId()+"] is null");
				}
			}
		
		// catching null objects and logging.
		}catch(Exception e){
			Log.e("RGC ListItem","Error: An AppContent seems to be NULL! "+e.getMessage());
		}
	}

	/**
	 * Creates a new ListItem for menu lists
	 * @param action
	 */
	public ListItem(Action action) {
		// Icon and target screen stay null for action items, and marked is false.
		this.setAction(action);
		
		if(action instanceof CallAction) {
			// A null or empty label falls back to a fixed default text per action type.
			title = (action.getLabel() != null && !action.getLabel().equals("")) ? action.getLabel() : "Anrufen";
		} else if(action instanceof MailAction) {
			title = (action.getLabel() != null && !action.getLabel().equals("")) ? action.getLabel() : "E-Mail";
		} else if(action instanceof WebAction) {
			title = (action.getLabel() != null && !action.getLabel().equals("")) ? action.getLabel() : "Das Angebot im Web";
		} else if(action instanceof ScreenAction) {
			ScreenAction screenAction = (ScreenAction)action;
			
			// Map pin and POI targets always use the screen title and ignore the label. PDF
			// targets use the screen title, with a default when it is empty.
			if((screenAction.getTarget() instanceof GoogleMapsPinScreen) || (screenAction.getTarget() instanceof POIScreen)) {
				title = screenAction.getTarget().getTitle();
			} else if(screenAction.getTarget() instanceof PDFScreen) {
				title = (screenAction.getTarget().getTitle() != null && !screenAction.getTarget().getTitle().equals("")) ? screenAction.getTarget().getTitle() : "Coupon anzeigen";
			} else if(screenAction.getTarget() instanceof MapPinScreen) {
			    title = (action.getLabel() != null && !action.getLabel().equals("")) ? action.getLabel() : "Lageplan";
			} else if(screenAction.getTarget() instanceof ReservationScreen) {
			    title = (action.getLabel() != null && !action.getLabel().equals("")) ? action.getLabel() : "Reservieren";
			} else if(screenAction.getTarget() instanceof BannerTextScreen) {
				title = (action.getLabel() != null && !action.getLabel().equals("")) ? action.getLabel() : "No Title";
			} else if(screenAction.getTarget() instanceof WebScreen) {
				title = (action.getLabel() != null && !action.getLabel().equals("")) ? action.getLabel() : "Das Angebot im Web";
			} 
			else {
				title = screenAction.getTarget().getTitle();
			}
		}
	

		
		// Something with the action went wrong
		// So set the action label
		if(title == null) {
			title = action.getLabel();
		}
	}
	
	/**
	 * Returns the title of the ListItem
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Sets the title of the ListItem
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Returns the icon of the ListItem
	 * @return
	 */
	public String getIcon() {
		return icon;
	}
	
	/**
	 * Sets the icon of the ListItem
	 * @param icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTargetScreen(Screen targetScreen) {
		this.targetScreen = targetScreen;
	}

	public Screen getTargetScreen() {
		return targetScreen;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setBitmapIcon(Bitmap bitmapIcon) {
		this.bitmapIcon = bitmapIcon;
	}

	public Bitmap getBitmapIcon() {
		return bitmapIcon;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getBanner() {
		return banner;
	}

}
