/*
 * Runs a local HTTPS proxy on a loopback port and answers each page read with a store page naming
 * a version. The constructor builds a server TLS context from the embedded certificate and EC
 * private key. It then replaces HttpsURLConnection's default socket factory with one whose trust
 * store holds only that certificate. It points the https.proxyHost and https.proxyPort properties
 * at the listener and starts a daemon thread that serves one request per connection. close puts
 * back the properties and the factory and closes the listener, which ends the thread's loop.
 */
package com.privodex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A stand-in for the app store's page that the update check at start reads, on this machine: reached through
 * the JVM's https proxy, it answers CONNECT, then TLS with a test certificate for the store's host, which the
 * JVM trusts while it runs (JDK TLS: tests using it run with ConscryptMode OFF, Conscrypt's EC parameters break
 * it). The n-th page read names versions[n], the last one after that.
 */
public class StoreStandIn implements AutoCloseable {

    private static final String CERT = "MIIBajCCAQ+gAwIBAgIIZoljzPXxqwgwCgYIKoZIzj0EAwIwGjEYMBYGA1UEAxMPcGxheS5nb29nbGUuY29tMCAXDTAwMDEwMTAwMDQyNFoYDzIxNDcxMTA2MDAwNDI0WjAaMRgwFgYDVQQDEw9wbGF5Lmdvb2dsZS5jb20wWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASsm3brvYNIf1Chx/RJ7mTHEwdUuOG6EmWuK3grd/C3z8+yoYPbUoEoSXoa6zy6Jubnh5u1k7J+cwNlztlMjRgzoz0wOzAdBgNVHQ4EFgQU6lX5rBaHuj46rmTIHbjhOP4h/bgwGgYDVR0RBBMwEYIPcGxheS5nb29nbGUuY29tMAoGCCqGSM49BAMCA0kAMEYCIQDsv+m+y8KYCdpO0gWUquoQhptqTRIf6awMJ8+EgIQ2HwIhAIfbcpg8oQA9S01AumGzW+WZgx+GG1fjcHpRnkz9HIda";
    private static final String KEY = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCBzdYpnNQipMFWdz7u7bKc8iHQeWKPLBYbkNWSLPP/Heg==";

    /** "host:port path" of each page read, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket proxy;
    private final SSLSocketFactory systemFactory;
    /** The JVM's own proxy setting (surefire's: a closed port on this machine), put back on close. */
    private final String proxyHost, proxyPort;

    /**
     * The version served is picked by min(reads, versions.length) - 1. So with an empty array,
     * each read fails inside the thread and gets no reply.
     */
    public StoreStandIn(String... versions) throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509", "SUN").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERT)));
        // The key store is created empty in memory by load(null, null), and the key is stored
        // under an empty password that the key manager init repeats.
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        keys.load(null, null);
        keys.setKeyEntry("store", KeyFactory.getInstance("EC", "SunEC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY))), new char[0], new Certificate[]{cert});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, new char[0]);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(keyManagers.getKeyManagers(), null, null);

        // A second in-memory store holds only the certificate, so the client factory accepts the
        // local server's handshake.
        KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
        trusted.load(null, null);
        trusted.setCertificateEntry("store", cert);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, trust.getTrustManagers(), null);
        // The factory in place before is saved so close can restore it.
        systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        // Port 0 lets the system pick a free port. The listener is bound to loopback only, with a
        // backlog of 50.
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        proxyHost = System.getProperty("https.proxyHost");
        proxyPort = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        Thread thread = new Thread(() -> {
            // Each accepted socket carries one exchange: read the CONNECT head, reply 200, then
            // wrap the same socket in server-side TLS and read the GET head.
            while (!proxy.isClosed()) {
                try (Socket socket = proxy.accept()) {
                    String connect = head(socket.getInputStream());
                    socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // autoClose true makes closing the TLS socket close the plain one too.
                    // setUseClientMode(false) makes this end run the server side of the handshake.
                    SSLSocket tls = (SSLSocket) server.getSocketFactory().createSocket(socket, "play.google.com", 443, true);
                    tls.setUseClientMode(false);
                    String get = head(tls.getInputStream());
                    // From "CONNECT host:443 HTTP/1.1" and "GET /path HTTP/1.1", the second word
                    // of each is kept, giving "host:443 /path".
                    requests.add(connect.split(" ")[1] + " " + get.split(" ")[1]);
                    // requests.size() has just grown, so the first read uses versions[0]. With
                    // versions {"a", "b"}, the third and later reads use min(3, 2) - 1 = 1, which
                    // is "b".
                    byte[] body = page(versions[Math.min(requests.size(), versions.length) - 1]).getBytes(StandardCharsets.UTF_8);
                    OutputStream out = tls.getOutputStream();
                    // Content-Length and Connection: close tell the client where the response
                    // ends.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    out.flush();
                    tls.close();
                } catch (Exception ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws Exception {
        // A property that was unset before is cleared rather than set, because System.setProperty
        // rejects a null value.
        if (proxyHost == null) System.clearProperty("https.proxyHost"); else System.setProperty("https.proxyHost", proxyHost);
        if (proxyPort == null) System.clearProperty("https.proxyPort"); else System.setProperty("https.proxyPort", proxyPort);
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        proxy.close();
    }

    /**
     * Reads one byte at a time up to the blank line that ends the headers, or to end of stream,
     * taking each byte as a char. Nothing past that blank line is consumed, so the TLS handshake
     * bytes stay in the stream for the SSL socket built on top of it.
     */
    private static String head(InputStream in) throws Exception {
        StringBuilder text = new StringBuilder();
        while (!text.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) break;
            text.append((char) c);
        }
        return text.toString();
    }

    /** A store page whose data block holds the version at data[1][2][140][0][0][0]. */
    private static String page(String version) {
        // The string "null," repeated 140 times fills indexes 0 to 139 of the innermost array, so
        // the triple-nested version array lands at index 140.
        return "<html><script>AF_initDataCallback({\"key\":\"ds:5\",\"data\":[null,[null,null,["
                + "null,".repeat(140) + "[[[\"" + version + "\"]]]]]]});</script></html>";
    }
}
