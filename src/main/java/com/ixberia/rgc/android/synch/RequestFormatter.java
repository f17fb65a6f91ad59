package com.ixberia.rgc.android.synch;

import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.SynchResp;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * <p>
 * Handles transformartion of application data into XML format as requested by
 * the protocol.
 * </p>
 * <p>
 * All newly generated requests are formatted using the following model:
 * <code>(XML header)(XML body element)(subelement: e.g. connector id)</code>.
 * </p>
 */
public class RequestFormatter {

    /**
     * Protocol version sent in every request built here. It is public and not final, so changing
     * it affects all later requests.
     */
    public static String PROT_VERSION = "2.4";

    /**
     * Positional placeholders: 1 protocol version, 2 client id, 3 push registration id, 4
     * language.
     */
    private static final String PUSH_REG_REQ_FORMAT = "<pushRegReq xmlns=\"http://www.m-pulso.com/RGC/ClientRequests\" xmlns:rgc=\"http://www.m-pulso.com/RGC/ClientRequests\" xmlns:commons=\"http://www.m-pulso.com/RGC/Commons\" commons:protVersion=\"%1$s\" platform=\"ANDROID\" client=\"%2$d\" pushRegId=\"%3$s\" lang=\"%4$s\" />";
    /**
     * %4$s takes the optional attribute list from formatRegisterReq. Each item already starts with
     * a space, so an empty list still gives a well-formed element.
     */
    private static final String REG_REQ_FORMAT = "<registerReq xmlns=\"http://www.m-pulso.com/RGC/ClientRequests\" xmlns:rgc=\"http://www.m-pulso.com/RGC/ClientRequests\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:commons=\"http://www.m-pulso.com/RGC/Commons\" commons:protVersion=\"%1$s\" platform=\"ANDROID\" client=\"%2$d\" lang=\"%3$s\" %4$s />";
    private static final String REG_REQ_ATTR_SEX = "sex=\"%1$s\"";
    private static final String REG_REQ_ATTR_FIRST_NAME = "firstName=\"%1$s\"";
    private static final String REG_REQ_ATTR_LAST_NAME = "lastName=\"%1$s\"";
    private static final String REG_REQ_ATTR_EMAIL = "eMail=\"%1$s\"";
    private static final String REG_REQ_ATTR_PHONE = "phone=\"%1$s\"";
    private static final String REG_REQ_ATTR_DATE_OF_BIRTH = "dateOfBirth=\"%1$s\"";
    private static final String REG_REQ_ATTR_USER_PASSWORD = "userPassword=\"%1$s\"";
    private static final String REG_REQ_ATTR_SALT = "salt=\"%1$s\"";    
    
    /**
     * Placeholders: 1 language, 2 client id, 3 protocol version. The element is left open so
     * connector children can be appended before SYNCH_REQ_ELEMENT_END_TAG.
     */
    private static final String SYNCH_REQ_ELEMENT_START_TAG = "<synchReq lang=\"%1$s\" client=\"%2$d\" platform=\"ANDROID\" co:protVersion=\"%3$s\" xmlns=\"http://www.m-pulso.com/RGC/ClientRequests\" xmlns:cr=\"http://www.m-pulso.com/RGC/ClientRequests\" xmlns:co=\"http://www.m-pulso.com/RGC/Commons\">";
    private static final String SYNCH_REQ_ELEMENT_END_TAG = "</synchReq>";

    /**
     * The three parts wrap connector id and version. Id "news" with version 3 gives <connector
     * co:connectorId="news" co:version="3" />.
     */
    private static final String SYNCH_REQ_CONNECTOR_ELEMENT_1 = "<connector co:connectorId=\"";
    private static final String SYNCH_REQ_CONNECTOR_ELEMENT_2 = "\" co:version=\"";
    private static final String SYNCH_REQ_CONNECTOR_ELEMENT_3 = "\" />";

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";

    /**
     * Generates new synch request.
     * 
     * @param connectorIds
     *            The connector identifiers.
     * @param client
     *            The client identifier.
     */
    public static String formatSynchReq(String[] connectorIds, int client) {
        // Full request: every connector is sent with version -1, meaning no content is held yet.
        // An empty array yields a synchReq with no children. The language comes from the device
        // locale.
        StringBuilder builder = new StringBuilder();
        builder.append(XML_HEADER);
        builder.append(String.format(SYNCH_REQ_ELEMENT_START_TAG,
                currLocaleIdStr(), client, PROT_VERSION));
        for (String connectorId : connectorIds) {
            builder.append(formatConnectorElement(connectorId, null));
        }
        builder.append(SYNCH_REQ_ELEMENT_END_TAG);
        return builder.toString();
    }

    /**
     * Generates new synch request for specified connector ids and previously
     * received contents.
     * 
     * @param prevResp
     *            The previously received <code>SynchResp</code> object.
     * @param connectorIds
     *            The connector identifiers.
     * @param client
     *            The client identifier.
     */
    public static String formatSynchReq(SynchResp prevResp,
            String[] connectorIds, int client) {
        // Incremental request: each connector carries the version from prevResp, or -1 when
        // prevResp has no content for that id. prevResp.getContents() must not be null. The
        // language comes from the device locale, as in the full request.
        StringBuilder builder = new StringBuilder();
        builder.append(XML_HEADER);
        builder.append(String.format(SYNCH_REQ_ELEMENT_START_TAG,
                currLocaleIdStr(), client, PROT_VERSION));
        for (String connectorId : connectorIds) {
            Content content = prevResp.getContents().get(connectorId);
            builder.append(formatConnectorElement(connectorId, content));
        }
        builder.append(SYNCH_REQ_ELEMENT_END_TAG);
        return builder.toString();
    }

