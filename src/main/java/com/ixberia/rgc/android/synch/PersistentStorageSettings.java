/*
 * Holds, in one shared instance, the application directory name (default "rgcDefault") that
 * ExternalResources.getRootDir places under its base directory, and forwards the storage choice to
 * ExternalResources.
 */
package com.ixberia.rgc.android.synch;

import android.content.Context;

/**
 * Platform specific configuration settings for persistent storage.
 */
public class PersistentStorageSettings {
	
	private String appDirName = "rgcDefault";

	public String getAppDirName() {
		return appDirName;
	}
	
	public void setAppDirName(String appDirName) {
		this.appDirName = appDirName;
	}
	
	private static final PersistentStorageSettings INSTANCE = new PersistentStorageSettings();
	
	public static PersistentStorageSettings getInstance(){
		return INSTANCE;
	}
	public void useInternalStorage(Context context, boolean value){
		ExternalResources.getInstance(context).useInternalStorage(value);
	}
}
