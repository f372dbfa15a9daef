/*
 * Shows a registration form whose visible and optional fields are chosen by an AccountController
 * picked from the AccountType passed in the arguments. After the view is created, each field's
 * FormView is looked up by id, fields outside the controller's required and optional sets are
 * hidden, and the marketing and terms check boxes get descriptions with links built from tags in
 * localized strings. Tapping register collects the visible fields into FormData and validates them
 * locally, marking invalid fields and posting an error on the bus, or else shows progress and
 * hands the data to the controller. The controller's callback shows a success dialog that closes
 * the activity, or posts a localized error.
 */
package com.norsazo.cooper.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.account.errors.AccountError;
import com.norsazo.cooper.account.errors.RegistrationEntitiesError;
import com.norsazo.cooper.account.errors.UserDisplayableError;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.Keyboard;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.views.FormCheckBoxView;
import com.norsazo.cooper.views.FormView;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.squareup.otto.Bus;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.inject.Inject;

public class RegistrationFragment extends ProgressFragment {

    /**
     * Bundle key under which newInstance stores the AccountType; getAccountController reads it
     * back.
     */
    private static final String ACCOUNT_CONTROLLER_TYPE_ARG = "com.norsazo.cooper.ACCOUNT_CONTROLLER_TYPE";

    @Inject
    Bus bus;

    @Inject
    AccountControllerFactory accountControllerFactory;

    @Inject
    DataLocalization dataLocalization;

    private AccountController accountController;

    /**
     * Filled in onViewCreated with one FormView per AccountField; the loops below read every enum
     * value from it, so each field needs an entry.
     */
    private EnumMap<AccountController.AccountField, FormView> formViewsByField = Maps.newEnumMap(AccountController.AccountField.class);
    /**
     * Both sets are computed once from the controller and then cached for the fragment's life.
     */
    private EnumSet<AccountController.AccountField> optionalFields;
    private EnumSet<AccountController.AccountField> allFields;

    @Override
    public String getTitle() {
        return getString(getAccountController().getRegistrationFragmentTitleRes());
    }

