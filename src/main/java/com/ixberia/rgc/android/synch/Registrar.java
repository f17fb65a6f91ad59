/*
 * Registers a client with the server and parses the reply. The request body from RequestFormatter
 * is sent with Basic authentication as UTF-8, and the response stream is parsed by RGCParser into
 * a RegisterResp.
 */
package com.ixberia.rgc.android.synch;

import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.parser.RGCParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import net.iharder.Base64;
import org.xml.sax.SAXException;

public class Registrar {
	
	private static final Logger LOGGER = Logger.getLogger(Registrar.class.getName());
	
	private String user;
	private String password;
	private String language;
	
	private URL serverURL;
	
	public Registrar(URL serverURL, String user, String password, String language){
		this.serverURL = serverURL;
		this.user = user;
		this.password = password;
		this.language = language;
	}
	
	public RegisterResp registerClient(int clientId, Sex sex,  String firstName, String lastName, String email,String mobilePhoneNumber, String postcode)
	throws IOException, ParserConfigurationException, SAXException {
		// Registers without referrer and campaign codes, passing null for both.
		return registerClient(clientId, sex, firstName, lastName, email, mobilePhoneNumber, postcode, null, null);
	}
	public RegisterResp registerClient(int clientId, Sex sex,  String firstName, String lastName, String email,String mobilePhoneNumber, String postcode, String referrerCode, String campaignCode)
			throws IOException, ParserConfigurationException, SAXException {
	
		String content = RequestFormatter.formatRegisterReq(clientId,sex, firstName, lastName, email, mobilePhoneNumber, postcode, language, referrerCode, campaignCode);
		
		HttpURLConnection connection = (HttpURLConnection) serverURL.openConnection();

		// authentication:
		String userAndPassword = user + ":" + password;
		connection.setRequestProperty("Authorization", "Basic " + new String(Base64.encodeBytes(userAndPassword.getBytes())));

		if (content != null) {
			connection.setDoOutput(true);

			OutputStream out = connection.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
			writer.write(content);
			writer.flush();
		}

		// getInputStream throws an IOException for an error status, so a failed registration
		// reaches the caller as an exception rather than a RegisterResp.
		InputStream istream = connection.getInputStream();
		try {
			return new RGCParser().parseRegisterRespFromStream(istream);
		} finally {
			istream.close();
			connection.disconnect();
		}
	}
	
	/**
	 * Passed to RequestFormatter.formatRegisterReq as part of the client's registration data.
	 */
	public enum Sex {
		MALE, FEMALE
	}
}
