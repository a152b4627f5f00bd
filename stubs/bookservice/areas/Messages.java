// Stand-in part: the book service (the app's HTTP server): the user's message rooms (private chats,
// announcements, notifications, welfare messages).
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages of data/messages.json: each row belongs to a room ("room": the other party's number for
 * a chat, else a room of data/message_rooms.json) of an owner (a user id, or "*" for everyone), and
 * has its writer's number (user_id), content, create_time and, for welfare messages, expire_time;
 * an announcement may point at an object (object_type 1 a book by object_id, else object_link); a
 * notification tells who (user_name, user_avatar) did what (action 1 like, 2 reply) on which of the
 * user's texts (target_type, target_content, target_link).
 * Users have numbers in users.json. Every request needs a signed-in user ("session"), else code
 * 10001.
 * <ul>
 * <li>/api/message/list?uid=room&amp;newer=1|0&amp;last_id=&amp;count=: the room
 * {name, other_user_name, other_user_avatar, other_user_type, message_id, list} with the user's
 * messages newer than last_id (the newest count of them; all when last_id is empty) or older than it
 * (the count nearest), oldest first; messages the user deleted are left out;</li>
 * <li>/api/message/conversations: the user's rooms, each as its newest message (id, user_id, other_user_id =
 * the room, content, create_time) with the room's name, avatar and type and template_type (199 a chat, 0 a
 * service room);</li>
 * <li>/api/message/send?uid=&amp;last_id=&amp;content=: adds the message to both sides of the chat and
 * answers the room with message_id = the new message and the messages after last_id; code 2 for an
 * empty text, code 3 when the other party has blacklisted the user;</li>
 * <li>/api/message/upload (multipart POST, field "file"): keeps the picture and answers
 * {code: 0, result: {img_url}} (a /api/message/image?id= URL that serves it);</li>
 * <li>/api/message/delete?uid=&amp;ids=1,2: deletes those messages for the user;</li>
 * <li>/api/message/report?uid= and /api/message/blacklist?uid=: records the report or the
 * blacklisting of the chat's other party; the msg says it is done.</li>
 * </ul>
 */
public class Messages implements Area {

    private static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    @Override
    public String[] paths() {
        return new String[] {"/api/message/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().equals("/api/message/image")) {
            byte[] picture = pictures.get(ex.param("id", ""));
            if (picture == null) {
                ex.notFound();
            } else {
                ex.bytes("image/png", picture);
            }
            return;
        }
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        JsonObject me = session == null ? null : store.find("users", "id", session.get("userId").getAsString());
        if (me == null) {
            ex.fail(10001, "Sign in first");
            return;
        }
        String userId = me.get("id").getAsString();
        String room = ex.param("uid", "");
        switch (ex.path()) {
            case "/api/message/list":
                ex.ok(room(ex, store, userId, room, list(store, userId, room, ex.param("newer", "1").equals("1"),
                        number(ex.param("last_id", "")), (int) number(ex.param("count", ""))), 0));
                return;
            case "/api/message/send":
                send(ex, store, me, room);
                return;
            case "/api/message/conversations":
                JsonArray conversations = new JsonArray();
                for (JsonObject row : store.filter("messages", r -> userId.equals(r.get("owner").getAsString())
                        || "*".equals(r.get("owner").getAsString()))) {
                    String r = row.get("room").getAsString();
                    List<JsonObject> newest = list(store, userId, r, false, 0, 1);
                    if (newest.isEmpty() || newest.get(0) != row) {
                        continue;
                    }
                    // the room's newest message with the room's party (a service room or a chat, template 199)
                    JsonObject answer = room(ex, store, userId, r, newest, 0);
                    JsonObject conversation = answer.getAsJsonArray("list").get(0).getAsJsonObject();
                    for (String field : new String[] {"name", "other_user_name", "other_user_avatar", "other_user_type"}) {
                        conversation.add(field, answer.get(field));
                    }
                    conversation.addProperty("template_type", store.find("message_rooms", "id", r) == null ? 199 : 0);
                    conversations.add(conversation);
                }
                ex.ok(conversations);
                return;
            case "/api/message/upload":
                byte[] picture = filePart(ex.bodyBytes());
                String id = String.valueOf(pictures.size() + 1);
                pictures.put(id, picture);
                JsonObject result = new JsonObject();
                result.addProperty("img_url", ex.baseUrl() + "/api/message/image?id=" + id);
                JsonObject answer = new JsonObject();
                answer.addProperty("code", picture.length > 0 ? 0 : 1);
                answer.add("result", picture.length > 0 ? result : null);
                ex.json(answer);
                return;
            case "/api/message/delete":
                for (String messageId : ex.param("ids", "").split(",")) {
                    if (!messageId.trim().isEmpty()) {
                        JsonObject deleted = new JsonObject();
                        deleted.addProperty("userId", userId);
                        deleted.addProperty("messageId", messageId.trim());
                        store.add("message_deletes", deleted);
                    }
                }
                ex.ok(null);
                return;
            case "/api/message/report":
            case "/api/message/blacklist":
                boolean report = ex.path().endsWith("report");
                JsonObject row = new JsonObject();
                row.addProperty("userId", userId);
                row.addProperty("room", room);
                store.add(report ? "message_reports" : "message_blacklist", row);
                ex.envelope(0, report ? "Reported" : "Added to the blacklist", null);
                return;
            default:
                ex.notFound();
        }
    }

