/*
 * A ListItem that also stores an unlock code; it is always created marked, taking its title from
 * the target screen and no icon.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

public class RestrictedListItem extends ListItem {

    private String unlockCode;
    
    public RestrictedListItem(Screen targetScreen, String unlockCode) {
        super(targetScreen, true);
        this.unlockCode = unlockCode;
    }

    public void setUnlockCode(String unlockCode) {
        this.unlockCode = unlockCode;
    }

    public String getUnlockCode() {
        return unlockCode;
    }
    
}
