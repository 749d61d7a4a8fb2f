/*
 * Stand-in for the app's backend (a server that can't be had here): a small HTTP server on a
 * loopback port with the endpoints of the app's own service interfaces, real in-memory state
 * seeded from seed.json beside this file, and kept in a state file between starts when given one.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Server {
    /** The system property the app reads its backend's base URL from. */
    public static final String ADDRESS_PROPERTY = "xeropan.api";
    /**
     * Where the phone finds the switch of the server the app points at (a Consumer of Boolean:
     * true starts it, false stops it), shared by every class loader of this JVM.
     */
    public static final String SWITCH_PROPERTY = "xeropan.api.switch";

    private HttpServer http;
    private InetSocketAddress address;
    private final File stateFile;
    private final List<Route> routes = new ArrayList<>();
    final Gson gson = new GsonBuilder().serializeNulls().create();
    /** The whole state: one JSON object of named collections. */
    JsonObject state;
    /** The partner's identity provider, on the same address under /idp. */
    Idp idp;

    private Server(File stateFile) throws IOException {
        this.stateFile = stateFile;
        state = stateFile != null && stateFile.isFile()
                ? JsonParser.parseString(Files.readString(stateFile.toPath())).getAsJsonObject()
                : seed();
        Api.register(this);
        ChatBotApi.register(this);
        ClassroomChatApi.register(this);
        serve(new InetSocketAddress("127.0.0.1", 0));
        address = http.getAddress();
    }

    private void serve(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        if (idp == null) {
            idp = Idp.register(this, http);
        } else {
            http.createContext("/idp", idp::handle);
        }
        http.start();
    }

    /** Starts on a free loopback port; stateFile may be null (state kept in memory only). */
    public static Server start(File stateFile) throws IOException {
        return new Server(stateFile);
    }

    /** Makes the app in this JVM use this server. */
    public static void pointAppAt(Server server) {
        System.setProperty(ADDRESS_PROPERTY, server.baseUrl());
        System.getProperties().put(SWITCH_PROPERTY, (java.util.function.Consumer<Boolean>) server::setServing);
    }

    /**
     * Stops answering, as a backend that can't be reached (its state is kept), or answers again
     * on the same address.
     */
    public synchronized void setServing(boolean serving) {
        if (serving == (http != null)) {
            return;
        }
        try {
            if (serving) {
                serve(address);
            } else {
                http.stop(0);
                http = null;
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + address.getPort() + "/";
    }

    public synchronized void stop() throws IOException {
        setServing(false);
        save();
    }

    /** The state as JSON, for the tests to read what the app did. */
    public synchronized JsonObject state() {
        return state.deepCopy();
    }

    /** Changes the state as the backend's own data would be changed, for the tests to set a case up. */
    public synchronized void change(java.util.function.Consumer<JsonObject> edit) {
        edit.accept(state);
    }

    static JsonObject seed() throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
    }

    private synchronized void save() throws IOException {
        if (stateFile != null) {
            Files.writeString(stateFile.toPath(), gson.toJson(state));
        }
    }

    /** One endpoint: an HTTP method and a path whose {name} parts become parameters. */
    interface Handler {
        Object handle(Request request) throws ApiError;
    }

    static final class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<String>> headers;
        final JsonElement body;
        /** The body as sent, for uploads (an image). */
        final byte[] raw;

        Request(HttpExchange exchange, JsonElement body, byte[] raw) {
            this.headers = exchange.getRequestHeaders();
            this.body = body;
            this.raw = raw;
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    /** An answer that is not JSON: a file of the given type (an uploaded image). */
    static final class Binary {
        final String type;
        final byte[] data;

        Binary(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** An answer with an HTTP error status and a message (and the classroom API's error type). */
    static final class ApiError extends Exception {
        final int status;
        final String type;

        ApiError(int status, String message) {
            this(status, null, message);
        }

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher names = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (names.find()) {
                regex.append(Pattern.quote(path.substring(last, names.start()))).append("([^/]+)");
                this.names.add(names.group(1));
                last = names.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonElement body = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            body = form(text);
        } else if (type != null && (type.startsWith("image/") || type.startsWith("multipart/"))) {
            body = null;
        } else if (!text.isBlank()) {
            body = JsonParser.parseString(text);
        }
        int status = 404;
        Object answer = error("no such endpoint: " + exchange.getRequestMethod() + " " + path);
        for (Route route : routes) {
            Matcher match = route.pattern.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !match.matches()) {
                continue;
            }
            Request request = new Request(exchange, body, raw);
            for (int i = 0; i < route.names.size(); i++) {
                request.params.put(route.names.get(i), decode(match.group(i + 1)));
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] parts = pair.split("=", 2);
                    request.params.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
                }
            }
            try {
                synchronized (this) {
                    answer = route.handler.handle(request);
                    save();
                }
                status = 200;
            } catch (ApiError e) {
                status = e.status;
                answer = error(e.getMessage());
                if (e.type != null) {
                    ((JsonObject) answer).addProperty("type", e.type);
                }
            }
            break;
        }
        if (answer instanceof Binary) {
            Binary binary = (Binary) answer;
            exchange.getResponseHeaders().add("Content-Type", binary.type);
            exchange.sendResponseHeaders(status, binary.data.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(binary.data);
            }
            return;
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(out);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static JsonObject form(String text) {
        JsonObject fields = new JsonObject();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                fields.addProperty(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return fields;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
