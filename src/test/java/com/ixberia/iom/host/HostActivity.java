package com.ixberia.iom.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host-side shadow: an activity started by a LocalActivityManager (a tab's ActivityStack child)
 * gets its real parent from getParent() and hands finish() to it, as on a device.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        return ReflectionHelpers.getField(realActivity, "mParent");
    }

    /** As on a device, a child of an activity group hands its finish to the group. */
    @Implementation
    @Override
    protected void finish() {
        Activity parent = getParent();
        if (parent != null) {
            parent.finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }
}
