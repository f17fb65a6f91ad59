/*
 * Stands in for the servers the IOM app talks to and that can't be had here: the RGC web service
 * (content sync, registration, push registration, resources, idea uploads, interests, event
 * registration), the IOM login service and Twitter's OAuth 1.0a and status update endpoints. All
 * of them run on one port of the loopback interface and are told apart by path:
 *   /rgc/ws/...                     RGC web service (RgcWebService)
 *   /rgc/res/<file>                 resources named by the content (RgcWebService)
 *   /rgc/iom/api/v1/login.json      IOM login service (LoginService)
 *   /twitter/...                    Twitter (TwitterService)
 * The data (contents, resources, users, settings) is read from the folder named by the system
 * property "stubs.content", by default stubs/content below the working directory.
 */
package com.ixberia.stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the replacement servers and hands out what they recorded.
 */
public class StubServers {

    /** The port the app's settings name. */
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final ExecutorService executor;
    private final RgcWebService rgc;
    private final TwitterService twitter;

    private StubServers(HttpServer server, ExecutorService executor, RgcWebService rgc, TwitterService twitter) {
        this.server = server;
        this.executor = executor;
        this.rgc = rgc;
        this.twitter = twitter;
    }

    /**
     * Starts all servers on the given port of the loopback interface.
     */
    public static StubServers start(int port) throws IOException {
        File dataDir = new File(System.getProperty("stubs.content", "stubs/content"));
        if (!dataDir.isDirectory()) {
            throw new IOException("content folder not found: " + dataDir.getAbsolutePath()
                    + " (set the system property stubs.content)");
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "server.properties"))) {
            settings.load(in);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-servers");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);

        RgcWebService rgc = new RgcWebService(dataDir, settings.getProperty("webservice.user"),
                settings.getProperty("webservice.password"),
                Arrays.asList(settings.getProperty("content.languages", "de").split("\\s*,\\s*")));
        server.createContext(RgcWebService.SERVICE_PATH, rgc::handleService);
        server.createContext(RgcWebService.RESOURCE_PATH, rgc::handleResource);

        LoginService login = new LoginService(new File(dataDir, "users.csv"));
        server.createContext(LoginService.PATH, login::handle);

        TwitterService twitter = new TwitterService(settings.getProperty("twitter.consumerKey"),
                settings.getProperty("twitter.screenName"));
        server.createContext(TwitterService.PATH, twitter::handle);

        server.start();
        return new StubServers(server, executor, rgc, twitter);
    }

    /**
     * Stops the servers at once and frees the port.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port the servers listen on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Every synchReq received, oldest first. */
    public List<RgcWebService.SynchRequest> getSynchRequests() {
        return rgc.getSynchRequests();
    }

    /** Every registerReq received with the answer given, oldest first. */
    public List<RgcWebService.Registration> getRegistrations() {
        return rgc.getRegistrations();
    }

    /** Every pushRegReq received (client id and push token), oldest first. */
    public List<RgcWebService.PushRegistration> getPushRegistrations() {
        return rgc.getPushRegistrations();
    }

    /** Every multipart upload posted to <dir>/ideas, oldest first. */
    public List<RgcWebService.Upload> getUploads() {
        return rgc.getUploads();
    }

    /** Every GET of <dir>/interests, oldest first. */
    public List<RgcWebService.InterestRequest> getInterestRequests() {
        return rgc.getInterestRequests();
    }

    /** Every GET of <dir>/event, oldest first. */
    public List<RgcWebService.EventRequest> getEventRequests() {
        return rgc.getEventRequests();
    }

    /** Every status posted to Twitter's statuses/update, oldest first. */
    public List<TwitterService.PostedStatus> getPostedStatuses() {
        return twitter.getPostedStatuses();
    }

    /**
     * Starts the servers (port from the first argument, else 8089) and runs until the process is
     * ended.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServers servers = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        System.out.println("Stub servers listening on http://localhost:" + servers.getPort()
                + " (RGC web service /rgc/ws/synch, resources /rgc/res/, login "
                + LoginService.PATH + ", Twitter " + TwitterService.PATH + ")");
        Thread.currentThread().join();
    }
}
