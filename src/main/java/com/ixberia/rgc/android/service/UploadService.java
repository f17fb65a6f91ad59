package com.ixberia.rgc.android.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.AddBTSAction;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Service to start the process of uploading content.
 * 
 * Extras of the {@link Intent} representing the service to attach:
 * <li>The path of the file is found via {@link #INTENT_FILE_PATH}</li>
 * <li>The URL to upload the file to is found via
 * {@link #INTENT_UPLOAD_URL}</li>
 * <li>The names of the parameters are found via
 * {@link #INTENT_KEY_PARAMETER_NAMES}</li>
 * <li>The values of the parameters are found via
 * {@link #INTENT_KEY_PARAMETER_VALUES}</li>
 * <li>The MIME type of the file is set via {@link #INTENT_KEY_MIME_TYPE}</li>
 * 
 */
public class UploadService extends IntentService {

	/**
	 * Content ID of "IDEENBOX".
	 */
	public static String CONTENT_ID_IDEA = "IDEENBOX";

	/**
	 * Content ID of "FREIZEITTIPS".
	 */
	public static String CONTENT_ID_LEISURE = "FREIZEITTIPS";

	/**
	 * Shared by all instances, so each service instance gets its own notification id. getID is
	 * synchronized so two instances created at once never read the same value.
	 */
	private static int ID_COUNTER = 0;

	/**
	 * Action type of the upload.
	 */
	private static AddBTSAction.ActionType type;

	/**
	 * If true, the notifications refer to a comment upload.
	 */
	private static boolean isComment;
	private NotificationManager nm;
	/**
	 * Stays null when no upload was attempted (no extras or no URL). The end notification then
	 * only removes the running one.
	 */
	private Boolean success = null;
	/**
	 * Assigned once per instance at construction, before onCreate shows the first notification.
	 */
	private final int id = getID();

	/**
	 * {@link Intent} to pass the file to transmit.
	 */
	public static final String INTENT_FILE_PATH = "file_path";

	/**
	 * {@link Intent} to pass the MIME type of the file to transmit.
	 */
	public static final String INTENT_KEY_MIME_TYPE = "mime_type";

	/**
	 * An {@link Intent} to pass the names of the parameters.
	 */
	public static final String INTENT_KEY_PARAMETER_NAMES = "param_names";

	/**
	 * An {@link Intent} to pass the values of the parameters.
	 */
	public static final String INTENT_KEY_PARAMETER_VALUES = "param_values";

	/**
	 * {@link Intent} to pass the URL to upload to.
	 */
	public static final String INTENT_UPLOAD_URL = "upload_url";

	private static synchronized int getID() {
		return ID_COUNTER++;
	}

	/**
	 * Constructor.
	 */
	public UploadService() {
		super(UploadService.class.getName());
	}

	/**
	 * Sets the action to take.
	 * 
	 * @param type
	 *            action type
	 */
	public static void setActionType(AddBTSAction.ActionType type) {
		// Static state read in onCreate and onDestroy, so it must be set before the service is
		// started. Unless isComment(true) was set, a null type makes the switch throw a
		// NullPointerException.
		UploadService.type = type;
	}

	/**
	 * Sets whether this is a comment upload.
	 * 
	 * @param comment
	 *            if true, this an upload of a comment
	 */
	public static void isComment(boolean comment) {
		// Static, so the value stays until it is set again and also applies to later uploads.
		UploadService.isComment = comment;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Shown before any intent is handled, so it also appears when the intent turns out to
		// carry no URL.
		showRunningNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// IntentService stops itself once its queue is empty, so this reflects the success of the
		// last intent handled by this instance.
		showEndNotification();
	}

	/**
	 * Show a notification while uploading
	 */
	@SuppressWarnings("deprecation")
	private void showRunningNotification() {
		CharSequence title;
		CharSequence text;
		if (isComment) {
			title = getText(R.string.uploading_comment_title);
			text = getText(R.string.uploading_comment_text);
		} else {
			switch (type) {
			case IDEA:
				title = getText(R.string.uploading_idea_title);
				text = getText(R.string.uploading_idea_text);
				break;

			default:
				title = getText(R.string.uploading_leisure_title);
				text = getText(R.string.uploading_leisure_text);
				break;
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setTicker(text).setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(text).setAutoCancel(true);
		// Reusing the same id replaces any earlier notification of this instance instead of
		// stacking a new one.
		nm.cancel(id);
		nm.notify(id, builder.build());
	}

	/**
	 * Show a notification when uploading is completed
	 */
	@SuppressWarnings("deprecation")
	private void showEndNotification() {
		if (success == null) {
			nm.cancel(id);
			return;
		}
		CharSequence title;
		CharSequence text;
		if (success) {
			title = getText(R.string.upload_success);
			if (isComment) {
				text = getText(R.string.uploaded_comment_text);
			} else {
				switch (type) {
				case IDEA:
					text = getText(R.string.uploaded_idea_text);
					break;

				default:
					text = getText(R.string.uploaded_leisure_text);
					break;
				}
			}
		} else {
			title = getText(R.string.upload_failure);
			if (isComment) {
				text = getText(R.string.upload_comment_failure);
			} else {
				switch (type) {
				case IDEA:
					text = getText(R.string.upload_idea_failure);
					break;

				default:
					text = getText(R.string.upload_leisure_failure);
					break;
				}
			}
		}
		SharedPreferences preferences = getSharedPreferences(
				RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Set after every attempted upload. SyncAdapter clears it again only after a sync
		// completes without exception.
		editor.putBoolean("syncnow", true);
		editor.commit();

		// Tapping the end notification opens the startup activity.
		PendingIntent procIntent = PendingIntent.getActivity(this, 0, new Intent(
				this, RGCApplication.STARTUP_CLASS), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setTicker(text).setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(text).setContentIntent(procIntent)
				.setAutoCancel(true);

		nm.cancel(id);
		nm.notify(id, builder.build());
	}

	/**
	 * Uploads the given file to the given URL.
	 * 
	 * @param url
	 *            URL to transmit to
	 * @param file
	 *            file to transmit
	 * @param mimeType
	 *            MIME type of the file
	 * @param params
	 *            additional parameters (can be empty, not <code>null</code>)
	 * @return true if the server accepted the upload with a 2xx status
	 * @throws ClientProtocolException
	 *             An error occurred on the client
	 * @throws IOException
	 *             An I/O error occurred
	 */
	public boolean uploadFile(String url, File file, String mimeType,
			Map<String, String> params) throws ClientProtocolException,
			IOException {
		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		entityBuilder.setStrictMode();
		entityBuilder.setCharset(Charset.defaultCharset());

		// With no readable file, only the text parameters are posted.
		if (file != null) {
			entityBuilder.addBinaryBody("file", file,
					ContentType.create(mimeType), file.getName());
		}
		// params must not be null. An empty map adds no text parts.
		for (Map.Entry<String, String> param : params.entrySet()) {
			entityBuilder
					.addTextBody(param.getKey(), param.getValue(),
							ContentType.DEFAULT_TEXT);

		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(entityBuilder.build());
		try {
			// Only a 2xx status counts as success; any other status or an exception is a failure.
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity ent = response.getEntity();
			if (ent != null) {
				// Consuming the entity releases the underlying connection.
				ent.consumeContent();
			}
			return response.getStatusLine().getStatusCode() / 100 == 2;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Log.e(getClass().toString(), "No extras added to intent.");
			return;
		}
		String filePath = extras.getString(INTENT_FILE_PATH);
		File file = null;
		if (filePath == null) {
			Log.i(getClass().toString(), "No file path found within intent.");
		} else {
			file = new File(filePath);
			// A missing or unreadable file does not stop the request. It is sent without the file
			// part.
			if (!file.exists() || !file.canRead()) {
				Log.e(getClass().toString(),
						"File does not exist or can not be read: " + filePath);
				file = null;
			}
		}

		String uploadUrl = extras.getString(INTENT_UPLOAD_URL);
		// Returns with success still null, so onDestroy just cancels the running notification.
		if (uploadUrl == null) {
			Log.i(getClass().toString(),
					"No upload url found within intent.");
			return;
		}

		String[] names = extras.getStringArray(INTENT_KEY_PARAMETER_NAMES);
		String[] values = extras.getStringArray(INTENT_KEY_PARAMETER_VALUES);
		Map<String, String> params = new TreeMap<String, String>();
		// Names and values are paired by index. If either array is missing or the lengths differ,
		// no parameters are sent, but the upload still runs.
		if (names != null && values != null && names.length == values.length) {
			for (int i = 0; i < names.length; i++) {
				params.put(names[i], values[i]);
			}
		}

		String mimeType = extras.getString(INTENT_KEY_MIME_TYPE);
		try {
			success = uploadFile(uploadUrl, file, mimeType, params);
		} catch (IOException e) {
			Log.w(getClass().getName(), "Error on upload", e);
			success = false;
		}

	}

}
