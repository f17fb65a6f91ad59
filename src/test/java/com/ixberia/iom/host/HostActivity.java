package com.ixberia.iom.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host-side shadow: an activity started by a LocalActivityManager (a tab's ActivityStack child)
 * gets its real parent from getParent(), and its finish() asks that parent, as on a device.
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

    /** A child activity's finish() goes to its parent's finishFromChild, as on a device. */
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
