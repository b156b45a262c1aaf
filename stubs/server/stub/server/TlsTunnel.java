package stub.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The https side of the stand-in servers: an HttpsServer holding the stand-ins' certificate
 * (src/test/resources/standin.p12, made with keytool for the servers' host names) behind a small
 * proxy that answers CONNECT and pipes the bytes through. Started, it is the JVM's https proxy and
 * HttpsURLConnection trusts that certificate, so the app's https URLs reach the stand-ins as
 * written.
 */
class TlsTunnel {
    private static final String PASSWORD = "standin";

    private final HttpsServer https;
    private final ServerSocket proxy;

    TlsTunnel(HttpHandler handler) throws IOException {
        SSLContext context = newContext();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", handler);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        acceptAll(proxy, this::tunnel);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try {
            proxy.close();
        } catch (IOException e) {
            // closing anyway
        }
        https.stop(0);
    }

    /**
     * Conscrypt, which Robolectric puts first among the providers, cannot describe all the curves
     * the JDK's TLS lists; it steps aside while that list is built.
     */
    private static SSLContext newContext() throws IOException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            Class.forName("sun.security.ssl.NamedGroup", true, null);
        } catch (ClassNotFoundException e) {
            throw new IOException("no JDK TLS", e);
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        try (InputStream in = TlsTunnel.class.getResourceAsStream("/standin.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, PASSWORD.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in certificate unusable", e);
        }
    }

    /**
     * Hands each connection the proxy socket accepts to the handler, on a thread of its own.
     */
    static void acceptAll(ServerSocket proxy, Consumer<Socket> handler) {
        Thread acceptor = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> handler.accept(client), "stand-in-proxy-connection").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Reads the CONNECT request head, then joins the client to the https server both ways.
     */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString("ISO-8859-1").startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                client.close();
                return;
            }
            Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            out.flush();
            Thread upstream = new Thread(() -> pump(in, server), "tls-tunnel-up");
            upstream.start();
            pump(server.getInputStream(), client);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // gone already
            }
        }
    }

    static void pump(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        } finally {
            try {
                to.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }
}
