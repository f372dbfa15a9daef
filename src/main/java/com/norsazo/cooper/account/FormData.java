/*
 * Collects trimmed values for account fields and checks them against a field set chosen by the
 * caller. validate first marks each chosen field whose stored value is null or empty. It then
 * checks that EMAIL matches CONFIRM_EMAIL and PASSWORD matches CONFIRM_PASSWORD, but only when
 * both fields of a pair are in the set. The outcome is a ValidationResult that starts in SUCCESS
 * and becomes FAILURE as soon as a field or message is added. Only FormData can create or change a
 * ValidationResult.
 */
package com.norsazo.cooper.account;

import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.norsazo.cooper.R;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * A representation of the user data entered into a registration or login form.
 */
public class FormData {

    private final EnumMap<AccountController.AccountField, String> values = Maps.newEnumMap(AccountController.AccountField.class);

    public void put(AccountController.AccountField accountField, String value) {
        // Trimming here means a value of only whitespace is stored as "" and then fails the empty
        // check in validate. Null is stored as null.
        values.put(accountField, value == null ? null : value.trim());
    }

    public String get(AccountController.AccountField accountField) {
        return values.get(accountField);
    }

    private boolean doValuesMatch(AccountController.AccountField accountField1, AccountController.AccountField accountField2, EnumSet<AccountController.AccountField> fieldsToValidate) {
        // Example: with the set {EMAIL, PASSWORD}, CONFIRM_EMAIL is not in it, so the email pair
        // passes whatever the values are.
        if (fieldsToValidate.contains(accountField1) && fieldsToValidate.contains(accountField2)) {
            return Objects.equal(values.get(accountField1), values.get(accountField2));
        }
        // The fields aren't being validated, so don't fail.
        return true;
    }

    public ValidationResult validate(EnumSet<AccountController.AccountField> fieldsToValidate) {
        ValidationResult result = new ValidationResult();

        // Only fields that have been put are visited, so a chosen field that was never put is not
        // reported by this loop.
        for (Map.Entry<AccountController.AccountField, String> entry : values.entrySet()) {
            AccountController.AccountField accountField = entry.getKey();
            String value = entry.getValue();
            if (fieldsToValidate.contains(accountField) && ((value == null) || value.isEmpty())) {
                result.addFailedField(accountField);
            }
        }
        // The empty-field message takes precedence, because the mismatch steps below set their
        // message only while the state is still SUCCESS.
        if (result.getState() == ValidationResult.State.FAILURE) {
            result.setFailureMessage(R.string.registration_invalid_fields_message);
        }
        if (!doValuesMatch(AccountController.AccountField.EMAIL, AccountController.AccountField.CONFIRM_EMAIL, fieldsToValidate)) {
            // Example: all fields are filled but the emails and the passwords both differ. The
            // email step sets emails_dont_match and FAILURE, so the password step adds its fields
            // but keeps the email message.
            if (result.getState() == ValidationResult.State.SUCCESS) {
                result.setFailureMessage(R.string.registration_emails_dont_match);
            }
            result.addFailedField(AccountController.AccountField.EMAIL);
            result.addFailedField(AccountController.AccountField.CONFIRM_EMAIL);
        }
        if (!doValuesMatch(AccountController.AccountField.PASSWORD, AccountController.AccountField.CONFIRM_PASSWORD, fieldsToValidate)) {
            if (result.getState() == ValidationResult.State.SUCCESS) {
                result.setFailureMessage(R.string.registration_passwords_dont_match);
            }
            result.addFailedField(AccountController.AccountField.PASSWORD);
            result.addFailedField(AccountController.AccountField.CONFIRM_PASSWORD);
        }
        return result;
    }

    public static class ValidationResult {
        public enum State {
            SUCCESS, FAILURE
        }

        private State state = State.SUCCESS;
        private EnumSet<AccountController.AccountField> failedFields = EnumSet.noneOf(AccountController.AccountField.class);

        /**
         * Set only through setFailureMessage, so it stays 0 while the state is SUCCESS.
         */
        @StringRes
        private int failureMessageRes;

        private ValidationResult() {
        }

        private void addFailedField(AccountController.AccountField accountField) {
            failedFields.add(accountField);
            state = State.FAILURE;
        }

        private void setFailureMessage(@StringRes int failureMessage) {
            this.failureMessageRes = failureMessage;
            state = State.FAILURE;
        }

        public State getState() {
            return state;
        }

        public Set<AccountController.AccountField> getFailedFields() {
            // Returns an immutable snapshot, so callers cannot add fields or bypass the state
            // change in addFailedField.
            return Sets.immutableEnumSet(failedFields);
        }

        /**
         * Meaningful only when the state is FAILURE, since that is the only time a resource id has
         * been set.
         */
        public String getFailureMessage(Resources resources) {
            return resources.getString(failureMessageRes);
        }
    }
}
