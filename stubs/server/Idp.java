/*
 * Stand-in for the partner's (DKT's) identity provider, an OpenID provider that can't be had
 * here: the discovery document, a sign-in page, and the authorization code and token endpoints
 * that AppAuth uses, served under /idp on the backend stand-in's address. It signs in the
 * accounts of idp.json beside this file, for the clients named there.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs the accounts of idp.json in for its clients through OpenID discovery, a sign-in form and a
 * code exchange with PKCE, keeping codes and tokens only in memory; unlike an OpenID provider, it
 * signs nothing and issues no ID tokens.
 */
final class Idp {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The request parameters the sign-in page carries on to its answer. */
    private static final String[] REQUEST_PARAMS = {"client_id", "redirect_uri", "response_type", "scope",
            "state", "nonce", "prompt", "code_challenge", "code_challenge_method", "id_token"};

    private final Server server;
    private final JsonObject data;
    /** Issued authorization codes, each used once: the request it answers and the account. */
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    /** Issued access tokens and the account subject each belongs to. */
    private final Map<String, String> tokens = new HashMap<>();

    private Idp(Server server) throws IOException {
        this.server = server;
        try (InputStream in = Idp.class.getResourceAsStream("idp.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static Idp register(Server server, HttpServer http) throws IOException {
        Idp idp = new Idp(server);
        http.createContext("/idp", idp::handle);
        return idp;
    }

    /** The account an access token of this provider was issued to, or null. */
    synchronized JsonObject account(String accessToken) {
        String subject = accessToken == null ? null : tokens.get(accessToken);
        return subject == null ? null : find("accounts", "sub", subject);
    }

    private String issuer() {
        return server.baseUrl() + "idp";
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String method = exchange.getRequestMethod();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(method)) {
            params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if ("GET".equals(method) && path.equals("/idp/.well-known/openid-configuration")) {
            JsonObject discovery = new JsonObject();
            discovery.addProperty("issuer", issuer());
            discovery.addProperty("authorization_endpoint", issuer() + "/authorize");
            discovery.addProperty("token_endpoint", issuer() + "/token");
            discovery.addProperty("jwks_uri", issuer() + "/jwks");
            discovery.add("response_types_supported", JsonParser.parseString("[\"code\"]"));
            discovery.add("subject_types_supported", JsonParser.parseString("[\"public\"]"));
            discovery.add("id_token_signing_alg_values_supported", JsonParser.parseString("[\"RS256\"]"));
            discovery.add("code_challenge_methods_supported", JsonParser.parseString("[\"S256\", \"plain\"]"));
            answer(exchange, 200, "application/json", discovery.toString());
        } else if (path.equals("/idp/authorize") && ("GET".equals(method) || "POST".equals(method))) {
            authorize(exchange, params, "POST".equals(method));
        } else if ("POST".equals(method) && path.equals("/idp/token")) {
            token(exchange, params);
        } else if ("GET".equals(method) && path.equals("/idp/jwks")) {
            // An empty key set, unlike an OpenID provider that announces RS256 as its discovery
            // document does and publishes the public keys its ID tokens are signed with.
            answer(exchange, 200, "application/json", "{\"keys\": []}");
        } else {
            answer(exchange, 404, "text/html", page("Not found", "<p>There is no such page.</p>"));
        }
    }

    /** GET shows the sign-in page; POST is its answer: signed in, refused, or cancelled. */
    private void authorize(HttpExchange exchange, Map<String, String> params, boolean submitted) throws IOException {
        JsonObject client = find("clients", "client_id", params.get("client_id"));
        String redirect = params.get("redirect_uri");
        if (client == null || redirect == null || !client.getAsJsonArray("redirect_uris").contains(JsonParser.parseString("\"" + redirect + "\""))) {
            // Never redirected to an address that is not the client's own.
            answer(exchange, 400, "text/html", page("Sign-in error", "<p>This app is not known here.</p>"));
            return;
        }
        if (!"code".equals(params.get("response_type"))) {
            redirect(exchange, redirect, "error", "unsupported_response_type", "state", params.get("state"));
            return;
        }
        if (submitted && "cancel".equals(params.get("action"))) {
            redirect(exchange, redirect, "error", "access_denied", "state", params.get("state"));
            return;
        }
        String error = null;
        if (submitted) {
            JsonObject account = find("accounts", "username", params.get("username"));
            if (account != null && account.get("password").getAsString().equals(params.get("password"))) {
                String code = random();
                Map<String, String> grant = new HashMap<>(params);
                grant.put("sub", account.get("sub").getAsString());
                codes.put(code, grant);
                redirect(exchange, redirect, "code", code, "state", params.get("state"));
                return;
            }
            error = "Wrong username or password.";
        }
        // The form is shown even when prompt is none, where an OpenID provider answers with a
        // login_required error and shows no page.
        StringBuilder form = new StringBuilder();
        form.append("<h1>DKT sign-in</h1>");
        if (error != null) {
            form.append("<p class=\"error\">").append(escape(error)).append("</p>");
        }
        form.append("<form method=\"post\" action=\"").append(issuer()).append("/authorize\">");
        for (String name : REQUEST_PARAMS) {
            if (params.get(name) != null) {
                form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                        .append(escape(params.get(name))).append("\">");
            }
        }
        form.append("<input type=\"text\" name=\"username\" placeholder=\"Username\" value=\"")
                .append(escape(params.getOrDefault("username", ""))).append("\">");
        form.append("<input type=\"password\" name=\"password\" placeholder=\"Password\" value=\"\">");
        form.append("<button type=\"submit\" name=\"action\" value=\"signin\">Sign in</button>");
        form.append("<button type=\"submit\" name=\"action\" value=\"cancel\">Cancel</button>");
        form.append("</form>");
        answer(exchange, 200, "text/html", page("DKT sign-in", form.toString()));
    }

    /** The code grant with PKCE, as AppAuth sends it. */
    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        // A code stays valid until it is used, with no time limit, unlike the short lifetime OAuth
        // advises for authorization codes.
        Map<String, String> grant = "authorization_code".equals(params.get("grant_type")) ? codes.remove(params.get("code")) : null;
        if (grant == null || !grant.get("client_id").equals(params.get("client_id"))
                || !grant.get("redirect_uri").equals(params.get("redirect_uri"))
                || !verifierMatches(grant, params.get("code_verifier"))) {
            answer(exchange, 400, "application/json", "{\"error\": \"invalid_grant\"}");
            return;
        }
        String accessToken = random();
        tokens.put(accessToken, grant.get("sub"));
        // The answer carries no id_token, unlike an OpenID provider's answer to a code grant,
        // which includes an ID token; the token also never lapses here despite expires_in, since
        // account() keeps accepting it for as long as this provider runs.
        JsonObject response = new JsonObject();
        response.addProperty("access_token", accessToken);
        response.addProperty("token_type", "Bearer");
        response.addProperty("expires_in", 3600);
        response.addProperty("scope", grant.get("scope"));
        answer(exchange, 200, "application/json", response.toString());
    }

    private static boolean verifierMatches(Map<String, String> grant, String verifier) {
        String challenge = grant.get("code_challenge");
        if (challenge == null) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        if (!"S256".equals(grant.get("code_challenge_method"))) {
            return challenge.equals(verifier);
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (value != null && field != null && value.equals(field.getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static void redirect(HttpExchange exchange, String to, String... query) throws IOException {
        StringBuilder location = new StringBuilder(to);
        char separator = to.contains("?") ? '&' : '?';
        for (int i = 0; i < query.length; i += 2) {
            if (query[i + 1] != null) {
                location.append(separator).append(query[i]).append('=')
                        .append(URLEncoder.encode(query[i + 1], StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        exchange.getResponseHeaders().add("Location", location.toString());
        answer(exchange, 302, "text/html", page("Redirecting", ""));
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.getResponseHeaders().add("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(out);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    String[] parts = pair.split("=", 2);
                    fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                            parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return fields;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
