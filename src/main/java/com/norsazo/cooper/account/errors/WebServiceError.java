/*
 * Account error for every Retrofit failure kind other than CONVERSION and NETWORK, described by
 * the web service string resource.
 */
package com.norsazo.cooper.account.errors;

import android.content.res.Resources;

import com.norsazo.cooper.R;

public class WebServiceError extends AccountError {

    @Override
    public String getLocalisedErrorDescription(final Resources resources) {
        return resources.getString(R.string.web_service_error);
    }
}
