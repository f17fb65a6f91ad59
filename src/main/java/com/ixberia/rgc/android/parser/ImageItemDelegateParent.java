package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.ImageItem;

/**
 * Parent of an ImageItemDelegate; it receives the image of an img element.
 */
public interface ImageItemDelegateParent {

	public void imageItemHandled(ImageItem item);
}
