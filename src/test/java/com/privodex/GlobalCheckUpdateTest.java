package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.privodex.Moldiv.StartApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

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
import java.time.Duration;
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
 * Job 13: the update check at start reads the store page. A stand-in store on this machine is reached through
 * the JVM's https proxy: it answers CONNECT, then TLS with a test certificate for the store's host, which the
 * test trusts (JDK TLS; Conscrypt's EC parameters break it). The first page read names a newer version, later
 * ones an older one (methods run in name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GlobalCheckUpdateTest {

    private static final String CERT = "MIIBajCCAQ+gAwIBAgIIZoljzPXxqwgwCgYIKoZIzj0EAwIwGjEYMBYGA1UEAxMPcGxheS5nb29nbGUuY29tMCAXDTAwMDEwMTAwMDQyNFoYDzIxNDcxMTA2MDAwNDI0WjAaMRgwFgYDVQQDEw9wbGF5Lmdvb2dsZS5jb20wWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASsm3brvYNIf1Chx/RJ7mTHEwdUuOG6EmWuK3grd/C3z8+yoYPbUoEoSXoa6zy6Jubnh5u1k7J+cwNlztlMjRgzoz0wOzAdBgNVHQ4EFgQU6lX5rBaHuj46rmTIHbjhOP4h/bgwGgYDVR0RBBMwEYIPcGxheS5nb29nbGUuY29tMAoGCCqGSM49BAMCA0kAMEYCIQDsv+m+y8KYCdpO0gWUquoQhptqTRIf6awMJ8+EgIQ2HwIhAIfbcpg8oQA9S01AumGzW+WZgx+GG1fjcHpRnkz9HIda";
    private static final String KEY = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCBzdYpnNQipMFWdz7u7bKc8iHQeWKPLBYbkNWSLPP/Heg==";

    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static ServerSocket proxy;
    private static SSLSocketFactory systemFactory;

    @BeforeClass
    public static void startStoreStandIn() throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509", "SUN").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERT)));
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        keys.load(null, null);
        keys.setKeyEntry("store", KeyFactory.getInstance("EC", "SunEC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY))), new char[0], new Certificate[]{cert});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, new char[0]);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
        trusted.load(null, null);
        trusted.setCertificateEntry("store", cert);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, trust.getTrustManagers(), null);
        systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        Thread thread = new Thread(() -> {
            while (!proxy.isClosed()) {
                try (Socket socket = proxy.accept()) {
                    String connect = head(socket.getInputStream());
                    socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    SSLSocket tls = (SSLSocket) server.getSocketFactory().createSocket(socket, "play.google.com", 443, true);
                    tls.setUseClientMode(false);
                    String get = head(tls.getInputStream());
                    requests.add(connect.split(" ")[1] + " " + get.split(" ")[1]);
                    byte[] body = page(requests.size() == 1 ? "99.0.0" : "0.0.1").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = tls.getOutputStream();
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

    @AfterClass
    public static void stopStoreStandIn() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        proxy.close();
    }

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
        return "<html><script>AF_initDataCallback({\"key\":\"ds:5\",\"data\":[null,[null,null,["
                + "null,".repeat(140) + "[[[\"" + version + "\"]]]]]]});</script></html>";
    }

    /** Home asks for the prompt 2 s after it starts; the page read runs on its own thread. */
    private static AlertDialog waitForPrompt() throws InterruptedException {
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void a_newerVersionOnTheStorePageOffersTheStoreLink() throws Exception {
        StartApp.launch();
        AlertDialog prompt = waitForPrompt();
        assertEquals("play.google.com:443 /store/apps/details?id=com.privodex.Moldiv&hl=en", requests.get(0));
        assertNotNull("no update prompt (the installed version name comes from the manifest)", prompt);
        assertEquals(GlobalResource.getString("update_alert_title"), String.valueOf(shadowOf(prompt).getTitle()));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.privodex.Moldiv", String.valueOf(store.getData()));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

    @Test
    public void b_olderVersionOnTheStorePageOffersNothing() throws Exception {
        StartApp.launch();
        assertNull(waitForPrompt());
        assertTrue(requests.size() >= 2);
    }
}
