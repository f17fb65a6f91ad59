package com.ixberia.rgc.android.synch;

import android.content.Context;

import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.SynchResp;
import com.ixberia.rgc.android.parser.RGCParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import net.iharder.Base64;
import org.xml.sax.SAXException;

/**
 * Synchronizes application data.
 */
public class Synchronizer {

	private static final Logger LOGGER = Logger.getLogger("RGC " + Synchronizer.class.getName());

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	public static int CONNECTION_TIMEOUT = 30000;

	/**
	 * Ratio of resources that is allowed to fail before a
	 * <code>ResourcePercentageLowException</code> is thrown.
	 */
	public static float MAX_RES_LOAD_FAIL_PERCENTAGE = 0.2f;

	private URL serverURL;
	private String[] contentRoots;

	private File newSRPath;
	private File oldSRPath;
	private File mergedSRPath;

	private String user;
	private String password;

	private List<CacheListener> cacheListeners;
	private String defaultLanguage;
	private List<String> supportedLanguages;

	/**
	 * Static, so the map is shared by all instances and applied on every later synchronize call
	 * until replaced.
	 */
	private static Map<String, String> additionalResources;

	/**
	 * Sets additional resources to be downloaded during the synchronization
	 * process. Keys are content connector ids. Values are URLs where to find
	 * the resources.
	 * 
	 * @param addResources
	 *            Dictionary of additional resources.
	 */
	public static void downloadAdditionalResources(
			Map<String, String> addResources) {
		additionalResources = addResources;
	}

