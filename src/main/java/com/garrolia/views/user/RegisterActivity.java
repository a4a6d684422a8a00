/*
 * Collects name, phone, email and password, sends them with CreateUserRest, and on success stores
 * the email and password in Credentials and signs in with LoginRest. The two task fields act as a
 * small state machine. At most one is set at a time, attemptRegister runs only when both are null,
 * and onStart shows the spinner again while either request is running. A failed sign-in logs the
 * stored credentials out again. A successful one refreshes the navigation drawer and closes the
 * screen. The terms and privacy links open their pages in a web dialog.
 */
package com.garrolia.views.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.ErrorCatcher;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.user.CreateUserRest;
import com.garrolia.controllers.web.user.LoginRest;
import com.garrolia.models.UserModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.WebViewDialogFragment;

/**
 * Creates an account, then stores its credentials and signs in with them.
 */
public class RegisterActivity extends BaseActivity {

    private static final String DIALOG_WEB = "web_dialog";

    protected Credentials mCredentials;
    protected CreateUserRest mRegisterTask;
    protected LoginRest mLoginTask;
    protected UserModel.ModifyUserModel mNewUser;

    protected EditText mFirstNameView;
    protected EditText mLastNameView;
    protected EditText mPhoneView;
    protected EditText mEmailView;
    protected EditText mPasswordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mCredentials = new Credentials(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A request still running when the screen comes back keeps its spinner visible.
        if (mRegisterTask != null || mLoginTask != null) {
            showProgress(R.string.progress_loading);
        }
    }

    @Override
    protected void initializeViews() {
        mFirstNameView = (EditText) findViewById(R.id.first);
        mLastNameView = (EditText) findViewById(R.id.last);
        mPhoneView = (EditText) findViewById(R.id.phone);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);

        findViewById(R.id.user_terms_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(R.string.url_v1_user_tos, R.string.prompt_tos);
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(R.string.url_v1_privacy_policy, R.string.prompt_privacy_policy);
            }
        });
    }

    private void showPage(int url, int title) {
        // Each page URL is the base URL string with the page's own string appended.
        showDialog(WebViewDialogFragment.newInstance(getString(R.string.url_v1_base) + getString(url),
                getString(title)), DIALOG_WEB);
    }

    public void onRegisterClick(View v) {
        attemptRegister();
    }

    protected void attemptRegister() {
        // One request at a time, counting the sign-in that follows a created account.
        if (mRegisterTask == null && mLoginTask == null) {
            // Old field errors are cleared before every attempt, so only errors from the new reply
            // show.
            mFirstNameView.setError(null);
            mLastNameView.setError(null);
            mPhoneView.setError(null);
            mEmailView.setError(null);
            mPasswordView.setError(null);

            // A new model is made on every attempt. The register listener reads this field later
            // to get the email and password to store.
            mNewUser = new UserModel.ModifyUserModel();
            mNewUser.setFirstName(mFirstNameView.getText().toString());
            mNewUser.setLastName(mLastNameView.getText().toString());
            mNewUser.setPhone(mPhoneView.getText().toString());
            mNewUser.setEmail(mEmailView.getText().toString());
            mNewUser.setPassword(mPasswordView.getText().toString());

            showProgress(R.string.progress_loading);
            // No local check is made before sending. Field errors come back from the server in
            // onFailure.
            mRegisterTask = new CreateUserRest(this, mNewUser, mRegisterListener);
            mRegisterTask.execute();
        }
    }

    public RestListener mRegisterListener = new RestListener() {

        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            // Cleared before the sign-in starts, so the two task fields are never both set.
            mRegisterTask = null;
            try {
                // mNewUser is still the model just sent here, because it is replaced only by the
                // next attempt, and no attempt can start while a task is set.
                mCredentials.setCredentials(mNewUser.getEmail(), mNewUser.password);
            } catch (Exception e) {
                // If storing fails, the account has been created but no sign-in is attempted, and
                // the user stays on this screen.
                e.printStackTrace();
                hideProgress();
                return;
            }
            // LoginRest loads the new user and cards with the stored credentials.
            showProgress(R.string.login_progress_signing_in);
            mLoginTask = new LoginRest(RegisterActivity.this, mLoginListener);
            mLoginTask.execute();
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            mRegisterTask = null;
            // Only a 422 reply is parsed for field errors. Its body is passed to ErrorCatcher as a
            // String along with mRoot and R.id.password. Any other failure only hides the spinner.
            if (response.responseCode == 422) {
                ErrorCatcher ec = new ErrorCatcher(mRoot, R.id.password, (String) response.body);
                ec.handleErrors();
            }
        }
    };

    public RestListener mLoginListener = new RestListener() {

        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            mLoginTask = null;
            // The drawer is refreshed before finishing, so it shows the new sign-in.
            refreshNavDrawer();
            finish();
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            mLoginTask = null;
            // The credentials stored after registration are removed, so a failed sign-in leaves
            // none stored. The created account is not undone here.
            mCredentials.logout();
        }
    };
}
