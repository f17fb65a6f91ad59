package com.ixberia.rgc.android.synch;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Collects the not yet cached resources of one category and launches their downloads in batches;
 * the queue can end up empty.
 */
public class DownloadQueue implements DownloadDelegateListener {

	private static final Logger LOGGER = Logger.getLogger(DownloadQueue.class.getName());
	private List<CacheResource> queue;
	private DownloadQueueListener listener;
	private int nRequestsAtATime;
	private String user;
	private String password;
	private ResourceCategory resourceCategory;
	private ExternalResources parent;

	public DownloadQueue(ExternalResources parent, Set<String> resources, ResourceCategory resourceCategory, String user,
			String password, DownloadQueueListener listener) {
		this.parent = parent;
		this.user = user;
		this.password = password;
		this.resourceCategory = resourceCategory;
		this.listener = listener;

		// charge all the resources to retrieve in the queue:
		queue = new Vector<CacheResource>();
		// Only URLs whose extension matches the category and that are not already cached are
		// queued, each starting as QUEUED.
		for (String resourceUrl : resources) {
			if (isResourceInCategory(resourceUrl, this.resourceCategory)) {
				// check if it has to be retrieved at all:
				if(!parent.existsInCache(resourceUrl)){
					CacheResource resource = new CacheResource(resourceUrl);
					resource.setStatus(ReceiveStatus.QUEUED);
					queue.add(resource);
				}
			}
		}

	}

	/**
	 * Launches the requests for the queued resources, n at a time
	 * (all of them if n <= 0).
	 * @param n The number of requests to launch at a time
	 */
	public void startWithNAtATime(int n) {
		// 		Launch n requests at a time
		nRequestsAtATime = n;
		requestNextNResourcesInQueue();
	}

	/** Return the number of resources queued to be downloaded at present time */
	public int resourcesCount() {
		return queue.size();
	}

	/**
	 * The match is by URL extension only; an unknown extension gives a null MimeType, which
	 * matches no category.
	 */
	private boolean isResourceInCategory(String resourceUrl, ResourceCategory category) {
		MimeType mimeType = ExternalResources.getMimeTypeForResource(resourceUrl);

		switch (category) {
		case IMAGE:  // (jpg, png)
			return mimeType == MimeType.JPEG || mimeType == MimeType.PNG; 
		case PDF:
			return mimeType == MimeType.PDF;
		default:
			return false;
		}
	}

	/**
	 * Triggers the download for this resource
	 * @return true if a download was attempted, false if the resource was already in the cache
	 */
	private boolean cacheResource(String resourceUrl) {
		if(!parent.existsInCache(resourceUrl)){
			try{
				URL url = new URL(resourceUrl);
				String path = url.getFile();
				checkPathStaysInBase(path);
				// the cache keeps a resource under the last segment of its path (ExternalResources)
				File localFile = new File(getFilesDir(), new File(path).getName());
				Synchronizer.writeURLContentsToFile(url, null, user, password, localFile, null);
			}catch(Exception e) {
				LOGGER.warning(e.getClass().getSimpleName() + e.getMessage());
			}
			return true;
		}else{
			listener.queueResourceAlreadyInCache();
			return false;
		}
	}

	/**
	 * Checks and requests the next N resources in the queue
	 */
	private void requestNextNResourcesInQueue() {
		int requested = 0;

		for (CacheResource r : queue) {
			if (r.getStatus() == ReceiveStatus.QUEUED) {
				// requested is compared before it is incremented, so with n = 3 and five QUEUED
				// entries the first three are launched and the fourth breaks the loop; n <= 0
				// launches every queued entry.
				if (nRequestsAtATime <= 0 || requested++ < nRequestsAtATime) {
					// Set before the download so the entry is no longer QUEUED on later passes,
					// even when the download fails and its exception is only logged.
					r.setStatus(ReceiveStatus.REQESTED);
					boolean cached = cacheResource(r.getUrl());
					if (!cached) {
						// already in the cache: nothing to wait for
						r.setStatus(ReceiveStatus.RECEIVED);
					}
				} else{
					break; // stop launching requests once N have been launched
				}
			}
		}

		checkAllResponded();
	}

	/**
	 * The downloads run one after another, so every launched request has responded here: an entry
	 * now in the cache is RECEIVED, and the next N are launched while entries are still QUEUED.
	 */
	private void checkAllResponded() {
		boolean queued = false;
		for (CacheResource r : queue) {
			if (r.getStatus() == ReceiveStatus.REQESTED && parent.existsInCache(r.getUrl())) {
				r.setStatus(ReceiveStatus.RECEIVED);
			}
			queued |= r.getStatus() == ReceiveStatus.QUEUED;
		}
		if (queued) {
			requestNextNResourcesInQueue();
		}
	}

	private File getFilesDir(){
		return parent.getRootDir();
	}	

	/**
	 * Counts directory depth segment by segment and rejects any path that climbs above its start:
	 * "a/../../b" goes 1, 0, -1 and throws. "a/./b/../c" passes. Empty segments from leading or
	 * doubled slashes, and ".", leave the depth unchanged.
	 */
	private static void checkPathStaysInBase(String path) throws IOException {
		int depth = 0;
		for (String segment : path.split("/")) {
			if (segment.equals("..")) {
				if (--depth < 0) {
					throw new IOException("Resource path leaves the files directory: " + path);
				}
			} else if (segment.length() > 0 && !segment.equals(".")) {
				depth++;
			}
		}
	}

}
