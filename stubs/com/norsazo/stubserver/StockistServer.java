/*
 * Stands in for the stockist search (R.string.stockistLocatorServiceURL, read by
 * StockistLocatorServiceDuluxUK): GET /stockists/services/stockist_search.jsp?pc=<postcode or town>.
 * It searches the places and stockists it holds:
 * - a postcode (or its first half) finds the stockists of that postcode district, or none
 *   (HTTP 500, as the real service answers when nothing is near);
 * - a town: one exact match (town, or "town, county") gives its stockists (HTTP 500 when it has
 *   none); otherwise the towns whose name starts with the text are offered as a town list;
 * - anything else is {"type":"error"}.
 * It keeps the texts searched for, which a test reads with searches() and clears with reset().
 */
package com.norsazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StockistServer extends LocalServer.Handler {

    public static final StockistServer INSTANCE = new StockistServer();

    private static final Pattern POSTCODE = Pattern.compile("([A-Z]{1,2}[0-9][0-9A-Z]?)\\s*([0-9][A-Z]{2})?");

    /** Places: town, county. */
    private static final String[][] TOWNS = {
            {"Marlow", "Buckinghamshire"},
            {"Maidenhead", "Berkshire"},
            {"Newport", "Gwent"},
            {"Newport", "Isle of Wight"},
            {"Lerwick", "Shetland"},
    };

    /** Stockists: name, phone, address1, address2, town, county, postcode. */
    private static final String[][] STOCKISTS = {
            {"Marlow Decorating Centre", "01632 960201", "12 Station Road", "", "Marlow", "Buckinghamshire", "SL7 1NB"},
            {"Thames Paint and Paper", "01632 960202", "Unit 4", "Globe Park", "Marlow", "Buckinghamshire", "SL7 1YL"},
            {"Maidenhead Colour Shop", "01632 960203", "88 Queen Street", "", "Maidenhead", "Berkshire", "SL6 1HZ"},
            {"Usk Valley Decorators", "01632 960204", "3 Commercial Street", "", "Newport", "Gwent", "NP20 1GN"},
            {"Island Paints", "01632 960205", "21 High Street", "", "Newport", "Isle of Wight", "PO30 1SS"},
    };

    private final List<String> searches = new ArrayList<String>();

    private StockistServer() {
    }

    /** The texts searched for since the last reset, in order. */
    public synchronized List<String> searches() {
        return new ArrayList<String>(searches);
    }

    public synchronized void reset() {
        searches.clear();
    }

    @Override void serve(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/services/stockist_search.jsp")) {
            LocalServer.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = query(exchange.getRequestURI().getRawQuery(), "pc").trim().replaceAll("\\s+", " ");
        synchronized (this) {
            searches.add(text);
        }
        Matcher postcode = POSTCODE.matcher(text.toUpperCase(Locale.UK));
        List<String[]> found = new ArrayList<String[]>();
        if (postcode.matches()) {
            for (String[] stockist : STOCKISTS) {
                if (stockist[6].split(" ")[0].equals(postcode.group(1))) {
                    found.add(stockist);
                }
            }
            answer(exchange, found);
            return;
        }
        List<String[]> towns = new ArrayList<String[]>();
        for (String[] town : TOWNS) {
            if (text.equalsIgnoreCase(town[0]) || text.equalsIgnoreCase(town[0] + ", " + town[1])) {
                towns.add(town);
            }
        }
        if (towns.size() == 1) {
            for (String[] stockist : STOCKISTS) {
                if (stockist[4].equals(towns.get(0)[0]) && stockist[5].equals(towns.get(0)[1])) {
                    found.add(stockist);
                }
            }
            answer(exchange, found);
            return;
        }
        if (towns.isEmpty() && !text.isEmpty()) {
            for (String[] town : TOWNS) {
                if (town[0].toLowerCase(Locale.UK).startsWith(text.toLowerCase(Locale.UK))) {
                    towns.add(town);
                }
            }
        }
        JsonObject reply = new JsonObject();
        if (towns.isEmpty()) {
            reply.addProperty("type", "error");
        } else {
            reply.addProperty("type", "town list");
            JsonArray list = new JsonArray();
            for (String[] town : towns) {
                JsonObject item = new JsonObject();
                item.addProperty("name", town[0] + ", " + town[1]);
                list.add(item);
            }
            reply.add("towns", list);
        }
        LocalServer.sendJson(exchange, 200, reply.toString());
    }

    private static void answer(HttpExchange exchange, List<String[]> stockists) throws IOException {
        if (stockists.isEmpty()) {
            LocalServer.sendJson(exchange, 500, "{\"type\":\"error\",\"message\":\"No stockists found\"}");
            return;
        }
        JsonArray list = new JsonArray();
        for (String[] stockist : stockists) {
            JsonObject address = new JsonObject();
            address.addProperty("address1", stockist[2]);
            address.addProperty("address2", stockist[3]);
            address.addProperty("town", stockist[4]);
            address.addProperty("county", stockist[5]);
            address.addProperty("postcode", stockist[6]);
            JsonObject item = new JsonObject();
            item.addProperty("name", stockist[0]);
            item.addProperty("phone", stockist[1]);
            item.add("address", address);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "stockist list");
        reply.add("stockists", list);
        LocalServer.sendJson(exchange, 200, reply.toString());
    }

    /**
     * The decoded value of the query parameter, or "" when it is absent.
     */
    static String query(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }
}
