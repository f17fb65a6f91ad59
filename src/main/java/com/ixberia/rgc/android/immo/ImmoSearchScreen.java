/*
 * A Screen holding the content ids given at construction, and the getter returns that same array.
 */
package com.ixberia.rgc.android.immo;

import com.ixberia.rgc.android.model.Screen;

public class ImmoSearchScreen extends Screen {

	private String[] contentIds;
	
	public ImmoSearchScreen(String... contentIds){
		this.contentIds = contentIds;
	}

	public String[] getContentIds() {
		return contentIds;
	}

}
