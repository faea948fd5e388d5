/*
 * Stand-in for the campus portal's server (test stub, not shipped): reply helpers shared by the endpoint groups.
 * Replies follow the shape SudyJsonHttpResponseHandler's callers read: {"result":"1","data":...} or
 * {"result":"0","reason":"...","code":n}.
 */
package portalstub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class Api {
    static Map<String, Object> ok() {
        return Json.map("result", "1");
    }

    static Map<String, Object> ok(Object data) {
        return Json.map("result", "1", "data", data);
    }

    static Map<String, Object> fail(String reason) {
        return Json.map("result", "0", "reason", reason);
    }

    static Map<String, Object> fail(int code, String reason) {
        return Json.map("result", "0", "code", code, "reason", reason);
    }

    /** Thrown by need() when no user is logged in; answered as the not-logged-in reply. */
    static final class NotLoggedIn extends RuntimeException {
        NotLoggedIn() {
            super("未登录或登录已失效");
        }
    }

    static final Map<String, Object> NOT_LOGGED_IN = fail("未登录或登录已失效");

    /** The session user; without one the handler stops and the reply says so. */
    static Map<String, Object> need(Req r) {
        if (r.user == null) throw new NotLoggedIn();
        return r.user;
    }

    /** A page of rows from beginIndex (or page/pageSize) on; pageSize 0 or absent means all. */
    static <T> List<T> page(List<T> rows, Req r) {
        int size = r.i("pageSize", r.i("count", 0));
        int begin = r.has("beginIndex") ? r.i("beginIndex", 0)
                : r.has("page") && size > 0 ? (r.i("page", 1) - 1) * size : 0;
        if (begin < 0) begin = 0;
        if (begin >= rows.size()) return new ArrayList<>();
        int end = size <= 0 ? rows.size() : Math.min(rows.size(), begin + size);
        return new ArrayList<>(rows.subList(begin, end));
    }

    static List<Object> copyAll(Collection<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : rows) out.add(Json.copy(row));
        return out;
    }

    static String str(Object o) {
        return Store.str(o);
    }

    static long num(Object o) {
        return Store.num(o);
    }
}
