/*
 * Stands in for the PaintSpec project server (R.string.serviceBaseDomain): the two form-POST
 * handlers that the project sync calls, POST /servlet/PaintSpecProjectHandler (projects, and the
 * specification PDF with action=generatePdf) and POST /servlet/PaintSpecSystemsHandler (surfaces).
 * Projects and surfaces are stored per user: the user whom AccountServer's PaintSpec login gave
 * the request's JSESSIONID cookie.
 */
package com.norsazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PaintSpecServer extends LocalServer.Handler {

    public static final PaintSpecServer INSTANCE = new PaintSpecServer();

    static final String PROJECTS = "/servlet/PaintSpecProjectHandler";
    static final String SURFACES = "/servlet/PaintSpecSystemsHandler";

    /** A project or a surface: its owner, its form fields and when it last changed. */
    private static final class Item {
        final long userId;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        Date modified;

        Item(long userId) {
            this.userId = userId;
        }
    }

    private static final String[] PROJECT_FIELDS = {"projectTitle", "projectCode", "projectStartDate", "projectDescription", "customer"};
    private static final String[] SURFACE_FIELDS = {"projectId", "systemName", "systemId", "selectionFilters"};

    private final Map<Long, Item> projects = new LinkedHashMap<Long, Item>();
    private final Map<Long, Item> surfaces = new LinkedHashMap<Long, Item>();
    private long nextId;

    private PaintSpecServer() {
        reset();
    }

    /** Adds this handler's paths to the server. */
    void register(HttpServer server) {
        server.createContext(PROJECTS, this);
        server.createContext(SURFACES, this);
    }

    /** Forgets every project and surface. */
    public synchronized void reset() {
        projects.clear();
        surfaces.clear();
        nextId = 8700;
    }

    /** The titles of the stored projects, in the order they were made. */
    public synchronized List<String> projectTitles() {
        List<String> titles = new ArrayList<String>();
        for (Item project : projects.values()) {
            titles.add(project.fields.get("projectTitle"));
        }
        return titles;
    }

    /** The names and painting systems ("name:system") of the surfaces of the project with this title. */
    public synchronized List<String> surfaces(String projectTitle) {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<Long, Item> project : projects.entrySet()) {
            if (projectTitle.equals(project.getValue().fields.get("projectTitle"))) {
                for (Item surface : surfaces.values()) {
                    if (surface.fields.get("projectId").equals(String.valueOf(project.getKey()))) {
                        names.add(surface.fields.get("systemName") + ":" + surface.fields.get("systemId"));
                    }
                }
            }
        }
        return names;
    }

    @Override synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Long userId = AccountServer.INSTANCE.paintSpecUserId(sessionId(exchange));
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = readForm(exchange);
        if (userId == null) {
            LocalServer.sendJson(exchange, 200, envelope(false, "Not logged in", new JsonArray()));
        } else if (path.equals(PROJECTS) && "generatePdf".equals(form.get("action"))) {
            Item project = owned(projects, form.get("id"), userId);
            if (project == null) {
                LocalServer.sendJson(exchange, 404, envelope(false, "No such project", new JsonArray()));
            } else {
                LocalServer.send(exchange, 200, "application/pdf", specification(parseId(form.get("id")), project));
            }
        } else {
            boolean isProject = path.equals(PROJECTS);
            JsonArray result = new JsonArray();
            String error = act(isProject, form, userId, result);
            LocalServer.sendJson(exchange, 200, envelope(error == null, error == null ? "" : error, result));
        }
    }

    /**
     * Carries out a project or surface action for the user, adding the items it answers with to
     * result.
     *
     * @return null on success, else what went wrong.
     */
    private String act(boolean isProject, Map<String, String> form, long userId, JsonArray result) {
        Map<Long, Item> items = isProject ? projects : surfaces;
        String action = String.valueOf(form.get("action"));
        if (action.equals("readAll")) {
            String projectId = form.get("projectId");
            for (Map.Entry<Long, Item> item : items.entrySet()) {
                if (item.getValue().userId == userId
                        && (isProject || projectId == null || projectId.equals(item.getValue().fields.get("projectId")))) {
                    result.add(toJson(item.getKey(), item.getValue(), isProject));
                }
            }
            return null;
        }
        if (action.equals("create")) {
            if (!isProject && owned(projects, form.get("projectId"), userId) == null) {
                return "No such project";
            }
            long id = nextId++;
            Item item = new Item(userId);
            items.put(id, item);
            update(item, form, isProject);
            result.add(toJson(id, item, isProject));
            return null;
        }
        Item item = owned(items, form.get("id"), userId);
        if (item == null) {
            return "No such " + (isProject ? "project" : "surface");
        }
        long id = parseId(form.get("id"));
        if (action.equals("read")) {
            result.add(toJson(id, item, isProject));
        } else if (action.equals("update")) {
            if (!isProject && owned(projects, form.get("projectId"), userId) == null) {
                return "No such project";
            }
            update(item, form, isProject);
            result.add(toJson(id, item, isProject));
        } else if (action.equals("delete")) {
            items.remove(id);
            if (isProject) {
                for (Iterator<Item> surface = surfaces.values().iterator(); surface.hasNext(); ) {
                    if (surface.next().fields.get("projectId").equals(String.valueOf(id))) {
                        surface.remove();
                    }
                }
            }
            result.add(new JsonObject());
        } else {
            return "Unknown action " + action;
        }
        return null;
    }

    private static void update(Item item, Map<String, String> form, boolean isProject) {
        for (String field : isProject ? PROJECT_FIELDS : SURFACE_FIELDS) {
            item.fields.put(field, form.containsKey(field) ? form.get(field) : "");
        }
        item.modified = new Date();
    }

    private static Item owned(Map<Long, Item> items, String id, long userId) {
        Item item = items.get(parseId(id));
        return item != null && item.userId == userId ? item : null;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(String.valueOf(id).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject toJson(long id, Item item, boolean isProject) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(id));
        for (Map.Entry<String, String> field : item.fields.entrySet()) {
            json.addProperty(field.getKey(), field.getKey().equals("selectionFilters")
                    ? escapeHtml(field.getValue()) : field.getValue());
        }
        json.addProperty("dateModified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(item.modified));
        return json;
    }

    private static String envelope(boolean success, String message, JsonArray result) {
        JsonObject json = new JsonObject();
        json.addProperty("success", String.valueOf(success));
        json.addProperty("message", message);
        json.add("result", result);
        return json.toString();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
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

    /** The form fields, decoded in the charset of the request (ISO-8859-1 when it names none). */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int charsetAt = contentType.toLowerCase(Locale.ROOT).indexOf("charset=");
        Charset charset = charsetAt < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(contentType.substring(charsetAt + 8).trim());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], charset), parts.length > 1 ? URLDecoder.decode(parts[1], charset) : "");
            }
        }
        return form;
    }

    /** A one-page PDF that lists the project's details and its surfaces with their systems. */
    private byte[] specification(long projectId, Item project) {
        List<String> lines = new ArrayList<String>();
        lines.add("Specification: " + project.fields.get("projectTitle"));
        lines.add("Project code: " + project.fields.get("projectCode"));
        lines.add("Customer: " + project.fields.get("customer"));
        lines.add("Start date: " + project.fields.get("projectStartDate"));
        lines.add(project.fields.get("projectDescription"));
        for (Item surface : surfaces.values()) {
            if (surface.fields.get("projectId").equals(String.valueOf(projectId))) {
                lines.add("Surface " + surface.fields.get("systemName") + ": painting system " + surface.fields.get("systemId"));
            }
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.size());
            write(pdf, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = pdf.size();
        write(pdf, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(pdf, String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
