/*
 * Collects per-field error codes from a failed registration and turns them into one user-facing
 * message. Callers add entries with addEntityError, and must inject DataLocalization and Analytics
 * through the setters before asking for a description. Each code is looked up for a localized
 * label. Codes without a label are reported to analytics and left out, and if no code has a label
 * a generic registration message is returned instead.
 */
package com.norsazo.cooper.account.errors;

import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.DataLocalization;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public class RegistrationEntitiesError extends UserDisplayableError {

    /**
     * Kept in insertion order, so message lines follow the order of addEntityError calls;
     * duplicate entries are kept and would appear twice.
     */
    private final List<EntityErrorCode> entityErrorCodes = Lists.newArrayList();
    private DataLocalization dataLocalization;
    private Analytics analytics;

    public void addEntityError(@StringRes int fieldRes, String errorCode) {
        entityErrorCodes.add(new EntityErrorCode(fieldRes, errorCode));
    }

    public void setDataLocalization(final DataLocalization dataLocalization) {
        this.dataLocalization = dataLocalization;
    }

    public void setAnalytics(final Analytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public String getLocalisedErrorDescription(Resources resources) {
        // Both dependencies come only from setters, so this is where they are first checked; a
        // null throws NullPointerException with this message.
        Preconditions.checkNotNull(dataLocalization, "Data localization must be set before getting the localized error description");
        Preconditions.checkNotNull(analytics, "Analytics must be set before getting the localized error description");

        String badMessage = resources.getString(R.string.santamaria_scrapbook_registration_entities_bad);
        // Becomes true once any code has a label, and then selects the detailed message over the
        // generic one.
        boolean foundLabel = false;
        StringBuilder sb = new StringBuilder(badMessage);

        sb.append("\n");
        for (EntityErrorCode entityErrorCode : this.entityErrorCodes) {
            String label = dataLocalization.getLocalizedEntityErrorLabel(entityErrorCode.errorCode);
            // A null label means there is no localized text for this code, so the raw code is sent
            // as an analytics event and gets no line in the message.
            if (label == null) {
                analytics.trackEvent(Analytics.EventCategory.ACCOUNT, "RegistrationMissingErrorMessage", entityErrorCode.errorCode);
            } else {
                sb.append("\n");
                // Each line is the field name, a colon, two spaces and the label; a field reading
                // Email with the label Already in use gives "Email:  Already in use".
                sb.append(String.format("%s:  %s", resources.getString(entityErrorCode.fieldRes), label));

                foundLabel = true;
            }
        }

        // With an empty list, or no labels found, the partly built text is discarded.
        if (foundLabel) {
            return sb.toString();
        } else {
            return resources.getString(R.string.santamaria_scrapbook_generic_registration_error);
        }
    }

    @Override
    public String getInternalLogMessage(final Resources resources) {
        // Goes through getLocalisedErrorDescription, so it has the same preconditions and sends
        // the same analytics events again on each call.
        return String.format("Custom Error: %s", getLocalisedErrorDescription(resources));
    }

    /**
     * Pairs the string resource that names the form field with the error code used to look up its
     * label.
     */
    private class EntityErrorCode {
        @StringRes
        public final int fieldRes;
        public final String errorCode;

        public EntityErrorCode(@StringRes int fieldRes, String errorCode) {
            this.fieldRes = fieldRes;
            this.errorCode = errorCode;
        }
    }

}
