/*
 * Account error described by the invalid JSON string resource, which
 * AccountError.fromRetrofitError returns for CONVERSION failures; its log message is the same
 * text.
 */
package com.norsazo.cooper.account.errors;

import android.content.res.Resources;

import com.norsazo.cooper.R;

public class InvalidJsonError extends AccountError {

    @Override
    public String getLocalisedErrorDescription(final Resources resources) {
        return resources.getString(R.string.invalid_json_error);
    }
}
