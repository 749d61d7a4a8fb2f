package server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The backend stand-in's own rules that the app rests on: accounts live in its state, and the
 * course comes from its seed.
 */
public class ServerTest {
    private Server server;

    @Before
    public void start() throws IOException {
        server = Server.start(null);
    }

    @After
    public void stop() throws IOException {
        server.stop();
    }

    @Test
    public void aTutorialLoginCreatesTheAccountThatTheProfileReturns() throws IOException {
        JsonObject user = tutorialLogin();

        JsonObject profile = call("GET", "profile?scopes=user", user.get("access_token").getAsString(), null).getAsJsonObject();

        assertEquals(user.get("id"), profile.getAsJsonObject("user").get("id"));
        assertEquals("de", profile.getAsJsonObject("user").get("learned_language_code").getAsString());
        assertEquals(401, status("GET", "profile?scopes=user", "unknown-token"));
    }

    @Test
    public void theThematicsOfALevelComeFromTheSeed() throws IOException {
        String token = tutorialLogin().get("access_token").getAsString();

        JsonObject island = call("GET", "thematics/level/1", token, null).getAsJsonObject();

        List<String> names = new ArrayList<>();
        for (JsonElement thematic : island.getAsJsonArray("thematics")) {
            names.add(thematic.getAsJsonObject().get("name").getAsString());
        }
        List<String> seeded = new ArrayList<>();
        for (JsonElement seededIsland : Server.seed().getAsJsonArray("islands")) {
            JsonObject candidate = seededIsland.getAsJsonObject();
            if (candidate.get("language").getAsString().equals("de") && candidate.get("number").getAsInt() == 1) {
                for (JsonElement thematic : candidate.getAsJsonArray("thematics")) {
                    seeded.add(thematic.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        assertEquals(seeded, names);
    }

    private JsonObject tutorialLogin() throws IOException {
        String form = "android_id=a1&device_name=Phone&locale=en&goal=1&level=0&option_in_system=true"
                + "&option_in_marketing=false&learned_language_code=de&play_trial_consumed=false";
        return call("POST", "login/tutorial", null, form).getAsJsonObject();
    }

    private JsonElement call(String method, String path, String token, String form) throws IOException {
        HttpURLConnection connection = open(method, path, token);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private int status(String method, String path, String token) throws IOException {
        return open(method, path, token).getResponseCode();
    }

    private HttpURLConnection open(String method, String path, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Access-Token", token);
        }
        return connection;
    }
}
