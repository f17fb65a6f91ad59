/*
 * Registers a client's push token with the server: the request body is formatted by
 * RequestFormatter, sent over HTTP with Basic authentication as UTF-8, and only the response
 * status code is returned to the caller.
 */
package com.ixberia.rgc.android.synch;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import net.iharder.Base64;
import org.xml.sax.SAXException;

public class PushRegistrar {

	private static final Logger LOGGER = Logger.getLogger(PushRegistrar.class.getName());
	
	private URL serverURL;
	private String user;
	private String password;
	private String language;
	
	public PushRegistrar(URL serverURL, String user, String password, String language){
		this.serverURL = serverURL;
		this.user = user;
		this.password = password;
		this.language = language;
	}
	
	public int sendPushRegistrationReq(int clientId, String pushToken) throws IOException,
			ParserConfigurationException, SAXException {
		String content = RequestFormatter.formatPushRegReq(clientId, pushToken, language);
		
		HttpURLConnection connection = (HttpURLConnection) serverURL.openConnection();

		// authentication:
		String userAndPassword = user + ":" + password;
		// The credentials "user:password" are encoded with the platform default charset before
		// Base64.
		connection.setRequestProperty("Authorization", "Basic " + new String(Base64.encodeBytes(userAndPassword.getBytes())));

		if (content != null) {
			connection.setDoOutput(true);

			OutputStream out = connection.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
			writer.write(content);
			writer.flush();
		}

		// The code is returned as is; the response body is not read.
		return connection.getResponseCode();
	}
}
