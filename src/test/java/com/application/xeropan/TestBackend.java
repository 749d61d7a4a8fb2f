package com.application.xeropan;

import com.application.xeropan.android.XeropanApplication_;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import device.Phone;
import server.Server;

/**
 * One backend stand-in for the whole test run, as on the phone: the app reads its address once.
 */
final class TestBackend {
    private TestBackend() {
    }

    private static Server server;

    static void ensureRunning() throws IOException {
        if (System.getProperty(Server.ADDRESS_PROPERTY) == null) {
            server = Server.start(null);
            Server.pointAppAt(server);
        }
    }

    /** The backend's record of the user with this token, to change as its own data would change. */
    static void changeUser(String token, java.util.function.Consumer<JsonObject> edit) {
        server.change(state -> state.getAsJsonArray("users").forEach(user -> {
            if (user.getAsJsonObject().has("access_token")
                    && token.equals(user.getAsJsonObject().get("access_token").getAsString())) {
                edit.accept(user.getAsJsonObject());
            }
        }));
    }

    /** Changes the backend's state as its own data would change. */
    static void change(java.util.function.Consumer<JsonObject> edit) {
        server.change(edit);
    }

    /** A new user's phone, launched and taken through onboarding to the island screen. */
    static Phone onboardedPhone() throws IOException {
        return onboardedPhone(null);
    }

    /** The same, on a phone that keeps its data in folder. */
    static Phone onboardedPhone(java.io.File folder) throws IOException {
        Phone phone = new Phone(folder);
        phone.launch();
        for (String target : new String[] {"Start", "I accept the terms of use.", "I accept the privacy policy.", "Next",
                "English", "Career", "Start from the basics", "Not now", "No thanks, continue without Pro",
                "Next", "Next", "Next", "closeIcon"}) {
            phone.tap(target);
        }
        return phone;
    }

    /** Opens island 2 to the phone's user on the backend and goes to it from the level chooser. */
    static void openIslandTwo(Phone phone) {
        changeUser(XeropanApplication_.getInstance().getAccessToken(),
                user -> user.getAsJsonObject("progress").getAsJsonObject("en").addProperty("opened", 2));
        phone.tap("Levels");
        phone.tap("Island 2");
        if (phone.screen().contains("introPager")) {
            phone.tap("closeIcon");
        }
    }

    /** Plays the lesson of that name whose tests are each one gap, answered in turn, to its end. */
    static void playGapLesson(Phone phone, String lesson, String... answers) {
        phone.tap(lesson);
        for (String answer : answers) {
            phone.tap("Next");
            phone.tap("gap1");
            phone.tap(answer);
            phone.tap("Check");
        }
        phone.tap("Next");
        phone.tap("Done");
    }

    /** Fills in and sends the partner's sign-in page; the token exchanges run in the background. */
    static void signInAtThePartner(Phone phone, String username, String password) {
        phone.type("username", username);
        phone.type("password", password);
        phone.tap("Sign in");
        phone.settle();
    }

    /** What the backend answers the app's user with this token. */
    static JsonObject get(String path, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(System.getProperty(Server.ADDRESS_PROPERTY).replaceAll("/$", "") + path).openConnection();
        connection.setRequestProperty("Access-Token", token);
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
