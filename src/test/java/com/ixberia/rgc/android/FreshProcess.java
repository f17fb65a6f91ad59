package com.ixberia.rgc.android;

import com.ixberia.iom.helper.RoleHelper;
import com.ixberia.rgc.android.activity.TakePictureActivity;
import com.ixberia.rgc.android.calendar.model.EventHandler;
import com.ixberia.rgc.android.service.UploadService;
import com.ixberia.rgc.android.synch.ExternalResources;

import org.robolectric.util.ReflectionHelpers;

/**
 * Tests share one JVM, and with it the app's static state; on a phone each start of the app is a
 * new process. This puts back what the tests here rely on.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void start() {
        ReflectionHelpers.setStaticField(RoleHelper.class, "ROLE", RoleHelper.Role.UNKNOWN);
        ReflectionHelpers.setField(ExternalResources.getInstance(), "rootDir", null);
        EventHandler.setMenuScreen(null);
        ReflectionHelpers.setStaticField(EventHandler.class, "events", null);
        TakePictureActivity.BITMAP_PATH = null;
        UploadService.isComment(false);
    }
}