    /**
     * Use this factory rather than the constructor, since getAccountController depends on the
     * AccountType argument it sets.
     */
    public static RegistrationFragment newInstance(AccountType accountType) {
        RegistrationFragment result = new RegistrationFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ACCOUNT_CONTROLLER_TYPE_ARG, accountType);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Resolved lazily, after the factory has been injected; without arguments the field stays null
     * and null is returned.
     */
    private AccountController getAccountController() {
        if (accountController == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                AccountType type = (AccountType) bundle.getSerializable(ACCOUNT_CONTROLLER_TYPE_ARG);
                accountController = accountControllerFactory.getAccountControllerWithType(type);
            }
        }
        return accountController;
    }

    public EnumSet<AccountController.AccountField> getOptionalFields() {
        if (optionalFields == null) {
            optionalFields = getAccountController().getOptionalRegistrationFields();
        }
        return optionalFields;
    }

    /**
     * Starts from the controller's required set and adds the optional ones, so the cached result
     * is the union of both.
     */
    private EnumSet<AccountController.AccountField> getAllFields() {
        if (allFields == null) {
            allFields = getAccountController().getRequiredRegistrationFields();
            EnumSet<AccountController.AccountField> optionalFields = getOptionalFields();
            allFields.addAll(optionalFields);
        }
        return allFields;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every AccountField gets its view here; the casts below require the MARKETING and
        // TERMS_CONDITIONS views to be FormCheckBoxViews.
        formViewsByField.put(AccountController.AccountField.TITLE, (FormView) view.findViewById(R.id.title_field));
        formViewsByField.put(AccountController.AccountField.FIRST_NAME, (FormView) view.findViewById(R.id.first_name_field));
        formViewsByField.put(AccountController.AccountField.LAST_NAME, (FormView) view.findViewById(R.id.last_name_field));
        formViewsByField.put(AccountController.AccountField.EMAIL, (FormView) view.findViewById(R.id.email_field));
        formViewsByField.put(AccountController.AccountField.CONFIRM_EMAIL, (FormView) view.findViewById(R.id.confirm_email_field));
        formViewsByField.put(AccountController.AccountField.PASSWORD, (FormView) view.findViewById(R.id.password_field));
        formViewsByField.put(AccountController.AccountField.CONFIRM_PASSWORD, (FormView) view.findViewById(R.id.confirm_password_field));
        formViewsByField.put(AccountController.AccountField.MARKETING, (FormView) view.findViewById(R.id.marketing_field));
        formViewsByField.put(AccountController.AccountField.TERMS_CONDITIONS, (FormView) view.findViewById(R.id.term_conditions_field));

        ((FormCheckBoxView) formViewsByField.get(AccountController.AccountField.MARKETING)).setDescription(getMarketingDescription());
        ((FormCheckBoxView) formViewsByField.get(AccountController.AccountField.TERMS_CONDITIONS)).setDescription(getTermsConditionsDescription());

        // Each view gets the shared listener; fields in neither the required nor the optional set
        // are hidden, and the rest are flagged optional or required.
        for (AccountController.AccountField field : AccountController.AccountField.values()) {
            FormView formView = formViewsByField.get(field);
            formView.setFormViewListener(formViewListener);

            if (getAllFields().contains(field)) {
                formView.setIsOptional(getOptionalFields().contains(field));
            } else {
                formView.setVisibility(View.GONE);
            }

        }

        view.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracked before validation, so every tap is counted, including ones that fail the
                // local checks.
                getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "RegisterButtonTapped", null);
                submitRegistration();
            }
        });
    }

    /**
     * Moves focus along each view's nextFocusRight chain, skipping views whose field is not in
     * getAllFields, which are the hidden ones. If the next view is hidden, the loop follows that
     * view's own next id in turn. When the chain ends, the keyboard is hidden and focus is cleared
     * instead.
     */
    private FormView.FormViewListener formViewListener = new FormView.FormViewListener() {
        @Override
        public void formViewFinishedEntry(FormView formView) {
            FormView target = null;
            FormView current = formView;

            while (target == null) {
                //find the next form view visible to the user in the sequence
                int nextViewId = current.getNextFocusRightId();
                if (nextViewId == View.NO_ID) {
                    Keyboard.hideKeyboard(formView);
                    formView.clearFocus();
                    return;
                } else {
                    // Next-focus ids must name FormViews under the same root, since the result is
                    // cast to FormView.
                    current = (FormView) current.getRootView().findViewById(nextViewId);
                }

                // An identity match against the visible fields' views decides whether the
                // candidate may take focus.
                for(AccountController.AccountField field : getAllFields()) {
                    FormView f = formViewsByField.get(field);
                    if(f == current) {
                        target = current;
                        break;
                    }
                }
            }

            target.requestFocus();
        }
    };

    /**
     * Position of a tag in its source string: startLocation is the index of the opening character,
     * endLocation that of the closing one, and tagContents the text between them.
     */
    private class Tag {
        public final String tagContents;
        public final int startLocation;
        public final int endLocation;

        private Tag(String tagContents, int startLocation, int endLocation) {
            this.tagContents = tagContents;
            this.startLocation = startLocation;
            this.endLocation = endLocation;
        }
    }

    /**
     * Finds the first startTag and the first endTag at or after it, returning null when either is
     * missing. The +1 in substring needs a one-character opening tag, which both callers pass.
     */
    private Tag findTag(String target, String startTag, String endTag) {
        int startLocation = target.indexOf(startTag, 0);
        int endLocation = target.indexOf(endTag, startLocation);

        if (startLocation == -1 || endLocation == -1 || startLocation > endLocation) {
            return null;
        }

        String tagContents = target.substring(startLocation + 1, endLocation);
        return new Tag(tagContents, startLocation, endLocation);
    }

    private Tag findCurlyBraceTag(String contents) {
        return findTag(contents, "{", "}");
    }

    private Tag findSquareBracketTag(String contents) {
        return findTag(contents, "[", "]");
    }

    /**
     * Appends target and covers exactly the appended characters with a URLSpan to link; a null
     * target appends nothing.
     */
    private void appendHyperlink(SpannableStringBuilder builder, String target, String link) {
        if (target == null) return;
        final int startLocation = builder.length();
        final int endLocation = startLocation + target.length();
        builder.append(target);
        builder.setSpan(new URLSpan(link), startLocation, endLocation, 0);
    }

    /**
     * Only the first curly-brace tag becomes a link to the terms URL; a string without one is
     * returned as plain text, and any later braces are copied unchanged.
     */
    private Spannable getTermsConditionsDescription() {
        String target = getString(R.string.registration_terms_conditions_field_text);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Tag location = findCurlyBraceTag(target);

        if (location == null) {
            builder.append(target);
            return builder;
        }

        /*
         * Append leading string
         */
        if (location.startLocation > 0) {
            builder.append(target.substring(0, location.startLocation));
        }

        /*
         * Append the hyperlink with tags removed
         */
        String hyperlink = location.tagContents;
        String url = getString(R.string.registrationTermsConditionsURL);
        appendHyperlink(builder, hyperlink, url);

        /*
         * Append end string
         */
        if (location.endLocation < target.length()) {
            // With the example above, this appends the final period starting at index 20; if the
            // closing brace is the last character, the substring is empty.
            builder.append(target.substring(location.endLocation + 1, target.length()));
        }

        return builder;
    }

    /**
     * Replaces every [key] with localized link text. Only the keys norsazo_companies and
     * privacy_policy are known; any other key is written back with its brackets and no link. After
     * each tag, the rest of the string is parsed again from its start, so the positions are
     * relative to that remainder.
     */
    private Spannable getMarketingDescription() {
        String target = getString(R.string.registration_marketing_field_text);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Each pass consumes one tag; the loop ends when no complete bracket pair remains, and the
        // leftover text is appended after it.
        while (true) {
            Tag location = findSquareBracketTag(target);

            if (location == null) {
                break;
            }

            /*
             * Append leading string
             */
            if (location.startLocation > 0) {
                builder.append(target.substring(0, location.startLocation));
            }

            /*
             * Append the hyperlink with tags removed
             */
            if ("norsazo_companies".equals(location.tagContents)) {
                String hyperlink = getString(R.string.registration_marketing_norsazo_group_text);
                String url = getString(R.string.norsazoGroupUrl);
                appendHyperlink(builder, hyperlink, url);
            } else if ("privacy_policy".equals(location.tagContents)) {
                String hyperlink = getString(R.string.registration_marketing_privacy_policy_text);
                String url = getString(R.string.privacyPolicyUrl);
                appendHyperlink(builder, hyperlink, url);
            } else {
                builder.append(String.format("[%s]", location.tagContents));
            }

            // For See [privacy_policy] now, endLocation is 19, so the next pass parses the
            // remaining space and now.
            target = target.substring(location.endLocation + 1);
        }

        builder.append(target);

        return builder;
    }

    /**
     * Only visible fields from getAllFields are read, so hidden fields are left out of the
     * FormData.
     */
    private void submitRegistration() {
        getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "RegistrationSubmitted", null);

        FormData formData = new FormData();
        for (AccountController.AccountField field : getAllFields()) {
            FormView formView = formViewsByField.get(field);
            formData.put(field, formView.getValue());
        }

        FormData.ValidationResult result = getAccountController().validateRegistration(formData);
        if (result.getState() == FormData.ValidationResult.State.SUCCESS) {
            // On success every view, hidden ones included, is marked valid before the network
            // attempt.
            for(Map.Entry<AccountController.AccountField, FormView> entry : formViewsByField.entrySet()) {
                entry.getValue().setIsValid(true);
            }
            attemptRegistration(formData);
        } else {
            getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "RegistrationFailedLocalValidation", result.getFailedFields().size());
            for(AccountController.AccountField field : result.getFailedFields()) {
                getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "RegistrationFailedLocalValidationField", field.toString()); // TODO user visible event names
            }

            // Each view's state is reset from the failed set, so fields fixed since the last
            // attempt lose their error mark.
            for(Map.Entry<AccountController.AccountField, FormView> entry : formViewsByField.entrySet()) {
                boolean isValid = !result.getFailedFields().contains(entry.getKey());
                entry.getValue().setIsValid(isValid);
            }

            // A failure in either password field clears both, so the user re-enters them as a
            // pair.
            if (result.getFailedFields().contains(AccountController.AccountField.PASSWORD) ||
                    result.getFailedFields().contains(AccountController.AccountField.CONFIRM_PASSWORD)) {
                formViewsByField.get(AccountController.AccountField.PASSWORD).clear();
                formViewsByField.get(AccountController.AccountField.CONFIRM_PASSWORD).clear();
            }

            // The localized failure message is posted as an ErrorEvent on the bus rather than set
            // on any field.
            ErrorEvent errorEvent = new ErrorEvent(getActivity(), result.getFailureMessage(getResources()));
            bus.post(errorEvent);
        }
    }

    /**
     * Hides the keyboard for the whole window and shows progress before the asynchronous register
     * call; the handler hides progress on both outcomes.
     */
    private void attemptRegistration(FormData formData) {
        View view = getActivity().getWindow().getDecorView();
        Keyboard.hideKeyboard(view);

        showProgress(getString(R.string.registration_registering_status));
        getAccountController().register(formData, new AccountController.RegistrationHandler() {
            @Override
            public void onFinish(AccountError error) {
                hideProgress();
                // The screen may have gone while the request ran; the controller has already kept
                // the details of a new account.
                if (getActivity() == null) return;
                // A null error means success; the dialog's OK button finishes the hosting
                // activity.
                if (error == null) {
                    getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "RegistrationSuccess", null);
                    AlertDialogs.newCustomTitleBuilder(getActivity(), getString(getAccountController().getRegistrationSuccessTitleRes()), android.R.drawable.ic_dialog_info)
                            .setMessage(getString(getAccountController().getRegistrationSuccessMessageRes()))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            })
                            .create().show();
                } else {
                    // Throws IllegalArgumentException for any error that is not a
                    // UserDisplayableError, before anything is posted.
                    Preconditions.checkArgument(error instanceof UserDisplayableError, "Error must be user displayable");

                    // A RegistrationEntitiesError needs localization and analytics set before its
                    // description is read below; other displayable errors are only logged as an
                    // invalid response with the site code.
                    if (error instanceof RegistrationEntitiesError) {
                        RegistrationEntitiesError cError = (RegistrationEntitiesError) error;
                        cError.setDataLocalization(dataLocalization);
                        cError.setAnalytics(getAnalytics());
                    } else {
                        getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "RegistrationResponseInvalid", getString(R.string.santaMariaSiteCode));   // TODO user visible event names
                    }

                    ErrorEvent event = new ErrorEvent(getActivity(), error.getLocalisedErrorDescription(getResources()));
                    bus.post(event);
                }
            }
        });
    }

    @Override
    public String getAnalyticsName() {
        return "AccountRegistration";
    }
}
