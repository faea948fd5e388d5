/*
 * Stand-in for the campus portal's server and its chat server (test stub, not shipped). Plain JDK: HTTP with
 * com.sun.net.httpserver answering the paths of com.minonix.iportal.util.Urls (table in Paths), XMPP in ChatServer.
 * State lives in memory, seeded from seed.json beside the sources.
 *
 * In-process (tests): String base = PortalServer.startForApp(); ... PortalServer.reset(); ... PortalServer.stop();
 * For a person: stubs/server/run.sh [httpPort [xmppPort]] (default 8080 and 5222, the app's default addresses)
 */
package portalstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PortalServer {

    /** One endpoint: answers a Map/List (sent as JSON), a Resp, or null (empty 200). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply with its own status, headers or body type. */
    static final class Resp {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String type = "application/json;charset=UTF-8";
        int cut = -1; // when set: only so many bytes of the body go out, and 3 s later the connection drops

        Resp(int status, Object json) {
            this.status = status;
            if (json != null) body = Json.write(json).getBytes(StandardCharsets.UTF_8);
        }

        Resp header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    private static PortalServer running;

    final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    ChatServer chat;
    TunnelApi.Gateway gateway;
    private String base;

    private PortalServer(Store store) {
        this.store = store;
        AccountApi.register(this);
        AppApi.register(this);
        NewsApi.register(this);
        MsgApi.register(this);
        MiscApi.register(this);
        TunnelApi.register(this);
    }

    /** Starts both servers on free ports of 127.0.0.1 and returns the HTTP base URL (no trailing slash). */
    public static String start() throws IOException {
        return start(0, 0);
    }

    public static synchronized String start(int httpPort, int xmppPort) throws IOException {
        if (running != null) return running.base;
        PortalServer s = new PortalServer(new Store(seedFile()));
        s.chat = new ChatServer(s.store);
        s.chat.start(xmppPort);
        s.gateway = new TunnelApi.Gateway(s.store);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.pool = Executors.newFixedThreadPool(8, run -> {
            Thread t = new Thread(run, "portalstub-http");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        running = s;
        return s.base;
    }

    /**
     * Starts (or reuses) the servers and points the app at them through the settings Urls reads
     * (iportal.server, iportal.xmpp.host, iportal.xmpp.port) and the calendar server SeuMobileUtil reads
     * (iportal.calendar.server); call it before Urls is first loaded.
     */
    public static synchronized String startForApp() throws IOException {
        String b = start();
        System.setProperty("iportal.server", b);
        System.setProperty("iportal.calendar.server", b);
        System.setProperty("iportal.xmpp.host", xmppHost());
        System.setProperty("iportal.xmpp.port", String.valueOf(xmppPort()));
        return b;
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        running.pool.shutdownNow();
        running.chat.stop();
        running.gateway.stop();
        running = null;
    }

    public static String baseUrl() {
        return running == null ? null : running.base;
    }

    public static String xmppHost() {
        return "127.0.0.1";
    }

    public static int xmppPort() {
        return running == null ? 0 : running.chat.port();
    }

    /** Puts the state back to the seed (sessions, uploads and changes are dropped); ports stay. */
    public static synchronized void reset() throws IOException {
        if (running == null) return;
        synchronized (running.store) {
            running.store.load(seedFile());
        }
    }

    /** The running chat server (a test may push a command or a message to a user through it). */
    public static ChatServer chat() {
        return running == null ? null : running.chat;
    }

    private static Path seedFile() {
        String p = System.getProperty("portalstub.seed");
        if (p != null) return Paths.get(p);
        for (String c : new String[]{"stubs/server/seed.json", "../stubs/server/seed.json", "seed.json"}) {
            if (Files.exists(Paths.get(c))) return Paths.get(c);
        }
        throw new IllegalStateException("seed.json not found (set -Dportalstub.seed=<path>)");
    }

    /** Binds the endpoint named like the Urls member to that member's path. */
    void on(String urlsName, Handler h) {
        String path = UrlPaths.of(urlsName);
        if (path == null) {
            System.err.println("[portalstub] no path for " + urlsName);
            return;
        }
        routes.put(path, h);
    }

    /** Binds a fixed path that the app appends to a base URL itself. */
    void onPath(String path, Handler h) {
        routes.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex);
            Handler h = routes.get(r.path);
            if (h == null && r.path.length() > 1 && r.path.endsWith("/")) h = routes.get(r.path.substring(0, r.path.length() - 1));
            if (h == null) h = prefixRoute(r.path);
            if (h == null) {
                System.err.println("[portalstub] 404 " + r.method + " " + r.path);
                out = new Resp(404, Api.fail("no such endpoint: " + r.path));
            } else {
                synchronized (store) {
                    String sid = r.cookies.get(AccountApi.COOKIE);
                    Long uid = sid == null ? null : store.sessions.get(sid);
                    if (uid != null) {
                        r.sid = sid;
                        r.user = store.user(uid);
                    }
                    try {
                        out = h.handle(r);
                    } catch (Api.NotLoggedIn e) {
                        out = Api.NOT_LOGGED_IN;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Resp(500, Api.fail(String.valueOf(e)));
        }
        Resp resp = out instanceof Resp ? (Resp) out : new Resp(200, out == null ? Api.ok() : out);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(resp.body, 0, resp.cut < 0 ? resp.body.length : resp.cut);
                if (resp.cut >= 0) {
                    os.flush();
                    Thread.sleep(3000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ex.close();
    }

    /** Paths registered with a trailing '*' match every path that starts with the part before it. */
    private Handler prefixRoute(String path) {
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))) return e.getValue();
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        // the app's defaults (Urls: iportal.server http://localhost:8080, iportal.xmpp.port 5222)
        int hp = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int xp = args.length > 1 ? Integer.parseInt(args[1]) : 5222;
        String b = start(hp, xp);
        System.out.println("portal stub server: " + b + "   chat (XMPP): " + xmppHost() + ":" + xmppPort()
                + "   tunnel gateway (TLS): " + running.gateway.port());
        System.out.println("users: " + running.store.t("users").stream()
                .map(u -> u.get("loginName") + "/" + u.get("password")).reduce((a, c) -> a + "  " + c).orElse(""));
        Thread.currentThread().join();
    }
}
