/*
 * Stands in for the brand's two account servers, which can't be had here:
 *
 * - SantaMaria (R.string.santaMariaBaseUrl = /santamaria/): the scrapbook accounts. It registers
 *   users (POST /api/users), opens, checks and closes sessions (POST, GET, DELETE /api/sessions,
 *   header Session-Id), hands out a user's scrapbook (GET /api/scrapbooks/{id}) and names the
 *   colours of a site (GET /api/colors/{siteCode}/{colorId}). Every call needs the app's key in
 *   X-API-Key. A user's scrapbook is filled on the brand's web site, so tests fill it with
 *   addToScrapbook().
 * - PaintSpec (R.string.serviceBaseDomain): the web account that project sync logs in to. POST
 *   /account/login (form username, password) opens a session and sets its JSESSIONID cookie;
 *   GET /paintspec/services/logintest.jsp tells whether the cookie's session is logged in; the
 *   web pages /account/register and /account/remember register an account (and log it in) and
 *   look one up.
 *
 * Users, sessions and scrapbooks are kept in memory until reset().
 */
package com.norsazo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class AccountServer extends LocalServer.Handler {

    public static final AccountServer INSTANCE = new AccountServer();

    /** The contexts that this handler serves. */
    public static final String[] PATHS = {"/santamaria/", "/account/", "/paintspec/services/"};

    public static final String API_KEY = "cooper-app-key";

    public static final String SITE_CODE = "cooper-gb";

    private static final int MIN_PASSWORD = 6;

    private static final class User {
        String title, firstNames, surname, email, password;
        boolean optIntoMarketing;
        final String scrapbookId = UUID.randomUUID().toString();
        final List<String[]> products = new ArrayList<String[]>();
        final List<String> colours = new ArrayList<String>();
    }

    /** SantaMaria users by lower-case email, their sessions and scrapbooks. */
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();

    /** PaintSpec accounts: password and user id by username; logged-in usernames by session cookie. */
    private final Map<String, String> paintSpecPasswords = new HashMap<String, String>();
    private final Map<String, Long> paintSpecUserIds = new HashMap<String, Long>();
    private final Map<String, String> paintSpecSessions = new HashMap<String, String>();
    private long nextUserId = 1001;

    /** Colour names by colour id, for each site code; the site's colours are the bundled colour data. */
    private final Map<String, Map<String, String>> siteColours = new HashMap<String, Map<String, String>>();

    private AccountServer() {
        Map<String, String> names = new HashMap<String, String>();
        try {
            String json = new String(Files.readAllBytes(new File("src/main/assets/data/colours.json").toPath()),
                    StandardCharsets.UTF_8);
            for (JsonElement colour : JsonParser.parseString(json).getAsJsonArray()) {
                names.put(colour.getAsJsonObject().get("id").getAsString(), colour.getAsJsonObject().get("name").getAsString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        siteColours.put(SITE_CODE, names);
    }

    /** Forgets every user, session and scrapbook. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        paintSpecPasswords.clear();
        paintSpecUserIds.clear();
        paintSpecSessions.clear();
        nextUserId = 1001;
    }

    /** Registers a scrapbook user, as the brand's web site does. */
    public synchronized void addUser(String email, String password) {
        User user = new User();
        user.email = email;
        user.password = password;
        users.put(email.toLowerCase(Locale.ROOT), user);
    }

    /** Puts a colour (a colorId of the site's colours) into the user's scrapbook, as the web site does. */
    public synchronized void addToScrapbook(String email, String colorId) {
        users.get(email.toLowerCase(Locale.ROOT)).colours.add(colorId);
    }

    /** Puts a product, optionally in a colour (null for none), into the user's scrapbook. */
    public synchronized void addProductToScrapbook(String email, String productCode, String colorId) {
        users.get(email.toLowerCase(Locale.ROOT)).products.add(new String[]{productCode, colorId});
    }

    /** Opens a PaintSpec account, as its web registration page does. */
    public synchronized void addPaintSpecAccount(String username, String password) {
        paintSpecPasswords.put(username, password);
        paintSpecUserIds.put(username, nextUserId++);
    }

    /** The user id of the PaintSpec account logged in with this JSESSIONID cookie, or null: for the project sync's server. */
    public synchronized Long paintSpecUserId(String sessionCookie) {
        String username = paintSpecSessions.get(sessionCookie);
        return username == null ? null : paintSpecUserIds.get(username);
    }

    /** @return whether a SantaMaria session is open for the email. */
    public synchronized boolean hasSession(String email) {
        for (User user : sessions.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    @Override synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/santamaria/")) {
            serveSantaMaria(exchange, path.substring("/santamaria".length()));
        } else if (path.equals("/paintspec/services/logintest.jsp")) {
            String username = paintSpecSessions.get(sessionCookie(exchange));
            JsonObject answer = new JsonObject();
            answer.addProperty("loggedin", username != null);
            if (username != null) {
                answer.addProperty("userId", String.valueOf(paintSpecUserIds.get(username)));
            }
            LocalServer.sendJson(exchange, 200, answer.toString());
        } else if (path.equals("/account/login") && isPost(exchange)) {
            Map<String, String> form = form(LocalServer.readBody(exchange));
            String username = form.get("username");
            if (username != null && form.get("password") != null && form.get("password").equals(paintSpecPasswords.get(username))) {
                logInPaintSpec(exchange, username);
                redirect(exchange, "/account/welcome");
            } else {
                page(exchange, 401, "Log in", "<p>The username or password is wrong.</p>");
            }
        } else if (path.equals("/account/register")) {
            serveRegisterPage(exchange);
        } else if (path.equals("/account/remember")) {
            String username = isPost(exchange) ? form(LocalServer.readBody(exchange)).get("username") : null;
            page(exchange, 200, "Forgotten password", username == null
                    ? "<form method=\"post\"><input name=\"username\"><button>Send a reminder</button></form>"
                    : paintSpecPasswords.containsKey(username) ? "<p>A reminder is on its way to " + username + ".</p>"
                    : "<p>There is no account " + username + ".</p>");
        } else if (path.equals("/account/welcome")) {
            page(exchange, 200, "Welcome", "<p>You are logged in.</p>");
        } else {
            LocalServer.sendJson(exchange, 404, "\"Not found\"");
        }
    }

    private void serveRegisterPage(HttpExchange exchange) throws IOException {
        if (!isPost(exchange)) {
            page(exchange, 200, "Register", "<form method=\"post\"><input name=\"username\">"
                    + "<input name=\"password\" type=\"password\"><button>Register</button></form>");
            return;
        }
        Map<String, String> form = form(LocalServer.readBody(exchange));
        String username = form.get("username");
        String password = form.get("password");
        if (username == null || username.isEmpty() || password == null || password.length() < MIN_PASSWORD) {
            page(exchange, 200, "Register", "<p>Choose a username and a password of at least " + MIN_PASSWORD + " characters.</p>");
        } else if (paintSpecPasswords.containsKey(username)) {
            page(exchange, 200, "Register", "<p>The username " + username + " is taken.</p>");
        } else {
            addPaintSpecAccount(username, password);
            logInPaintSpec(exchange, username);
            redirect(exchange, "/account/welcome");
        }
    }

    private void serveSantaMaria(HttpExchange exchange, String path) throws IOException {
        if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
            LocalServer.sendJson(exchange, 403, "\"Unknown API key\"");
            return;
        }
        String method = exchange.getRequestMethod();
        String sessionId = exchange.getRequestHeaders().getFirst("Session-Id");
        if (path.equals("/api/users") && method.equals("POST")) {
            register(exchange, JsonParser.parseString(LocalServer.readBody(exchange)).getAsJsonObject());
        } else if (path.equals("/api/sessions") && method.equals("POST")) {
            JsonObject body = JsonParser.parseString(LocalServer.readBody(exchange)).getAsJsonObject();
            User user = users.get(string(body, "email").toLowerCase(Locale.ROOT));
            if (!siteColours.containsKey(string(body, "siteCode")) || user == null || !user.password.equals(string(body, "password"))) {
                LocalServer.sendJson(exchange, 401, "\"Wrong email or password\"");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("email", user.email);
            answer.addProperty("sessionId", openSession(user));
            JsonObject scrapbook = new JsonObject();
            scrapbook.addProperty("id", user.scrapbookId);
            answer.add("scrapbook", scrapbook);
            LocalServer.sendJson(exchange, 201, answer.toString());
        } else if (path.equals("/api/sessions") && method.equals("GET")) {
            User user = sessions.get(sessionId);
            LocalServer.sendJson(exchange, user != null ? 200 : 401, user != null ? "{\"email\":\"" + user.email + "\"}" : "\"No session\"");
        } else if (path.equals("/api/sessions") && method.equals("DELETE")) {
            LocalServer.sendJson(exchange, sessions.remove(sessionId) != null ? 200 : 404, "\"\"");
        } else if (path.startsWith("/api/scrapbooks/") && method.equals("GET")) {
            User user = sessions.get(sessionId);
            if (user == null || !path.substring("/api/scrapbooks/".length()).equals(user.scrapbookId)) {
                LocalServer.sendJson(exchange, user == null ? 401 : 403, "\"Not your scrapbook\"");
                return;
            }
            JsonArray products = new JsonArray();
            for (String[] product : user.products) {
                JsonObject item = new JsonObject();
                item.addProperty("globalId", product[0]);
                item.addProperty("colorId", product[1]);
                products.add(item);
            }
            JsonArray colours = new JsonArray();
            for (String colour : user.colours) {
                JsonObject item = new JsonObject();
                item.addProperty("colorId", colour);
                colours.add(item);
            }
            JsonObject project = new JsonObject();
            project.add("products", products);
            project.add("colors", colours);
            JsonArray projects = new JsonArray();
            projects.add(project);
            JsonObject answer = new JsonObject();
            answer.add("projects", projects);
            LocalServer.sendJson(exchange, 200, answer.toString());
        } else if (path.startsWith("/api/colors/") && method.equals("GET")) {
            String[] parts = path.substring("/api/colors/".length()).split("/");
            Map<String, String> colours = siteColours.get(parts[0]);
            String name = colours != null && parts.length == 2 ? colours.get(parts[1]) : null;
            LocalServer.sendJson(exchange, name != null ? 200 : 404, name != null ? "{\"name\":" + new Gson().toJson(name) + "}" : "\"Unknown colour\"");
        } else {
            LocalServer.sendJson(exchange, 404, "\"Not found\"");
        }
    }

    /** Registers the user and opens a session, or answers 422 with the error codes of each bad field. */
    private void register(HttpExchange exchange, JsonObject body) throws IOException {
        Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();
        for (String field : new String[]{"title", "firstNames", "surname", "email", "password"}) {
            if (string(body, field).trim().isEmpty()) {
                error(errors, field, "required");
            }
        }
        String email = string(body, "email").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error(errors, "email", "invalid");
        } else if (users.containsKey(email.toLowerCase(Locale.ROOT))) {
            error(errors, "email", "taken");
        }
        if (!string(body, "password").isEmpty() && string(body, "password").length() < MIN_PASSWORD) {
            error(errors, "password", "too_short");
        }
        if (!body.has("acceptTCs") || !body.get("acceptTCs").getAsBoolean()) {
            error(errors, "acceptTCs", "required");
        }
        if (!siteColours.containsKey(string(body, "siteCode"))) {
            error(errors, "siteCode", "unknown");
        }
        if (!errors.isEmpty()) {
            LocalServer.sendJson(exchange, 422, new Gson().toJson(errors));
            return;
        }
        User user = new User();
        user.title = string(body, "title");
        user.firstNames = string(body, "firstNames");
        user.surname = string(body, "surname");
        user.email = email;
        user.password = string(body, "password");
        user.optIntoMarketing = body.has("optIntoMarketing") && body.get("optIntoMarketing").getAsBoolean();
        users.put(email.toLowerCase(Locale.ROOT), user);
        JsonObject answer = new JsonObject();
        if (body.has("withSession") && body.get("withSession").getAsBoolean()) {
            answer.addProperty("sessionId", openSession(user));
        }
        LocalServer.sendJson(exchange, 201, answer.toString());
    }

    private String openSession(User user) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user);
        return sessionId;
    }

    private void logInPaintSpec(HttpExchange exchange, String username) {
        String cookie = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        paintSpecSessions.put(cookie, username);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/");
    }

    private static String sessionCookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static void error(Map<String, List<String>> errors, String field, String code) {
        if (!errors.containsKey(field)) {
            errors.put(field, new ArrayList<String>());
        }
        errors.get(field).add(code);
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean isPost(HttpExchange exchange) {
        return "POST".equals(exchange.getRequestMethod());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        LocalServer.send(exchange, 302, "text/html; charset=utf-8", new byte[0]);
    }

    private static void page(HttpExchange exchange, int status, String title, String body) throws IOException {
        LocalServer.send(exchange, status, "text/html; charset=utf-8", ("<html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
