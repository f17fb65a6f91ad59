package com.ixberia.iom.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host-side shadow that lets the real TabActivity build its TabHost and start the tabs' activities. */
@Implements(TabActivity.class)
public class HostTabActivity extends HostActivityGroup {
}
