/*
 * Part of the backend's stand-in: the classroom chat service (the chat SDK's maker's service,
 * which can't be had here), under /chat of the backend's address and under the Nexus partner's
 * prefix. A class's conversation is its chat room ("chat_room_id"); its messages are the state's
 * "messages" (room, from: a user's id or "teacher", text, sent_at, seen_by), which the backend's
 * unseen count reads. Only the class's students read and write; reading marks the messages seen.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import server.Server.ApiError;
import server.Server.Request;

final class ClassroomChatApi {
    private final Server server;

    private ClassroomChatApi(Server server) {
        this.server = server;
    }

    static void register(Server server) {
        ClassroomChatApi api = new ClassroomChatApi(server);
        for (String prefix : new String[]{"/chat", "/nexus/chat"}) {
            String conversation = prefix + "/conversations/{conversationId}";
            server.route("GET", conversation + "/messages", api::messages);
            server.route("POST", conversation + "/messages", api::send);
            server.route("POST", conversation + "/images", r -> api.upload(r, "image"));
            server.route("POST", conversation + "/files", r -> api.upload(r, "file"));
            server.route("DELETE", conversation + "/messages/{messageId}", api::delete);
            server.route("GET", prefix + "/files/{fileId}", api::file);
        }
    }

    /**
     * The newest "count" messages after skipping "start" newest ones (or those sent after
     * "since"), oldest first; the user has now seen every message of the room.
     */
    private Object messages(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonObject cls = memberClass(r, user);
        List<JsonObject> room = room(cls);
        List<JsonObject> page = new ArrayList<>();
        String since = r.param("since");
        int start = r.param("start") == null ? 0 : Integer.parseInt(r.param("start"));
        int count = r.param("count") == null ? room.size() : Integer.parseInt(r.param("count"));
        for (int i = Math.max(0, room.size() - start - count); i < room.size() - start; i++) {
            if (since == null || text(room.get(i), "sent_at").compareTo(since) > 0) {
                page.add(room.get(i));
            }
        }
        JsonArray messages = new JsonArray();
        for (JsonObject message : page) {
            messages.add(dto(message, user, cls));
        }
        for (JsonObject message : room) {
            if (!message.has("seen_by")) {
                message.add("seen_by", new JsonArray());
            }
            if (!message.getAsJsonArray("seen_by").contains(user.get("id"))) {
                message.getAsJsonArray("seen_by").add(user.get("id"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", messages);
        answer.addProperty("total", room.size());
        answer.addProperty("user_id", text(user, "id"));
        return answer;
    }

    /** A text of the user's to the class. */
    private Object send(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonObject cls = memberClass(r, user);
        String text = text(r.json(), "text") == null ? "" : text(r.json(), "text").trim();
        if (text.isEmpty()) {
            throw new ApiError(400, "The message is empty.");
        }
        return dto(add(cls, user, "text", text, null), user, cls);
    }

    /** An image or a file of the user's to the class, from a multipart form's "file" part. */
    private Object upload(Request r, String type) throws ApiError {
        JsonObject user = user(r);
        JsonObject cls = memberClass(r, user);
        String form = new String(r.raw, StandardCharsets.ISO_8859_1);
        int part = form.indexOf("name=\"file\"");
        int nameStart = form.indexOf("filename=\"", part);
        int bodyStart = form.indexOf("\r\n\r\n", part);
        String boundary = form.substring(0, form.indexOf("\r\n"));
        int bodyEnd = form.indexOf("\r\n" + boundary, bodyStart);
        if (part < 0 || nameStart < 0 || bodyStart < 0 || bodyEnd < 0) {
            throw new ApiError(400, "No file was sent.");
        }
        String name = form.substring(nameStart + 10, form.indexOf('"', nameStart + 10));
        int typeStart = form.indexOf("Content-Type: ", part);
        String contentType = typeStart >= 0 && typeStart < bodyStart ? form.substring(typeStart + 14, form.indexOf("\r\n", typeStart)) : "application/octet-stream";
        JsonObject file = new JsonObject();
        file.addProperty("id", UUID.randomUUID().toString());
        file.addProperty("name", name);
        file.addProperty("type", contentType);
        file.addProperty("data", Base64.getEncoder().encodeToString(form.substring(bodyStart + 4, bodyEnd).getBytes(StandardCharsets.ISO_8859_1)));
        list("chat_files").add(file);
        return dto(add(cls, user, type, name, file), user, cls);
    }

    /** Takes one of the user's own messages back. */
    private Object delete(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonObject cls = memberClass(r, user);
        for (JsonObject message : room(cls)) {
            if (r.param("messageId").equals(text(message, "id"))) {
                if (!text(user, "id").equals(text(message, "from"))) {
                    throw new ApiError(403, "Only your own messages can be deleted.");
                }
                list("messages").remove(message);
                return dto(message, user, cls);
            }
        }
        throw new ApiError(404, "No such message.");
    }

    private Object file(Request r) throws ApiError {
        user(r);
        for (JsonElement item : list("chat_files")) {
            JsonObject file = item.getAsJsonObject();
            if (r.param("fileId").equals(text(file, "id"))) {
                return new Server.Binary(text(file, "type"), Base64.getDecoder().decode(text(file, "data")));
            }
        }
        throw new ApiError(404, "No such file.");
    }

    private JsonObject add(JsonObject cls, JsonObject user, String type, String text, JsonObject file) {
        JsonObject message = new JsonObject();
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("room", text(cls, "chat_room_id"));
        message.add("from", user.get("id"));
        message.addProperty("type", type);
        message.addProperty("text", text);
        if (file != null) {
            message.add("file", file.get("id"));
        }
        message.addProperty("sent_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        JsonArray seenBy = new JsonArray();
        seenBy.add(user.get("id"));
        message.add("seen_by", seenBy);
        list("messages").add(message);
        return message;
    }

    /** A message as the chat's clients get it: its sender's name and whether it is the user's. */
    private JsonObject dto(JsonObject message, JsonObject user, JsonObject cls) {
        String from = text(message, "from");
        String senderName;
        if ("teacher".equals(from)) {
            JsonObject teacher = cls.getAsJsonObject("teacher");
            senderName = text(teacher, "first_name") + " " + text(teacher, "last_name");
        } else {
            JsonObject student = find(list("students"), "external_id", from);
            JsonObject sender = find(list("users"), "id", from);
            senderName = student != null && text(student, "name") != null ? text(student, "name")
                    : sender != null ? text(sender, "name") : "";
        }
        JsonObject dto = new JsonObject();
        dto.add("id", message.get("id"));
        dto.addProperty("conversation_id", text(cls, "chat_room_id"));
        dto.addProperty("sender_id", from);
        dto.addProperty("sender_name", senderName);
        dto.add("text", message.get("text"));
        dto.addProperty("type", message.has("type") ? text(message, "type") : "text");
        if (message.has("file")) {
            dto.add("file_name", message.get("text"));
            dto.addProperty("url", server.baseUrl() + "chat/files/" + text(message, "file"));
        }
        dto.add("sent_at", message.get("sent_at"));
        dto.addProperty("mine", text(user, "id").equals(from));
        return dto;
    }

    private List<JsonObject> room(JsonObject cls) {
        List<JsonObject> room = new ArrayList<>();
        for (JsonElement item : list("messages")) {
            if (text(cls, "chat_room_id").equals(text(item.getAsJsonObject(), "room"))) {
                room.add(item.getAsJsonObject());
            }
        }
        return room;
    }

    /** The class whose room is the conversation; the user must be one of its students. */
    private JsonObject memberClass(Request r, JsonObject user) throws ApiError {
        JsonObject cls = find(list("classes"), "chat_room_id", r.param("conversationId"));
        if (cls == null) {
            throw new ApiError(404, "No such conversation.");
        }
        JsonObject student = find(list("students"), "external_id", text(user, "id"));
        if (student == null || find(student.getAsJsonArray("classes"), "class_id", text(cls, "id")) == null) {
            throw new ApiError(403, "STUDENT_NOT_FOUND_IN_CLASS", "You are not a member of this class.");
        }
        return cls;
    }

    private JsonObject user(Request r) throws ApiError {
        JsonObject user = find(list("users"), "access_token", r.header("Access-Token"));
        if (user == null) {
            throw new ApiError(401, "The Access-Token is missing or unknown.");
        }
        return user;
    }

    private JsonArray list(String name) {
        if (!server.state.has(name)) {
            server.state.add(name, new JsonArray());
        }
        return server.state.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (value != null && value.equals(text(item.getAsJsonObject(), key))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
