/*
 * User-facing error for rejected scrapbook credentials, whose message is read from the given
 * resources each time it is requested.
 */
package com.norsazo.cooper.scrapbook;

import android.content.res.Resources;

import com.norsazo.cooper.R;
import com.norsazo.cooper.account.errors.UserDisplayableError;

public class ScrapbookCredentialsError extends UserDisplayableError
{
    @Override
    public String getLocalisedErrorDescription(Resources resources)
    {
        return resources.getString(R.string.santamaria_scrapbook_invalid_credentials_error);
    }
}
