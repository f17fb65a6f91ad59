package com.ixberia.rgc.android.components;

import android.app.Activity;

/**
 * Fortschrittsanzeige, die den eingebauten Dialog der Startup-Synchronisation ersetzt
 * (RGCApplication.PROGRESS_CLASS).
 */
public interface IProgress {

    void show(Activity activity);

    void setProgress(int progress);

    void dismiss();
}
