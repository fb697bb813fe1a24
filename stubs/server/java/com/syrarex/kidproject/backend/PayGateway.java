package com.syrarex.kidproject.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the pay gateway's outside host (https://pay.example, a billing service): nothing
 * leaves the machine. The JVM's HTTPS proxy setting points at {@link #proxyPort()}, a small
 * tunnel that answers "CONNECT pay.example:443" and relays the bytes to an in-process HTTPS
 * server holding a self-signed key for pay.example, made at first use with the JDK's keytool.
 * The client side trusts that key through {@link #trustingSocketFactory()}. Requests are answered
 * by the handler the current back end routed here (DeviceOps' billing).
 * <p>
 * One gateway serves the whole JVM (the key takes a second to make); the back end of the moment
 * answers it.
 */
public final class PayGateway {

    public static final String HOST = "pay.example";
    private static final String PASSWORD = "pay-stand-in";

    private static PayGateway instance;
    private static volatile HttpHandler handler;

    private final ServerSocket tunnel;
    private final HttpsServer https;
    private final SSLSocketFactory trusting;

    /** The handler of the gateway's requests (the back end started last). */
    static void route(HttpHandler billing) {
        handler = billing;
    }

    /** The gateway, started on first use. */
    public static synchronized PayGateway get() throws Exception {
        if (instance == null) {
            instance = new PayGateway();
        }
        return instance;
    }

    private PayGateway() throws Exception {
        File dir = Files.createTempDirectory("paygw").toFile();
        File store = new File(dir, "pay.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        store.delete();
        dir.delete();

        // Robolectric puts Conscrypt first among the security providers, and the JDK's TLS classes,
        // which set themselves up once per JVM, cannot do so with it (binary EC curves): they are
        // set up here with it taken out for the moment.
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            if (provider.getName().equals("Conscrypt")) {
                Security.removeProvider(provider.getName());
            }
        }
        SSLContext serverContext;
        SSLContext clientContext;
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, PASSWORD.toCharArray());
            serverContext = SSLContext.getInstance("TLS", "SunJSSE");
            serverContext.init(kmf.getKeyManagers(), null, null);

            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry(HOST, keys.getCertificate(HOST));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init(trusted);
            clientContext = SSLContext.getInstance("TLS", "SunJSSE");
            clientContext.init(null, tmf.getTrustManagers(), null);
            trusting = clientContext.getSocketFactory();
            serverContext.createSSLEngine();
            clientContext.createSSLEngine();
        } finally {
            for (int i = 0; i < providers.length; i++) {
                if (Security.getProvider(providers[i].getName()) == null) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/", PayGateway::answer);
        https.setExecutor(Executors.newCachedThreadPool(PayGateway::daemon));
        https.start();

        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept).start();
    }

    /** The port of the tunnel: the JVM's https.proxyPort (with https.proxyHost 127.0.0.1). */
    public int proxyPort() {
        return tunnel.getLocalPort();
    }

    /** Sockets that trust the gateway's key (HttpsURLConnection's default in the tests). */
    public SSLSocketFactory trustingSocketFactory() {
        return trusting;
    }

    private static void answer(HttpExchange ex) throws IOException {
        HttpHandler current = handler;
        if (current == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        } else {
            current.handle(ex);
        }
    }

    private void accept() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> connect(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One proxy connection: CONNECT pay.example:443 is relayed to the HTTPS server, else 404. */
    private void connect(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] request = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // the headers say nothing the tunnel needs
            }
            OutputStream out = c.getOutputStream();
            if (request.length < 2 || !request[0].equals("CONNECT") || !request[1].equalsIgnoreCase(HOST + ":443")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread back = daemon(() -> relay(server, c));
                back.start();
                relay(c, server);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static void relay(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    /** A header line without its CR LF ("" at the end of the headers or of the stream). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run, "pay-gateway");
        thread.setDaemon(true);
        return thread;
    }
}
