/*
 * Stands in for Vimeo's oEmbed service (R.string.videoFeedURL, read by VimeoVideoRepository):
 * GET /vimeo/api/oembed.json?url=https://vimeo.com/<id> answers the title, description and
 * thumbnail of the videos it holds (the ids of the app's bundled data), 404 for any other; the
 * thumbnails are served at /vimeo/thumbnails/<id>.png (a plain picture in the video's colour).
 */
package com.norsazo.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class VideoServer extends LocalServer.Handler {

    public static final VideoServer INSTANCE = new VideoServer();

    /** Videos: id, title, description, duration in seconds, thumbnail colour. */
    private static final String[][] VIDEOS = {
            {"76979871", "How to paint a room",
                    "Step by step: preparing the walls, cutting in and rolling for a smooth, even finish.", "214", "C5E1A5"},
            {"22439234", "Choosing colours that work together",
                    "How to build a colour scheme around one colour you love, with accents and neutrals.", "167", "B39DDB"},
            {"1084537", "Painting doors and woodwork",
                    "Sanding, priming and painting skirting boards, frames and panelled doors.", "251", "FFCC80"},
    };

    private VideoServer() {
    }

    @Override void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String url = StockistServer.query(exchange.getRequestURI().getRawQuery(), "url");
        String id = path.equals("/vimeo/api/oembed.json") && url.matches("https?://vimeo\\.com/\\d+")
                ? url.substring(url.lastIndexOf('/') + 1) : null;
        for (String[] video : VIDEOS) {
            String thumbnail = "/vimeo/thumbnails/" + video[0] + ".png";
            if (path.equals(thumbnail)) {
                LocalServer.send(exchange, 200, "image/png", NewsServer.picture(video[4], 640, 360));
                return;
            }
            if (video[0].equals(id)) {
                // The reply has no html, width or height, which the oEmbed standard requires in a
                // video answer and which Vimeo's service gives, so code that reads them gets
                // nothing here.
                JsonObject reply = new JsonObject();
                reply.addProperty("type", "video");
                reply.addProperty("version", "1.0");
                reply.addProperty("provider_name", "Vimeo");
                reply.addProperty("title", video[1]);
                reply.addProperty("description", video[2]);
                reply.addProperty("duration", Integer.parseInt(video[3]));
                reply.addProperty("video_id", Integer.parseInt(video[0]));
                reply.addProperty("thumbnail_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + thumbnail);
                reply.addProperty("thumbnail_width", 640);
                reply.addProperty("thumbnail_height", 360);
                LocalServer.sendJson(exchange, 200, reply.toString());
                return;
            }
        }
        LocalServer.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }
}