    /**
     * Returns formatted connector sub-element.
     * 
     * @param connectorId
     *            The connector identifier.
     * @param content
     *            Content previously obtained.
     */
    private static String formatConnectorElement(String connectorId,
            Content content) {
        // -1 stands for no previous content. The connector id is inserted as given, without
        // escaping.
        int contentVersion = -1;
        if (content != null) {
            contentVersion = content.getVersion();
        }
        return String.format("%1$s%2$s%3$s%4$d%5$s",
                SYNCH_REQ_CONNECTOR_ELEMENT_1, connectorId,
                SYNCH_REQ_CONNECTOR_ELEMENT_2, contentVersion,
                SYNCH_REQ_CONNECTOR_ELEMENT_3);
    }

    /**
     * Returns XML string based on the passed parameters. Attributes whose
     * value is <code>null</code> are left out.
     * 
     * @param client
     *            The client id.
     * @param sex
     *            The user sex.
     * @param firstName
     *            The user first name.
     * @param lastName
     *            The user last name.
     * @param eMail
     *            The user e mail. (optional)
     * @param phone
     *            The user phone. (optional)
     * @param dateOfBirth
     *            The user's birth date. (optional)
     * @param lang
     *            The current language iso.
     * @param password
     *            The client password. (optional)
     * @param salt
     *            The salt. (optional)
     */
    static String formatRegisterReq(int client, Registrar.Sex sex, String firstName, String lastName, String eMail, String phone, String dateOfBirth, String lang, String password, String salt)
            throws IOException, ParserConfigurationException, SAXException {
        // Each present attribute is appended with a leading space so the result drops straight
        // into REG_REQ_FORMAT. Null values are skipped, but empty strings are still written. Sex
        // uses the enum constant name unescaped. With only firstName "A&B" the list is '
        // firstName="A&amp;B"'.
        StringBuilder sb = new StringBuilder();
        if (sex != null)
            sb.append(" " + String.format(REG_REQ_ATTR_SEX, sex.name()));
        if (firstName != null)
            sb.append(" " + String.format(REG_REQ_ATTR_FIRST_NAME, escapeXmlAttr(firstName)));
        if (lastName != null)
            sb.append(" " + String.format(REG_REQ_ATTR_LAST_NAME, escapeXmlAttr(lastName)));
        if (eMail != null)
            sb.append(" " + String.format(REG_REQ_ATTR_EMAIL, escapeXmlAttr(eMail)));
        if (phone != null)
            sb.append(" " + String.format(REG_REQ_ATTR_PHONE, escapeXmlAttr(phone)));
        if (dateOfBirth != null)
            sb.append(" " + String.format(REG_REQ_ATTR_DATE_OF_BIRTH, escapeXmlAttr(dateOfBirth)));
        if (password != null)
            sb.append(" " + String.format(REG_REQ_ATTR_USER_PASSWORD, escapeXmlAttr(password)));
        if (salt != null)
            sb.append(" " + String.format(REG_REQ_ATTR_SALT, escapeXmlAttr(salt)));

        // lang is inserted unescaped, and a null lang is written as the text "null".
        return XML_HEADER + String.format(REG_REQ_FORMAT, PROT_VERSION, client, lang, sb.toString());
    }

    /**
     * Escapes characters that would break a double-quoted XML attribute value.
     */
    private static String escapeXmlAttr(String value) {
        // & must be replaced first. Otherwise the ampersands of the entities added afterwards
        // would be escaped again, turning "<" into "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Returns pushReg XML string based on clientId, token and language.
     * 
     * @param client
     *            The client id.
     * @param pushRegId
     *            The push registration id.
     * @param lang
     *            The optional language.
     */
    static String formatPushRegReq(int client, String pushRegId, String lang) {
        // pushRegId and lang are inserted unescaped, and String.format writes a null lang as the
        // text "null".
        return XML_HEADER + String.format(PUSH_REG_REQ_FORMAT, PROT_VERSION, client, pushRegId, lang);
    }

    /**
     * Returns current locale id string.
     */
    static String currLocaleIdStr() {
        // Lower-case ISO language code of the default locale, e.g. "de" for German settings.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Compares the programmatic defined locale language to the given cmp String
     * param. Only the first two letters are compared.
     * 
     * @param cmp
     *            The cmp String.
     * @return True if the given cmp param String equals the phones current set
     *         locale language else false.
     */
    static boolean currLanguageMatches(String cmp) {
        // Only the first two characters are compared, so "de-AT" matches locale "de". A null cmp,
        // or one shorter than two characters, never matches.
        String loc = currLocaleIdStr().substring(0, 2);
        return cmp != null && (cmp.length() >= 2 && (cmp.substring(0, 2).equals(loc)));
    }

    /**
     * Compares the programmatic defined locale language to the given cmp String
     * param. Only the first two letters are compared. If the locale language
     * is not supported by the application, the default language is used
     * instead.
     * 
     * @param cmp
     *            The language String.
     * @param appSupportedLanguages
     *            The application supported languages.
     * @param appDefaultLanguage
     *            The application default language.
     * @return True if cmp is null or matches the language in effect, else
     *         false.
     * 
     */
    static boolean currLanguageMatches(String cmp, List<String> appSupportedLanguages, String appDefaultLanguage) {
        // Unlike the one-argument variant, a null cmp counts as a match. With locale "fr",
        // supported [de, en] and default "de", the effective language is "de", so cmp "de_CH"
        // matches.
        String loc = currLocaleIdStr().substring(0, 2);

        if (!appSupportedLanguages.contains(loc)) {
            loc = appDefaultLanguage;
        }

        return cmp == null || (cmp.length() >= 2 && (cmp.substring(0, 2).equals(loc)));
    }
    
}
