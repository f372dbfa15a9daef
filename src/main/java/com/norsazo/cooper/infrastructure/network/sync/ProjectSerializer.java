package com.norsazo.cooper.infrastructure.network.sync;

import android.util.Log;

import com.norsazo.cooper.project.Project;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class will try to parse the Project from a JsonReader.
 * <p/>
 * [ { "id": "8749", "projectTitle": "test_1", "projectCode": "t001", "projectStartDate": "2009-06-18 00:00:00",
 * "projectDescription": "description", "customer": "myCustomer" } ]
 */
public final class ProjectSerializer {

    private static final String TAG = "ProjectSerializer";

    /**
     * The server id.
     */
    private static final String ID = "id";

    /**
     * The title for our Project object.
     */
    private static final String PROJECT_TITLE = "projectTitle";

    /**
     * The code for our Project object.
     */
    private static final String PROJECT_CODE = "projectCode";

    /**
     * The start date for our Project object.
     */
    private static final String PROJECT_START_DATE = "projectStartDate";

    /**
     * The description for our Project object.
     */
    private static final String PROJECT_DESCRIPTION = "projectDescription";

    /**
     * The customer name / creator for our Project object.
     */
    private static final String CUSTOMER = "customer";

    /**
     * The date last modified for our Project object.
     */
    private static final String DATE_MODIFIED = "dateModified";

    /**
     * The potentially incorrect spelling of date modified.
     */
    private static final String DATE_MODIFED = "dateModifed";

    /**
     * The server sends 24-hour times (HH); these shared instances are not thread-safe.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
    /**
     * Shared instance used both to parse start dates and to format them for form data.
     */
    private static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);

    /* Initialise the SDF to read date string into date object */
    private static SimpleDateFormat dateTimeFormatSDF = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.UK);

    /**
     * Prevent instantiation of this class.
     */
    private ProjectSerializer() {
        // do nothing
    }

    /**
     * A JSON reader parsing method that really just moves along the JsonReader position. Will construct a {@link Project}
     * consisting of the parsed JSON object keys and values. If a key or value is ommitted from the JSON, the definitions
     * in the {@link Project} are used by default.
     *
     * <code>
     * <pre>
     * reader.beginObject();
     *
     * while (reader.hasNext()) {
     *     String name = reader.nextName();
     *
     *     // chomp on the keys and see if they match ours
     *     if ("our key".equalsIgnoreCase(name)) {
     *         reader.nextString();
     *     }
     *     else ...
     *     else {
     *         reader.skipValue();
     *     }
     * }
     *
     * reader.endObject();
     * </pre>
     * </code>
     *
     * @param reader The JSON reader. The calling method should be responsible for closing.
     *
     * @return Project Constructed {@link com.norsazo.cooper.project.Project}.
     *
     * @throws IOException    On error
     * @throws ParseException On error
     */
    public static Project fromJson(JsonReader reader) throws IOException, ParseException {
        Project project = new Project();

        // Start the object to work with its keys and values
        reader.beginObject();

        // Unknown keys are skipped
        while (reader.hasNext()) {
            String name = reader.nextName();

            // chomp on the keys and see if they match ours
            if (ID.equalsIgnoreCase(name)) {
                // The id is read with nextLong, which also accepts a quoted number such as "8749".
                project.setServerId(reader.nextLong());
            } else if (PROJECT_TITLE.equalsIgnoreCase(name)) {
                project.setTitle(reader.nextString());
            } else if (PROJECT_CODE.equalsIgnoreCase(name)) {
                project.setCode(reader.nextString());
            } else if (PROJECT_START_DATE.equalsIgnoreCase(name)) {
                // The start date may be date-only or full date-time text; unparseable text gives
                // null, not an exception.
                project.setStartDate(stringToDateOnly(reader.nextString()));
            } else if (PROJECT_DESCRIPTION.equalsIgnoreCase(name)) {
                project.setDescription(reader.nextString());
            } else if (CUSTOMER.equalsIgnoreCase(name)) {
                project.setCreatorName(reader.nextString());
            } else if (DATE_MODIFIED.equalsIgnoreCase(name) || DATE_MODIFED.equalsIgnoreCase(name)) {
                // Either spelling of the key is accepted; unparseable text throws ParseException,
                // unlike the start date.
                project.setServerLastModifiedDate(stringToDate(reader.nextString()));
            } else {
                // other keys we dont handle
                reader.skipValue();
            }
        }

        // End this mappings scope of Project
        reader.endObject();
        return project;
    }

    /**
     * Returns a {@link Project} in Map form, as expected on the service.
     *
     * @param project The {@link Project} to convert to form data
     *
     * @return The form data
     */
    public static Map<String, String> toFormData(Project project) {
        // A null title, code, description or customer is stored as a null map value and passed on
        // as is.
        Map<String, String> formData = new HashMap<String, String>();

        // set the id of our project only if it exists on server else assume new object.
        if (project.getServerId() != null) {
            // A project with no server id is sent with no id key, which the service treats as a
            // new object.
            formData.put("id", "" + project.getServerId());
        }
        formData.put("projectTitle", project.getTitle());
        formData.put("projectCode", project.getCode());
        formData.put("projectStartDate", dateToString(project.getStartDate()));
        formData.put("projectDescription", project.getDescription());
        formData.put("customer", project.getCreatorName());

        return formData;
    }

    /**
     * Converts a date to a string.
     *
     * @param date The Date formed with the specific format of the REST service, the service uses short format
     *
     * @return String
     */
    private static String dateToString(Date date) {
        // Simply format and done!
        if (date == null) {
            // A missing date is sent as an empty string, not left out.
            return "";
        } else {
            return dateOnlyFormat.format(date);
        }
    }

    /**
     * Parses a string with format yyyy-MM-dd HH:mm:ss.
     *
     * @param dateString String The date in string format
     *
     * @return Date
     *
     * @throws ParseException On error
     */
    private static Date stringToDate(String dateString) throws ParseException {
        // Missing dates are treated as null.
        if ((dateString == null) || "".equals(dateString)) {
            return null;
        }
        // Format is yyyy-MM-dd HH:mm:ss, for example "2009-06-18 13:00:00".
        return dateTimeFormat.parse(dateString);
    }

    /**
     * Convert a date only string to a date.
     *
     * @param dateString The date string
     *
     * @return Date the string, returns null if it cant parse it.
     */
    private static Date stringToDateOnly(String dateString) throws ParseException {
        // Missing dates are treated as null.
        if ((dateString == null) || "".equals(dateString)) {
            return null;
        }
        // Fall back to the full date-time format if the date-only format fails
        try {
            // parse reads only the leading date, so "2009-06-18 00:00:00" also succeeds here with
            // the time ignored.
            return dateOnlyFormat.parse(dateString);
        } catch (ParseException pe) {
            try {
                // Second try, for text in the form Date.toString produces, for example "Thu Jun 18
                // 00:00:00 BST 2009".
                return dateTimeFormatSDF.parse(dateString);
            } catch (ParseException pe2) {
                Log.e(TAG, "Failed to parse date: '" + dateString + "'", pe2);
            }
        }
        // Reached only when both formats fail; the failure is logged and the date is left null.
        return null;
    }
}
