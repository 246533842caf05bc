// Stand-in for the servers the app reaches over the network, in one process with its state in memory:
// the publisher's sign-in, billing and game server (HTTPS on 443, PublisherServer; its game touch is
// plain HTTP), the channel SDK's verification and order server (ChannelServer) and the statistics
// server (StatisticsServer), both plain HTTP on 80.
// The app's JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=80, so its plain-HTTP requests
// arrive on 80 as absolute-URI proxy requests, and with -Djdk.net.hosts.file=stubs/hosts, which maps
// the publisher's and the statistics server's names to 127.0.0.1.
//
// usage: java -cp <test class path> StandInServers <key store (PKCS12)> <password> [<ready file> [<log file>]]
// A stand-in left from an earlier run is asked to stop (GET http://127.0.0.1/__stop) so that this one
// can take the ports; the ready file is written once both ports listen. Each request and answer is
// logged to the log file (or standard output).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServers {

    private static HttpServer http;
    private static HttpsServer https;

    public static void main(String[] args) throws Exception {
        if (args.length > 3) {
            System.setOut(new PrintStream(new FileOutputStream(args[3]), true, "UTF-8"));
            System.setErr(System.out);
        }
        SSLContext ssl = sslContext(args[0], args[1].toCharArray());
        final PublisherServer publisher = new PublisherServer();
        final ChannelServer channel = new ChannelServer(publisher);
        final StatisticsServer statistics = new StatisticsServer();

        freePorts();
        http = HttpServer.create(new InetSocketAddress(80), 50);
        https = HttpsServer.create(new InetSocketAddress(443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));

        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                URI uri = ex.getRequestURI();
                String host = uri.getHost() != null ? uri.getHost() : host(ex);
                String path = uri.getRawPath();
                try {
                    if (uri.getHost() == null && "/__stop".equals(path) && isLoopback(host)) {
                        send(ex, 200, "text/plain", "stopping\n");
                        stop();
                        return;
                    }
                    Map<String, String> p = params(ex);
                    if (!statistics.handle(ex, host, path, p) && !channel.handle(ex, host, path, p)
                            && !publisher.handleHttp(ex, host, path, p)) {
                        send(ex, 404, "text/plain", "not found\n");
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", e + "\n");
                }
            }
        });
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String host = host(ex);
                int dot = host.indexOf('.');
                try {
                    if (dot < 0 || !publisher.handle(ex, host.substring(0, dot), host.substring(dot + 1),
                            ex.getRequestURI().getRawPath(), params(ex))) {
                        send(ex, 404, "text/plain", "not found\n");
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", e + "\n");
                }
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        if (args.length > 2) {
            new File(args[2]).createNewFile();
        }
        System.out.println("stand-in servers listen on 80 and 443");
    }

    /** Asks a stand-in still holding 80 or 443 to stop, and waits until both ports are free. */
    private static void freePorts() throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        boolean asked = false;
        while (answers(80) || answers(443)) {
            if (System.currentTimeMillis() > deadline) {
                throw new IOException("port 80 or 443 is held by another program");
            }
            if (!asked) {
                asked = true;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/__stop")
                            .openConnection(Proxy.NO_PROXY);
                    System.out.println("asked the running stand-in to stop: " + c.getResponseCode());
                    c.disconnect();
                } catch (IOException e) {
                    System.out.println("no stand-in on 80 to ask: " + e);
                }
            }
            Thread.sleep(200);
        }
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void stop() {
        new Thread() {
            @Override
            public void run() {
                System.out.println("stopping on request");
                http.stop(0);
                https.stop(0);
                System.exit(0);
            }
        }.start();
    }

    private static SSLContext sslContext(String keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static boolean isLoopback(String host) {
        return host.equals("127.0.0.1") || host.equals("localhost");
    }

    /** The Host header without its port, in lower case. */
    static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) {
            return "";
        }
        int colon = h.lastIndexOf(':');
        return (colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h).toLowerCase();
    }

    /** Query and form fields together (the app sends GET fields unencoded, so bad escapes stay as they are). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        addFields(p, ex.getRequestURI().getRawQuery());
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            addFields(p, new String(body.toByteArray(), StandardCharsets.UTF_8));
        }
        // Logged without the host: the channel server's host is the app's hidden config.
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " " + p.keySet());
        return p;
    }

    private static void addFields(Map<String, String> p, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            p.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
        System.out.println("  -> " + status + " " + (body.length() > 300 ? body.substring(0, 300) + "…" : body.trim()));
    }

    static boolean sendJson(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json", o.toString());
        return true;
    }

    /** A JSON object of name/value pairs: json("code", "1000", "message", "ok"). */
    static JSONObject json(Object... pairs) {
        return put(new JSONObject(), pairs);
    }

    /** Adds name/value pairs to o and returns it. */
    static JSONObject put(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static String html(String title, String text) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n";
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
