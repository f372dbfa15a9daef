/*
 * Stands in for the product barcode lookup service (R.string.barcodeServiceURL):
 * GET /barcode/<barcode> answers {"shortcode":"<product code>"} for a barcode that one of its
 * products carries, and 404 with {"error":"..."} for one that none does. Its products are the
 * bundled ones of src/main/assets/data/products-en.json (the server runs with the project root as
 * working directory), each with the barcodes of its ArrayOfBarcodes.
 */
package com.norsazo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class BarcodeServer extends LocalServer.Handler {

    public static final BarcodeServer INSTANCE = new BarcodeServer();

    /**
     * Product code by barcode.
     */
    private final Map<String, String> productCodes = new HashMap<String, String>();

    private BarcodeServer() {
        try {
            String json = new String(Files.readAllBytes(Paths.get("src/main/assets/data/products-en.json")), StandardCharsets.UTF_8);
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject product = element.getAsJsonObject();
                if (product.has("ArrayOfBarcodes") && product.get("ArrayOfBarcodes").isJsonArray()) {
                    for (JsonElement barcode : product.getAsJsonArray("ArrayOfBarcodes")) {
                        productCodes.put(barcode.getAsString(), product.get("ID").getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override void serve(HttpExchange exchange) throws IOException {
        String barcode = exchange.getRequestURI().getPath().substring("/barcode/".length());
        JsonObject reply = new JsonObject();
        int status;
        if (!"GET".equals(exchange.getRequestMethod()) || !barcode.matches("[0-9]{6,14}")) {
            status = 400;
            reply.addProperty("error", "Not a barcode: " + barcode);
        } else if (productCodes.containsKey(barcode)) {
            status = 200;
            reply.addProperty("shortcode", productCodes.get(barcode));
        } else {
            status = 404;
            reply.addProperty("error", "No product has barcode " + barcode);
        }
        LocalServer.sendJson(exchange, status, reply.toString());
    }
}
