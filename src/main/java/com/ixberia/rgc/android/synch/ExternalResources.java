package com.ixberia.rgc.android.synch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ixberia.rgc.android.JRETestSettings;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.MapPinScreen;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.PDFScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.ScreenAction;
import com.ixberia.rgc.android.model.SynchResp;
import com.ixberia.rgc.android.model.URLScreen;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Manage the download and access to external resources.
 * Use it as singleton through getInstance().
 */
public class ExternalResources {

	/**
	 * Marks resources bundled with the app; such URLs are answered without any file lookup or
	 * download.
	 */
	private static final String LOCAL_PREFIX = "local://";

	private static final Logger LOGGER = Logger.getLogger(ExternalResources.class.getName());

	/**
	 * Created eagerly; callers reach it only through getInstance.
	 */
	private static ExternalResources INSTANCE = new ExternalResources();
	private File rootDir;
	/**
	 * Read only when getRootDir first resolves the root directory, so changing it afterwards has
	 * no effect.
	 */
	private boolean useInternal;

	private Context context;

	/**
	 * Do not allow to instantiate it for the singleton pattern.
	 */
	private ExternalResources() {
	}

	/**
	 * @return the ExternalResources singleton instance. The first call must pass the Context.
	 */
	public static ExternalResources getInstance() {
		return getInstance(null);
	}

	/**
	 * @return the ExternalResources singleton instance. The first call must pass the Context.
	 */
	public static ExternalResources getInstance(Context context) {
		// Only the first non-null context is kept, stored as its application context; later
		// contexts are ignored.
		if (context != null && INSTANCE.context == null) {
			INSTANCE.context = context.getApplicationContext();
		}
		return INSTANCE;
	}

	public void useInternalStorage(boolean value) {
		useInternal = value;
	}

