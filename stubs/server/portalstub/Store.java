/*
 * Stand-in for the campus portal's server (test stub, not shipped): the server's state, held in memory and seeded
 * from seed.json beside the sources. Every table is a list of JSON objects; handlers read and change them.
 */
package portalstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    private Map<String, Object> root;
    /** session id -> user id */
    final Map<String, Long> sessions = new LinkedHashMap<>();
    /** device (the XMPP login name) -> user id */
    final Map<String, Long> devices = new LinkedHashMap<>();
    /** uploaded files by id */
    final Map<String, Req.Part> blobs = new LinkedHashMap<>();

    Store(Path seed) throws IOException {
        load(seed);
    }

    @SuppressWarnings("unchecked")
    void load(Path seed) throws IOException {
        root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        sessions.clear();
        devices.clear();
        blobs.clear();
    }

    /** The table of that name (created empty when the seed has none). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> t(String name) {
        Object v = root.get(name);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            root.put(name, v);
        }
        return (List<Map<String, Object>>) v;
    }

    /** A single settings object of that name. */
    @SuppressWarnings("unchecked")
    Map<String, Object> o(String name) {
        Object v = root.get(name);
        if (!(v instanceof Map)) {
            v = new LinkedHashMap<>();
            root.put(name, v);
        }
        return (Map<String, Object>) v;
    }

    Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : t(table)) if (same(row.get(key), value)) return row;
        return null;
    }

    List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : t(table)) if (p.test(row)) out.add(row);
        return out;
    }

    /** One more than the largest numeric value of key in the table (at least 1000). */
    long nextId(String table, String key) {
        long max = 999;
        for (Map<String, Object> row : t(table)) max = Math.max(max, num(row.get(key)));
        return max + 1;
    }

    Map<String, Object> user(long id) {
        return find("users", "userId", id);
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static String md5(String s) {
        return md5hex(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
