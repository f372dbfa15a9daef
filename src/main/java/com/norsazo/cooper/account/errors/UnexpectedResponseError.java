/*
 * Account error described by the unexpected-response string resource; it is not a
 * UserDisplayableError, and its log message is the same text.
 */
package com.norsazo.cooper.account.errors;

import android.content.res.Resources;

import com.norsazo.cooper.R;

public class UnexpectedResponseError extends AccountError {

    @Override
    public String getLocalisedErrorDescription(final Resources resources) {
        return resources.getString(R.string.unexpected_response_error);
    }
}
