package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.ShareItem;

/**
 * Parent of a ShareItemDelegate; it receives the item of a shareItem element. The item is null
 * when its xsi:type was unknown.
 */
public interface ShareItemDelegateParent {

	public void shareItemHandled(ShareItem shareItem);
}
