/*
 * Merges a newly downloaded synch response file into the stored one by string splitting, not XML
 * parsing. integrateNewContentFrom reads both files and cuts each into content blocks keyed by
 * their connectorId value. It writes the new header, every new block, the old blocks whose id the
 * new response lacks, and then the closing synchResp tag. Files are read and written as UTF-8.
 */
package com.ixberia.rgc.android.synch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides functionality for merging old and new content into one file.
 */
public class SynchRespMerger {

	private static Logger LOGGER = Logger.getLogger(SynchRespMerger.class
			.getName());

	private static final String FILE_ENCODING = "UTF-8";
	private static final int BUF_SIZE = 1024;

	private static String SEPARATOR_START = "<content ";
	private static String SEPARATOR_END = "</content>";
	private static String SYNCH_RESP_END = "</synchResp>";

	private static String CONN_ID_START = "connectorId=\"";
	/**
	 * The lookbehind and lazy match return only the attribute value up to the next quote. Only the
	 * suffix is checked, so a prefixed co:connectorId=" also matches.
	 */
	private static Pattern CONN_ID_PATTERN = Pattern.compile("(?<="
			+ CONN_ID_START + ").*?(?=\")");

	/**
	 * Updates old content and merges it with new content.
	 * 
	 * The resulting data is stored in <param>mergedSRPath</param>.
	 * 
	 * @param newSRPath
	 *            The path for the new content.
	 * @param oldSRPath
	 *            The path for the old content.
	 * @param mergedSRPath
	 *            The path for the merged destination.
	 */
	public static void integrateNewContentFrom(File newSRPath, File oldSRPath,
			File mergedSRPath) throws IOException {
		String newContent = stringWithContentsOfFile(newSRPath);
		List<String> newConnectors = extractContentTagsFrom(newContent);
		String oldContent = stringWithContentsOfFile(oldSRPath);

		StringBuilder result = new StringBuilder();

		// A missing new file is read as "", which yields no blocks, so the old text is copied
		// unchanged with its own header and end tag.
		if (newConnectors.size() > 0) {
			result.append(extractHeaderFrom(newContent));

			List<String> addedConns = new Vector<String>();
			for (String newConn : newConnectors) {
				result.append(newConn);
				String newConnId = extractConnectorIdFrom(newConn);
				if (newConnId != null)
					addedConns.add(newConnId);
			}

			// When an id is in both responses, only the new block survives, so the new content
			// replaces the old.
			List<String> oldConnectors = extractContentTagsFrom(oldContent);
			for (String oldConn : oldConnectors) {
				String oldConnId = extractConnectorIdFrom(oldConn);
				// An old block without an id gives null, which is never in addedConns, so such
				// blocks are always kept.
				if (!addedConns.contains(oldConnId))
					result.append(oldConn);
			}

			result.append(SYNCH_RESP_END);

			writeToFile(mergedSRPath, result.toString());
		} else {
			writeToFile(mergedSRPath, oldContent);
		}
	}

	/**
	 * Returns the String representation of the file specified by
	 * <param>filePath</param>.
	 * 
	 * @param filePath
	 *            The file to be read.
	 */
	static String stringWithContentsOfFile(File filePath) throws IOException {
		// A missing file returns "" rather than throwing, but an unsupported encoding returns
		// null.
		try {
			FileInputStream input = new FileInputStream(filePath);
			InputStreamReader reader = null;

			try {
				reader = new InputStreamReader(input, FILE_ENCODING);
			} catch (UnsupportedEncodingException e) {
				LOGGER.throwing(SynchRespMerger.class.getName(),
						"stringWithContentsOfFile", e);
			}

			if (reader != null) {
				StringBuilder sb = new StringBuilder();

				char[] buf = new char[BUF_SIZE];
				int read = 0;

				// read returns -1 only at end of input, and the loop appends each chunk of up to
				// BUF_SIZE chars.
				while ((read = reader.read(buf, 0, buf.length)) >= 0) {
					sb.append(buf, 0, read);
				}

				reader.close();
				input.close();

				return sb.toString();
			} else {
				input.close();
				return null;
			}
		} catch (FileNotFoundException fnfe) {
			return "";
		}
	}

	private static void writeToFile(File filePath, String result)
			throws IOException {
		// Opening the stream creates or truncates the file before the writer exists, so an
		// encoding failure leaves it empty.
		FileOutputStream output = new FileOutputStream(filePath);

		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(output, FILE_ENCODING);
		} catch (UnsupportedEncodingException e) {
			LOGGER.throwing(SynchRespMerger.class.getName(), "writeToFile", e);
		}

		if (writer != null) {
			StringReader strRead = new StringReader(result);

			char buf[] = new char[BUF_SIZE];
			int read = 0;
			while ((read = strRead.read(buf, 0, buf.length)) >= 0) {
				writer.write(buf, 0, read);
			}

			writer.flush();
			output.flush();

			writer.close();
			output.close();
			strRead.close();
		}
	}

	private static String extractConnectorIdFrom(String connectorTag) {
		Matcher matcher = CONN_ID_PATTERN.matcher(connectorTag);

		if (matcher.find()) {
			return matcher.group(0);
		}

		LOGGER.warning(String.format("%1$s not found in s: %2$s",
				CONN_ID_START, connectorTag));
		return null;
	}

	private static List<String> extractContentTagsFrom(
			final String synchRespString) {
		List<String> connectors = new Vector<String>();
		// For "<r><content a>x</content><content b>y</content></r>", the pieces after the first
		// become "<content a>x</content>" and "<content b>y</content>". Text after each end tag is
		// dropped.
		String[] split = synchRespString.split(SEPARATOR_START);
		if (split.length > 1) {
			for (int i = 1; i < split.length; i++) {
				String[] subSplit = split[i].split(SEPARATOR_END);
				String contentTag = String.format("%1$s%2$s%3$s",
						SEPARATOR_START, subSplit[0], SEPARATOR_END);
				connectors.add(contentTag);
			}
		}

		return connectors;
	}

	private static String extractHeaderFrom(String synchRespString) {
		// The second '>' normally closes the root start tag that follows the XML declaration. If
		// there is no second '>', index becomes -1 and the header is "".
		int index = synchRespString.indexOf(">");
		index = synchRespString.indexOf(">", index + 1);

		return synchRespString.substring(0, index + 1);
	}
}