	/**
	 * Creates a <code>Synchronizer</code> object for a given server url and
	 * user password credentials.
	 * 
	 * @param context
	 *            The Android application context.
	 * @param cacheListener
	 *            Listener receiving cache progress notifications.
	 * @param serverURL
	 *            The server url.
	 * @param user
	 *            The user name.
	 * @param password
	 *            The password.
	 * @param contentRoots
	 *            The content roots for synchronization.
	 */
	public Synchronizer(Context context, CacheListener cacheListener, URL serverURL, String user, String password, String... contentRoots) {
		this.serverURL = serverURL;
		this.contentRoots = contentRoots;
		this.user = user;
		this.password = password;
		this.cacheListeners = new Vector<CacheListener>();
		
		if (cacheListener != null) {
			this.cacheListeners.add(cacheListener);
		}
		
		File rootDir = ExternalResources.getInstance().getRootDir();
		
		if (!rootDir.exists()) {
			rootDir.mkdir();
		}
		
		newSRPath = new File(rootDir, "srNew.xml");
		oldSRPath = new File(rootDir, "srOld.xml");
		mergedSRPath = new File(rootDir, "srMerged.xml");
		
		if (!newSRPath.exists()) {
			newSRPath.mkdirs();
			try {
				newSRPath.createNewFile();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		// There is no setter. Callers fill this list through getSupportedLanguages, which returns
		// the live list. Until it is filled, only the locale language is compared.
		this.supportedLanguages = new Vector<String>();
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public List<String> getSupportedLanguages() {
		return supportedLanguages;
	}

	public void addCacheListener(CacheListener cacheListener) {
		this.cacheListeners.add(cacheListener);
	}

	public void removeCacheListener(CacheListener cacheListener) {
		this.cacheListeners.remove(cacheListener);
	}

	/**
	 * Deletes the stored synch response files.
	 */
	public void clear() {
		this.oldSRPath.delete();
		this.newSRPath.delete();
		this.mergedSRPath.delete();
	}

	/**
	 * Synchronizes the application content for the given <param>clientId</param>
	 * and stores it where the resources are located.
	 * 
	 * @param clientId
	 *            The clientId.
	 * @throws IOException
	 *             If data cannot be received.
	 * @throws ParserConfigurationException
	 *             If parsing fails.
	 * @throws SAXException
	 *             If XML cannot be parsed or holds no synchResp.
	 */
	public void synchronize(int clientId) throws IOException,	ParserConfigurationException, SAXException {

		String req = null;

		// Without a merged file nothing is held yet, so a full request with version -1 per root is
		// sent.
		if (!this.mergedSRPath.exists()) {
			req = RequestFormatter.formatSynchReq(contentRoots, clientId);
		} else {
			SynchResp lastSR = new RGCParser().parseSynchRespFromStream(new FileInputStream(mergedSRPath));
			boolean wipe = false;

			// The stored content is wiped when its language no longer matches
			if (lastSR != null) {
				// The three-argument check is used only when both a supported language list and a
				// default language are set.
				if (supportedLanguages.size() == 0 || defaultLanguage == null) {
					// Without configured languages only the locale language is compared
					if (!RequestFormatter.currLanguageMatches(lastSR.getLanguage())) {
						wipe = true;
					}
				} else {
					if (!RequestFormatter.currLanguageMatches(
								lastSR.getLanguage(), 
								supportedLanguages, 
								defaultLanguage)) {
						wipe = true;
					}
				}
			}

			// An unparsable stored response, a wipe, or a missing or empty content map all fall
			// back to the full request. Only a non-empty map sends per-connector versions.
			if (lastSR == null) {
				LOGGER.warning("synchResp == null");
				req = RequestFormatter.formatSynchReq(contentRoots, clientId);
			} else if (wipe) {
				// Delete the saved files if needed
				this.newSRPath.delete();
				// With the merged file gone, the next response is renamed to the merged file
				// rather than merged with content in the old language.
				this.mergedSRPath.delete();
				this.oldSRPath.delete();
				// Create empty request
				req = RequestFormatter.formatSynchReq(contentRoots, clientId);
			} else {
				if (lastSR.getContents() == null) {
					LOGGER.warning("synchResp.getContents() == null");
					req = RequestFormatter.formatSynchReq(contentRoots, clientId);
				} else if (lastSR.getContents().size() == 0) {
					LOGGER.warning("synchResp.getContents().size == 0");
					req = RequestFormatter.formatSynchReq(contentRoots, clientId);
				} else {
					req = RequestFormatter.formatSynchReq(lastSR, contentRoots,	clientId);
				}
			}
		}

		// The response always replaces srNew.xml.
		writeURLContentsToFile(this.serverURL, req, this.user, this.password, this.newSRPath, null);

		// The previous merged result becomes srOld.xml and is merged with the new response into
		// srMerged.xml. srOld.xml is deleted first because renameTo is not guaranteed to replace
		// an existing target.
		if (mergedSRPath.exists()) {
			if (oldSRPath.exists()) {
				oldSRPath.delete();
			}
			mergedSRPath.renameTo(oldSRPath);
			SynchRespMerger.integrateNewContentFrom(newSRPath, oldSRPath,
					mergedSRPath);
		} else {
			newSRPath.renameTo(mergedSRPath);
		}

		SynchResp synchResp = new RGCParser().parseSynchRespFromStream(new FileInputStream(mergedSRPath));

		if (synchResp == null) {
			throw new SAXException("merged synchResp == null");
		} else if (synchResp.getContents() == null) {
			LOGGER.warning("merged synchResp.getContents() == null");
		} else if (synchResp.getContents().size() == 0) {
			LOGGER.warning("merged synchResp.getContents().size == 0");
		}

		// Additional resources go only into the parsed object in memory, not into the merged file.
		// Each becomes an image screen content with version 1 under its connector id, replacing
		// any parsed content with that id.
		if (additionalResources != null) {
			for (Map.Entry<String, String> addRes : additionalResources.entrySet()) {
				Content resContent = new Content();
				ImageScreen screen = new ImageScreen();
				screen.setUrl(addRes.getValue());
				resContent.setVersion(1);
				resContent.setScreen(screen);
				resContent.setConnectorId(addRes.getKey());
				synchResp.getContents().put(addRes.getKey(), resContent);
			}
		}

		float failedRatio = this.cacheAllResources(synchResp);
		// Strictly greater: with 0.2, 2 failures in 10 pass and 3 in 10 throw. The exception
		// extends IOException, so callers catching IOException also catch it.
		if (failedRatio > MAX_RES_LOAD_FAIL_PERCENTAGE) {
			throw new ResourcePercentageLowException("failed: " + failedRatio);
		}
	}

	/**
	 * Caches all content resources from <param>synchResp</param> in the
	 * internal cache folder.
	 * 
	 * @param synchResp
	 *            The <code>SynchResp</code> object.
	 * @return The ratio of the resources that could not be cached.
	 */
	protected float cacheAllResources(SynchResp synchResp) {
		return ExternalResources.getInstance().cacheAllResourcesForSynchResp(
				synchResp, cacheListeners, user, password);
	}

	static void writeURLContentsToFile(URL url, String postBody, String user,
			String password, File filePath, String encoding) throws IOException,	UnsupportedEncodingException, FileNotFoundException,	IllegalArgumentException {
		LOGGER.log(Level.INFO, "URL: " + url.toExternalForm());
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setConnectTimeout(CONNECTION_TIMEOUT);
		urlConn.setReadTimeout(CONNECTION_TIMEOUT);
		
		// Basic authentication sends "user:password" base64-encoded. A null user or password
		// becomes the text "null".
		String authString = user + ":" + password;
		String authStringEnc = new String(Base64.encodeBytes(authString
				.getBytes()));

		urlConn.setRequestProperty("Authorization", "Basic " + authStringEnc);

		OutputStream os = null;
		OutputStreamWriter osw = null;

		// Setting doOutput makes HttpURLConnection send a POST. With a null body the request stays
		// a GET.
		if (postBody != null) {
			urlConn.setDoOutput(true);
			os = urlConn.getOutputStream();
			osw = new OutputStreamWriter(os,"UTF-8");
			osw.write(postBody);
			osw.flush();
		}

		// The status is only logged. For error statuses getInputStream throws an IOException
		// before the target file is touched.
		int status = urlConn.getResponseCode();
		LOGGER.log(Level.INFO, "STATUS: " + status);

		InputStream is = urlConn.getInputStream();
		InputStreamReader isr = new InputStreamReader(is,"UTF-8");

		if (filePath.exists()) {
			filePath.delete();
		}

		filePath.createNewFile();
		FileOutputStream fos = new FileOutputStream(filePath);

		// Only whether encoding is null matters. A non-null value decodes the body as UTF-8 and
		// rewrites it as UTF-8, while null copies the raw bytes.
		if (encoding != null) {
			char[] buffer = new char[1024];
			OutputStreamWriter osWriter = new OutputStreamWriter(fos,"UTF-8");
			int read = 0;
			while ((read = isr.read(buffer, 0, buffer.length)) >= 0) {
				osWriter.write(buffer, 0, read);
			}
			osWriter.close();
		} else {
			byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = is.read(buffer, 0, buffer.length)) >= 0) {
				fos.write(buffer, 0, read);
			}
		}

		if (osw != null) {
			osw.close();
		}

		isr.close();
		fos.close();
	}

	/**
	 * Returns the last saved <code>SynchResp</code> instance.
	 * 
	 * @return The last saved <code>SynchResp</code> instance.
	 * @throws IOException
	 *             If the file cannot be accessed.
	 * @throws ParserConfigurationException
	 *             If parsing fails.
	 * @throws SAXException
	 *             If XML cannot be parsed.
	 */
	public SynchResp getLastSynchResp() throws IOException,
			ParserConfigurationException, SAXException {
		if (mergedSRPath.exists()) {
			return new RGCParser().parseSynchRespFromStream(new FileInputStream(mergedSRPath));
		}

		return null;
	}

	/*
	 * EXCEPTIONS
	 */

	/**
	 * Thrown when too many resources failed to be cached.
	 */
	public static class ResourcePercentageLowException extends IOException {

		public ResourcePercentageLowException(String detailMessage) {
			super(detailMessage);
		}

		private static final long serialVersionUID = 9014596808598753598L;

	}
}
