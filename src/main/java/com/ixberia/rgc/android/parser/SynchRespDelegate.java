/*
 * Builds a SynchResp from a synchResp element, reading its protocol version and language
 * attributes. A nested content element is handed to a new ContentDelegate: it becomes the owner
 * parser's reader delegate, and the start event is replayed to it. Any end element that reaches
 * this delegate stores the current SynchResp on the owner.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.SynchResp;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SynchRespDelegate extends RGCHandler {

    private static Logger LOGGER = Logger.getLogger(SynchRespDelegate.class.getName());

    private SynchResp synchResp;

    public SynchRespDelegate(RGCParser owner, RGCHandler parent) {
        super(owner, parent);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
        String name = super.skipQNameAndLocalNameIfNecessary(localName, qName);

        if (name.equals("synchResp")) {
            synchResp = new SynchResp();
            // protVersion is looked up in the commons namespace, with commons:protVersion as the
            // qualified form. Float.valueOf throws NumberFormatException on a non-numeric value,
            // and that escapes startElement.
            String tmp = getAttribute(attr, "http://www.m-pulso.com/RGC/Commons", "protVersion", "commons:protVersion");
            if (tmp != null) {
                synchResp.setProtVersion(Float.valueOf(tmp));
            }

            tmp = attr.getValue("lang");
            if (tmp != null) {
                synchResp.setLanguage(tmp);
            }

        } else if (name.equals("content")) {
            getOwner().setReaderDelegate(new ContentDelegate(getOwner(), this));
            getOwner().getReaderDelegate().startElement(uri, localName, name, attr);
        } else {
            LOGGER.warning(String.format("startElement not allowed: %1$s", name));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.skipQNameAndLocalNameIfNecessary(localName, qName);
        // This runs on every end element this delegate receives, so the owner gets null if no
        // synchResp start element came first.
        getOwner().setSynchResp(synchResp);
    }

    public SynchResp getSynchResp() {
        return synchResp;
    }
}
