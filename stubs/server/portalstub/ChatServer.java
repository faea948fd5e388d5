/*
 * Stand-in for the campus portal's chat server (test stub, not shipped): a minimal XMPP server for the app's
 * XMPPManager (Smack 3.x XMPPConnection): STARTTLS (a self-signed certificate for the service name, made with the
 * JDK's keytool), non-SASL login (jabber:iq:auth) by the device name the HTTP login registered, and the service
 * addresses "<params>@chat.im.portal.example" whose node is a '#'-joined list of name=urlencoded-value pairs:
 * xmpptype 0 = a chat message (stored, answered, delivered), 2 = a command, 3 = the server's reply to a packet id.
 */
package portalstub;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves each connection on its own thread. start binds to loopback only, then runs an accept
 * thread that gives every socket a Session, plus a keepalive thread. A Session reads one top-level
 * element at a time with El. It must finish STARTTLS before jabber:iq:auth will bind it to a
 * device found in store.devices. It then passes each chat message or command to MsgApi while
 * holding the store lock. It answers with an xmpptype 3 reply, and only after that runs the
 * deferred "after" actions. deliver, command and forceOffline push messages to the bound sessions
 * of a user through the shared CopyOnWriteArrayList.
 */
public final class ChatServer {
    static final String SERVICE = "im.portal.example";
    static final String CHAT_DOMAIN = "chat." + SERVICE;

    private final Store store;
    private ServerSocket server;
    private SSLContext tls;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    ChatServer(Store store) {
        this.store = store;
    }

    int port() {
        return server.getLocalPort();
    }

