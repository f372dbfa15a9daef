/*
 * Stands in for the news feed (R.string.newsFeedURL, read by NewsRepository): GET /news/feed.json
 * gives the stories it holds, newest first, each with its hot-topic flag; the stories' pictures are
 * served beside it, as the app asks for them, at /web/images/iphone/news/thumb/<thumburl> and
 * /web/images/iphone/news/main/<thumburl> (a plain picture in the story's colour). A test may
 * replace the feed with put(), e.g. by a broken one, and reset() it.
 */
package com.norsazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

public final class NewsServer extends LocalServer.Handler {

    public static final NewsServer INSTANCE = new NewsServer();

    static final String IMAGES = "/web/images/iphone/news/";

    /** Stories: id, subject, title, message, created, hot topic, picture colour. */
    private static final String[][] STORIES = {
            {"1001", "COLOUR_OF_THE_YEAR", "Our colour of the year",
                    "<p>A soft, warm green leads this year's colours. See it in the Colours section.</p>",
                    "2015-01-12 09:00:00", "false", "7CA982"},
            {"1002", "SPRING_TRENDS", "",
                    "<p>Pale pastels and chalky whites are the colours of spring.</p>",
                    "2015-03-02 10:30:00", "true", "F8BBD0"},
            {"1003", "PAINTING_TIPS", "Five tips for painting a ceiling",
                    "<p>Cut in first, roll in one direction and keep a wet edge.</p>",
                    "2015-02-16 08:15:00", "true", "90CAF9"},
            {"1004", "NEW_STOCKISTS", "More stockists in Wales",
                    "<p>Our paints are now sold in more shops across Wales.</p>",
                    "2015-01-28 12:00:00", "false", "FFE082"},
    };

    private String feed;

    private NewsServer() {
    }

    /** Serves content as the feed instead of the stories. */
    public synchronized void put(String content) {
        feed = content;
    }

    public synchronized void reset() {
        feed = null;
    }

    @Override void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/news/feed.json")) {
            LocalServer.sendJson(exchange, 200, feed());
            return;
        }
        for (String[] story : STORIES) {
            if (path.equals(IMAGES + "thumb/" + story[0] + ".png") || path.equals(IMAGES + "main/" + story[0] + ".png")) {
                LocalServer.send(exchange, 200, "image/png", picture(story[6], path.contains("/thumb/") ? 160 : 640, 360));
                return;
            }
        }
        LocalServer.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String feed() {
        if (feed != null) {
            return feed;
        }
        String[][] stories = STORIES.clone();
        Arrays.sort(stories, Comparator.comparing((String[] story) -> story[4]).reversed());
        JsonArray list = new JsonArray();
        for (String[] story : stories) {
            JsonObject item = new JsonObject();
            item.addProperty("site", "cooper");
            item.addProperty("id", story[0]);
            item.addProperty("thread_id", story[0]);
            item.addProperty("message_id", story[0]);
            item.addProperty("subject", story[1]);
            item.addProperty("title", story[2]);
            item.addProperty("message", story[3]);
            item.addProperty("create_tsp", story[4]);
            item.addProperty("article_type", "news");
            item.addProperty("hot_topic", story[5]);
            item.addProperty("thumburl", story[0] + ".png");
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("stories", list);
        return reply.toString();
    }

    /** A PNG of the given size in one colour (RRGGBB). */
    static byte[] picture(String colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Integer.parseInt(colour, 16));
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