	/**
	 * Returns false for a malformed URL or when the file could not be deleted.
	 */
	public boolean deleteFromCache(String urlStr) {
		try {
			URL url = new URL(urlStr);
			File file = getFileForURL(url);
			if (file != null) {
				return file.delete();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean existsInCache(String urlStr) {
		// Local resources always count as cached, so callers such as DownloadQueue never try to
		// download them.
		if (urlStr.length() >= LOCAL_PREFIX.length() && urlStr.startsWith(LOCAL_PREFIX)) {
			return true;
		}
		try {
			URL url = new URL(urlStr);
			File file = getFileForURL(url);
			if (file != null) {
				return file.exists();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Decided only by the suffix, case-sensitively: "a.PNG" or "x.png?v=2" yields null, and
	 * DownloadQueue.isResourceInCategory then matches no category.
	 */
	public static MimeType getMimeTypeForResource(String resourceURL) {
		MimeType mimeType = null;

		if (resourceURL.endsWith(".png")) {
			mimeType = MimeType.PNG;
		} else if (resourceURL.endsWith(".jpg") || resourceURL.endsWith(".jpeg")) {
			mimeType = MimeType.JPEG;
		} else if (resourceURL.endsWith(".pdf")) {
			mimeType = MimeType.PDF;
		}

		return mimeType;
	}

	public File getFileForURL(URL url) {
		return getFileForURL(url.getFile());
	}

	public File getRootDir() {
		// In a JRE test run the XML directory is the base; on a device it is the app's internal
		// files directory, which needs the stored Context, or external storage. The application
		// folder name comes from PersistentStorageSettings, and the directory is created if
		// absent.
		if (rootDir == null) {
			final File baseDir;
			if (JRETestSettings.getInstance().isRunningInJRE()) {
				baseDir = JRETestSettings.getInstance().getXmlDir();
			} else {
				if (useInternal) {
					baseDir = context.getFilesDir();
				} else {
					baseDir = Environment.getExternalStorageDirectory();
				}
			}
			rootDir = new File(baseDir, PersistentStorageSettings.getInstance().getAppDirName());
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
		}
		return rootDir;
	}

	public File getFileForURL(String url) {
		// Only the last segment names the file, so every resource lands in one flat directory and
		// two URLs ending in the same name share a file. Example: "/img/a/logo.png" gives
		// "logo.png". Since URL.getFile keeps the query, "/x.png?v=2" gives "x.png?v=2"; split
		// drops trailing empty strings, so "/img/" gives "img".
		String pathSegments[] = url.split("/");
		String fileName = pathSegments[pathSegments.length - 1];
		File dir = getRootDir();
		if (!dir.exists())
			dir.mkdir();
		return new File(dir, fileName);
	}

	/**
	 * Downloads each missing resource one after another, counting failed ones, and returns the
	 * failure ratio.
	 */
	public float cacheAllResourcesForSynchResp(SynchResp resp, List<CacheListener> listeners, String sslUser, String sslPassword) {
		// Calculate resources to always retrieve:
		Set<String> urls = resourceNamesForSynchResp(resp);

		int retrievalErrors = 0;
		for (String resourceUrl : urls) {

			fireStartedCachingResources(urls.size(), listeners);

			if (!existsInCache(resourceUrl)) {
				/* new resource, we retrieve it */
				try {
					URL url = new URL(resourceUrl);
					File file = getFileForURL(url);

					if (file != null) {
						Synchronizer.writeURLContentsToFile(url, null, sslUser, sslPassword, file, null);
					} else {
						LOGGER.warning("Unable to write to SD card");
					}

					// Reached only when the download threw nothing, so listeners hear of
					// successful retrievals only.
					fireResourceCached(listeners);
				} catch (Exception e) {
					retrievalErrors++;
					LOGGER.warning(resourceUrl + " --> error on retrieving file: " + e.toString());
				}

			} else {
				LOGGER.fine("cacheResource resource already exists, ignoring: " + resourceUrl);
				fireResourceAlreadyInCache(listeners);
			}

		}
		fireAllResourcesCached(listeners);
		// Example: 1 failure among 4 URLs gives 0.25; an empty set returns 0 instead of dividing
		// by zero.
		return urls.size() > 0 ? (float) retrievalErrors / urls.size() : 0;
	}

	private static void fireStartedCachingResources(int resourceCount, List<CacheListener> listeners) {
		for (CacheListener listener : listeners) {
			listener.startedCachingResources(resourceCount);
		}
	}

	private static void fireResourceCached(List<CacheListener> listeners) {
		for (CacheListener listener : listeners) {
			listener.resourceCached();
		}
	}

	private static void fireResourceAlreadyInCache(List<CacheListener> listeners) {
		for (CacheListener listener : listeners) {
			listener.resourceAlreadyInCache();
		}
	}

	private static void fireAllResourcesCached(List<CacheListener> listeners) {
		for (CacheListener listener : listeners) {
			listener.allResourcesCached();
		}
	}

	/**
	 * @return Returns the full list of resources in the synch resp.
	 */
	public Set<String> resourceNamesForSynchResp(SynchResp resp) {
		return resourceNamesForAppContents(resp.getContents());
	}

	/**
	 * @return Returns the full list of resources in the app contents.
	 */
	public Set<String> resourceNamesForAppContents(Map<String, Content> appContents) {
		// A set, so a URL referenced from several screens is collected, and later downloaded,
		// once.
		Set<String> resources = new HashSet<String>();
		for (Content content : appContents.values()) {
			if (content != null) {
				if (content.getScreen() != null) {
					addResourcesForScreen(content.getScreen(), resources);
				}
			}
		}
		return resources;
	}

	/**
	 * Dispatches on the concrete screen type; the cast requires image, PDF and map-pin screens to
	 * be URLScreens, and menu, POI, banner and action screens recurse into their target screens.
	 */
	private void addResourcesForScreen(Screen screen, Set<String> outResources) {
		if (screen instanceof MenuScreen) {
			addResourcesForMenuScreen((MenuScreen) screen, outResources);
		} else if (screen instanceof ImageScreen || (screen instanceof PDFScreen) || screen instanceof MapPinScreen) {
			addResourcesForURLScreen((URLScreen) screen, outResources);
		} else if (screen instanceof POIScreen) {
			POIScreen poiScreen = (POIScreen) screen;
			for (POIScreen.Poi poi : poiScreen.getPois()) {
				addResourcesForPOI(poi, outResources);
			}
		} else if (screen instanceof BannerTextScreen) {
			addResourcesForBannerTextScreen((BannerTextScreen) screen, outResources);
		} else if (screen instanceof ActionScreen) {
			addResourcesForActionScreen((ActionScreen) screen, outResources);
		} else {
			// other screens: no external resources to cache
		}
	}

	/**
	 * Only ScreenAction entries contribute, through their target screen.
	 */
	private void addResourcesForActionScreen(ActionScreen screen, Set<String> outResources) {
		for (Action action : screen.getActions()) {
			if (action instanceof ScreenAction) {
				ScreenAction screenAction = (ScreenAction) action;
				addResourcesForScreen(screenAction.getTarget(), outResources);
			}
		}
	}

	private void addResourcesForBannerTextScreen(BannerTextScreen screen, Set<String> outResources) {
		if (screen.getImg() != null) {
			addResourcesForImageItem(screen.getImg(), outResources);
		}
		if (screen.getButton() != null) {
			addResourcesForScreen(screen.getButton().getTarget(), outResources);
		}
	}

	/**
	 * An item without a URL is only logged at fine level.
	 */
	private void addResourcesForImageItem(ImageItem item, Set<String> outResources) {
		if (item.getUrl() != null) {
			outResources.add(item.getUrl());
		} else {
			LOGGER.fine("url of image item is nil or already contained.");
		}
	}

	private void addResourcesForURLScreen(URLScreen screen, Set<String> outResources) {
		if (screen.getUrl() != null) {
			outResources.add(screen.getUrl());
		}
	}

	/**
	 * Collects the logo and thumbnail, then each amend-menu item's image and, recursively, its
	 * target screen.
	 */
	private void addResourcesForPOI(POIScreen.Poi poi, Set<String> outResources) {
		if (poi.getLogo() != null) {
			outResources.add(poi.getLogo());
		}
		if (poi.getThumb() != null) {
			outResources.add(poi.getThumb());
		}
		if (poi.getAmendMenu() != null) {
			for (MenuItem item : poi.getAmendMenu().getMenuItems()) {
				if (item.getImg() != null) {
					outResources.add(item.getImg());
				}
				addResourcesForScreen(item.getTarget(), outResources);
			}
		}
	}

	/**
	 * The header image counts only when both the image item and its URL are set.
	 */
	private void addResourcesForMenuScreen(MenuScreen scr, Set<String> outResources) {
		if (scr.getImg() != null && scr.getImg().getUrl() != null) {
			outResources.add(scr.getImg().getUrl());
		}
		for (MenuItem item : scr.getMenuItems()) {

			if (item.getImg() != null) {
				outResources.add(item.getImg());
			}
			addResourcesForScreen(item.getTarget(), outResources);

		}
	}

	/**
	 * @return the path in the file system for the cache (null if not exists).
	 */
	public File filePathForCachedFile(String resURL, Context context) {
		// Returns null for local resources even though existsInCache reports them as present.
		if (resURL.length() >= LOCAL_PREFIX.length() && resURL.startsWith(LOCAL_PREFIX)) {
			// local resources have no file in the cache
			return null;
		}
		if (existsInCache(resURL)) {
			try {
				URL url = new URL(resURL);
				return getFileForURL(url);
			} catch (MalformedURLException e) {
				LOGGER.warning(resURL + ": " + e.getClass().getSimpleName() + " " + e.getMessage());
			}
		}
		return null;
	}

	/** @return a Drawable from the cache (null if not exists). */
	public Drawable drawableFromCache(String resURL, Context context) {
		if (resURL.length() >= LOCAL_PREFIX.length() && resURL.startsWith(LOCAL_PREFIX)) {
			String value = resURL.substring(LOCAL_PREFIX.length());
			Drawable d;
			try {
				// try to access by resource id
				int id = Integer.parseInt(value.toLowerCase());
				d = context.getResources().getDrawable(id);
			} catch (Exception e) {
				// try to access by image name
				value = value.indexOf(".") != -1 ? value.substring(0, value.lastIndexOf(".")) : value;
				int id = context.getResources().getIdentifier(value.toLowerCase(), "drawable", context.getPackageName());
				d = context.getResources().getDrawable(id);
			}
			return d;
		}
		// Decodes the cached file at its path; a malformed URL is logged and gives null.
		if (existsInCache(resURL)) {
			try {
				URL url = new URL(resURL);
				File file = getFileForURL(url);
				if (file != null) {
					return Drawable.createFromPath(file.getAbsolutePath());
				}
			} catch (MalformedURLException e) {
				LOGGER.warning(resURL + ": " + e.getClass().getSimpleName() + " " + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * @return a Drawable either from the cache, or as a new request to the web (null if not exists).
	 */
	public Drawable drawableFromCacheOrWeb(String resURL, Context context, String sslUser, String sslPassword) {
		File file = null;
		// The cache, including local resources, is tried first, so the network is used only when
		// it gives no Drawable.
		Drawable d = drawableFromCache(resURL, context);
		if (d != null)
			return d;
		try {
			URL url = new URL(resURL);
			file = getFileForURL(url);
			if (file != null) {
				// The download is written to the same cache file, so a later drawableFromCache
				// call finds it; any failure is logged and null is returned.
				Synchronizer.writeURLContentsToFile(url, null, sslUser, sslPassword, file, null);
				d = Drawable.createFromPath(file.getAbsolutePath());
			} else {
				LOGGER.warning("Unable to write to SD card");
			}
		} catch (Exception e) {
			LOGGER.warning(resURL + " --> " + (file != null ? file.getAbsolutePath() : null) + ": " + e.getClass().getSimpleName() + " " + e.getMessage());
		}
		return d;
	}

	/** @return the resource Id (int) from the url (0 if not found). */
	public int getResourceForUrl(String resURL) {
		if (resURL.length() >= LOCAL_PREFIX.length() && resURL.startsWith(LOCAL_PREFIX)) {
			final String value = resURL.substring(LOCAL_PREFIX.length());
			try {
				// try to access by resource id
				return Integer.parseInt(value.toLowerCase());
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

}
