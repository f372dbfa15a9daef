package com.norsazo.cooper.account.errors;

import android.content.res.Resources;

import retrofit.RetrofitError;

public abstract class AccountError extends RuntimeException {

    /**
     * Maps Retrofit failure kinds to account errors: CONVERSION to InvalidJsonError, NETWORK to
     * NetworkError, and every other kind, including HTTP and unexpected, to WebServiceError.
     */
    public static AccountError fromRetrofitError(final RetrofitError error) {
        switch (error.getKind()) {
            case CONVERSION:
                return new InvalidJsonError();
            case NETWORK:
                return new NetworkError();
            default:
                return new WebServiceError();
        }
    }

    /**
     * Returns the error description for the current locale.
     */
    public abstract String getLocalisedErrorDescription(Resources resources);

    /**
     * Returns an error description for logging and analytics.
     */
    public String getInternalLogMessage(Resources resources) {
        return getLocalisedErrorDescription(resources);
    }
}
