/*
 * User-displayable error that shows the server's own message unchanged and logs it behind a
 * localized label.
 */
package com.norsazo.cooper.account.errors;

import android.content.res.Resources;

import com.norsazo.cooper.R;

public class ServerSpecifiedError extends UserDisplayableError {

    private String serverError;

    public ServerSpecifiedError(String serverError) {
        this.serverError = serverError;
    }

    @Override
    public String getLocalisedErrorDescription(Resources resources) {
        // Not localized: the text is returned exactly as it was passed to the constructor.
        return serverError;
    }

    @Override
    public String getInternalLogMessage(final Resources resources) {
        // If the label reads Server error and the message is Invalid code, the log line is "Server
        // error: Invalid code".
        return String.format("%s: %s", resources.getString(R.string.server_specified_error), serverError);
    }
}
