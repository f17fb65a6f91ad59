package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.MenuScreen;

/**
 * Abstract activity for classes, containing a Listview with children.
 */
public abstract class AbstractRootListScreenActivity extends RootScreenActivity {

    /** Adapter for views with icon items */
    protected BaseAdapter iconMenuListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected abstract void loadMenuItems();

    /**
     * Retrieves MenuScreen root data of {@link com.ixberia.rgc.android.model.Content} and sets its banner image, or
     * clears it if the url is null
     * 
     * @param rootContent
     *            the root
     * @param bannerUrl
     *            url of the banner image
     * @return the rootContent
     */
    protected Content getAppContentAndSetBanner(Content rootContent, String bannerUrl) {
        // Only a root whose screen is a MenuScreen is changed. Any other input, including null, is
        // returned as is.
        if (rootContent != null && rootContent.getScreen() != null && rootContent.getScreen() instanceof MenuScreen) {
            ImageItem imageItem = null;
            // A null bannerUrl sets the image to null and removes the banner. The passed object is
            // changed in place and returned.
            if (bannerUrl != null) {
                imageItem = new ImageItem();
                imageItem.setUrl(bannerUrl);
            }
            ((MenuScreen) rootContent.getScreen()).setImg(imageItem);
        }
        return rootContent;
    }
}
