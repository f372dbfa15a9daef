/*
 * Converts between the server's surface JSON and Surface objects, and turns a Surface with its
 * parent Project into the flat form fields that the create and update requests post. Reading walks
 * one JSON object field by field, and writing uses the same key names.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import android.text.Html;

import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.overview.Surface;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SurfaceSerializer {
    /**
     * One shared SimpleDateFormat; it is not thread-safe, so parses on different threads can
     * corrupt each other. "HH" is the 24-hour field the server sends.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

    private static final String ID = "id";
    private static final String PROJECT_ID = "projectId";
    private static final String SYSTEM_NAME = "systemName";
    private static final String SYSTEM_ID = "systemId";
    private static final String SELECTION_FILTERS = "selectionFilters";
    private static final String DATE_MODIFIED = "dateModified";

    private SurfaceSerializer() {

    }

    public static Surface fromJson(JsonReader reader) throws IOException, ParseException {
        Surface surface = new Surface();
        reader.beginObject();
        // Field names match case-insensitively and may come in any order; unknown fields are
        // skipped with skipValue so the reader stays positioned on the next name.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (ID.equalsIgnoreCase(name)) {
                // The id is read with nextString, which also returns a JSON number as text, and
                // Long.parseLong throws NumberFormatException if that text is not numeric.
                surface.setServerId(Long.parseLong(reader.nextString()));
            } else if (PROJECT_ID.equalsIgnoreCase(name)) {
                surface.setProjectId(Long.parseLong(reader.nextString()));
            } else if (SYSTEM_NAME.equalsIgnoreCase(name)) {
                surface.setName(reader.nextString());
            } else if (SYSTEM_ID.equalsIgnoreCase(name)) {
                surface.setPaintingSystemId(reader.nextString());
            } else if (SELECTION_FILTERS.equalsIgnoreCase(name)) {
                // The filters are decoded from HTML to plain text, so for example "a &amp; b" is
                // stored as "a & b".
                surface.setPath(Html.fromHtml(reader.nextString()).toString());
            } else if (DATE_MODIFIED.equalsIgnoreCase(name)) {
                surface.setLastModifiedDate(stringToDate(reader.nextString()));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return surface;
    }

    public static Map<String, String> toFormData(Surface surface, Project project) {
        Map<String, String> formData = new HashMap<String, String>();
        // The id is sent only for a surface that already has a server id, so a surface that was
        // never synced is posted without one.
        if (surface.getServerId() != null) {
            formData.put(ID, "" + surface.getServerId());
        }
        // The project id comes from the given parent project, not from the surface's own projectId
        // field.
        formData.put(PROJECT_ID, "" + project.getServerId());
        formData.put(SYSTEM_NAME, surface.getName());
        formData.put(SYSTEM_ID, surface.getPaintingSystemId());
        formData.put(SELECTION_FILTERS, checkNull(surface.getPath()));
        return formData;
    }

    private static java.util.Date stringToDate(String dateString) throws ParseException {
        java.util.Date date = null;
        // A null or empty date string yields a null date instead of a parse error; other text that
        // does not match the pattern throws ParseException.
        if (dateString != null && !"".equals(dateString)) {
            date = dateTimeFormat.parse(dateString);
        }
        return date;
    }

    private static String checkNull(String string) {
        if (string == null)
            return "";
        else
            return string;
    }
}
