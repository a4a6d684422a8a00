/*
 * Signs the user in with a LoginRest request and offers a password reset. attemptLogin stores the
 * typed email and password unless mCredentials already reports a login, shows progress and starts
 * the request. onSuccess refreshes the navigation drawer and finishes the activity, and onFailure
 * calls logout. While mAuthTask is non-null a request is in flight: a new attempt is blocked, and
 * onStart shows the progress again instead of starting over. A true "checkout" extra shows a
 * notice that a login is needed before ordering.
 */
package com.garrolia.views.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brirara.rest.HttpHelper.HttpObject;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.user.LoginRest;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.BaseDialogFragment.BaseDialogListener;
import com.garrolia.views.dialog.ResetPasswordDialogFragment;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;

public class LoginActivity extends BaseActivity implements RestListener {
	
	private static final String DIALOG_RESET_COMPLETE = "DIALOG_RESET_PASSWORD";
	private static final String DIALOG_PASSWORD_RESET = "DIALOG_RESET_PASSWORD";

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;

	private boolean mDisplayWarning = false;
	
	/**
	 * Non-null exactly while a login request is running. Both onSuccess and onFailure set it back
	 * to null.
	 */
	private LoginRest mAuthTask;
	
	protected Credentials mCredentials;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);

		// The extra is read with a false default, so a launch without it shows no warning.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("checkout", false)) {
			mDisplayWarning = true;
		}
		
		mCredentials = new Credentials(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (mAuthTask != null) {
			showProgress(R.string.login_progress_signing_in);
		} else {
			// With stored credentials, login starts as soon as the screen starts, without the
			// form.
			if (mCredentials.isLoggedIn()) {
				attemptLogin();
			}
			if (mDisplayWarning) {
				((TextView) findViewById(R.id.warning)).setText("You must login or create an account before placing an order");
			}
		}
	}
	
	@Override
	protected void initializeViews() {
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(mPasswordActionListener);
	}

	TextView.OnEditorActionListener mPasswordActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView textView, int id,
				KeyEvent keyEvent) {
			// id is the IME action, compared with R.id.login and with IME_NULL, which an Enter key
			// press sends. Returning true consumes the event.
			if (id == R.id.login || id == EditorInfo.IME_NULL) {
				attemptLogin();
				return true;
			}
			return false;
		}
	};

	public void onSignInClick(View view) {
		attemptLogin();
	}

	public void onRegisterClick(View view) {
		Intent intent = new Intent(view.getContext(), RegisterActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back a RegisterActivity already in the task and drops
		// the activities above it, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	public void actionResetPassword(View view) {
		displayResetPasswordDialog();
	}
	
	/**
	 * Attempts to sign in, taking the credentials from the login form
	 * unless the user is already logged in.
	 */
	public void attemptLogin() {
		// Returns early while a request is in flight, so repeated taps send only one request.
		if (mAuthTask != null) {
			return;
		}

		if (!mCredentials.isLoggedIn()) {
			try {
				// If storing the credentials throws, the attempt stops before progress is shown or
				// a request starts.
				mCredentials.setCredentials(mEmailView.getText().toString(), mPasswordView.getText().toString());
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
		}

		showProgress(R.string.login_progress_signing_in);
		mAuthTask = new LoginRest(this, this);
		mAuthTask.execute();
	}
	
	@Override
	public void onSuccess(HttpObject response, Rest rest) {
		hideProgress();
		// Cleared before finish so that the state no longer shows a request in flight.
		mAuthTask = null;
		refreshNavDrawer();
		finish();
	}
	
	public RestListener mResetPasswordListener = new RestListener() {
		
		@Override
		public void onSuccess(HttpObject response, Rest rest) {
			hideProgress();
			// rest.getTag() is shown as the address the new password was sent to.
			SimpleMessageDialogFragment dialog = SimpleMessageDialogFragment.newInstance("Reset Password", "A new password has been sent to " + rest.getTag(), "Ok");
			showDialog(dialog, DIALOG_PASSWORD_RESET);
		}
		
		@Override
		public void onFailure(HttpObject response, Rest rest) {
			hideProgress();
		}
	};
	
	BaseDialogListener mResetDialogListener = new BaseDialogListener() {
		
		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			dialog.dismiss();
			displayResetPasswordDialog();
		}
		
		@Override
		public void onDialogNeutralClick(DialogFragment dialog) {
			
		}
		
		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			dialog.dismiss();
		}
		
	};
	
	private void displayResetPasswordDialog() {
		// The reset dialog is filled in with the text currently in the email field and reports
		// back through mResetPasswordListener.
		ResetPasswordDialogFragment dialog = ResetPasswordDialogFragment.newInstance(mEmailView.getText().toString(), mResetPasswordListener);
		showDialog(dialog, DIALOG_PASSWORD_RESET);
	}

	@Override
	public void onFailure(HttpObject response, Rest rest) {
		hideProgress();
		// Clearing mAuthTask lets a new attempt start. logout runs after every failed login,
		// including one started automatically from onStart.
		mAuthTask = null;
		
		mCredentials.logout();
	}

}
