/*
 * Stands in for Twitter as the app's share job uses it (ActionScreenActivity.shareOnTwitter and
 * onNewIntent): signpost's OAuth 1.0a steps and twitter4j 4.0.7's status update.
 *   POST /twitter/oauth/request_token        -> oauth_token, oauth_token_secret, oauth_callback_confirmed
 *   GET  /twitter/oauth/authorize?oauth_token=..  the user's "allow": redirects to the callback
 *                                                 (rgc://tweetactivity) with oauth_token and oauth_verifier
 *   POST /twitter/oauth/access_token         (with oauth_verifier) -> access token and secret
 *   POST /twitter/1.1/statuses/update.json   form field status -> the status as JSON, recorded
 * Signatures are checked only as far as this: the consumer key must be the app's
 * (twitter.consumerKey in server.properties) and every token must be one this server issued.
 */
package com.ixberia.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Imitates Twitter's OAuth 1.0a token steps and statuses/update, keeping request tokens, access
 * tokens and posted statuses in memory only, so nothing survives a restart and issued tokens never
 * expire here, unlike Twitter, which lets unused request tokens lapse. handle reads the query and
 * any form body, takes the oauth_* values from both and from the Authorization header, and chooses
 * a step by path and method. A request token leads through authorize and then access_token to an
 * access token, which statuses/update requires.
 */
public class TwitterService {

    static final String PATH = "/twitter/";

    private static final Pattern OAUTH_PARAM = Pattern.compile("([A-Za-z_]+)=\"([^\"]*)\"");
    private static final long USER_ID = 1000001L;

    /** A status posted through statuses/update: its id, its text and the access token used. */
    public record PostedStatus(long id, String text, String accessToken) {
    }

    private static final class RequestToken {
        final String secret;
        final String callback;
        volatile String verifier;

        RequestToken(String secret, String callback) {
            this.secret = secret;
            this.callback = callback;
        }
    }

    private final String consumerKey;
    private final String screenName;
    private final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final List<PostedStatus> postedStatuses = new CopyOnWriteArrayList<>();
    private final AtomicLong nextStatusId = new AtomicLong(1500000000000000001L);
    private final String userCreatedAt = twitterDate(new Date());

    TwitterService(String consumerKey, String screenName) {
        this.consumerKey = consumerKey;
        this.screenName = screenName;
    }

    List<PostedStatus> getPostedStatuses() {
        return Collections.unmodifiableList(new ArrayList<>(postedStatuses));
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = Http.readBody(exchange);
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String method = exchange.getRequestMethod();
        Map<String, String> params = new LinkedHashMap<>(Http.query(exchange));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(Http.parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, String> oauth = oauthParams(exchange, params);

        if (name.equals("oauth/request_token") && method.equals("POST")) {
            requestToken(exchange, oauth);
        } else if (name.equals("oauth/authorize") && method.equals("GET")) {
            authorize(exchange, params);
        } else if (name.equals("oauth/access_token") && method.equals("POST")) {
            accessToken(exchange, oauth);
        } else if (name.equals("1.1/statuses/update.json") && method.equals("POST")) {
            updateStatus(exchange, oauth, params);
        } else {
            Http.sendText(exchange, 404, "not found: " + method + " " + exchange.getRequestURI());
        }
    }

    /** The oauth_* parameters of the Authorization header, else of the query or form body. */
    private static Map<String, String> oauthParams(HttpExchange exchange, Map<String, String> params) {
        Map<String, String> oauth = new LinkedHashMap<>();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getKey().startsWith("oauth_")) {
                oauth.put(p.getKey(), p.getValue());
            }
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                oauth.put(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8),
                        URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return oauth;
    }

