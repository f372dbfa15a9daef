/*
 * Supplies the commerce screens' message for a network failure: it overrides NetworkError's
 * description with a localised string resource.
 */
package com.norsazo.cooper.commerce.account.errors;

import android.content.res.Resources;

import com.norsazo.cooper.R;
import com.norsazo.cooper.account.errors.NetworkError;

public class CommerceNetworkError extends NetworkError {
    @Override
    public String getLocalisedErrorDescription(Resources resources) {
        return resources.getString(R.string.error_account_no_network_error);
    }
}
