/*
 * Stands in for the RGC web service, the content server of the framework (WEBSERVICE_URL,
 * http://localhost:8089/rgc/ws/synch in the app's settings), as the app's synch/ and parser/
 * classes speak to it:
 *   POST <dir>/synch  XML body without form content type, Basic auth; by root element:
 *                     synchReq   -> synchResp with every requested content whose version differs
 *                                   (lang: the one asked for if served, else the default)
 *                     registerReq -> registerResp with the client id (a new one for client 0)
 *                     pushRegReq -> 200, the push token recorded
 *   GET  <dir>/interests?clid=..&<interest>=0|1..   recorded, 204 (no content)
 *   GET  <dir>/event?cl=<client>&reg=<0|1>&scr=<event id>   recorded, 200
 *   POST <dir>/ideas  multipart (idea box and comments, UploadService), stored, 200
 *   GET  /rgc/res/<file>  the resources the contents name, from res/ of the content folder
 */
package com.ixberia.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RgcWebService {

    static final String SERVICE_PATH = "/rgc/ws/";
    static final String RESOURCE_PATH = "/rgc/res/";

    private static final String COMMONS_NS = "http://www.m-pulso.com/RGC/Commons";
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    private static final String NAMESPACES = "xmlns:commons=\"" + COMMONS_NS
            + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
    private static final String DEFAULT_PROT_VERSION = "2.4";
    private static final String XML_TYPE = "text/xml; charset=UTF-8";

    /** A synchReq: the client, its language and the version it holds of each connector (-1: none). */
    public record SynchRequest(int client, String lang, Map<String, Integer> connectors, List<String> answered) {
    }

    /** A registerReq: the client id sent, the one answered, the status and all attributes sent. */
    public record Registration(int requestedClient, int client, String status, Map<String, String> attributes) {
    }

    /** A pushRegReq: the client id and the push registration token. */
    public record PushRegistration(int client, String token, String lang) {
    }

    /** A file part of an upload. */
    public record UploadedFile(String field, String fileName, String contentType, byte[] data) {
    }

    /** A multipart upload to <dir>/ideas: its text fields and its files. */
    public record Upload(Map<String, String> fields, List<UploadedFile> files) {
    }

    /** A GET of <dir>/interests: the client id and each interest with its value. */
    public record InterestRequest(String clid, Map<String, String> interests) {
    }

    /** A GET of <dir>/event: client, 1 register or 0 unregister, event id, the status answered. */
    public record EventRequest(String cl, String reg, String scr, int status) {
    }

    private final List<String> languages;
    private final File resourceDir;
    private final ContentLibrary contents;
    private final String expectedAuth;
    private final AtomicInteger nextClientId = new AtomicInteger(10001);

    private final List<SynchRequest> synchRequests = new CopyOnWriteArrayList<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final List<PushRegistration> pushRegistrations = new CopyOnWriteArrayList<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<InterestRequest> interestRequests = new CopyOnWriteArrayList<>();
    private final List<EventRequest> eventRequests = new CopyOnWriteArrayList<>();

    RgcWebService(File dataDir, String user, String password, List<String> languages) {
        this.languages = languages;
        this.resourceDir = new File(dataDir, "res");
        this.contents = new ContentLibrary(new File(dataDir, "contents"));
        this.expectedAuth = Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    List<SynchRequest> getSynchRequests() {
        return Collections.unmodifiableList(new ArrayList<>(synchRequests));
    }

    List<Registration> getRegistrations() {
        return Collections.unmodifiableList(new ArrayList<>(registrations));
    }

    List<PushRegistration> getPushRegistrations() {
        return Collections.unmodifiableList(new ArrayList<>(pushRegistrations));
    }

    List<Upload> getUploads() {
        return Collections.unmodifiableList(new ArrayList<>(uploads));
    }

    List<InterestRequest> getInterestRequests() {
        return Collections.unmodifiableList(new ArrayList<>(interestRequests));
    }

    List<EventRequest> getEventRequests() {
        return Collections.unmodifiableList(new ArrayList<>(eventRequests));
    }

    // ---- <dir>/...

    void handleService(HttpExchange exchange) throws IOException {
        byte[] body = Http.readBody(exchange);
        String name = exchange.getRequestURI().getPath().substring(SERVICE_PATH.length());
        String method = exchange.getRequestMethod();
        try {
            if (name.equals("interests") && method.equals("GET")) {
                handleInterests(exchange);
            } else if (name.equals("event") && method.equals("GET")) {
                handleEvent(exchange);
            } else if (name.equals("ideas") && method.equals("POST")) {
                handleUpload(exchange, body);
            } else if (name.equals("synch") && method.equals("POST")) {
                if (!authorized(exchange)) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"RGC\"");
                    Http.sendText(exchange, 401, "authentication required");
                    return;
                }
                handleXmlRequest(exchange, body);
            } else {
                Http.sendText(exchange, 404, "not found: " + method + " " + exchange.getRequestURI());
            }
        } catch (SAXException | RuntimeException e) {
            Http.sendText(exchange, 400, "bad request: " + e);
        } catch (IOException e) {
            // e.g. an unreadable content file
            Http.sendText(exchange, 500, "server error: " + e);
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Basic ")
                && header.substring("Basic ".length()).trim().equals(expectedAuth);
    }

    /** The root element of the request body with its attributes and its children. */
    private static final class XmlRequest extends DefaultHandler {
        String root;
        Map<String, String> rootAttributes = new LinkedHashMap<>();
        /** connector id -> version, from the connector children of a synchReq. */
        Map<String, Integer> connectors = new LinkedHashMap<>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            if (root == null) {
                root = localName;
                for (int i = 0; i < atts.getLength(); i++) {
                    rootAttributes.put(atts.getLocalName(i), atts.getValue(i));
                }
            } else if (localName.equals("connector")) {
                String version = atts.getValue(COMMONS_NS, "version");
                connectors.put(atts.getValue(COMMONS_NS, "connectorId"),
                        version == null ? -1 : Integer.parseInt(version.trim()));
            }
        }
    }

    private void handleXmlRequest(HttpExchange exchange, byte[] body) throws IOException, SAXException {
        XmlRequest request = new XmlRequest();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new ByteArrayInputStream(body)), request);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new IOException(e);
        }
        if ("synchReq".equals(request.root)) {
            handleSynchReq(exchange, request);
        } else if ("registerReq".equals(request.root)) {
            handleRegisterReq(exchange, request);
        } else if ("pushRegReq".equals(request.root)) {
            handlePushRegReq(exchange, request);
        } else {
            Http.sendText(exchange, 400, "unknown request: " + request.root);
        }
    }

    private static String protVersion(XmlRequest request) {
        String version = request.rootAttributes.get("protVersion");
        return version == null || version.isEmpty() ? DEFAULT_PROT_VERSION : version;
    }

    private static int clientOf(XmlRequest request) {
        String client = request.rootAttributes.get("client");
        return client == null || client.isEmpty() ? 0 : Integer.parseInt(client.trim());
    }

    /**
     * Answers every requested connector whose stored version differs from the one the client
     * holds, in the order requested. Unknown connectors are left out.
     */
    private void handleSynchReq(HttpExchange exchange, XmlRequest request) throws IOException {
        // The contents are answered in the language asked for when it is one of the served
        // languages, else in the first (default) one; synchResp's lang says which.
        String lang = request.rootAttributes.get("lang");
        if (lang == null || !languages.contains(lang)) {
            lang = languages.get(0);
        }
        Map<String, ContentLibrary.Entry> stored = contents.load();
        String base = Http.baseUrl(exchange);

        StringBuilder xml = new StringBuilder();
        xml.append(XML_HEADER);
        xml.append("<synchResp ").append(NAMESPACES).append(" commons:protVersion=\"")
                .append(Http.escapeXml(protVersion(request))).append("\" lang=\"")
                .append(Http.escapeXml(lang)).append("\">");
        List<String> answered = new ArrayList<>();
        for (Map.Entry<String, Integer> connector : request.connectors.entrySet()) {
            ContentLibrary.Entry entry = stored.get(connector.getKey());
            if (entry != null && entry.version != connector.getValue()) {
                xml.append('\n').append(ContentLibrary.fill(entry.xml, base));
                answered.add(entry.connectorId);
            }
        }
        xml.append("\n</synchResp>");

        synchRequests.add(new SynchRequest(clientOf(request), lang,
                Collections.unmodifiableMap(new LinkedHashMap<>(request.connectors)),
                Collections.unmodifiableList(answered)));
        Http.send(exchange, 200, XML_TYPE, xml.toString());
    }

    /**
     * Client 0 (or none) is a new device and gets a new client id; any other id is kept. A client
     * that sent first name, last name and e-mail counts as FULL, any other as BASIC.
     */
    private void handleRegisterReq(HttpExchange exchange, XmlRequest request) throws IOException {
        int requested = clientOf(request);
        int client = requested > 0 ? requested : nextClientId.getAndIncrement();
        Map<String, String> atts = request.rootAttributes;
        boolean full = notEmpty(atts.get("firstName")) && notEmpty(atts.get("lastName"))
                && notEmpty(atts.get("eMail"));
        String status = full ? "FULL" : "BASIC";
        registrations.add(new Registration(requested, client, status,
                Collections.unmodifiableMap(new LinkedHashMap<>(atts))));

        String xml = XML_HEADER + "<registerResp " + NAMESPACES + " commons:protVersion=\""
                + Http.escapeXml(protVersion(request)) + "\" client=\"" + client + "\" status=\""
                + status + "\"/>";
        Http.send(exchange, 200, XML_TYPE, xml);
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private void handlePushRegReq(HttpExchange exchange, XmlRequest request) throws IOException {
        String token = request.rootAttributes.get("pushRegId");
        if (!notEmpty(token)) {
            Http.sendText(exchange, 400, "pushRegId missing");
            return;
        }
        pushRegistrations.add(new PushRegistration(clientOf(request), token,
                request.rootAttributes.get("lang")));
        Http.send(exchange, 200, null, (byte[]) null);
    }

    private void handleInterests(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.query(exchange);
        String clid = params.remove("clid");
        if (clid == null) {
            Http.sendText(exchange, 400, "clid missing");
            return;
        }
        interestRequests.add(new InterestRequest(clid, Collections.unmodifiableMap(params)));
        // The app ignores the answer without reading it; an answer without entity (204) leaves
        // its DefaultHttpClient's connection free (HttpClient 4.5 refuses another request on it
        // otherwise).
        Http.send(exchange, 204, null, (byte[]) null);
    }

    /**
     * Records the registration (reg=1) or unregistration (reg=0) of client cl for the event scr,
     * which must be an event id ("dbid") named by the contents.
     */
    private void handleEvent(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.query(exchange);
        String cl = params.get("cl");
        String reg = params.get("reg");
        String scr = params.get("scr");
        int status;
        if (cl == null || !cl.matches("-?\\d+") || !("0".equals(reg) || "1".equals(reg)) || scr == null) {
            status = 400;
        } else if (!contents.eventIds().contains(scr)) {
            status = 404;
        } else {
            status = 200;
        }
        eventRequests.add(new EventRequest(cl, reg, scr, status));
        if (status == 200) {
            Http.send(exchange, 200, null, (byte[]) null);
        } else {
            Http.sendText(exchange, status, status == 404 ? "unknown event " + scr : "bad event request");
        }
    }

    // ---- multipart/form-data uploads

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\"\\s]+)");

    private void handleUpload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")
                || !boundary.find()) {
            Http.sendText(exchange, 400, "multipart/form-data expected");
            return;
        }
        String b = boundary.group(2) != null ? boundary.group(2) : boundary.group(1);
        Map<String, String> fields = new LinkedHashMap<>();
        List<UploadedFile> files = new ArrayList<>();

        byte[] delimiter = ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1);
        // A leading CRLF lets the first boundary be found like all later ones.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);

        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < data.length && data[partStart] == '-' && data[partStart + 1] == '-') {
                break; // closing delimiter
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(data, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(data, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headerEnd + 4, next);

            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = DISPOSITION_NAME.matcher(line);
                    if (n.find()) {
                        name = n.group(1);
                    }
                    Matcher f = DISPOSITION_FILE.matcher(line);
                    if (f.find()) {
                        fileName = f.group(1);
                    }
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    files.add(new UploadedFile(name, fileName, partType, content));
                } else {
                    Charset charset = StandardCharsets.UTF_8;
                    Matcher cs = partType == null ? null : CHARSET.matcher(partType);
                    if (cs != null && cs.find()) {
                        charset = Charset.forName(cs.group(1));
                    }
                    fields.put(name, new String(content, charset));
                }
            }
            pos = next;
        }
        if (fields.isEmpty() && files.isEmpty()) {
            Http.sendText(exchange, 400, "empty upload");
            return;
        }
        uploads.add(new Upload(Collections.unmodifiableMap(fields), Collections.unmodifiableList(files)));
        Http.sendText(exchange, 200, "OK");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- /rgc/res/<file>

    void handleResource(HttpExchange exchange) throws IOException {
        Http.readBody(exchange);
        if (!"GET".equals(exchange.getRequestMethod())) {
            Http.sendText(exchange, 405, "GET only");
            return;
        }
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(RESOURCE_PATH.length()),
                StandardCharsets.UTF_8);
        File file = new File(resourceDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            Http.sendText(exchange, 404, "no such resource: " + name);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String lower = name.toLowerCase();
        String type;
        if (lower.endsWith(".png")) {
            type = "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (lower.endsWith(".pdf")) {
            type = "application/pdf";
        } else if (lower.endsWith(".html")) {
            type = "text/html; charset=UTF-8";
            data = ContentLibrary.fill(new String(data, StandardCharsets.UTF_8), Http.baseUrl(exchange))
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            type = "application/octet-stream";
        }
        Http.send(exchange, 200, type, data);
    }
}
