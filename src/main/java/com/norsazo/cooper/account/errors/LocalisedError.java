/*
 * Wraps a string resource chosen by the caller as a user-displayable account error. The text is
 * resolved only when a description is asked for, and the logged form is prefixed with "Custom
 * Error".
 */
package com.norsazo.cooper.account.errors;

import android.content.res.Resources;
import android.support.annotation.StringRes;

public class LocalisedError extends UserDisplayableError {

    @StringRes
    private int localisedErrorRes;

    /**
     * The id is not checked here; a bad id fails only later, when Resources.getString throws.
     */
    public LocalisedError(@StringRes int errorRes) {
        this.localisedErrorRes = errorRes;
    }

    @Override
    public String getLocalisedErrorDescription(Resources resources) {
        return resources.getString(localisedErrorRes);
    }

    @Override
    public String getInternalLogMessage(final Resources resources) {
        return String.format("Custom Error: %s", getLocalisedErrorDescription(resources));
    }
}
