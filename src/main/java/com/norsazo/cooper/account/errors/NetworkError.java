/*
 * User-displayable error for NETWORK failures from AccountError.fromRetrofitError, described by
 * the no-network string resource.
 */
package com.norsazo.cooper.account.errors;

import android.content.res.Resources;

import com.norsazo.cooper.R;

public class NetworkError extends UserDisplayableError {

    @Override
    public String getLocalisedErrorDescription(final Resources resources) {
        return resources.getString(R.string.no_network_error);
    }
}
