/*
 * Builds the rate-the-app dialog from a custom layout and reports which button was pressed as a
 * SelectedOption. Clicks go to the host activity when it implements RateAppPromptDialogListener,
 * and otherwise to a no-op listener, so a button press never reaches a null reference. The
 * injected SocialEngagement decides whether the Twitter and Facebook buttons appear and supplies
 * their labels. The fragment never dismisses itself on a click; RateAppPrompt.onClick calls
 * dismiss after handling the option.
 */
package com.norsazo.cooper.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseDialogFragment;
import com.norsazo.cooper.connect.SocialEngagement;
import com.norsazo.cooper.infrastructure.AlertDialogs;

import javax.inject.Inject;

public class RateAppPromptDialogFragment extends BaseDialogFragment {

    /**
     * Filled by injection, and it must be set before onCreateDialog, which reads it without a null
     * check.
     */
    @Inject
    SocialEngagement socialEngagement;
    
    public static enum SelectedOption {
        RATE,
        REMIND,
        NO_THANKS,
        TWITTER,
        FACEBOOK
    }

    public static interface RateAppPromptDialogListener {
        public void onClick(DialogFragment dialog, SelectedOption option);
    }

    /**
     * Shared listener that ignores clicks, used while no listener-implementing activity is
     * attached.
     */
    private static final RateAppPromptDialogListener DUMMY_LISTENER = new RateAppPromptDialogListener() {
        @Override
        public void onClick(DialogFragment dialog, SelectedOption option) {
            // No-op
        }
    };

    private RateAppPromptDialogListener listener = DUMMY_LISTENER;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement the listener leaves the previous listener in place,
        // normally the no-op one.
        if (activity instanceof RateAppPromptDialogListener) {
            listener = (RateAppPromptDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset on detach so the fragment no longer holds a reference to the departed activity and
        // later clicks are ignored.
        listener = DUMMY_LISTENER;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        String applicationName = getString(R.string.app_name);
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(getActivity(),
        		getString(R.string.title_rating, applicationName), 0);
        
        // Inflated with a null parent because the AlertDialog, not a view group, hosts the content
        // through setView.
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate_app_prompt, null);
        
        Button btnRate = (Button) content.findViewById(R.id.button_rating_rate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes this fragment along, so the receiver can dismiss it after
                // handling the option.
                listener.onClick(RateAppPromptDialogFragment.this, SelectedOption.RATE);
            }
        });
        
        Button btnRemindMe = (Button) content.findViewById(R.id.button_rating_remind);
        btnRemindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(RateAppPromptDialogFragment.this, SelectedOption.REMIND);
            }
        });
        
        Button btnNoThanks = (Button) content.findViewById(R.id.button_rating_no_thanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(RateAppPromptDialogFragment.this, SelectedOption.NO_THANKS);
            }
        });

        // follow on twitter button
        Button btnFollowTwitter = (Button) content.findViewById(R.id.button_social_twitter);
        // A social button is shown only when its account is configured. Its label embeds the
        // handle, and a hidden button gets no click listener.
        if (socialEngagement.hasTwitterAccount()) {
            btnFollowTwitter.setText(getResources().getString(R.string.button_social_follow_twitter, socialEngagement.getTwitterHandle()));
            btnFollowTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(RateAppPromptDialogFragment.this, SelectedOption.TWITTER);
                }
            });
        } else {
            btnFollowTwitter.setVisibility(View.GONE);
        }

        // like on facebook button
        Button btnLikeFacebook = (Button) content.findViewById(R.id.button_social_facebook);
        if (socialEngagement.hasFacebookAccount()) {
            btnLikeFacebook.setText(getResources().getString(R.string.button_social_like_facebook, socialEngagement.getFacebookPage()));
            btnLikeFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(RateAppPromptDialogFragment.this, SelectedOption.FACEBOOK);
                }
            });
        }
        else {
            btnLikeFacebook.setVisibility(View.GONE);
        }

        // Remove the border if there are no buttons
        if (!socialEngagement.hasFacebookAccount() && !socialEngagement.hasTwitterAccount()) {
            View line = content.findViewById(R.id.line);
            line.setVisibility(View.GONE);
        }
        
        builder.setView(content);        
       
        // Create the AlertDialog object and return it
        return builder.create();
    }

	@Override
	public String getAnalyticsName() {
		// Constant name returned for analytics, independent of the class name.
		return "RateAppPrompt";
	}
    
    
}
