package com.ixberia.rgc.android;

import java.io.File;

/**
 * Settings for running the framework in a plain JRE instead of on a device. ExternalResources asks
 * it when it first works out its cache directory: when running in a JRE the cache lives below
 * getXmlDir() instead of the device storage. The app runs on a device (Robolectric plays one),
 * so it answers false.
 */
public class JRETestSettings {

	private static final JRETestSettings INSTANCE = new JRETestSettings();

	private boolean runningInJRE;
	private File xmlDir;

	private JRETestSettings() {
	}

	public static JRETestSettings getInstance() {
		return INSTANCE;
	}

	public boolean isRunningInJRE() {
		return runningInJRE;
	}

	/**
	 * @return the directory that takes the place of the device storage in a JRE.
	 */
	public File getXmlDir() {
		return xmlDir;
	}
}
