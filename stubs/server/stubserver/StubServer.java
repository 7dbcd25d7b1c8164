// Stand-in for the app's backend (not the real server): one HTTPS server on 127.0.0.1 (port stub.port, default 443)
// for all the app's hosts. Outside services are routed by Host header (OutsideApi), everything else by the first
// path segment (AppApi, ClassesApi). Every request is logged for tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    private static StubServer instance;

    private final Store store = new Store();
    private final Map<String, Handler> byEndpoint = new HashMap<>();
    private final Map<String, Handler> byHost = new HashMap<>();
    private final List<Req> log = new ArrayList<>();
    private HttpsServer server;

    public static synchronized StubServer start() {
        if (instance != null) return instance;
        StubServer s = new StubServer();
        try {
            s.open();
        } catch (Exception e) {
            throw new RuntimeException("stub server could not start: " + e, e);
        }
        instance = s;
        return s;
    }

    public static StubServer get() { return instance; }

    public Store store() { return store; }

    public synchronized void reset() {
        store.reload();
        OutsideApi.reset();
        synchronized (log) { log.clear(); }
    }

    public List<Req> requests() {
        synchronized (log) { return new ArrayList<>(log); }
    }

    public Req last(String endpoint) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) if (endpoint.equals(log.get(i).endpoint)) return log.get(i);
        }
        return null;
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (server != null) server.stop(0);
            server = null;
            if (instance == this) instance = null;
        }
    }

    private void open() throws Exception {
        AppApi.register(byEndpoint);
        ClassesApi.register(byEndpoint);
        TransactionsApi.register(byEndpoint);
        OutsideApi.register(byHost);

        String ksPath = System.getProperty("javax.net.ssl.trustStore");
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = Integer.parseInt(System.getProperty("stub.port", "443"));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        Req req = null;
        try {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            String host = headers.getOrDefault("host", "");
            if (host.startsWith("[")) host = host.substring(0, host.indexOf(']') + 1);
            else if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
            req = Req.parse(ex.getRequestMethod(), host.toLowerCase(Locale.ROOT), ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), headers, body);
            Handler h = byHost.get(req.host);
            if (h == null) h = byEndpoint.get(req.endpoint);
            if (h == null) {
                reply = Reply.text(404, "no such endpoint: " + req.endpoint);
            } else {
                reply = toReply(h.handle(req, store), req.path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.text(500, "stub error: " + t);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> e : reply.headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
            }
        } catch (Exception e) {
            // client went away
        } finally {
            ex.close();
            // Logged once answered, so a test that sees the request also sees its reply on its way.
            if (req != null) synchronized (log) { log.add(req); }
        }
    }

    static Reply toReply(Object o, String path) {
        if (o instanceof Reply) return (Reply) o;
        if (o == null) return new Reply(204, "text/plain", new byte[0]);
        if (o instanceof JSONObject || o instanceof JSONArray) {
            return new Reply(200, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (o instanceof byte[]) return new Reply(200, contentTypeOf(path), (byte[]) o);
        String s = o.toString();
        String t = s.trim();
        String type = t.startsWith("{") || t.startsWith("[") ? "application/json;charset=utf-8" : "text/html;charset=utf-8";
        return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8));
    }

    public static String contentTypeOf(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html;charset=utf-8";
        if (p.endsWith(".json")) return "application/json;charset=utf-8";
        if (p.endsWith(".txt")) return "text/plain;charset=utf-8";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    public static void main(String[] a) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:" + System.getProperty("stub.port", "443"));
        Thread.currentThread().join();
    }
}
