/*
 * Shows a dialog with an email field prefilled from the arguments and, when Reset is pressed,
 * sends the field's text with ResetPasswordRest, reporting to the RestListener given to
 * newInstance. The fragment listens to its own button; its view is built in onAttach and stored by
 * the base class until onCreateDialog inserts it.
 */
package com.garrolia.views.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.garrolia.R;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.user.ResetPasswordRest;
import com.garrolia.views.BaseActivity;

public class ResetPasswordDialogFragment extends BaseDialogFragment implements BaseDialogFragment.BaseDialogListener {

    public static ResetPasswordDialogFragment newInstance(String email, RestListener listener) {
        ResetPasswordDialogFragment frag = new ResetPasswordDialogFragment();

        Bundle data = new Bundle();

        data.putString(TITLE, "Reset Password");
        data.putBoolean(CANCELLABLE, true);
        data.putString(POSITIVE_BUTTON, "Reset");
        data.putString("email", email);

        frag.setArguments(data);

        frag.setRestListener(listener);

        return frag;
    }

    public ResetPasswordDialogFragment() {
        super();

        // Without this the base onClick would only dismiss the dialog.
        setListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        setView(getResetPasswordView());
        super.onAttach(activity);
    }

    private EditText mEmailView;

    private View getResetPasswordView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_reset_password, null);

        mEmailView = (EditText) view.findViewById(R.id.email);
        mEmailView.setText(getArguments().getString("email"));
        // Moves the cursor to the end of the prefilled address.
        mEmailView.setSelection(mEmailView.getText().length());

        return view;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Dismisses first because the base onClick leaves dismissal to the listener; the host must
        // be a BaseActivity for showProgress.
        dialog.dismiss();

        ((BaseActivity)getActivity()).showProgress();
        ResetPasswordRest rest = new ResetPasswordRest(getActivity(), mRestListener, mEmailView.getText().toString());
        // The entered email is also attached as the request's tag.
        rest.setTag(mEmailView.getText().toString());
        rest.execute();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {

    }

    private RestListener mRestListener;
    public void setRestListener(RestListener listener) {
        mRestListener = listener;
    }
}
