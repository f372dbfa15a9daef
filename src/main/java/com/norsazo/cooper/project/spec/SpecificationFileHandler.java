/*
 * Abstract download handler that requests a PDF specification for one project. The constructor
 * gives the parent class a localized title, and getServiceParameters supplies the request's form
 * fields, including the project's server id.
 */
package com.norsazo.cooper.project.spec;

import android.content.Context;

import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.network.http.DownloadDataHandler;
import com.norsazo.cooper.project.Project;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class SpecificationFileHandler extends DownloadDataHandler {

    private Project item;

    public SpecificationFileHandler(Executor callbackExecutor, Context context, Project item) {
        super(callbackExecutor, context, context.getString(R.string.specification_download_title));
        this.item = item;
    }

    public Map<String, String> getServiceParameters() {
        Map<String, String> parameters = new Hashtable<String, String>();

        parameters.put("successURL", "/test/EUKDXT-444-JSTL.jsp");
        parameters.put("failURL", "/test/EUKDXT-444-JSTL.jsp");
        parameters.put("action", "generatePdf");
        // The project's server id must be set, because calling toString on a null id throws and
        // Hashtable also rejects null values.
        parameters.put("id", item.getServerId().toString());
        parameters.put("returnAttributeOnly", "N");
        parameters.put("submit", "Submit Query");

        return parameters;
    }
}
