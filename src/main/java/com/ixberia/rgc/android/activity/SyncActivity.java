/*
 * Starts a synchronisation through SystemHelper.syncNow as soon as it is created; it sets no
 * layout and does not finish itself.
 */
package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ixberia.rgc.android.helpers.SystemHelper;

public class SyncActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemHelper.syncNow(this);
    }
}
