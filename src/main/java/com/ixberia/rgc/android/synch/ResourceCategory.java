package com.ixberia.rgc.android.synch;

/**
 * Group of resources a DownloadQueue collects: IMAGE takes jpg and png, PDF takes pdf.
 */
public enum ResourceCategory {
	IMAGE, PDF
}