    private static void send(Exchange ex, Store store, JsonObject me, String room) throws IOException {
        String content = ex.param("content", "").trim();
        if (content.isEmpty()) {
            ex.fail(2, "The message is empty");
            return;
        }
        String myNumber = me.get("number").getAsString();
        JsonObject other = store.find("users", "number", room);
        if (other != null && !store.filter("message_blacklist", r -> r.get("userId").getAsString()
                .equals(other.get("id").getAsString()) && r.get("room").getAsString().equals(myNumber)).isEmpty()) {
            ex.fail(3, "You cannot send messages to this user");
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject mine = message(room, me.get("id").getAsString(), myNumber, content, now);
        store.add("messages", mine);
        if (other != null) {
            store.add("messages", message(myNumber, other.get("id").getAsString(), myNumber, content, now));
        }
        String userId = me.get("id").getAsString();
        ex.ok(room(ex, store, userId, room, list(store, userId, room, true, number(ex.param("last_id", "")), 0),
                number(mine.get("id").getAsString())));
    }

    private static JsonObject message(String room, String owner, String writer, String content, String time) {
        JsonObject row = new JsonObject();
        row.addProperty("room", room);
        row.addProperty("owner", owner);
        row.addProperty("user_id", Integer.parseInt(writer));
        row.addProperty("content", content);
        row.addProperty("create_time", time);
        return row;
    }

    /** The user's messages of the room, oldest first. */
    private static List<JsonObject> list(Store store, String userId, String room, boolean newer, long lastId, int count) {
        List<JsonObject> rows = store.filter("messages", r -> room.equals(r.get("room").getAsString())
                && (userId.equals(r.get("owner").getAsString()) || "*".equals(r.get("owner").getAsString()))
                && store.filter("message_deletes", d -> d.get("userId").getAsString().equals(userId)
                && d.get("messageId").getAsString().equals(r.get("id").getAsString())).isEmpty());
        rows.sort((a, b) -> Long.compare(number(a.get("id").getAsString()), number(b.get("id").getAsString())));
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject r : rows) {
            long id = number(r.get("id").getAsString());
            if (lastId <= 0 || (newer ? id > lastId : id < lastId)) {
                picked.add(r);
            }
        }
        if (count > 0 && picked.size() > count) {
            picked = newer && lastId <= 0 || !newer
                    ? picked.subList(picked.size() - count, picked.size()) : picked.subList(0, count);
        }
        return picked;
    }

    private static JsonObject room(Exchange ex, Store store, String userId, String room, List<JsonObject> rows,
                                   long messageId) {
        JsonObject answer = new JsonObject();
        JsonObject service = store.find("message_rooms", "id", room);
        JsonObject other = store.find("users", "number", room);
        String name = service != null ? service.get("name").getAsString() : other != null ? other.get("name").getAsString() : room;
        answer.addProperty("name", name);
        answer.addProperty("other_user_name", name);
        answer.addProperty("other_user_avatar", other != null ? ex.baseUrl() + other.get("avatar").getAsString() : "");
        answer.addProperty("other_user_type", service != null ? service.get("type").getAsInt() : 0);
        answer.addProperty("message_id", messageId);
        JsonArray list = new JsonArray();
        int roomNumber = (int) number(room);
        for (JsonObject r : rows) {
            JsonObject m = new JsonObject();
            m.addProperty("id", number(r.get("id").getAsString()));
            m.addProperty("user_id", r.get("user_id").getAsInt());
            m.addProperty("other_user_id", roomNumber);
            m.addProperty("content", r.get("content").getAsString());
            m.addProperty("create_time", r.get("create_time").getAsString());
            for (String field : new String[] {"expire_time", "object_type", "object_subtype", "object_id", "object_title",
                    "object_subtitle", "object_image", "object_link", "user_name", "target_type", "action", "target_content",
                    "target_link"}) {
                if (r.has(field)) {
                    m.add(field, r.get(field));
                }
            }
            if (r.has("user_avatar")) {
                m.addProperty("user_avatar", ex.baseUrl() + r.get("user_avatar").getAsString());
            }
            if (r.has("object_image")) {
                m.addProperty("object_image", ex.baseUrl() + r.get("object_image").getAsString());
            }
            list.add(m);
        }
        answer.add("list", list);
        return answer;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The content of the multipart body's first part. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--");
        if (start < 0 || end <= start) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body, start + 4, end - start - 4);
        return out.toByteArray();
    }
}
