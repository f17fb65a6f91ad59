package com.ixberia.iom.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host-side shadow that lets the real ActivityGroup run its LocalActivityManager. */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends HostActivity {
}
