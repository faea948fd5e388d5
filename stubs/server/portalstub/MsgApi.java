/*
 * Stand-in for the campus portal's server (test stub, not shipped): messaging - conversations and history, chat
 * messages and commands arriving over XMPP (stored, answered, delivered), attachments, push feedback, friends and
 * friend groups, favourite/recent contacts, group chats ("boxes") with notices, albums and files.
 *
 * Addresses are "u:<userId>" for a person and "b:<boxId>" for a box: a group chat, "b:0" the subscription box,
 * "b:1" the friend-request box.
 */
package portalstub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MsgApi extends Api {
    static final String FRIEND_BOX = "b:1";

    static void register(PortalServer s) {
        Store st = s.store;
        s.on("QUERY_SESSION_LIST_URL", r -> ok(sessions(st, need(r))));
        s.on("QUERY_MSG_LIST_URL", r -> ok(history(st, need(r), r)));
        s.on("DELETE_SESSION_URL", r -> deleteSession(st, r));
        s.on("DELETE_MSG_URL", r -> deleteMessage(st, r));
        s.on("GET_MESSAGE_BOX_URL", r -> box(st, r));
        s.on("PUSH_FEEDBACK_URL", r -> pushFeedback(st, r));
        s.on("MSG_CHECK_FILE_LIMIT_URL", r -> checkLimit(st, r));
        s.on("MSG_CHECK_FILE_URL", r -> checkFile(st, r));
        s.on("MSG_FILE_UPLOAD_URL", r -> upload(st, r));
        s.on("MSG_FILE_SECOND_UPLOAD_URL", r -> secondUpload(st, r));
        s.onPath("/im/file/*", r -> download(st, r));
        s.onPath("/im/MSG_FILE_DOWNLOAD", r -> download(st, r));
        s.onPath("/im/MSG_FILE_THUMB", r -> download(st, r));
        s.on("Query_Friend_List_URL", r -> friendList(st, r));
        s.on("Check_Friend_By_Id_URL", r -> checkFriend(st, r));
        s.on("AddGroup_URL", r -> addGroup(st, r));
        s.on("DeleteGroups_URL", r -> deleteGroups(st, r));
        s.on("Update_Group_Name_URL", r -> renameGroup(st, r));
        s.on("AdjustFriendGroup_URL", r -> sortGroups(st, r));
        s.on("MoveFriend_URL", r -> moveFriends(st, r, "friendMove"));
        s.on("Move_Friend_From_Blacklist", r -> moveFriends(st, r, null));
        s.on("DeleteFriend_URL", r -> deleteFriends(st, r));
        s.on("AddUserRemark_URL", r -> remark(st, r));
        s.on("Update_Friend_By_Id_URL", r -> remark(st, r));
        s.on("FavoriteContacts_URL", r -> favourites(st, r));
        s.on("RecentContacts_URL", r -> ok(recent(st, need(r))));
        s.on("GROUP_SET_ADMINISTRATOR_URL", r -> setManager(st, r));
        s.on("GROUP_QUERY_NOTICE_LIST_URL", r -> notices(st, r));
        s.on("GROUP_QUERY_NOTICE_DETAIL_URL", r -> noticeDetail(st, r));
        s.on("GROUP_CREATE_NOTICE_URL", r -> createNotice(s, r));
        s.on("GROUP_DELETE_NOTICE_URL", r -> deleteRow(st, r, "clusterNotices", "noticeId"));
        s.on("GROUP_QUERY_ALBUM_URL", r -> albums(st, r));
        s.on("GROUP_CREATE_ALBUM_URL", r -> saveAlbum(st, r));
        s.on("GROUP_EDIT_ALBUM_URL", r -> saveAlbum(st, r));
        s.on("GROUP_DELETE_ALBUM_URL", r -> deleteRow(st, r, "clusterAlbums", "albumId"));
        s.on("GROUP_QUERY_ALBUM_PHOTO_URL", r -> photos(st, r));
        s.on("GROUP_CREATE_ALBUM_PHOTO_URL", r -> addPhoto(st, r));
        s.on("GROUP_DELETE_ALBUM_PHOTO_URL", r -> deleteRow(st, r, "albumPhotos", "photoId"));
        s.on("GROUP_QUERY_FILE_LIST_URL", r -> files(st, r));
        s.on("QUERY_DOCUMENT_LIST_URL", r -> documents(st, r));
    }

    static String me(Map<String, Object> u) {
        return "u:" + num(u.get("userId"));
    }

    // ------------------------------------------------------------------ boxes (group chats)

    static List<Map<String, Object>> clustersOf(Store st, long uid) {
        return st.where("clusters", c -> !memberOf(c, uid).isEmpty());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> memberOf(Map<String, Object> cluster, long uid) {
        Object ms = cluster.get("members");
        if (ms instanceof List) {
            for (Object m : (List<Object>) ms) {
                if (m instanceof Map && num(((Map<String, Object>) m).get("userId")) == uid) return (Map<String, Object>) m;
            }
        }
        return new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> members(Map<String, Object> cluster) {
        Object ms = cluster.get("members");
        return ms instanceof List ? (List<Map<String, Object>>) ms : new ArrayList<>();
    }

    static Map<String, Object> cluster(Store st, String target) {
        String id = target == null ? "" : target.startsWith("b:") ? target.substring(2) : target;
        return st.find("clusters", "boxId", id);
    }

    static Map<String, Object> boxJson(Store st, Map<String, Object> c, Req r) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("boxId", str(c.get("boxId")));
        j.put("boxType", str(c.getOrDefault("boxType", "group")));
        j.put("name", str(c.get("name")));
        j.put("ownerId", str(c.get("ownerId")));
        j.put("iconUrl", r.base + UrlPaths.of("GET_MESSAGE_BOX_URL") + "?type=icon&boxId=" + c.get("boxId"));
        j.put("attributes", Json.copy(c.getOrDefault("attributes", new LinkedHashMap<>())));
        List<Object> ms = new ArrayList<>();
        for (Map<String, Object> m : members(c)) {
            Map<String, Object> u = st.user(num(m.get("userId")));
            ms.add(Json.map("userId", str(m.get("userId")), "userName", u == null ? "" : str(u.get("username")),
                    "pinyin", u == null ? "" : str(u.get("pinyin")), "userLevel", num(m.getOrDefault("userLevel", 0))));
        }
        j.put("members", ms);
        return j;
    }

    /** One box (with boxId), its icon (type=icon), or every box of the user (no boxId). */
    static Object box(Store st, Req r) throws java.io.IOException {
        String boxId = r.p("boxId");
        if ("icon".equals(r.p("type"))) {
            Map<String, Object> c = cluster(st, boxId);
            PortalServer.Resp resp = new PortalServer.Resp(200, null);
            resp.type = "image/png";
            resp.body = MiscApi.textPng(c == null ? "?" : str(c.get("name")).substring(0, 1));
            return resp;
        }
        if (boxId == null) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : clustersOf(st, num(need(r).get("userId")))) out.add(boxJson(st, c, r));
            return ok(out);
        }
        Map<String, Object> c = cluster(st, boxId);
        if (c == null) return fail("消息盒子不存在");
        return ok(boxJson(st, c, r));
    }

    // ------------------------------------------------------------------ messages

    /** True when the stored message belongs to the conversation of viewer with target. */
    static boolean inConversation(Map<String, Object> m, String viewer, String target) {
        String from = str(m.get("fromUserId")), to = str(m.get("toUserId"));
        if (target.startsWith("b:") && !target.equals("b:0") && !target.equals(FRIEND_BOX)) return to.equals(target);
        return (from.equals(viewer) && to.equals(target)) || (from.equals(target) && to.equals(viewer));
    }

    /** The conversation partner of a message as the viewer sees it, or null when the viewer is not in it. */
    static String targetOf(Store st, Map<String, Object> m, String viewer, long uid) {
        String from = str(m.get("fromUserId")), to = str(m.get("toUserId"));
        if (to.startsWith("b:")) {
            Map<String, Object> c = cluster(st, to);
            return c != null && !memberOf(c, uid).isEmpty() ? to : null;
        }
        if (from.equals(viewer)) return to;
        if (to.equals(viewer)) return from;
        return null;
    }

    @SuppressWarnings("unchecked")
    static boolean hidden(Map<String, Object> m, long uid, String target, Store st) {
        Object del = m.get("deletedBy");
        if (del instanceof List && ((List<Object>) del).contains(uid)) return true;
        Map<String, Object> cut = st.find("sessionCuts", "key", uid + "|" + target);
        return cut != null && num(m.get("timeStamp")) <= num(cut.get("time"));
    }

    @SuppressWarnings("unchecked")
    static boolean readBy(Map<String, Object> m, long uid) {
        Object rd = m.get("readBy");
        return rd instanceof List && ((List<Object>) rd).contains(uid);
    }

    @SuppressWarnings("unchecked")
    static void markRead(Map<String, Object> m, long uid, String listKey) {
        Object rd = m.get(listKey);
        if (!(rd instanceof List)) m.put(listKey, rd = new ArrayList<>());
        if (!((List<Object>) rd).contains(uid)) ((List<Object>) rd).add(uid);
    }

    /** A stored message as the HTTP lists show it to one viewer (group messages show the group as sender). */
    static Map<String, Object> view(Store st, Map<String, Object> m, long uid) {
        String viewer = "u:" + uid;
        Map<String, Object> v = new LinkedHashMap<>();
        String from = str(m.get("fromUserId")), to = str(m.get("toUserId"));
        boolean out = from.equals(viewer);
        Map<String, Object> attrs = Json.copy(m.get("attributes") instanceof Map ? (Map<String, Object>) m.get("attributes") : new LinkedHashMap<>());
        String fromName = str(m.get("fromName"));
        Map<String, Object> c = to.startsWith("b:") ? cluster(st, to) : null;
        if (c != null) {
            attrs.put("sys_groupMsg_speakerId", from);
            attrs.put("sys_groupMsg_speakerName", fromName);
            if (!out) { // an incoming group message comes from the box to the viewer
                from = to;
                to = viewer;
                fromName = str(c.get("name"));
            }
            if ("0".equals(str(memberOf(c, uid).getOrDefault("isEnableGroupNotice", "1")))) attrs.put("im_mute", 1);
        }
        v.put("messageId", str(m.get("messageId")));
        v.put("content", str(m.get("content")));
        v.put("contentType", str(m.get("contentType")));
        v.put("businessType", str(m.getOrDefault("businessType", "0")));
        v.put("businessTypeName", str(m.get("businessTypeName")));
        v.put("messageType", num(m.getOrDefault("messageType", 1)));
        v.put("isRecent", dealt(m, uid) ? "0" : "1");
        v.put("inout", out ? "1" : "0");
        v.put("fromUserId", from);
        v.put("fromName", fromName);
        v.put("toUserId", to);
        v.put("toUserName", str(m.get("toUserName")));
        v.put("attributes", attrs);
        v.put("contentVersion", str(m.getOrDefault("contentVersion", "1")));
        v.put("timeStamp", str(m.get("timeStamp")));
        v.put("attachments", Json.copy(m.getOrDefault("attachments", new ArrayList<>())));
        return v;
    }

    @SuppressWarnings("unchecked")
    static boolean dealt(Map<String, Object> m, long uid) {
        Object d = m.get("dealtBy");
        return d instanceof List && ((List<Object>) d).contains(uid);
    }

    /**
     * The message as an XMPP body for the receiving app (Message.fromJson): the list fields above plus the same
     * values under the message object's own names (id, from, to, fromName, toName, ...).
     */
    static Map<String, Object> forClient(Store st, Map<String, Object> m, long uid) {
        Map<String, Object> v = view(st, m, uid);
        v.put("id", v.get("messageId"));
        v.put("from", v.get("fromUserId"));
        v.put("to", v.get("toUserId"));
        v.put("toName", v.get("toUserName"));
        v.put("contentType", (int) num(m.get("contentType")));
        v.put("businessType", (int) num(m.getOrDefault("businessType", 0)));
        v.put("contentVersion", (int) num(m.getOrDefault("contentVersion", 1)));
        v.put("timeStamp", num(m.get("timeStamp")));
        return v;
    }

    static List<Object> sessions(Store st, Map<String, Object> u) {
        long uid = num(u.get("userId"));
        String viewer = me(u);
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (Map<String, Object> m : st.t("messages")) {
            String target = targetOf(st, m, viewer, uid);
            if (target == null || hidden(m, uid, target, st)) continue;
            Map<String, Object> prev = last.get(target);
            if (prev == null || num(m.get("timeStamp")) >= num(prev.get("timeStamp"))) last.put(target, m);
            if (!str(m.get("fromUserId")).equals(viewer) && !readBy(m, uid)) unread.merge(target, 1, Integer::sum);
        }
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>(last.entrySet());
        rows.sort(Comparator.comparingLong((Map.Entry<String, Map<String, Object>> e) -> num(e.getValue().get("timeStamp"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : rows) {
            boolean group = cluster(st, e.getKey()) != null;
            out.add(Json.map("total", String.valueOf(unread.getOrDefault(e.getKey(), 0)), "isGroupBox", group ? 1 : 0,
                    "lastMessage", view(st, e.getValue(), uid)));
        }
        return out;
    }

    /** Newest first, older than the messageId cursor; reading the history marks the conversation read. */
    static List<Object> history(Store st, Map<String, Object> u, Req r) {
        long uid = num(u.get("userId"));
        String viewer = me(u);
        String target = r.p("targetId", "");
        int count = r.i("count", 20);
        String cursor = r.p("messageId", "");
        long before = Long.MAX_VALUE;
        Map<String, Object> cm = cursor.isEmpty() || "0".equals(cursor) ? null : st.find("messages", "messageId", cursor);
        if (cm != null) before = num(cm.get("timeStamp"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : st.t("messages")) {
            if (!inConversation(m, viewer, target) || hidden(m, uid, target, st)) continue;
            if (target.startsWith("b:") && cluster(st, target) != null && memberOf(cluster(st, target), uid).isEmpty()) continue;
            if (cm != null && (num(m.get("timeStamp")) > before || m == cm || (num(m.get("timeStamp")) == before
                    && num(m.get("messageId")) >= num(cm.get("messageId"))))) continue;
            rows.add(m);
            if (!str(m.get("fromUserId")).equals(viewer)) markRead(m, uid, "readBy");
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get("timeStamp")))
                .thenComparingLong(m -> num(m.get("messageId"))).reversed());
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < rows.size() && (count <= 0 || i < count); i++) out.add(view(st, rows.get(i), uid));
        return out;
    }

    static Object deleteSession(Store st, Req r) {
        Map<String, Object> u = need(r);
        String target = r.p("targetId", "");
        String key = num(u.get("userId")) + "|" + target;
        Map<String, Object> cut = st.find("sessionCuts", "key", key);
        if (cut == null) st.t("sessionCuts").add(cut = Json.map("key", key));
        cut.put("time", System.currentTimeMillis());
        return ok();
    }

    static Object deleteMessage(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> m = st.find("messages", "messageId", r.p("messageId", ""));
        if (m == null) return fail("消息不存在");
        markRead(m, num(u.get("userId")), "deletedBy");
        return ok();
    }

    static Object pushFeedback(Store st, Req r) {
        Map<String, Object> row = Json.map("id", st.nextId("pushFeedback", "id"), "time", System.currentTimeMillis());
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) row.put(p.getKey(), p.getValue().get(0));
        if (r.user != null) row.put("userId", r.user.get("userId"));
        st.t("pushFeedback").add(row);
        return ok();
    }

    // ------------------------------------------------------------------ chat over XMPP

    /** Stores a message, answers the xmpptype-3 reply, and queues its delivery to the receivers. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> chatFromClient(Store st, ChatServer chat, long uid, Map<String, Object> body, List<Runnable> after) {
        Map<String, Object> sender = st.user(uid);
        if (sender == null) return fail(20001, "用户不存在");
        String to = str(first(body, "to", "toUserId"));
        Map<String, Object> c = to.startsWith("b:") ? cluster(st, to) : null;
        List<Long> receivers = new ArrayList<>();
        String toName;
        if (c != null) {
            if (memberOf(c, uid).isEmpty()) return fail(20005, "你不是该群成员");
            for (Map<String, Object> mm : members(c)) if (num(mm.get("userId")) != uid) receivers.add(num(mm.get("userId")));
            toName = str(c.get("name"));
        } else {
            Map<String, Object> target = st.user(num(to.replace("u:", "")));
            if (target == null || !to.startsWith("u:")) return fail(20001, "接收人不存在");
            if (blocked(st, num(target.get("userId")), uid)) return fail(20005, "对方拒绝接收你的消息");
            if ("1".equals(str(target.get("isOnlyReceiveFriendMsg"))) && friend(st, num(target.get("userId")), uid) == null) {
                return fail(20005, "对方只接收好友消息");
            }
            receivers.add(num(target.get("userId")));
            toName = str(target.get("username"));
        }
        long now = System.currentTimeMillis();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageId", String.valueOf(st.nextId("messages", "messageId")));
        m.put("fromUserId", "u:" + uid);
        m.put("fromName", str(sender.get("username")));
        m.put("toUserId", to);
        m.put("toUserName", toName);
        m.put("messageType", num(body.getOrDefault("messageType", 1)));
        m.put("businessType", num(body.getOrDefault("businessType", 0)));
        m.put("businessTypeName", str(body.get("businessTypeName")));
        m.put("contentType", num(body.getOrDefault("contentType", 0)));
        m.put("content", str(body.get("content")));
        m.put("contentVersion", num(body.getOrDefault("contentVersion", 1)));
        Object attrs = body.get("attributes");
        if (attrs instanceof String && ((String) attrs).startsWith("{")) attrs = Json.parse((String) attrs);
        m.put("attributes", attrs instanceof Map ? attrs : new LinkedHashMap<>());
        Object att = body.get("attachments");
        m.put("attachments", att instanceof List ? att : new ArrayList<>());
        m.put("timeStamp", now);
        m.put("clientId", str(body.get("id")));
        st.t("messages").add(m);
        for (long rid : receivers) after.add(() -> chat.deliver(rid, m));
        return Json.map("result", "1", "timeStamp", String.valueOf(now), "messageid", m.get("messageId"));
    }

    static Object first(Map<String, Object> m, String... keys) {
        for (String k : keys) if (m.get(k) != null && !str(m.get(k)).isEmpty()) return m.get(k);
        return null;
    }

    /** A server-made message (friend request, agreement, notice) stored and queued for the receiver. */
    static Map<String, Object> system(Store st, ChatServer chat, String from, String fromName, long toUid, int contentType,
                                      String content, Map<String, Object> attrs, int messageType, List<Runnable> after) {
        Map<String, Object> to = st.user(toUid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageId", String.valueOf(st.nextId("messages", "messageId")));
        m.put("fromUserId", from);
        m.put("fromName", fromName);
        m.put("toUserId", "u:" + toUid);
        m.put("toUserName", to == null ? "" : str(to.get("username")));
        m.put("messageType", messageType);
        m.put("businessType", 0);
        m.put("businessTypeName", "");
        m.put("contentType", contentType);
        m.put("content", content);
        m.put("contentVersion", 1);
        m.put("attributes", attrs);
        m.put("attachments", new ArrayList<>());
        m.put("timeStamp", System.currentTimeMillis());
        st.t("messages").add(m);
        if (chat != null && after != null) after.add(() -> chat.deliver(toUid, m));
        return m;
    }

    /** The commands the app sends as xmpptype 2: addFriend, acceptAddFriend, rejectAddFriend, setMessageRead. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> command(Store st, ChatServer chat, long uid, Map<String, Object> body, List<Runnable> after) {
        String method = str(body.get("command"));
        if (method.isEmpty()) method = str(body.get("method"));
        Object p = body.get("params");
        if (p instanceof String && ((String) p).startsWith("{")) p = Json.parse((String) p);
        Map<String, Object> params = p instanceof Map ? (Map<String, Object>) p : new LinkedHashMap<>();
        Map<String, Object> me = st.user(uid);
        switch (method) {
            case "addFriend": {
                long target = num(str(params.get("targetUserId")).replace("u:", ""));
                if (st.user(target) == null || target == uid) return fail(20001, "用户不存在");
                if (friend(st, uid, target) != null && friend(st, target, uid) != null) {
                    return Json.map("result", "0", "code", "20003", "reason", "已经是好友", "params", friendJson(st, friend(st, uid, target)));
                }
                Map<String, Object> attrs = Json.map("im_sys_subType", "im_friendVerify", "im_friendVerify_command", "apply",
                        "im_friendVerify_fromUserId", "u:" + uid, "im_friendVerify_fromUserName", str(me.get("username")),
                        "im_friendVerify_myReason", str(params.get("myReason")), "im_friendVerify_noteName", str(params.get("noteName")),
                        "im_friendVerify_categoryId", str(params.get("categoryId")), "sys_myProp_friendVerify_status", "0");
                system(st, chat, FRIEND_BOX, "新的好友", target, 0, str(me.get("username")) + " 请求添加你为好友", attrs, 0, after);
                return Json.map("result", "1");
            }
            case "acceptAddFriend": {
                long other = num(str(params.get("targetUserId")).replace("u:", ""));
                Map<String, Object> requester = st.user(other);
                if (requester == null) return fail(20001, "用户不存在");
                long myGroup = num(params.get("categoryId"));
                long theirGroup = num(params.get("targetCategoryId"));
                Map<String, Object> mine = makeFriend(st, uid, other, myGroup, str(params.get("noteName")));
                makeFriend(st, other, uid, theirGroup, str(params.get("targetNoteName")));
                settleRequest(st, str(params.get("messageId")), "1");
                Map<String, Object> attrs = Json.map("im_sys_subType", "im_friendVerify", "im_friendVerify_command", "agree",
                        "im_friendVerify_fromUserId", "u:" + uid, "im_friendVerify_fromUserName", str(me.get("username")));
                // both sides see "you are friends now" in their chat with each other
                Map<String, Object> m = system(st, chat, "u:" + uid, str(me.get("username")), other, 0, "我们已经是好友了，开始聊天吧",
                        attrs, 0, after);
                after.add(() -> chat.deliver(uid, m));
                return Json.map("result", "1", "params", friendJson(st, mine));
            }
            case "rejectAddFriend": {
                long other = num(str(params.get("targetUserId")).replace("u:", ""));
                if (st.user(other) == null) return fail(20001, "用户不存在");
                settleRequest(st, str(params.get("messageId")), "2");
                Map<String, Object> attrs = Json.map("im_sys_subType", "im_friendVerify", "im_friendVerify_command", "disagree",
                        "im_friendVerify_fromUserId", "u:" + uid, "im_friendVerify_fromUserName", str(me.get("username")),
                        "im_friendVerify_myReason", str(params.get("myReason")));
                system(st, chat, FRIEND_BOX, "新的好友", other, 0, str(me.get("username")) + " 拒绝了你的好友请求", attrs, 0, after);
                return Json.map("result", "1");
            }
            case "setMessageRead": {
                Map<String, Object> m = st.find("messages", "messageId", str(params.get("messageId")));
                if (m == null) return fail(30001, "消息不存在");
                markRead(m, uid, "dealtBy");
                markRead(m, uid, "readBy");
                return Json.map("result", "1");
            }
            default:
                return fail(30002, "未知指令: " + method);
        }
    }

    @SuppressWarnings("unchecked")
    static void settleRequest(Store st, String messageId, String state) {
        Map<String, Object> m = st.find("messages", "messageId", messageId);
        if (m != null && m.get("attributes") instanceof Map) ((Map<String, Object>) m.get("attributes")).put("sys_myProp_friendVerify_status", state);
    }

    // ------------------------------------------------------------------ attachments

    static Object checkLimit(Store st, Req r) {
        need(r);
        long size = r.l("size", 0);
        long limit = num(st.o("clientConfig").getOrDefault("fileSizeLimit", 20 * 1024 * 1024));
        if (size > limit) return fail("文件大小超过限制");
        return ok(Json.map("limit", limit));
    }

    /** Asks whether a file with these digests is stored already: its id, or result 0. */
    static Object checkFile(Store st, Req r) {
        String full = r.p("fullMD5", "");
        for (Map.Entry<String, Req.Part> b : st.blobs.entrySet()) {
            if (Store.md5hex(b.getValue().data).equalsIgnoreCase(full)) return ok(b.getKey());
        }
        return fail("文件不存在");
    }

    static Object upload(Store st, Req r) {
        need(r);
        Req.Part file = r.files.get("upload");
        if (file == null) return fail(30001, "没有上传文件");
        String id = store(st, file);
        String thumbId = id;
        String thumb = r.p("thumb");
        if (thumb != null && !thumb.isEmpty() && !"{}".equals(thumb)) {
            Req.Part t = new Req.Part();
            t.name = "thumb";
            t.fileName = "thumb." + r.p("thumbFormat", "jpg");
            t.type = "image/jpeg";
            try {
                t.data = java.util.Base64.getMimeDecoder().decode(thumb);
            } catch (IllegalArgumentException e) {
                t.data = thumb.getBytes();
            }
            thumbId = store(st, t);
        }
        Map<String, Object> row = Json.map("resId", id, "thumbId", thumbId, "fileName", r.p("fileName", file.fileName),
                "format", r.p("format", ""), "size", file.data.length, "fromUserId", r.p("fromUserId", me(r.user)),
                "toUserId", r.p("toUserId", ""), "time", System.currentTimeMillis(), "url", r.base + "/im/file/" + id);
        st.t("uploads").add(row);
        return ok(Json.map("resId", id, "thumbId", thumbId));
    }

    /** "Upload" of a file the server has already: found by its digests, answered with its id. */
    static Object secondUpload(Store st, Req r) {
        need(r);
        Map<String, Object> sign = Json.obj(r.p("fileSign", "{}"));
        String full = str(sign.get("fullMD5"));
        for (Map.Entry<String, Req.Part> b : st.blobs.entrySet()) {
            if (Store.md5hex(b.getValue().data).equalsIgnoreCase(full)) {
                st.t("uploads").add(Json.map("resId", b.getKey(), "thumbId", b.getKey(), "fileName", str(sign.get("name")),
                        "format", str(sign.get("format")), "size", b.getValue().data.length, "fromUserId", me(r.user),
                        "toUserId", r.p("toUserId", ""), "time", System.currentTimeMillis(), "url", r.base + "/im/file/" + b.getKey()));
                return ok(Json.map("resId", b.getKey(), "thumbId", b.getKey()));
            }
        }
        return fail("文件不存在");
    }

    static String store(Store st, Req.Part p) {
        String id = "f" + (st.blobs.size() + 1001);
        st.blobs.put(id, p);
        return id;
    }

    /** A stored file by path (/im/file/<resId>) or by ?resId= (MSG_FILE_DOWNLOAD; MSG_FILE_THUMB gives its thumbnail). */
    static Object download(Store st, Req r) {
        String id = r.has("resId") ? r.p("resId") : r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> up = r.path.endsWith("_THUMB") ? st.find("uploads", "resId", id) : null;
        if (up != null && !str(up.get("thumbId")).isEmpty()) id = str(up.get("thumbId"));
        Req.Part p = st.blobs.get(id);
        Map<String, Object> seeded = p == null ? st.find("uploads", "resId", id) : null;
        if (seeded != null && seeded.get("text") != null) { // a file of the seed: its text is its content
            p = new Req.Part();
            p.fileName = str(seeded.get("fileName"));
            p.data = str(seeded.get("text")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        if (p == null) return new PortalServer.Resp(404, fail("文件不存在"));
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        resp.type = p.type == null ? "application/octet-stream" : p.type;
        resp.body = p.data;
        // both forms, as servers send them: filename= with the name's UTF-8 bytes (the server writes each char of a
        // header as one byte, so the bytes go in as ISO-8859-1 chars) and the encoded filename*=
        resp.header("Content-Disposition", "attachment; filename=\"" + new String(str(p.fileName).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                java.nio.charset.StandardCharsets.ISO_8859_1) + "\"; filename*=UTF-8''"
                + java.net.URLEncoder.encode(str(p.fileName), java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20"));
        return resp;
    }

    // ------------------------------------------------------------------ friends

    static Map<String, Object> friend(Store st, long owner, long other) {
        for (Map<String, Object> f : st.t("friends")) {
            if (num(f.get("ownerId")) == owner && num(f.get("userId")) == other) return f;
        }
        return null;
    }

    static boolean blocked(Store st, long owner, long other) {
        Map<String, Object> f = friend(st, owner, other);
        if (f == null) return false;
        Map<String, Object> g = group(st, owner, f.get("groupId"));
        return g != null && "1".equals(str(g.get("isBlackList")));
    }

    /** The owner's friend group of that id: the app knows the default group as -1 and the blacklist as -10. */
    static Map<String, Object> group(Store st, long owner, Object id) {
        for (Map<String, Object> g : groups(st, owner)) if (Store.same(g.get("id"), id)) return g;
        return null;
    }

    static List<Map<String, Object>> groups(Store st, long owner) {
        List<Map<String, Object>> gs = st.where("friendGroups", g -> num(g.get("ownerId")) == owner);
        if (gs.isEmpty()) {
            // every user has a default group and a blacklist
            st.t("friendGroups").add(Json.map("id", -1L, "ownerId", owner, "name", "我的好友",
                    "sort", 0, "isSystem", "1", "isBlackList", "0"));
            st.t("friendGroups").add(Json.map("id", -10L, "ownerId", owner, "name", "黑名单",
                    "sort", -1, "isSystem", "1", "isBlackList", "1"));
            gs = st.where("friendGroups", g -> num(g.get("ownerId")) == owner);
        }
        gs.sort((a, b) -> Long.compare(num(b.get("sort")), num(a.get("sort"))));
        return gs;
    }

    static Map<String, Object> makeFriend(Store st, long owner, long other, long groupId, String note) {
        Map<String, Object> g = group(st, owner, groupId);
        if (g == null || "1".equals(str(g.get("isBlackList")))) {
            g = null;
            for (Map<String, Object> x : groups(st, owner)) if (!"1".equals(str(x.get("isBlackList")))) { g = x; break; }
        }
        Map<String, Object> f = friend(st, owner, other);
        if (f == null) {
            f = Json.map("id", st.nextId("friends", "id"), "ownerId", owner, "userId", other);
            st.t("friends").add(f);
        }
        f.put("groupId", g.get("id"));
        if (note != null && !note.isEmpty()) f.put("noteName", note);
        bump(st, owner);
        return f;
    }

    static void bump(Store st, long owner) {
        Map<String, Object> u = st.user(owner);
        if (u != null) u.put("friendVersion", num(u.getOrDefault("friendVersion", 1)) + 1);
    }

    static Map<String, Object> friendJson(Store st, Map<String, Object> f) {
        Map<String, Object> u = st.user(num(f.get("userId")));
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", num(f.get("id")));
        j.put("userId", num(f.get("userId")));
        j.put("loginName", str(u.get("loginName")));
        j.put("iconUrl", "/_ids/parsePicServlet?userId=" + num(f.get("userId")));
        j.put("hasPhoto", str(u.getOrDefault("hasPhoto", "0")));
        j.put("sex", str(u.get("sex")));
        j.put("mobilePhone", str(u.get("mobilePhone")));
        j.put("telePhone", str(u.get("telePhone")));
        j.put("email", str(u.get("email")));
        j.put("pinyin", str(u.get("pinyin")));
        j.put("noteName", str(f.get("noteName")));
        j.put("userName", str(u.get("username")));
        j.put("groupId", str(f.get("groupId")));
        j.put("Field4", str(u.get("Field4")));
        j.put("field4", str(u.get("Field4")));
        j.put("isActivated", "1");
        return j;
    }

    static Object friendList(Store st, Req r) {
        Map<String, Object> u = need(r);
        long uid = num(u.get("userId"));
        List<Map<String, Object>> gs = groups(st, uid);
        String version = String.valueOf(num(u.getOrDefault("friendVersion", 1)));
        if (version.equals(r.p("version"))) return Json.map("result", "-1", "version", version);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> g : gs) {
            List<Object> fs = new ArrayList<>();
            for (Map<String, Object> f : st.t("friends")) {
                if (num(f.get("ownerId")) == uid && Store.same(f.get("groupId"), g.get("id"))) fs.add(friendJson(st, f));
            }
            data.add(Json.map("id", num(g.get("id")), "name", str(g.get("name")), "sort", num(g.get("sort")),
                    "isSystem", str(g.getOrDefault("isSystem", "0")), "isBlackList", str(g.getOrDefault("isBlackList", "0")), "friends", fs));
        }
        return Json.map("result", "1", "version", version, "data", data);
    }

    static Object checkFriend(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> f = friend(st, num(u.get("userId")), r.l("userId", 0));
        if (f == null) return Json.map("result", "2", "reason", "不是好友");
        return ok(friendJson(st, f));
    }

    static Object addGroup(Store st, Req r) {
        Map<String, Object> u = need(r);
        long uid = num(u.get("userId"));
        String name = r.p("groupName", "").trim();
        if (name.isEmpty()) return fail("分组名称不能为空");
        long sort = 0;
        for (Map<String, Object> g : groups(st, uid)) sort = Math.max(sort, num(g.get("sort")) + 1);
        Map<String, Object> g = Json.map("id", st.nextId("friendGroups", "id"), "ownerId", uid, "name", name, "sort", sort,
                "isSystem", "0", "isBlackList", "0");
        st.t("friendGroups").add(g);
        bump(st, uid);
        return ok(Json.map("id", g.get("id"), "name", name, "sort", sort));
    }

    static List<String> idList(String json) {
        List<String> out = new ArrayList<>();
        if (json == null || json.isEmpty()) return out;
        if (json.trim().startsWith("[")) {
            for (Object o : (List<?>) Json.parse(json)) out.add(str(o).replace("u:", ""));
        } else {
            for (String s : json.split(",")) if (!s.trim().isEmpty()) out.add(s.trim().replace("u:", ""));
        }
        return out;
    }

    static Object deleteGroups(Store st, Req r) {
        Map<String, Object> u = need(r);
        long uid = num(u.get("userId"));
        Map<String, Object> fallback = null;
        for (Map<String, Object> g : groups(st, uid)) if ("1".equals(str(g.get("isSystem"))) && !"1".equals(str(g.get("isBlackList")))) fallback = g;
        for (String id : idList(r.p("groupIds"))) {
            Map<String, Object> g = group(st, uid, id);
            if (g == null) continue;
            if ("1".equals(str(g.get("isSystem")))) return fail("系统分组不能删除");
            for (Map<String, Object> f : st.t("friends")) {
                if (num(f.get("ownerId")) == uid && Store.same(f.get("groupId"), id) && fallback != null) f.put("groupId", fallback.get("id"));
            }
            st.t("friendGroups").remove(g);
        }
        bump(st, uid);
        return ok();
    }

    static Object renameGroup(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> g = group(st, num(u.get("userId")), r.p("groupId"));
        if (g == null) return fail("分组不存在");
        g.put("name", r.p("groupName", str(g.get("name"))));
        bump(st, num(u.get("userId")));
        return ok();
    }

    @SuppressWarnings("unchecked")
    static Object sortGroups(Store st, Req r) {
        Map<String, Object> u = need(r);
        for (Object o : (List<Object>) Json.parse(r.p("groupAdjust", "[]"))) {
            Map<String, Object> a = (Map<String, Object>) o;
            Map<String, Object> g = group(st, num(u.get("userId")), a.get("groupId"));
            if (g != null) g.put("sort", num(a.get("sort")));
        }
        bump(st, num(u.get("userId")));
        return ok();
    }

    /** Moves friends to a group: {"groupId":g,"userId":[ids]} in friendMove, or groupId + userId ids. */
    static Object moveFriends(Store st, Req r, String jsonParam) {
        Map<String, Object> u = need(r);
        long uid = num(u.get("userId"));
        String groupId;
        List<String> ids;
        if (jsonParam != null && r.has(jsonParam)) {
            Map<String, Object> j = Json.obj(r.p(jsonParam));
            groupId = str(j.get("groupId"));
            ids = idList(Json.write(j.get("userId")));
        } else {
            groupId = r.p("groupId", "");
            ids = idList(r.p("userId", ""));
        }
        Map<String, Object> g = group(st, uid, groupId);
        if (g == null) return fail("分组不存在");
        Map<String, Object> moved = null;
        for (String id : ids) {
            Map<String, Object> f = friend(st, uid, num(id));
            if (f == null) f = makeFriend(st, uid, num(id), num(groupId), null);
            f.put("groupId", g.get("id"));
            moved = f;
        }
        bump(st, uid);
        return ok(Json.map("friendId", moved == null ? "" : str(moved.get("id"))));
    }

    static Object deleteFriends(Store st, Req r) {
        Map<String, Object> u = need(r);
        long uid = num(u.get("userId"));
        Map<String, Object> j = Json.obj(r.p("friendDelete", "{}"));
        for (String id : idList(Json.write(j.get("userId")))) {
            Map<String, Object> f = friend(st, uid, num(id));
            if (f != null) st.t("friends").remove(f);
            Map<String, Object> back = friend(st, num(id), uid);
            if (back != null) {
                st.t("friends").remove(back);
                bump(st, num(id));
            }
        }
        bump(st, uid);
        return ok();
    }

    static Object remark(Store st, Req r) {
        Map<String, Object> u = need(r);
        long other = r.l("friendId", r.l("userId", 0));
        String note = r.p("noteName", r.p("remark", ""));
        Map<String, Object> f = friend(st, num(u.get("userId")), other);
        if (f == null) {
            // a remark for someone who is not a friend is kept with the user's contacts
            Map<String, Object> row = st.find("remarks", "key", num(u.get("userId")) + "|" + other);
            if (row == null) st.t("remarks").add(row = Json.map("key", num(u.get("userId")) + "|" + other));
            row.put("remark", note);
            return ok();
        }
        f.put("noteName", note);
        bump(st, num(u.get("userId")));
        return ok(friendJson(st, f));
    }

    @SuppressWarnings("unchecked")
    static Object favourites(Store st, Req r) {
        Map<String, Object> u = need(r);
        Object fav = u.get("favoriteContacts");
        if (!(fav instanceof List)) u.put("favoriteContacts", fav = new ArrayList<>());
        List<Object> ids = (List<Object>) fav;
        String act = r.p("act", "");
        long id = r.l("userId", 0);
        if ("add".equals(act) && st.user(id) != null && !ids.contains(id)) ids.add(id);
        if ("del".equals(act)) ids.remove(id);
        List<Object> out = new ArrayList<>();
        for (Object o : ids) {
            Map<String, Object> x = st.user(num(o));
            if (x != null) out.add(Json.map("id", num(o), "name", str(x.get("username"))));
        }
        return ok(out);
    }

    /** People and groups the user talked with lately (type 1 person, 2 group), newest first. */
    static List<Object> recent(Store st, Map<String, Object> u) {
        long uid = num(u.get("userId"));
        Set<String> seen = new LinkedHashSet<>();
        List<Map<String, Object>> ms = new ArrayList<>(st.t("messages"));
        ms.sort((a, b) -> Long.compare(num(b.get("timeStamp")), num(a.get("timeStamp"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : ms) {
            String t = targetOf(st, m, me(u), uid);
            if (t == null || t.equals("b:0") || t.equals(FRIEND_BOX) || !seen.add(t)) continue;
            if (t.startsWith("u:")) {
                Map<String, Object> x = st.user(num(t.substring(2)));
                if (x != null) out.add(Json.map("id", num(t.substring(2)), "name", str(x.get("username")), "type", 1));
            } else {
                Map<String, Object> c = cluster(st, t);
                if (c != null) out.add(Json.map("id", num(c.get("boxId")), "name", str(c.get("name")), "type", 2));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ group chat extras

    static Map<String, Object> memberCluster(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> c = cluster(st, r.p("boxId", r.p("groupId", r.p("clusterId", ""))));
        if (c == null || memberOf(c, num(u.get("userId"))).isEmpty()) return null;
        return c;
    }

    static Object setManager(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> c = memberCluster(st, r);
        if (c == null) return fail("群组不存在");
        if (num(memberOf(c, num(u.get("userId"))).get("userLevel")) != 2) return fail("只有群主可以设置管理员");
        boolean set = !"0".equals(r.p("type", r.p("isManager", r.p("act", "1")))) && !"del".equals(r.p("act"));
        for (String id : idList(r.p("userIds", r.p("userId", "")))) {
            Map<String, Object> m = memberOf(c, num(id));
            if (!m.isEmpty() && num(m.get("userLevel")) != 2) m.put("userLevel", set ? 1 : 0);
        }
        return ok();
    }

    static Object notices(Store st, Req r) {
        Map<String, Object> c = memberCluster(st, r);
        if (c == null) return fail("群组不存在");
        List<Map<String, Object>> rows = st.where("clusterNotices", n -> Store.same(n.get("boxId"), c.get("boxId")));
        rows.sort((a, b) -> Long.compare(num(b.get("createTime")), num(a.get("createTime"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : page(rows, r)) out.add(noticeJson(st, n, r));
        return ok(out);
    }

    static Map<String, Object> noticeJson(Store st, Map<String, Object> n, Req r) {
        Map<String, Object> j = Json.copy(n);
        j.put("url", r.base + UrlPaths.of("GROUP_QUERY_NOTICE_DETAIL_URL") + "?noticeId=" + n.get("noticeId"));
        j.put("subject", n.get("title")); // the app's GroupNotice names
        j.put("createrId", n.get("creatorId"));
        j.put("createrName", n.get("creatorName"));
        List<?> readers = n.get("readers") instanceof List ? (List<?>) n.get("readers") : new ArrayList<>();
        int unread = 0; // the members who have not read it
        Map<String, Object> box = cluster(st, str(n.get("boxId")));
        for (Map<String, Object> m : box == null ? new ArrayList<Map<String, Object>>() : members(box)) {
            if (readers.stream().noneMatch(x -> num(x) == num(m.get("userId")))) unread++;
        }
        j.put("unReadersCount", unread);
        return j;
    }

    /** The notice page (the app opens this URL with ?noticeId=); reading it counts the reader. */
    @SuppressWarnings("unchecked")
    static Object noticeDetail(Store st, Req r) {
        Map<String, Object> n = st.find("clusterNotices", "noticeId", r.p("noticeId", r.p("id", "")));
        if (n == null) return fail("公告不存在");
        if (r.user != null) markRead(n, num(r.user.get("userId")), "readers");
        if ("json".equals(r.p("format"))) return ok(noticeJson(st, n, r));
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + ChatServer.esc(str(n.get("title")))
                + "</title></head><body><h3>" + ChatServer.esc(str(n.get("title"))) + "</h3><p>" + ChatServer.esc(str(n.get("content")))
                + "</p><p>" + ((List<Object>) n.getOrDefault("readers", new ArrayList<>())).size() + " 人已读</p></body></html>";
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        resp.type = "text/html;charset=UTF-8";
        resp.body = html.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return resp;
    }

    static Object createNotice(PortalServer s, Req r) {
        Store st = s.store;
        Map<String, Object> u = need(r);
        Map<String, Object> c = memberCluster(st, r);
        if (c == null) return fail("群组不存在");
        if (num(memberOf(c, num(u.get("userId"))).get("userLevel")) < 1) return fail("只有群主和管理员可以发布公告");
        Map<String, Object> n = Json.map("noticeId", String.valueOf(st.nextId("clusterNotices", "noticeId")), "boxId", c.get("boxId"),
                "title", r.p("subject", r.p("title", "")), "content", r.p("content", ""), "creatorId", str(u.get("userId")),
                "creatorName", str(u.get("username")), "createTime", System.currentTimeMillis(), "readers", new ArrayList<>());
        st.t("clusterNotices").add(n);
        return ok(n.get("noticeId"));
    }

    static Object deleteRow(Store st, Req r, String table, String key) {
        need(r);
        Map<String, Object> row = st.find(table, key, r.p(key, r.p("id", "")));
        if (row == null) return fail("记录不存在");
        st.t(table).remove(row);
        return ok();
    }

    static Object albums(Store st, Req r) {
        Map<String, Object> c = memberCluster(st, r);
        if (c == null) return fail("群组不存在");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : st.where("clusterAlbums", a -> Store.same(a.get("boxId"), c.get("boxId")))) {
            Map<String, Object> j = Json.copy(a);
            j.put("photoCount", st.where("albumPhotos", p -> Store.same(p.get("albumId"), a.get("albumId"))).size());
            out.add(j);
        }
        return ok(out);
    }

    static Object saveAlbum(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> c = memberCluster(st, r);
        if (c == null) return fail("群组不存在");
        Map<String, Object> a = r.has("albumId") ? st.find("clusterAlbums", "albumId", r.p("albumId")) : null;
        boolean created = a == null;
        if (created) {
            a = Json.map("albumId", String.valueOf(st.nextId("clusterAlbums", "albumId")), "boxId", c.get("boxId"),
                    "creatorId", str(u.get("userId")), "createTime", System.currentTimeMillis());
            st.t("clusterAlbums").add(a);
        }
        a.put("subject", r.p("subject", str(a.get("subject"))));
        a.put("remark", r.p("remark", str(a.get("remark"))));
        String pic = r.p("picture", "{}");
        String photoId = "";
        if (!"{}".equals(pic)) {
            Map<String, Object> p = Json.map("photoId", String.valueOf(st.nextId("albumPhotos", "photoId")), "albumId", a.get("albumId"),
                    "boxId", c.get("boxId"), "picture", Json.parse(pic), "isCover", 1, "remark", "", "creatorId", str(u.get("userId")),
                    "createTime", System.currentTimeMillis());
            st.t("albumPhotos").add(p);
            photoId = str(p.get("photoId"));
            a.put("coverPicture", p.get("picture"));
        }
        if (created) return ok(Json.map("albumId", a.get("albumId"), "photoId", photoId));
        return ok(photoId);
    }

    static Object photos(Store st, Req r) {
        need(r);
        String album = r.p("albumId", "");
        return ok(copyAll(page(st.where("albumPhotos", p -> Store.same(p.get("albumId"), album)), r)));
    }

    static Object addPhoto(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> a = st.find("clusterAlbums", "albumId", r.p("albumId", ""));
        if (a == null) return fail("相册不存在");
        Map<String, Object> p = Json.map("photoId", String.valueOf(st.nextId("albumPhotos", "photoId")), "albumId", a.get("albumId"),
                "boxId", a.get("boxId"), "picture", Json.parse(r.p("picture", "{}")), "isCover", r.i("isCover", 0),
                "remark", r.p("remark", ""), "creatorId", str(u.get("userId")), "createTime", System.currentTimeMillis());
        st.t("albumPhotos").add(p);
        return ok(p.get("photoId"));
    }

    /** "My files": the file messages (content type 12) of the user's conversations, newest first, as the history shows them. */
    static Object documents(Store st, Req r) {
        Map<String, Object> u = need(r);
        long uid = num(u.get("userId"));
        List<Map<String, Object>> rows = st.where("messages", m -> num(m.get("contentType")) == 12
                && targetOf(st, m, me(u), uid) != null && !hidden(m, uid, targetOf(st, m, me(u), uid), st));
        rows.sort((a, b) -> Long.compare(num(b.get("timeStamp")), num(a.get("timeStamp"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : page(rows, r)) out.add(view(st, m, uid));
        return ok(out);
    }

    /** The files tab of a group: its file messages (content type 12), newest first, each as a group file. */
    static Object files(Store st, Req r) {
        need(r);
        String box = "b:" + r.p("boxId", "").replace("b:", "");
        List<Map<String, Object>> rows = st.where("messages", m -> num(m.get("contentType")) == 12 && box.equals(str(m.get("toUserId"))));
        rows.sort((a, b) -> Long.compare(num(b.get("timeStamp")), num(a.get("timeStamp"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : page(rows, r)) {
            Map<String, Object> doc = Json.obj(str(m.get("content")));
            out.add(Json.map("fileId", m.get("messageId"), "name", doc.get("name"), "file", doc.get("file"),
                    "createrId", str(m.get("fromUserId")).replace("u:", ""), "createrName", m.get("fromName"),
                    "createTime", String.valueOf(num(m.get("timeStamp")))));
        }
        return ok(out);
    }
}
