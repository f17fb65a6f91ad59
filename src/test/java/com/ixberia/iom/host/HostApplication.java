package com.ixberia.iom.host;

import android.support.v4.content.FileProvider;

import com.ixberia.iom.IOMApplication;
import com.ixberia.iom.helper.RoleHelper;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.AbstractTabHostActivity;
import com.ixberia.rgc.android.activity.TakePictureActivity;
import com.ixberia.rgc.android.calendar.model.EventHandler;
import com.ixberia.rgc.android.service.UploadService;
import com.ixberia.rgc.android.synch.ExternalResources;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the host starts it for each test (robolectric.properties): tests share one JVM, and
 * with it the app's static state, while on a phone each start of the app is a new process. This
 * puts back what a new process starts with, then starts IOMApplication as it is.
 */
public class HostApplication extends IOMApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(RoleHelper.class, "ROLE", RoleHelper.Role.UNKNOWN);
        ReflectionHelpers.setField(ExternalResources.getInstance(), "rootDir", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        TakePictureActivity.BITMAP_PATH = null;
        UploadService.isComment(false);
        RGCApplication.appContentIDs = new String[]{RGCApplication.ID_VERANSTALTUNGEN};
        RGCApplication.STATUS = null;
        // what a caller of the framework hands in
        RGCApplication.SCREEN_HANDLER = null;
        RGCApplication.COUPON_OBSERVER = null;
        RGCApplication.COUPON_VALIDITY = null;
        RGCApplication.DEFAULT_BANNER = 0;
        RGCApplication.MY_LOCATION = null;
        RGCApplication.PROGRESS_CLASS = null;
        RGCApplication.CLIENT_FACEBOOK_ID = null;
        AbstractTabHostActivity.instance = null;
        super.onCreate();
        // EventHandler reads the settings that onCreate sets, on its first use
        EventHandler.setMenuScreen(null);
        ReflectionHelpers.setStaticField(EventHandler.class, "events", null);
    }
}
