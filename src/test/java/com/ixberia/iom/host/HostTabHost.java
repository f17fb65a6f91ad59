package com.ixberia.iom.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host-side shadow that calls through to the real TabHost, so that a tab's activity starts. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
