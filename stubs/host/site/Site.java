// Stand-in for the live site, which can't be had here: an HTTPS server on this machine (certificate
// for localhost in site.p12 beside this file) that answers action=login for the keys it was started
// with, and an ingest that takes each push (one line, the stream's path) and prints it.
// Run from the project's root: java stubs/host/site/Site.java <port> <ingest port> <key>...
package site;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Site {
    /** What the ingest saw, in order: "push <path>" and "end <path>". */
    public final BlockingQueue<String> pushes = new LinkedBlockingQueue<>();
    public final HttpsServer http;
    public final ServerSocket ingest;

    public static void main(String[] a) throws Exception {
        new Site(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Set.of(Arrays.copyOfRange(a, 2, a.length)));
    }

    public Site(int port, int ingestPort, Set<String> keys) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/host/site/site.p12")) { store.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ingest = new ServerSocket(ingestPort);
        String rtmp = "rtmp://localhost:" + ingest.getLocalPort() + "/live";
        http = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/api.php", ex -> {
            Map<String, String> q = new HashMap<>();
            for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                String[] p = kv.split("=", 2);
                q.put(p[0], p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
            }
            String body = !"login".equals(q.get("action")) ? "{\"ok\":false,\"error\":\"未知操作\"}"
                    : keys.contains(q.getOrDefault("key", "")) ? "{\"ok\":true,\"rtmp\":\"" + rtmp + "\"}"
                    : "{\"ok\":false,\"error\":\"推流码无效\"}";
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = ingest.accept();
                    new Thread(() -> take(s)).start();
                }
            } catch (Exception closed) { }
        }).start();
    }

    /** Reads the pushed path, then the stream until the pusher closes it. */
    private void take(Socket s) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            // Takes the first line as the stream path. A real RTMP ingest instead begins with the
            // protocol's binary handshake and learns the stream name from its connect and publish
            // commands.
            String path = in.readLine();
            log("push " + path);
            while (in.read() >= 0) { }
            log("end " + path);
        } catch (Exception e) {
            log("end with " + e);
        }
    }

    private void log(String event) {
        System.out.println("ingest: " + event);
        pushes.add(event);
    }

    public void stop() {
        http.stop(0);
        try { ingest.close(); } catch (Exception ignored) { }
    }
}
