/*
 * Stands in for the colour-tester ordering site (R.string.sampleOrderingBaseURL and
 * R.string.sampleOrderingURL) under /mobile/: it takes the order that the app's payment page
 * URL carries (the testers, the delivery choice and, for card payments, the delivery address),
 * prices it from the published price list (src/main/assets/data/price_list.json, the server runs
 * with the project root as working directory) and shows the payment page. The payment service
 * answers unpaid, sending the buyer to the order's failURL, unless a test calls
 * acceptPayments(true); a paid order goes through its successURL to
 * /mobile/checkout/iphone_success.jsp, which the app takes as the end of the order.
 */
package com.norsazo.stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SampleOrderServer extends LocalServer.Handler {

    public static final SampleOrderServer INSTANCE = new SampleOrderServer();

    private static final List<String> ADDRESS = Arrays.asList("title", "firstname", "lastname", "email", "address", "town", "county", "postcode");
    private static final String CARD_SUCCESS = "/mobile/checkout/confirm_details.jsp";

    private static final class Order {
        final int id;
        final Map<String, String> parameters;
        final BigDecimal total;
        boolean paid;

        Order(int id, Map<String, String> parameters, BigDecimal total) {
            this.id = id;
            this.parameters = parameters;
            this.total = total;
        }
    }

    private final Map<Integer, Order> orders = new HashMap<Integer, Order>();
    private boolean acceptPayments;
    private int lastOrder = 70000;

    private SampleOrderServer() {
    }

    /**
     * Forgets the orders and answers unpaid again.
     */
    public synchronized void reset() {
        orders.clear();
        acceptPayments = false;
    }

    /**
     * Whether the payment service takes the next payments.
     */
    public synchronized void acceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    @Override synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Order order = query.containsKey("order") && query.get("order").matches("\\d+") ? orders.get(Integer.valueOf(query.get("order"))) : null;
        Map<String, String> prices = prices();
        if (path.equals("/mobile/testers.jsp")) {
            html(exchange, 200, "<h1>Colour testers</h1><p>Testers cost " + money(new BigDecimal(prices.get("tester-price")))
                    + " each. Choose your colours in the app and order them from its basket.</p>");
        } else if (path.equals("/mobile/checkout/multiadd.jsp")) {
            takeOrder(exchange, query, prices);
        } else if (order == null) {
            html(exchange, 404, "<h1>No such order</h1>");
        } else if (path.equals("/mobile/checkout/pay.jsp") && "POST".equals(exchange.getRequestMethod())) {
            // The posted card field is never read, so whether an order is paid rests only on
            // acceptPayments, unlike a real payment service, which judges the card it is given.
            order.paid = acceptPayments;
            redirect(exchange, order.parameters.get(order.paid ? "successURL" : "failURL") + "?order=" + order.id);
        } else if (path.equals(CARD_SUCCESS) || path.equals("/mobile/checkout/paypal_mobile_checkout.jsp")) {
            redirect(exchange, order.paid ? "/mobile/checkout/iphone_success.jsp?orderId=" + order.id + "&siteId=" + order.parameters.get("siteId")
                    : order.parameters.get("failURL") + "?order=" + order.id);
        } else if (path.equals("/mobile/checkout/checkout_fail.jsp")) {
            html(exchange, 200, "<h1>Payment not taken</h1><p>Order " + order.id + " is not paid.</p>" + payForm(order));
        } else {
            html(exchange, 404, "<h1>Not found</h1>");
        }
    }

    /**
     * Prices the testers and the delivery: a courier once per started block of COURIER-qty
     * testers, otherwise the post once per started block of POST-qty.
     */
    private void takeOrder(HttpExchange exchange, Map<String, String> query, Map<String, String> prices) throws IOException {
        String items = query.get("ItemIDs");
        String missing = !"multiadd".equals(query.get("action")) || items == null || items.isEmpty() ? "ItemIDs" : null;
        if (CARD_SUCCESS.equals(query.get("successURL"))) {
            for (String field : ADDRESS) {
                if (missing == null && (query.get(field) == null || query.get(field).trim().isEmpty())) {
                    missing = field;
                }
            }
        }
        if (missing != null || query.get("successURL") == null || query.get("failURL") == null) {
            html(exchange, 400, "<h1>Order refused</h1><p>Missing: " + (missing == null ? "successURL or failURL" : missing) + "</p>");
            return;
        }
        int testers = items.split(",").length;
        String delivery = "Y".equals(query.get("courier")) ? "COURIER" : "POST";
        int perDelivery = Integer.parseInt(prices.getOrDefault(delivery + "-qty", "0"));
        int deliveries = perDelivery > 0 ? (testers + perDelivery - 1) / perDelivery : 1;
        BigDecimal total = new BigDecimal(prices.get("tester-price")).multiply(new BigDecimal(testers))
                .add(new BigDecimal(prices.get(delivery + "-price")).multiply(new BigDecimal(deliveries)));
        Order order = new Order(++lastOrder, query, total);
        orders.put(order.id, order);
        html(exchange, 200, "<h1>Payment</h1><p>Order " + order.id + ": " + testers + " testers, "
                + ("COURIER".equals(delivery) ? "courier" : "post") + " delivery.</p>" + payForm(order));
    }

    private static String payForm(Order order) {
        return "<form method=\"post\" action=\"/mobile/checkout/pay.jsp?order=" + order.id + "\"><input name=\"card\">"
                + "<button>Pay " + money(order.total) + "</button></form>";
    }

    private static Map<String, String> prices() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/data/price_list.json")), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
    }

    private static Map<String, String> query(String encoded) {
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

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        LocalServer.send(exchange, 302, "text/plain", new byte[0]);
    }

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        LocalServer.send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String money(BigDecimal amount) {
        return String.format(Locale.UK, "£%.2f", amount);
    }
}
