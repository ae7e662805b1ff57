package aiqu.api;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpClientHolder {

    /**
     * One value serves as the connect, socket read and pool wait limit, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * A new client with connect, read and pool timeouts, for the platform's plain-HTTP posts.
     * Its own connection manager keeps the builder off the TLS socket factory, whose legacy
     * namesakes on Android lack the fields it needs.
     */
    public static HttpClient create() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS)
                .setConnectionRequestTimeout(TIMEOUT_MS)
                .build();
        // Only "http" is registered, so an https url fails because no socket factory exists for
        // its scheme.
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build());
        // Every call builds a new pool; only callers holding the same client share connections.
        return HttpClientBuilder.create().setConnectionManager(manager)
                .setDefaultRequestConfig(config).build();
    }
}
