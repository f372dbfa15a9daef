/*
 * Base for the surface requests: it fixes the form fields that every surface call posts, and
 * subclasses add their own action and data to the map returned here.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class SurfaceJsonResponseHandler<T> extends JsonSyncResponseHandler<T> {

    public SurfaceJsonResponseHandler(Executor resultExecutor, SyncResultHandler<T> resultHandler) {
        super(resultExecutor, resultHandler);
    }

    public Map<String, String> getServiceParameters() {
        // Hashtable accepts no null keys or values, so every value a subclass adds to this map
        // must be non-null.
        Map<String, String> params = new Hashtable<String, String>();
        // sent with every request
        params.put("successURL", "/paintspec/services/spec.jsp");
        params.put("failURL", "/paintspec/services/spec.jsp");
        params.put("submit", "Submit Query");
        return params;
    }

}