    private boolean knownConsumer(Map<String, String> oauth) {
        // Only checks that a signature is present, not that it is valid, unlike Twitter, which
        // verifies the HMAC-SHA1 signature with the consumer and token secrets. Timestamp and
        // nonce are not checked either.
        return consumerKey != null && consumerKey.equals(oauth.get("oauth_consumer_key"))
                && oauth.get("oauth_signature") != null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void requestToken(HttpExchange exchange, Map<String, String> oauth) throws IOException {
        if (!knownConsumer(oauth)) {
            Http.sendText(exchange, 401, "Failed to validate oauth signature and token");
            return;
        }
        String callback = oauth.getOrDefault("oauth_callback", "oob");
        String token = newToken();
        String secret = newToken();
        requestTokens.put(token, new RequestToken(secret, callback));
        Http.send(exchange, 200, "application/x-www-form-urlencoded",
                "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /** Plays the user who allows the app: hands the verifier to the callback. */
    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        RequestToken requestToken = token == null ? null : requestTokens.get(token);
        if (requestToken == null) {
            Http.send(exchange, 404, "text/html; charset=UTF-8",
                    "<html><body><p>Dieser Anmeldelink ist ungültig oder abgelaufen.</p></body></html>");
            return;
        }
        // The verifier is issued as soon as authorize is requested, with no sign-in or consent
        // page, unlike Twitter, where the user must first allow the app. Repeat calls get the same
        // verifier.
        if (requestToken.verifier == null) {
            requestToken.verifier = newToken().substring(0, 12);
        }
        if (requestToken.callback.equals("oob")) {
            Http.send(exchange, 200, "text/html; charset=UTF-8", "<html><body><p>PIN: "
                    + requestToken.verifier + "</p></body></html>");
            return;
        }
        String location = requestToken.callback + (requestToken.callback.contains("?") ? "&" : "?")
                + "oauth_token=" + token + "&oauth_verifier=" + requestToken.verifier;
        exchange.getResponseHeaders().set("Location", location);
        Http.send(exchange, 302, "text/html; charset=UTF-8", "<html><body><p>Die App wurde autorisiert. "
                + "<a href=\"" + Http.escapeXml(location) + "\">Zurück zur App</a></p></body></html>");
    }

    private void accessToken(HttpExchange exchange, Map<String, String> oauth) throws IOException {
        String token = oauth.get("oauth_token");
        RequestToken requestToken = token == null ? null : requestTokens.get(token);
        if (!knownConsumer(oauth) || requestToken == null || requestToken.verifier == null
                || !requestToken.verifier.equals(oauth.get("oauth_verifier"))) {
            Http.sendText(exchange, 401, "Invalid request token or verifier");
            return;
        }
        requestTokens.remove(token);
        String accessToken = USER_ID + "-" + newToken();
        String secret = newToken();
        accessTokens.put(accessToken, secret);
        Http.send(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + accessToken
                + "&oauth_token_secret=" + secret + "&user_id=" + USER_ID + "&screen_name=" + screenName);
    }

    private void updateStatus(HttpExchange exchange, Map<String, String> oauth, Map<String, String> params)
            throws IOException {
        String token = oauth.get("oauth_token");
        if (!knownConsumer(oauth) || token == null || !accessTokens.containsKey(token)) {
            Http.send(exchange, 401, "application/json; charset=UTF-8",
                    "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
            return;
        }
        String text = params.get("status");
        // Apart from an empty status, nothing is rejected: there is no length limit and no
        // duplicate check, unlike Twitter, which refuses statuses that are too long or repeat the
        // previous one.
        if (text == null || text.trim().isEmpty()) {
            Http.send(exchange, 400, "application/json; charset=UTF-8",
                    "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
            return;
        }
        long id = nextStatusId.getAndIncrement();
        postedStatuses.add(new PostedStatus(id, text, token));

        String t = Http.escapeJson(text);
        // The reply differs from Twitter's: lang is always "de", source is always "IOM", entities
        // are empty, and follower and friend counts are 0. statuses_count counts every status
        // posted to this server, whichever token posted it.
        String json = "{\"created_at\":\"" + twitterDate(new Date()) + "\",\"id\":" + id + ",\"id_str\":\"" + id
                + "\",\"text\":\"" + t + "\",\"full_text\":\"" + t + "\",\"truncated\":false"
                + ",\"source\":\"IOM\",\"in_reply_to_status_id\":null,\"in_reply_to_user_id\":null"
                + ",\"user\":{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID + "\",\"name\":\""
                + Http.escapeJson(screenName) + "\",\"screen_name\":\"" + Http.escapeJson(screenName)
                + "\",\"created_at\":\"" + userCreatedAt + "\",\"followers_count\":0,\"friends_count\":0"
                + ",\"statuses_count\":" + postedStatuses.size() + ",\"protected\":false,\"verified\":false}"
                + ",\"entities\":{\"hashtags\":[],\"symbols\":[],\"user_mentions\":[],\"urls\":[]}"
                + ",\"retweet_count\":0,\"favorite_count\":0,\"favorited\":false,\"retweeted\":false"
                + ",\"lang\":\"de\"}";
        Http.send(exchange, 200, "application/json; charset=UTF-8", json);
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
