package com.ixberia.rgc.android.synch;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reader that drops characters which are not allowed in XML.
 */
public class XMLFilterReader extends FilterReader {
	public XMLFilterReader(Reader in) {
		super(in);
	}

	/**
	 * Valid characters are compacted in place toward offset, and the count kept is returned.
	 * Reading "a", 0x1, "b" leaves "ab" and returns 2.
	 */
	@Override
	public int read(char[] cbuf, int offset, int length) throws IOException {
		int charsRead = super.read(cbuf, offset, length);

		if (charsRead == -1)
			return -1;

		// pos starts one before offset, so pos - offset + 1 is the number of kept characters.
		int pos = offset - 1;
		for (int srcPos = offset; srcPos < offset + charsRead; srcPos++) {
			if (isValidChar(cbuf[srcPos])) {
				pos++;
				if (pos < srcPos)
					cbuf[pos] = cbuf[srcPos];
			} else
				System.out.println("Invalid char: " + (int) cbuf[srcPos]
						+ " pos: " + pos);
		}

		return pos - offset + 1;
	}

	public boolean isValidChar(char c) {
		return (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || Character.isSurrogate(c));
		/*
		 * Valid characters range from hex.9 to hex.D, hex.20 to
		 * hex.D7FF, hex.E000 to hex.FFFD and hex.10000 to hex.10FFFF, while any
		 * markup and references are excluded. Characters from hex.10000 come as
		 * surrogate pairs.
		 */
	}
}
