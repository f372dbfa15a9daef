/*
 * Shows the login form, pre-fills saved credentials from the injected SessionHandler, and submits
 * them through tryLogin when the login button is pressed. The login button is enabled only while
 * both fields hold non-blank text, and this is checked again on every text change. A progress
 * dialog covers the asynchronous login; on success the activity closes and LoginHelper checks the
 * session, and on failure an error appears in the status line. The other buttons lead to
 * registration, which also closes this activity, or to a password-reminder web page.
 */
package com.norsazo.cooper.infrastructure.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norsazo.cooper.NotificationEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.Keyboard;
import com.norsazo.cooper.base.LoginHelper;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class LoginHandlerActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Intent extra holding a string resource id to show in the status line; 0 means no message.
	 */
	public static final String EXTERNAL_DISPLAY_MESSAGE = "ExternalDisplayMessage";

	private Button btnLogin;
	private Button btnRegister;
	private TextView btnForgotten;
	private TextView txtUsername;
	private TextView txtPassword;
	private TextView status = null;
	/**
	 * Holds the most recently created progress dialog so that a later call can dismiss it.
	 */
	private ProgressDialog pd;

	@Inject
	SessionHandler sessionManager;
	@Inject
	Bus bus;

	/**
	 * Shared by the hint frame and the hint button; it posts the hint message on the bus as a
	 * NotificationEvent.
	 */
	private View.OnClickListener showHelpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			bus.post(new NotificationEvent(LoginHandlerActivity.this, null, getString(R.string.authentication_login_hint_message)));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authentication_login);

		setTitle(R.string.title_dulux_login);
		status = (TextView) findViewById(R.id.authentication_login_status);
		btnLogin = (Button) findViewById(R.id.authentication_login_button_ok);
		btnRegister = (Button) findViewById(R.id.authentication_login_button_register);
		btnForgotten = (TextView) findViewById(R.id.authentication_login_button_forgotten_password);
		txtUsername = (TextView) findViewById(R.id.authentication_login_username);
		txtPassword = (TextView) findViewById(R.id.authentication_login_password);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnForgotten.setOnClickListener(this);

		txtPassword.addTextChangedListener(this);
		txtUsername.addTextChangedListener(this);

		// Hint
		findViewById(R.id.authentication_login_hint_frame).setOnClickListener(showHelpClickListener);
		findViewById(R.id.authentication_login_hint_button).setOnClickListener(showHelpClickListener);

		// Later messages overwrite this one: saved credentials replace it with an error, and an
		// external message, if one is given, replaces whatever is showing.
		displayMessage(getString(R.string.login_handler_entry), DisplayType.Normal);

		String username = sessionManager.getUsername();
		String password = sessionManager.getPassword();

		// Both values must be present; the fields are then pre-filled and the status line switches
		// to the invalid-credentials error.
		if (username != null && password != null) {
			txtUsername.setText(username);
			txtPassword.setText(password);
			displayMessage(getString(R.string.login_handler_invalid_credentials), DisplayType.Error);

		}

		// getIntExtra returns the default 0 when the extra is absent, and createIntent also uses 0
		// to mean no message.
		int externalMessageResourceId = getIntent().getIntExtra(EXTERNAL_DISPLAY_MESSAGE, 0);
		if (externalMessageResourceId != 0) {
			displayMessage(getString(externalMessageResourceId), DisplayType.Normal);
		}

		// Needed when nothing was pre-filled; setText above already triggers onTextChanged,
		// because the listeners were attached first.
		checkEnableLoginButton();

		// Make the login window fill the screen height:
		Window window = getWindow();
		// Copying the current attributes keeps every other window setting; only the height is
		// changed before they are applied back.
		WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
		attributes.copyFrom(window.getAttributes());
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(attributes);

		hideKeyboard();
	}

	private void hideKeyboard() {
		Keyboard.hideKeyboard(txtUsername);
	}

	private void checkEnableLoginButton() {
		btnLogin.setEnabled(!isEmpty(txtUsername) && !isEmpty(txtPassword));
	}

	private boolean isEmpty(TextView txtView) {
		// Whitespace is trimmed, so a field holding only spaces counts as empty.
		return txtView.getText().toString().trim().length() == 0;
	}

	private enum DisplayType {
		Normal, Error
	}

	private void displayMessage(String message, DisplayType displayType) {

		// Returns without effect if the status view was not found, for example when called before
		// onCreate has looked it up.
		if (status == null) {
			return;
		}

		switch (displayType) {
		case Normal:
			status.setTextColor(getResources().getColor(R.color.login_normal_color));
			break;
		case Error:
			status.setTextColor(getResources().getColor(R.color.login_error_color));
			break;
		}

		status.setText(message);
	}

	private void displayProgressMessage(boolean enable) {

		// Dismissing does nothing when no dialog was ever shown; showing always builds a new
		// non-cancelable dialog, so the user cannot back out of a running login.
		if (!enable) {
			if (pd != null) {
				pd.dismiss();
			}
		} else {
			pd = new ProgressDialog(this);
			pd.setTitle(getString(R.string.login_progress_title));
			pd.setMessage(getString(R.string.login_progress_message));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
	}

	public static Intent createIntent(Context context) {
		return createIntent(context, 0);
	}

	public static Intent createIntent(Context context, int guiExternalMessageResourceId) {

		Intent intent = new Intent(context, LoginHandlerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Only one instance of this Activity around at any one time!

		if (guiExternalMessageResourceId != 0) {
			intent.putExtra(EXTERNAL_DISPLAY_MESSAGE, guiExternalMessageResourceId);
		}

		return intent;
	}

	@Override
	public String getAnalyticsName() {
		return "LoginHandler";
	}

	@Override
	public void onClick(View view) {

		if (view == btnLogin) {

			// Without a network connection the login is not attempted and no progress dialog is
			// shown.
			if (!SessionManager.isNetworkConnected(this)) {
				displayMessage(getString(R.string.login_handler_no_internet), DisplayType.Error);
				return;
			}

			displayProgressMessage(true);

			SessionHandler.SessionCallback loginCallback = new SessionHandler.SessionCallback() {

				@Override
				public void handleCallback(boolean loginSucceeded) {

					// The dialog is dismissed after finish is requested; finish does not destroy
					// the activity at once, so the dismissal still takes effect.
					if (loginSucceeded) {
						// Close this Activity
						finish();
						// Turn off progress dialog
						displayProgressMessage(false);

						// Ensure that we are fully logged in!
						LoginHelper.checkAndNotifyLoggedIn(LoginHandlerActivity.this, sessionManager);
					} else {
						displayMessage(getString(R.string.login_handler_failed), DisplayType.Error);
						displayProgressMessage(false);
					}
				}
			};

			sessionManager.tryLogin(txtUsername.getText().toString(), txtPassword.getText().toString(), loginCallback);
		} else if (view == btnRegister) {
			// Registration replaces this screen, so the activity finishes right after starting it.
			LoginHelper.startRegister(LoginHandlerActivity.this, sessionManager);
			finish();
		} else if (view == btnForgotten) {
			startForgottenPassword();
		}
	}

	private void startForgottenPassword() {
		// The reminder path is resolved against the session's base URL and opened in the monitored
		// web view.
		startActivity(MonitoredHTMLViewActivity.createIntent(this, getString(R.string.title_tab_projects),
				sessionManager.resolveUrl("/account/remember")));
	}

	@Override
	public boolean isModalWorkflow() {
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs for edits to either field, since this activity listens on both.
		checkEnableLoginButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
