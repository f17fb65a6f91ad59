package com.ixberia.iom.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host-side shadow that calls through to the real TabHost.TabSpec (intent content, indicators). */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
