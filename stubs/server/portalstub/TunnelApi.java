/*
 * Stand-in for the zero-trust tunnel's controller and gateway (test stub, not shipped), as the tunnel SDK
 * (com.Telnelio.TunnelSdk, TargetType 341) talks to them. Controller: JSON under /telnelio/api/client, every reply
 * {"code":"200","messages":"OK",...}; the login password comes AES/CBC-encrypted (Base64) under the key handed out
 * just before (iv = the key reversed); a session cookie names the tunnel session later. Gateway: a TLS listener that
 * reads one frame (user name and session id), answers whether the session is valid and, if so, a virtual IPv4
 * address, then holds the connection until the client closes it. It carries no packets.
 */
package portalstub;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class TunnelApi extends Api {
    static final String COOKIE = "TELNELIO_SID";
    static final String BASE = "/telnelio/api/client";

    static void register(PortalServer s) {
        Store st = s.store;
        s.onPath(BASE + "/auth/generateKey", r -> key(st));
        s.onPath(BASE + "/auth/login", r -> login(st, r));
        s.onPath(BASE + "/user/terminal/rules/*", r -> rules(s, r));
        s.onPath(BASE + "/user/updateUserSession", r -> virtualIp(st, r, true));
        s.onPath(BASE + "/user/clearVirtualIp", r -> virtualIp(st, r, false));
        s.onPath(BASE + "/auth/logout", r -> logout(st, r));
    }

    static Map<String, Object> reply(Object data) {
        Map<String, Object> m = Json.map("code", "200", "messages", "OK");
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> refuse(String code, String text) {
        return Json.map("code", code, "messages", text);
    }

    /** A fresh 16-character AES key; it is good for one login. */
    static Object key(Store st) {
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        st.t("tunnelKeys").add(Json.map("key", key, "time", System.currentTimeMillis()));
        return reply(key);
    }

    static Object login(Store st, Req r) {
        Map<String, Object> k = st.find("tunnelKeys", "key", r.p("key", ""));
        if (k == null) return refuse("1001", "密钥已失效，请重试");
        st.t("tunnelKeys").remove(k);
        String key = str(k.get("key"));
        String pw;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new StringBuilder(key).reverse().toString().getBytes(StandardCharsets.UTF_8)));
            pw = new String(c.doFinal(Base64.getMimeDecoder().decode(r.p("password", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return refuse("1002", "用户名或密码错误");
        }
        Map<String, Object> u = AccountApi.findLogin(st, r.p("username", "").trim());
        if (u == null || !pw.equals(str(u.get("password")))) return refuse("1002", "用户名或密码错误");
        if ("disabled".equals(str(u.get("status")))) return refuse("1003", "此账号已禁用");
        String sid = UUID.randomUUID().toString().replace("-", "");
        st.t("tunnelSessions").add(Json.map("sid", sid, "userId", num(u.get("userId")), "username", str(u.get("loginName")),
                "virtualIp", "", "time", System.currentTimeMillis()));
        Map<String, Object> data = Json.map("id", str(u.get("userId")), "sid", sid, "name", str(u.get("username")),
                "username", str(u.get("loginName")), "rank", "1", "email", "", "mobile", "", "md5Email", "", "md5Mobile", "",
                "strategyCode", "", "strategyMessage", "", "strongPass", true);
        return new PortalServer.Resp(200, reply(data)).header("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
    }

    static Map<String, Object> session(Store st, Req r) {
        String sid = r.cookies.get(COOKIE);
        return sid == null ? null : st.find("tunnelSessions", "sid", sid);
    }

    /**
     * The user's routing rules and the gateway: this server's own address (as an IP literal, from the request) and the
     * gateway's port; the routed networks and domains come from the seed's "tunnel" settings.
     */
    static Object rules(PortalServer s, Req r) {
        Map<String, Object> ses = session(s.store, r);
        String userId = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (ses == null || !Store.same(ses.get("userId"), userId)) return refuse("1000", "会话已过期，请重新登录");
        Map<String, Object> cfg = s.store.o("tunnel");
        String gw = r.localIp + ":" + s.gateway.port();
        Object ips = Json.copy(cfg.getOrDefault("inIpList", new ArrayList<>()));
        Object domains = Json.copy(cfg.getOrDefault("inDomain", new ArrayList<>()));
        Map<String, Object> gateway = Json.map("id", "1", "ip", gw + "||" + gw + "||" + s.gateway.port(), "dns", str(cfg.get("dns")),
                "internalDNSResolveStatus", "1", "spaPort", str(cfg.getOrDefault("spaPort", "62202")), "inIpList", ips,
                "inDomain", new ArrayList<>(), "inDomainFilter", domains);
        return reply(Json.map("server", "gw||" + gw + "||" + s.gateway.port(),
                "filter_rules", Json.map("in_ip_list", ips, "in_domain_filter", domains), "gateway_list", List.of(gateway)));
    }

    /** Stores (or clears) the virtual address of a session; it must be the one the gateway gave that session. */
    static Object virtualIp(Store st, Req r, boolean set) {
        Map<String, Object> ses = st.find("tunnelSessions", "sid", r.p("sessionId", ""));
        if (ses == null) return refuse("1000", "会话已过期，请重新登录");
        if (!set) {
            ses.put("virtualIp", "");
            return reply(null);
        }
        if (!r.p("virtualIp", "").equals(str(ses.get("gatewayIp")))) return refuse("1004", "虚拟IP与网关分配的不一致");
        ses.put("virtualIp", r.p("virtualIp"));
        ses.put("gateway", r.p("gateway", ""));
        return reply(null);
    }

    /** Ends the cookie's session, or (without one) every session of the user named in the body. */
    static Object logout(Store st, Req r) {
        Map<String, Object> ses = session(st, r);
        if (ses != null) st.t("tunnelSessions").remove(ses);
        else st.t("tunnelSessions").removeIf(x -> Store.same(x.get("userId"), r.p("userId")) && Store.same(x.get("username"), r.p("username")));
        return new PortalServer.Resp(200, reply(null)).header("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
    }

    /** The gateway's answer to a frame: the session's virtual address (given on first use), or null when not valid. */
    static byte[] admit(Store st, String username, String sid) {
        Map<String, Object> ses = sid == null ? null : st.find("tunnelSessions", "sid", sid);
        if (ses == null || !str(ses.get("username")).equals(username)) return null;
        if (str(ses.get("gatewayIp")).isEmpty()) {
            Map<String, Object> cfg = st.o("tunnel");
            long n = num(cfg.getOrDefault("nextHost", 2));
            if (n == 53) n++; // the client reads a 0x35 byte in the reply as the start of an IPv6 address
            if (n > 254) n = 2;
            cfg.put("nextHost", n + 1);
            ses.put("gatewayIp", str(cfg.getOrDefault("virtualNet", "10.8.0")) + "." + n);
        }
        byte[] ip = new byte[4];
        String[] parts = str(ses.get("gatewayIp")).split("\\.");
        for (int i = 0; i < 4; i++) ip[i] = (byte) Integer.parseInt(parts[i]);
        return ip;
    }

    /** The gateway: TLS on a free port of 127.0.0.1 (the chat server's self-signed certificate). */
    static final class Gateway {
        private final Store store;
        private final ServerSocket server;

        Gateway(Store store) throws IOException {
            this.store = store;
            server = ChatServer.tlsContext().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(this::accept, "portalstub-tunnel-gateway");
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return server.getLocalPort();
        }

        void stop() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }

        private void accept() {
            while (!server.isClosed()) {
                try {
                    Socket c = server.accept();
                    Thread t = new Thread(() -> serve(c), "portalstub-tunnel-" + c.getPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        }

        /**
         * Frame: 01 01 len(2) 00000000 01000000, then options type(2) length(1) value - 1 = user name, 2 = session
         * id - and FF. Reply: 12 bytes whose last two are 0000 (accepted) or 8000 (refused), then option 0B = the IPv4.
         */
        private void serve(Socket c) {
            try (Socket s = c) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] rest = new byte[Math.max(0, (((head[2] & 0xff) << 8) | (head[3] & 0xff)) - 4)];
                in.readFully(rest);
                String user = null, sid = null;
                for (int i = 8; i + 2 < rest.length && (rest[i] & 0xff) != 0xff; ) {
                    int n = rest[i + 2] & 0xff;
                    String v = new String(rest, i + 3, Math.min(n, rest.length - i - 3), StandardCharsets.UTF_8);
                    if (rest[i] == 1) user = v;
                    if (rest[i] == 2) sid = v;
                    i += 3 + n;
                }
                byte[] ip;
                synchronized (store) {
                    ip = admit(store, user, sid);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{1, 2, 0, (byte) (ip == null ? 12 : 19), (byte) 0x80, 1, 0, 4, 1, 0, (byte) (ip == null ? 0x80 : 0), 0});
                if (ip != null) {
                    out.write(new byte[]{0x0B, 0, 4});
                    out.write(ip);
                }
                s.getOutputStream().write(out.toByteArray());
                s.getOutputStream().flush();
                InputStream hold = s.getInputStream();
                while (ip != null && hold.read() >= 0) {
                    // open until the client closes it
                }
            } catch (IOException ignored) {
            }
        }
    }
}
