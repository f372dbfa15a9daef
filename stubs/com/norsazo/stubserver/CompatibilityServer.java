/*
 * Stands in for the visualizer's device compatibility list (R.string.compatibilityListUrl):
 * GET /visualizer/compatibility.json gives the lists it holds as
 * {"list-expiry-days": d, "white-list": [regex...], "black-list": [regex...]}, each regex to match
 * a whole device description BRAND/PRODUCT/DEVICE/MODEL/SDK_INT. Tests list a device with
 * whiteList/blackList and put the lists back with reset().
 */
package com.norsazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CompatibilityServer extends LocalServer.Handler {

    private static final List<String> WHITE_LIST = Arrays.asList("google/.*/Pixel [6-9].*/(3[0-9])");
    private static final List<String> BLACK_LIST = Arrays.asList("htc/.*", "motorola/.*/Xoom 2.*/.*");

    public static final CompatibilityServer INSTANCE = new CompatibilityServer();

    private final List<String> whiteList = new ArrayList<String>();
    private final List<String> blackList = new ArrayList<String>();
    private double expiryDays;

    private CompatibilityServer() {
        reset();
    }

    public synchronized void reset() {
        whiteList.clear();
        whiteList.addAll(WHITE_LIST);
        blackList.clear();
        blackList.addAll(BLACK_LIST);
        expiryDays = 7;
    }

    public synchronized void whiteList(String deviceRegex) {
        whiteList.add(deviceRegex);
    }

    public synchronized void blackList(String deviceRegex) {
        blackList.add(deviceRegex);
    }

    @Override synchronized void serve(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/visualizer/compatibility.json")) {
            LocalServer.sendJson(exchange, 404, "{}");
            return;
        }
        JsonObject lists = new JsonObject();
        lists.addProperty("list-expiry-days", expiryDays);
        lists.add("white-list", toJson(whiteList));
        lists.add("black-list", toJson(blackList));
        LocalServer.sendJson(exchange, 200, lists.toString());
    }

    private static JsonArray toJson(List<String> list) {
        JsonArray array = new JsonArray();
        for (String entry : list) {
            array.add(entry);
        }
        return array;
    }
}
