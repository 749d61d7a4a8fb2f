/*
 * Part of the backend's stand-in: the chat bot conversations. Each bot plays the script of its
 * seed entry ("chat_bots"): a step says its lines and offers answers, each answer leads to a
 * step, and a message that matches no answer gets the step's "otherwise" line and the same
 * answers again. A user's thread (the messages and the step it stands at) is kept in the user.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import server.Server.ApiError;
import server.Server.Request;

final class ChatBotApi {
    private final Server server;

    private ChatBotApi(Server server) {
        this.server = server;
    }

    static void register(Server server) {
        ChatBotApi api = new ChatBotApi(server);
        server.route("GET", "/chatbots/level/{level}", api::threads);
        server.route("GET", "/chatbots/{id}/messages", r -> api.thread(api.user(r), api.bot(r)).get("messages").deepCopy());
        server.route("POST", "/chatbots/{id}/messages", api::send);
        server.route("DELETE", "/chatbots/{id}/messages", api::restart);
    }

    /** The bots of the user's language on the given island, each with its thread's summary. */
    private Object threads(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonArray answer = new JsonArray();
        for (JsonElement item : server.state.getAsJsonArray("chat_bots")) {
            JsonObject bot = item.getAsJsonObject();
            if (!bot.get("language").getAsString().equals(string(user, "learned_language_code"))
                    || !bot.get("island").getAsString().equals(r.param("level"))) {
                continue;
            }
            JsonArray messages = thread(user, bot).getAsJsonArray("messages");
            JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
            JsonObject summary = new JsonObject();
            summary.add("id", bot.get("id"));
            summary.add("partner", bot.get("bot"));
            summary.add("chatBotPartner", new JsonObject());
            summary.add("last_message_text", last.get("message"));
            summary.addProperty("message_count", messages.size());
            answer.add(summary);
        }
        return answer;
    }

    /** The user's message, and the bot's answer by the script, which is what the app gets back. */
    private Object send(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonObject bot = bot(r);
        JsonObject thread = thread(user, bot);
        String text = r.json().has("message") ? r.json().get("message").getAsString().trim() : "";
        JsonObject step = step(bot, thread.get("step").getAsString());
        if (step.has("end") || text.isEmpty()) {
            throw new ApiError(400, "The conversation is over or the message is empty.");
        }
        JsonObject chosen = null;
        for (JsonElement answer : step.getAsJsonArray("answers")) {
            if (normal(answer.getAsJsonObject().get("text").getAsString()).equals(normal(text))) {
                chosen = answer.getAsJsonObject();
            }
        }
        JsonObject mine = message(text, number(user, "id"), bot.getAsJsonObject("bot").get("id").getAsInt());
        mine.addProperty("isGoodAnswer", chosen != null);
        thread.getAsJsonArray("messages").add(mine);
        JsonObject reply;
        if (chosen == null) {
            reply = botMessage(bot, user, step.get("otherwise").getAsString(), step);
        } else {
            thread.addProperty("step", chosen.get("next").getAsString());
            JsonObject next = step(bot, chosen.get("next").getAsString());
            reply = botMessage(bot, user, next.get("say").getAsString(), next);
        }
        thread.getAsJsonArray("messages").add(reply);
        JsonObject answer = new JsonObject();
        answer.add("conversation", reply.deepCopy());
        return answer;
    }

    /** Starts the user's conversation with the bot over. */
    private Object restart(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonObject bot = bot(r);
        user.getAsJsonObject("chat_bot_threads").remove(bot.get("id").getAsString());
        return thread(user, bot).get("messages").deepCopy();
    }

    /** The user's thread with the bot, started with the bot's first line when there is none. */
    private JsonObject thread(JsonObject user, JsonObject bot) {
        if (!user.has("chat_bot_threads")) {
            user.add("chat_bot_threads", new JsonObject());
        }
        JsonObject threads = user.getAsJsonObject("chat_bot_threads");
        String id = bot.get("id").getAsString();
        if (!threads.has(id)) {
            JsonObject thread = new JsonObject();
            thread.add("step", bot.get("start"));
            JsonObject first = step(bot, bot.get("start").getAsString());
            JsonArray messages = new JsonArray();
            messages.add(botMessage(bot, user, first.get("say").getAsString(), first));
            thread.add("messages", messages);
            threads.add(id, thread);
        }
        return threads.getAsJsonObject(id);
    }

    /** A line of the bot, with the answers of its step to offer, or, at the end, the close choices. */
    private static JsonObject botMessage(JsonObject bot, JsonObject user, String text, JsonObject step) {
        JsonObject message = message(text, bot.getAsJsonObject("bot").get("id").getAsInt(), number(user, "id"));
        if (step.has("end")) {
            JsonObject close = new JsonObject();
            close.addProperty("hasReplay", true);
            close.addProperty("hasFinish", true);
            message.add("closeMessage", close);
        } else {
            JsonArray helpTexts = new JsonArray();
            for (JsonElement answer : step.getAsJsonArray("answers")) {
                JsonObject helpText = new JsonObject();
                helpText.add("text", answer.getAsJsonObject().get("text"));
                helpText.addProperty("sendable", true);
                helpTexts.add(helpText);
            }
            message.add("helpTexts", helpTexts);
            message.addProperty("hasHelpText", true);
        }
        return message;
    }

    private static JsonObject message(String text, int senderId, int receiverId) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        message.addProperty("sender_id", senderId);
        message.addProperty("receiver_id", receiverId);
        message.addProperty("timestamp", System.currentTimeMillis());
        return message;
    }

    private static JsonObject step(JsonObject bot, String name) {
        return bot.getAsJsonObject("steps").getAsJsonObject(name);
    }

    private static String normal(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N} ]", "").replaceAll("\\s+", " ").trim();
    }

    private JsonObject bot(Request r) throws ApiError {
        for (JsonElement item : server.state.getAsJsonArray("chat_bots")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(r.param("id"))) {
                return item.getAsJsonObject();
            }
        }
        throw new ApiError(404, "No such chat bot.");
    }

    private JsonObject user(Request r) throws ApiError {
        String token = r.header("Access-Token");
        for (JsonElement item : server.state.getAsJsonArray("users")) {
            if (token != null && token.equals(string(item.getAsJsonObject(), "access_token"))) {
                return item.getAsJsonObject();
            }
        }
        throw new ApiError(401, "The Access-Token is missing or unknown.");
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
