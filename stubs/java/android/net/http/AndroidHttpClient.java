/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, which android-all 35 no longer has.
 * This is a stand-in: only the members the app calls; it hands the requests on to Apache
 * HttpClient 4.5 (a DefaultHttpClient with a pooling connection manager, so that several requests
 * can run on one client; HttpClientBuilder can't be used under Robolectric, whose android-all
 * brings older org.apache.http.conn.ssl classes).
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

public final class AndroidHttpClient {

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(DefaultHttpClient delegate) {
        this.delegate = delegate;
    }

    /**
     * A client that sends the given User-Agent header. close() it when done.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    /**
     * Releases the client's connections.
     */
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
