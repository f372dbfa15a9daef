/*
 * Stands in for the shop's commerce server (R.string.commerceDomain, which the app always calls
 * over https): trade accounts and their prices, the SKUs of each product from the catalogue held
 * here, one online basket per session (cookie JSESSIONID), the mobile checkout pages and the
 * special-offers page. It serves TLS on localhost:8766 with a self-signed certificate for
 * localhost that it makes with the JDK's keytool on its first start (target/stubserver-tls.p12);
 * that file also becomes this JVM's trust store, so the app, the tests and the start command
 * trust it. The payment service behind the checkout answers unpaid unless a test calls
 * acceptPayments(true).
 */
package com.norsazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CommerceServer extends LocalServer.Handler {

    public static final int PORT = 8766;

    public static final CommerceServer INSTANCE = new CommerceServer();

    private static final String RUNNING = CommerceServer.class.getName() + ".running";
    private static final char[] STORE_PASSWORD = "stubserver".toCharArray();
    private static final BigDecimal VAT = new BigDecimal("1.20");

    private static final class Account {
        final String username, password, name, number, notLiveMessage;
        final int discountPercent;

        Account(String username, String password, String name, String number, int discountPercent, String notLiveMessage) {
            this.username = username;
            this.password = password;
            this.name = name;
            this.number = number;
            this.discountPercent = discountPercent;
            this.notLiveMessage = notLiveMessage;
        }
    }

    /**
     * An item for sale. An empty colour means it is mixed to the colour that the buyer picks.
     */
    private static final class Sku {
        final String productCode, itemId, name, packSize, colour;
        final BigDecimal listPriceExVat;
        final boolean onOffer;

        Sku(String productCode, String itemId, String name, String packSize, String colour, String listPriceExVat, boolean onOffer) {
            this.productCode = productCode;
            this.itemId = itemId;
            this.name = name;
            this.packSize = packSize;
            this.colour = colour;
            this.listPriceExVat = new BigDecimal(listPriceExVat);
            this.onOffer = onOffer;
        }
    }

    private static final class Line {
        final Sku sku;
        final String note;
        int quantity;

        Line(Sku sku, String note) {
            this.sku = sku;
            this.note = note;
        }
    }

    private static final class Session {
        Account account;
        final Map<String, Line> basket = new LinkedHashMap<String, Line>();
    }

    private final List<Account> accounts = Arrays.asList(
            new Account("trade@example.com", "decorate", "Example Decorators Ltd", "D1001", 10, null),
            new Account("new@example.com", "decorate", "New Start Painting", "D1002", 0,
                    "Your account prices are still being set up, so list prices are shown."));

    private final List<Sku> catalogue = Arrays.asList(
            new Sku("5211001", "5211001-PBW-25", "Vinyl Matt Pure Brilliant White 2.5L", "2.5L", "Pure Brilliant White", "15.00", false),
            new Sku("5211001", "5211001-PBW-5", "Vinyl Matt Pure Brilliant White 5L", "5L", "Pure Brilliant White", "25.00", false),
            new Sku("5211001", "5211001-MAG-5", "Vinyl Matt Magnolia 5L", "5L", "Magnolia", "25.00", false),
            new Sku("5211001", "5211001-MIX-25", "Vinyl Matt Mixed Colour 2.5L", "2.5L", "", "19.50", true),
            new Sku("5211002", "5211002-PBW-25", "Silk Pure Brilliant White 2.5L", "2.5L", "Pure Brilliant White", "16.00", false),
            new Sku("5211002", "5211002-MIX-25", "Silk Mixed Colour 2.5L", "2.5L", "", "20.50", false),
            new Sku("5211003", "5211003-MIX-1", "Kitchen & Bathroom Mixed Colour 1L", "1L", "", "14.00", false),
            new Sku("5211004", "5211004-PBW-750", "Quick Dry Satinwood Pure Brilliant White 750ml", "750ml", "Pure Brilliant White", "11.00", true),
            new Sku("5211004", "5211004-MIX-25", "Quick Dry Satinwood Mixed Colour 2.5L", "2.5L", "", "29.00", false),
            new Sku("5211005", "5211005-MIX-5", "Masonry Mixed Colour 5L", "5L", "", "34.00", false));

    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private boolean acceptPayments;
    private int lastOrder = 5000;
    private HttpsServer server;

    private CommerceServer() {
    }

    /**
     * Starts the TLS server once per class loader; as with LocalServer, a sandbox takes the port
     * over from another sandbox's running server (kept in the system properties).
     */
    synchronized void start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) {
            return;
        }
        if (running instanceof HttpsServer) {
            ((HttpsServer) running).stop(0);
        }
        server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    /**
     * Forgets every session (and so every online basket and log-in) and answers unpaid again.
     */
    public synchronized void reset() {
        sessions.clear();
        acceptPayments = false;
    }

    /**
     * Whether the payment service takes the next payments.
     */
    public synchronized void acceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    @Override synchronized void serve(HttpExchange exchange) throws IOException {
        Session session = session(exchange);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && path.equals("/api/login")) {
            logIn(exchange, session, form(LocalServer.readBody(exchange)));
        } else if (post && path.equals("/api/logout")) {
            session.account = null;
            LocalServer.sendJson(exchange, 200, "true");
        } else if (path.equals("/api/skus")) {
            skus(exchange, session, query.get("code"));
        } else if (post && path.equals("/api/clearbasket")) {
            session.basket.clear();
            LocalServer.sendJson(exchange, 200, "true");
        } else if (post && path.equals("/api/addtobasket")) {
            addToBasket(exchange, session, query);
        } else if (path.equals("/api/basketdata")) {
            JsonArray lines = new JsonArray();
            for (Line line : session.basket.values()) {
                JsonObject item = new JsonObject();
                item.addProperty("itemid", line.sku.itemId);
                item.addProperty("quantity", String.valueOf(line.quantity));
                item.addProperty("note", line.note);
                lines.add(item);
            }
            LocalServer.sendJson(exchange, 200, lines.toString());
        } else if (path.equals("/api/mobilebasketdetails")) {
            html(exchange, basketPage(session, "declined".equals(query.get("payment"))));
        } else if (post && path.equals("/api/pay")) {
            pay(exchange, session);
        } else if (path.equals("/api/paymentresult")) {
            html(exchange, "<h1>Thank you</h1><p>Your order " + esc(query.get("orderId")) + " is paid.</p>");
        } else if (path.equals("/api/special-offers")) {
            html(exchange, offersPage(session));
        } else if (path.equals("/profile/login")) {
            html(exchange, "<h1>Open a trade account</h1><form method=\"post\" action=\"/profile/register\">"
                    + "<input name=\"email\"><input name=\"company\"><button>Apply</button></form>");
        } else {
            LocalServer.send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void logIn(HttpExchange exchange, Session session, Map<String, String> form) throws IOException {
        JsonObject answer = new JsonObject();
        Account account = null;
        for (Account candidate : accounts) {
            if (candidate.username.equalsIgnoreCase(String.valueOf(form.get("username")))
                    && candidate.password.equals(form.get("password"))) {
                account = candidate;
            }
        }
        session.account = account;
        if (account == null) {
            answer.addProperty("type", "error");
            answer.addProperty("errormessage", "The email address or password is not right.");
        } else {
            answer.addProperty("type", "success");
            JsonObject user = new JsonObject();
            user.addProperty("web_username", account.username);
            user.addProperty("ddc_account_name", account.name);
            user.addProperty("ddc_account_num", account.number);
            answer.add("currentUser", user);
            JsonObject pricing = new JsonObject();
            pricing.addProperty("live", account.notLiveMessage == null);
            pricing.addProperty("not_live_message", account.notLiveMessage == null ? "" : account.notLiveMessage);
            answer.add("userPricing", pricing);
        }
        JsonArray answers = new JsonArray();
        answers.add(answer);
        LocalServer.sendJson(exchange, 200, answers.toString());
    }

    private void skus(HttpExchange exchange, Session session, String code) throws IOException {
        JsonArray skus = new JsonArray();
        for (Sku sku : catalogue) {
            if (sku.productCode.equals(code)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("itemid", sku.itemId);
                entry.addProperty("name", sku.name);
                entry.addProperty("pack_size", sku.packSize);
                entry.addProperty("colour", sku.colour);
                entry.addProperty("price_ex_vat", priceExVat(session, sku));
                entry.addProperty("price_inc_vat", priceIncVat(session, sku));
                entry.addProperty("is_price_inc_vat", false);
                skus.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", skus.size() == 0 ? "error" : "success");
        answer.addProperty("errormessage", skus.size() == 0 ? "This product is not sold online." : "");
        answer.add("skus", skus);
        JsonArray answers = new JsonArray();
        answers.add(answer);
        LocalServer.sendJson(exchange, 200, answers.toString());
    }

    private void addToBasket(HttpExchange exchange, Session session, Map<String, String> query) throws IOException {
        Sku sku = find(query.get("ItemID"));
        int quantity = query.containsKey("Quantity") && query.get("Quantity").matches("\\d{1,3}") ? Integer.parseInt(query.get("Quantity")) : 0;
        JsonObject answer = new JsonObject();
        if (sku == null || quantity <= 0) {
            answer.addProperty("type", "error");
            answer.addProperty("errormessage", sku == null ? "Unknown item." : "Quantity must be at least 1.");
        } else {
            String note = query.containsKey("Note") ? query.get("Note") : "";
            Line line = session.basket.get(sku.itemId + "|" + note);
            if (line == null) {
                line = new Line(sku, note);
                session.basket.put(sku.itemId + "|" + note, line);
            }
            line.quantity += quantity;
            answer.addProperty("type", "success");
        }
        LocalServer.sendJson(exchange, 200, answer.toString());
    }

    /**
     * The payment service takes the payment only when a test has said so; a paid order empties the
     * online basket and goes on to the result page, an unpaid one back to the basket page.
     */
    private void pay(HttpExchange exchange, Session session) throws IOException {
        String location = "/api/mobilebasketdetails?payment=declined";
        if (!session.basket.isEmpty() && acceptPayments) {
            session.basket.clear();
            location = "/api/paymentresult?orderId=" + (++lastOrder);
        }
        exchange.getResponseHeaders().set("Location", location);
        LocalServer.send(exchange, 302, "text/plain", new byte[0]);
    }

    private String basketPage(Session session, boolean declined) {
        StringBuilder page = new StringBuilder("<h1>Your basket</h1>");
        if (session.account != null) {
            page.append("<p>Prices for ").append(esc(session.account.name)).append("</p>");
        }
        if (declined) {
            page.append("<p class=\"error\">Your payment was not taken.</p>");
        }
        if (session.basket.isEmpty()) {
            return page.append("<p>Your basket is empty.</p>").toString();
        }
        BigDecimal total = BigDecimal.ZERO;
        page.append("<table>");
        for (Line line : session.basket.values()) {
            BigDecimal lineTotal = priceIncVat(session, line.sku).multiply(new BigDecimal(line.quantity));
            total = total.add(lineTotal);
            page.append("<tr><td>").append(esc(line.sku.name)).append(' ').append(esc(line.note))
                    .append("</td><td>").append(line.quantity).append("</td><td>").append(money(lineTotal)).append("</td></tr>");
        }
        return page.append("</table><p>Total ").append(money(total)).append("</p>")
                .append("<form method=\"post\" action=\"/api/pay\"><input name=\"card\" autocomplete=\"cc-number\">")
                .append("<input name=\"expiry\" autocomplete=\"cc-exp\"><button>Pay ").append(money(total)).append("</button></form>")
                .toString();
    }

    /**
     * Each SKU on offer links to its product; the ranges with an offer link to a search.
     */
    private String offersPage(Session session) {
        StringBuilder page = new StringBuilder("<h1>Special offers</h1><ul>");
        for (Sku sku : catalogue) {
            if (sku.onOffer) {
                page.append("<li><a href=\"/product?code=").append(sku.productCode).append("&amp;itemId=").append(sku.itemId)
                        .append("\">").append(esc(sku.name)).append(" now ").append(money(priceIncVat(session, sku))).append("</a></li>");
            }
        }
        return page.append("<li><a href=\"/offers?searchString=Emulsion\">Emulsions: 3 for 2</a></li>")
                .append("<li><a href=\"/brand/Quick_Dry\">Quick Dry: free brush with every tin</a></li></ul>")
                .toString();
    }

    private Sku find(String itemId) {
        for (Sku sku : catalogue) {
            if (sku.itemId.equals(itemId)) {
                return sku;
            }
        }
        return null;
    }

    /**
     * List price, less the account's discount when its prices are live.
     */
    private static BigDecimal priceExVat(Session session, Sku sku) {
        int discount = session.account == null || session.account.notLiveMessage != null ? 0 : session.account.discountPercent;
        return sku.listPriceExVat.multiply(new BigDecimal(100 - discount)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    private static BigDecimal priceIncVat(Session session, Sku sku) {
        return priceExVat(session, sku).multiply(VAT).setScale(2, RoundingMode.HALF_UP);
    }

    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID") && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/; Secure; HttpOnly");
        return session;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body>" + body + "</body></html>";
        LocalServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String money(BigDecimal amount) {
        return String.format(Locale.UK, "£%.2f", amount);
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The server's key and certificate, made once with keytool; the same store is set as the
     * JVM's trust store.
     */
    private static SSLContext tls() throws IOException {
        File store = new File("target/stubserver-tls.p12");
        try {
            if (!store.isFile()) {
                store.getAbsoluteFile().getParentFile().mkdirs();
                File made = new File(store.getPath() + "." + ProcessHandle.current().pid());
                List<String> command = new ArrayList<String>(Arrays.asList(
                        new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "localhost",
                        "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                        "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", made.getPath(),
                        "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD)));
                Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0 || !made.renameTo(store)) {
                    throw new IOException("keytool could not make " + store);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, STORE_PASSWORD);
            // Set before the first TLS context of the JVM: Conscrypt, the provider in Robolectric,
            // keeps the default trust manager that it makes then.
            System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }
}