    void start(int port) throws IOException {
        tls = tlsContext();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket s = server.accept();
                    Session session = new Session(s);
                    Thread th = new Thread(session, "portalstub-xmpp-" + s.getPort());
                    th.setDaemon(true);
                    th.start();
                } catch (IOException e) {
                    if (!stopped) e.printStackTrace();
                }
            }
        }, "portalstub-xmpp-accept");
        t.setDaemon(true);
        t.start();
        // a whitespace keepalive to each bound client every two seconds, as XMPP servers send: a client that closes
        // its stream while its reader waits for input gets the reader back
        Thread keepalive = new Thread(() -> {
            while (!stopped) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
                for (Session session : sessions) {
                    try {
                        if (session.bound) session.write(" ");
                    } catch (IOException gone) {
                        // the session's own thread closes it
                    }
                }
            }
        }, "portalstub-xmpp-keepalive");
        keepalive.setDaemon(true);
        keepalive.start();
    }

    void stop() {
        stopped = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) s.close();
    }

    private static SSLContext keyCache;

    /** A server TLS context with a self-signed RSA certificate whose CN is the service name. */
    static synchronized SSLContext tlsContext() throws IOException {
        if (keyCache != null) return keyCache;
        try {
            File dir = Files.createTempDirectory("portalstub").toFile();
            File ks = new File(dir, "chat.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "chat", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=" + SERVICE, "-validity", "3650", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                    "-storepass", "portalstub", "-keypass", "portalstub").redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(ks)) {
                store.load(in, "portalstub".toCharArray());
            }
            ks.delete();
            dir.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "portalstub".toCharArray());
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            keyCache = c;
            return c;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ------------------------------------------------------------------ sending from the server side

    /** The node part "name=value#name=value" with URL-encoded values, as the app's ParameterMap writes it. */
    static String node(String... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (b.length() > 0) b.append('#');
            try {
                b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return b.toString();
    }

    static Map<String, String> parseNode(String node) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : node.split("#")) {
            int e = pair.indexOf('=');
            try {
                if (e < 0) m.put(pair, "");
                else m.put(pair.substring(0, e).trim(), URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
            } catch (Exception ex) {
                m.put(pair.substring(0, e).trim(), pair.substring(e + 1));
            }
        }
        return m;
    }

    /** True when the user has a logged-in chat session. */
    public boolean isOnline(long userId) {
        for (Session s : sessions) if (s.userId == userId && s.bound) return true;
        return false;
    }

    /** Delivers a stored message (xmpptype 0) to every chat session of the user; returns how many got it. */
    int deliver(long userId, Map<String, Object> message) {
        String from = node("from", Store.str(message.get("fromUserId")), "fromname", Store.str(message.get("fromName")),
                "xmpptype", "0") + "@" + CHAT_DOMAIN;
        return send(userId, from, "m" + message.get("messageId"), Json.write(MsgApi.forClient(store, message, userId)));
    }

    /** Sends a server command (xmpptype 2), e.g. forceOffLine, to the user's sessions other than the given device. */
    public int command(long userId, String exceptDevice, String method, Map<String, Object> params) {
        String from = node("xmpptype", "2") + "@" + CHAT_DOMAIN;
        String body = Json.write(Json.map("command", method, "params", params));
        int n = 0;
        for (Session s : sessions) {
            if (s.userId == userId && s.bound && (exceptDevice == null || !exceptDevice.equals(s.device))) {
                s.sendMessage(from, "c" + System.nanoTime(), body);
                n++;
            }
        }
        return n;
    }

    /** The forceOffLine command for the user's sessions on other devices than the one that just logged in. */
    int forceOffline(long userId, String newDevice, String deviceName) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return command(userId, newDevice, "forceOffLine", Json.map("date", date, "fromDeviceName", deviceName));
    }

    private int send(long userId, String from, String id, String body) {
        int n = 0;
        for (Session s : sessions) {
            if (s.userId == userId && s.bound) {
                s.sendMessage(from, id, body);
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ one client connection

    private final class Session implements Runnable {
        private Socket socket;
        private Reader in;
        private Writer out;
        private boolean secure;
        volatile boolean bound;
        String device;
        long userId;
        String jid;

        Session(Socket s) {
            socket = s;
        }

        public void run() {
            sessions.add(this);
            try {
                streams();
                while (true) {
                    El e = El.read(in);
                    // When the client closes its stream, the stub just breaks out and closes the
                    // socket without sending its own closing stream tag, whereas RFC 6120 has the
                    // receiving side close its stream too.
                    if (e == null || e.name.equals("/stream:stream")) break;
                    if (e.name.equals("stream:stream")) {
                        openStream();
                    } else if (e.name.equals("starttls")) {
                        write("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                        SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket,
                                socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                        ssl.setUseClientMode(false);
                        ssl.startHandshake();
                        socket = ssl;
                        secure = true;
                        streams();
                    } else if (e.name.equals("iq")) {
                        iq(e);
                    } else if (e.name.equals("message")) {
                        message(e);
                    }
                    // presence and anything else: nothing to answer
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        private void streams() throws IOException {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        private void openStream() throws IOException {
            // Once TLS is up, the stub offers only the iq-auth feature, with no SASL or
            // resource-binding features, unlike RFC 6120, which makes SASL mandatory. This only
            // works for a client that can fall back to non-SASL login.
            String features = secure ? "<auth xmlns='http://jabber.org/features/iq-auth'/>"
                    : "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>";
            write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                    + " xmlns:stream='http://etherx.jabber.org/streams' id='" + Long.toHexString(System.nanoTime())
                    + "' from='" + SERVICE + "' version='1.0'><stream:features>" + features + "</stream:features>");
        }

        private void iq(El e) throws IOException {
            String id = esc(e.attr("id"));
            String type = e.attr("type");
            El q = e.first();
            String ns = q == null ? "" : q.attr("xmlns");
            if ("jabber:iq:auth".equals(ns)) {
                String user = q.text("username");
                if ("get".equals(type)) {
                    write("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>" + esc(user)
                            + "</username><password/><resource/></query></iq>");
                    return;
                }
                // The password and digest of the set request are never read. Any username that
                // store.devices maps to a user binds once TLS is up, whereas a XEP-0078 server
                // rejects wrong credentials.
                Long uid;
                synchronized (store) {
                    uid = store.devices.get(user);
                }
                if (uid == null || !secure) {
                    write("<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized"
                            + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                    return;
                }
                device = user;
                userId = uid;
                String res = q.text("resource");
                jid = user + "@" + SERVICE + "/" + (res.isEmpty() ? "app" : res);
                bound = true;
                write("<iq type='result' id='" + id + "' to='" + esc(jid) + "'/>");
                return;
            }
            if ("result".equals(type) || "error".equals(type)) return;
            if (!bound) {
                write("<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized"
                        + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                return;
            }
            // The roster is always empty. Every other namespace gets an empty result, where RFC
            // 6120 has a server answer an IQ it does not support with an error such as
            // service-unavailable.
            if ("jabber:iq:roster".equals(ns)) {
                write("<iq type='result' id='" + id + "' to='" + esc(jid) + "'><query xmlns='jabber:iq:roster'/></iq>");
            } else {
                write("<iq type='result' id='" + id + "' to='" + esc(jid) + "'/>");
            }
        }

        private void message(El e) throws IOException {
            if (!bound) return;
            String to = e.attr("to");
            String id = e.attr("id");
            int at = to.indexOf('@');
            if (at < 0 || !to.substring(at + 1).startsWith(CHAT_DOMAIN)) return;
            Map<String, String> node = parseNode(to.substring(0, at));
            String xmppType = node.getOrDefault("xmpptype", "0");
            String body = e.text("body");
            Map<String, Object> reply;
            List<Runnable> after = new ArrayList<>();
            synchronized (store) {
                try {
                    if ("2".equals(xmppType)) {
                        reply = MsgApi.command(store, ChatServer.this, userId, Json.obj(body), after);
                    } else if ("0".equals(xmppType)) {
                        reply = MsgApi.chatFromClient(store, ChatServer.this, userId, Json.obj(body), after);
                    } else {
                        reply = Api.fail(30001, "unknown xmpptype " + xmppType);
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    reply = Api.fail(30001, "请求参数无效: " + ex.getMessage());
                }
            }
            sendMessage(node("xmpptype", "3") + "@" + CHAT_DOMAIN, id, Json.write(reply));
            for (Runnable r : after) r.run();
        }

        synchronized void sendMessage(String from, String id, String body) {
            try {
                write("<message id='" + esc(id) + "' from='" + esc(from) + "' to='" + esc(jid) + "'><body>" + esc(body)
                        + "</body></message>");
            } catch (IOException e) {
                close();
            }
        }

        private synchronized void write(String s) throws IOException {
            out.write(s);
            out.flush();
        }

        void close() {
            bound = false;
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ a very small XML element reader

    /** One element with its attributes, children and text; enough for XMPP stanzas. */
    static final class El {
        String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<El> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        String attr(String k) {
            return attrs.get(k);
        }

        El first() {
            return children.isEmpty() ? null : children.get(0);
        }

        /** The text of the first child of that name ("" when absent). */
        String text(String child) {
            for (El c : children) if (c.name.equals(child) || c.name.endsWith(":" + child)) return c.text.toString();
            return "";
        }

        /**
         * Reads the next top-level item: a whole stanza, the opening "stream:stream" tag (returned without
         * children) or its closing tag (named "/stream:stream"); null at end of input.
         */
        static El read(Reader r) throws IOException {
            int c;
            while (true) {
                c = r.read();
                if (c < 0) return null;
                if (c != '<') continue;
                c = r.read();
                if (c == '?') {
                    skipTo(r, '>');
                    continue;
                }
                break;
            }
            if (c == '/') {
                El e = new El();
                e.name = "/" + readUntil(r, '>').trim();
                return e;
            }
            return element(r, (char) c, true);
        }

        private static El element(Reader r, char firstChar, boolean top) throws IOException {
            El e = new El();
            StringBuilder tag = new StringBuilder().append(firstChar);
            int c;
            char quote = 0;
            while (true) {
                c = r.read();
                if (c < 0) throw new IOException("eof in tag");
                if (quote != 0) {
                    if (c == quote) quote = 0;
                } else if (c == '"' || c == '\'') {
                    quote = (char) c;
                } else if (c == '>') {
                    break;
                }
                tag.append((char) c);
            }
            String t = tag.toString();
            boolean selfClosed = t.endsWith("/");
            if (selfClosed) t = t.substring(0, t.length() - 1);
            parseTag(e, t);
            if (selfClosed || (top && e.name.equals("stream:stream"))) return e;
            while (true) {
                c = r.read();
                if (c < 0) throw new IOException("eof in element");
                if (c == '<') {
                    c = r.read();
                    if (c == '/') {
                        readUntil(r, '>');
                        return e;
                    }
                    if (c == '!') {
                        String rest = readUntil(r, '>');
                        while (rest.startsWith("[CDATA[") && !rest.endsWith("]]")) rest += ">" + readUntil(r, '>');
                        if (rest.startsWith("[CDATA[")) e.text.append(rest, 7, rest.length() - 2);
                        continue;
                    }
                    e.children.add(element(r, (char) c, false));
                } else if (c == '&') {
                    e.text.append(entity(readUntil(r, ';')));
                } else {
                    e.text.append((char) c);
                }
            }
        }

        private static void parseTag(El e, String t) {
            int i = 0;
            while (i < t.length() && !Character.isWhitespace(t.charAt(i))) i++;
            e.name = t.substring(0, i);
            while (i < t.length()) {
                while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
                int eq = t.indexOf('=', i);
                if (eq < 0) break;
                String k = t.substring(i, eq).trim();
                int q1 = eq + 1;
                while (q1 < t.length() && t.charAt(q1) != '"' && t.charAt(q1) != '\'') q1++;
                if (q1 >= t.length()) break;
                int q2 = t.indexOf(t.charAt(q1), q1 + 1);
                if (q2 < 0) break;
                e.attrs.put(k, unescape(t.substring(q1 + 1, q2)));
                i = q2 + 1;
            }
        }

        private static String unescape(String s) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                int semi;
                if (c == '&' && (semi = s.indexOf(';', i)) > 0) {
                    b.append(entity(s.substring(i + 1, semi)));
                    i = semi;
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        private static String entity(String name) {
            switch (name) {
                case "lt": return "<";
                case "gt": return ">";
                case "amp": return "&";
                case "quot": return "\"";
                case "apos": return "'";
                default:
                    if (name.startsWith("#x")) return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                    if (name.startsWith("#")) return new String(Character.toChars(Integer.parseInt(name.substring(1))));
                    return "&" + name + ";";
            }
        }

        private static void skipTo(Reader r, char end) throws IOException {
            int c;
            while ((c = r.read()) >= 0 && c != end) {
                // skip
            }
        }

        private static String readUntil(Reader r, char end) throws IOException {
            StringBuilder b = new StringBuilder();
            int c;
            while ((c = r.read()) >= 0 && c != end) b.append((char) c);
            return b.toString();
        }
    }
}
