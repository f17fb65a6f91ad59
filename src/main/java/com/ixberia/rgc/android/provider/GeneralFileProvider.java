package com.ixberia.rgc.android.provider;

import android.support.v4.content.FileProvider;

/**
 * FileProvider der App; im Manifest unter der Authority "&lt;package&gt;.file.provider"
 * eingetragen.
 */
public class GeneralFileProvider extends FileProvider {
}
