/*
 * Parses server responses with SAX. Each parse method builds a new XMLReader, installs a root
 * delegate and parses. As they enter and leave nested elements, the delegates swap the reader's
 * content handler through getReaderDelegate and setReaderDelegate. The root delegates store
 * results through setSynchResp or setRegisterResp, and the parse methods return those fields.
 * xmlReader is shared by all delegates of one parse, and a second parse started on the same
 * instance replaces it.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.model.SynchResp;
import com.ixberia.rgc.android.synch.XMLFilterReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RGCParser {
	
	private SynchResp synchResp;
	private RegisterResp registerResp;

	/**
	 * Set by each parse method before parsing; getReaderDelegate and setReaderDelegate work only
	 * after that.
	 */
	private XMLReader xmlReader;
	
	public SynchResp parseSynchRespFromStream(InputStream in) throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser;
		
		saxParser = spf.newSAXParser();
		
		// getXMLReader returns the parser's one encapsulated reader, so the handler set here is
		// the one used through xmlReader below.
		saxParser.getXMLReader().setContentHandler(new SynchRespDelegate(this, null));
		this.xmlReader = saxParser.getXMLReader();
		disableExternalEntities(this.xmlReader);
		
		// With a character stream in the InputSource, the parser does not decode bytes itself: the
		// stream is decoded with the platform default charset, and the document's encoding
		// declaration does not change that.
		XMLFilterReader rgcXmlFilterReader = new XMLFilterReader(new InputStreamReader(in));
		InputSource is = new InputSource(rgcXmlFilterReader);
		this.xmlReader.parse(is);

		// Returns the value last stored through setSynchResp; the field is not cleared first, so a
		// parse that stores nothing returns the previous result or null.
		return synchResp;
	}
	
	public SynchResp parseSynchResp(String url) throws IOException, IllegalStateException, ParserConfigurationException, SAXException {
		SynchResp response = null;
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(url);
			// The finally block shuts down the connection manager whether the parse succeeds or
			// throws.
			HttpResponse httpresponse = httpclient.execute(httpget);
			HttpEntity httpentity = httpresponse.getEntity(); 
			InputStream inStream = httpentity.getContent();
			response = parseSynchRespFromStream(inStream);
		} finally {
			// closes the response stream with its connection
			httpclient.getConnectionManager().shutdown();
		}
		
		return response;
	}
	
	public SynchResp getSynchResp() {
		return synchResp;
	}

	void setSynchResp(SynchResp synchResp) {
		this.synchResp = synchResp;
	}
	
	public RegisterResp getRegisterResp() {
		return this.registerResp;
	}

	public void setRegisterResp(RegisterResp registerResp) {
		this.registerResp = registerResp;
	}
	
	ContentHandler getReaderDelegate() {
		return this.xmlReader.getContentHandler();
	}
	
	void setReaderDelegate(ContentHandler delegate) {
		this.xmlReader.setContentHandler(delegate);
	}

	public RegisterResp parseRegisterRespFromStream(InputStream in) throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser;
		
		saxParser = spf.newSAXParser();

		saxParser.getXMLReader().setContentHandler(new RegisterRespDelegate(this, null));
		this.xmlReader = saxParser.getXMLReader();
		disableExternalEntities(this.xmlReader);
		
		// Unlike the synch path, bytes go straight to the parser, which detects the encoding
		// itself.
		InputSource is = new InputSource(in);
		this.xmlReader.parse(is);

		return registerResp;
	}

	// documents come from the network, so external entities must not be resolved
	private static void disableExternalEntities(XMLReader reader) {
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support switching these features
		}
	}

}
