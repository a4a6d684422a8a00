/*
 * Builds a custom AlertDialog from the dialog_base layout and fills its title, subtitle, message,
 * buttons and content area from keys in the fragment's arguments bundle. Subclasses put those keys
 * into the bundle in a static factory, may register a BaseDialogListener, and may hand over a
 * content view through setView at any time. A view given before onCreateDialog is kept in
 * mContentView and inserted once the root exists. Button clicks come back through onClick, which
 * routes them by the button's tag to the listener, or just dismisses the dialog when no listener
 * is set.
 */
package com.garrolia.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrolia.R;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TITLE = "TITLE";
    public static final String MESSAGE = "MESSAGE";
    public static final String SUBTITLE = "SUBTITLE";

    /**
     * The button keys are also the view tags that addButton and onClick look up in dialog_base.
     */
    public static final String POSITIVE_BUTTON = "POSITIVE_BUTTON";
    public static final String NEGATIVE_BUTTON = "NEGATIVE_BUTTON";
    public static final String NEUTRAL_BUTTON = "NEUTRAL_BUTTON";

    public static final String CANCELLABLE = "CANCELLABLE";

    /**
     * Null until onCreateDialog inflates the layout, so every setter below does nothing to the
     * screen before then.
     */
    protected View mRoot;
    /**
     * Kept so that a view set before the layout exists can still be added later in onCreateDialog.
     */
    protected View mContentView;

    protected BaseDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog with no buttons is cancellable by default; any button key turns this off unless
        // an explicit CANCELLABLE argument overrides it, e.g. the tip dialog passes a positive
        // button with CANCELLABLE true and stays cancellable.
        boolean isCancellable = true;

        // Arguments must be set before the dialog is shown, since every key lookup below calls
        // into this bundle.
        Bundle arguments = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mRoot = getActivity().getLayoutInflater().inflate(R.layout.dialog_base, null);

        builder.setView(mRoot);

        if (arguments.containsKey(TITLE)) {
            setTitle(arguments.getString(TITLE));
        }

        if (arguments.containsKey(SUBTITLE)) {
            setSubTitle(arguments.getString(SUBTITLE));
        }

        if (arguments.containsKey(MESSAGE)) {
            setMessage(arguments.getString(MESSAGE));
        }

        if (arguments.containsKey(POSITIVE_BUTTON)) {
            isCancellable = false;
            addButton(POSITIVE_BUTTON, arguments.getString(POSITIVE_BUTTON));
        }

        if (arguments.containsKey(NEGATIVE_BUTTON)) {
            isCancellable = false;
            addButton(NEGATIVE_BUTTON, arguments.getString(NEGATIVE_BUTTON));
        }

        if (arguments.containsKey(NEUTRAL_BUTTON)) {
            isCancellable = false;
            addButton(NEUTRAL_BUTTON, arguments.getString(NEUTRAL_BUTTON));
        }

        // Re-applies a content view that was set while mRoot was still null, such as one set in
        // onAttach or by a factory method.
        if (mContentView != null) {
            setView(mContentView);
        }

        if (arguments.containsKey(CANCELLABLE)) {
            setCancelable(arguments.getBoolean(CANCELLABLE));
        } else {
            setCancelable(isCancellable);
        }

        return builder.create();
    }

    /**
     * Shows the shared button bar and the button whose tag equals the key, e.g. POSITIVE_BUTTON,
     * and sends its clicks to onClick.
     */
    private void addButton(String type, String text) {
        if (mRoot != null) {
            mRoot.findViewById(R.id.buttonHolder).setVisibility(View.VISIBLE);
            Button button = (Button) mRoot.findViewWithTag(type);
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    protected void setMessage(String message) {
        if (mRoot != null) {
            ((TextView) mRoot.findViewById(R.id.message)).setText(message);
        }
    }

    public void setView(View view) {
        mContentView = view;
        if (mRoot != null) {
            ViewGroup content = (ViewGroup) mRoot.findViewById(R.id.content);
            content.removeAllViews();
            content.addView(view);
        }
    }

    protected void setTitle(String title) {
        if (mRoot != null) {
            ((TextView) mRoot.findViewById(R.id.title)).setText(title);
        }
    }

    protected void setSubTitle(String subtitle) {
        if (mRoot != null) {
            ((TextView) mRoot.findViewById(R.id.subtitle)).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.subtitle)).setText(subtitle);
        }
    }

    public void setListener(BaseDialogListener listener) {
        mListener = listener;
    }

    public interface BaseDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
        public void onDialogNeutralClick(DialogFragment dialog);
    }

    /**
     * When a listener exists the dialog is not dismissed here, so each listener has to dismiss it
     * itself, as the subclasses' positive handlers do.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (v.getTag().equals(NEGATIVE_BUTTON)) {
                mListener.onDialogNegativeClick(this);
            } else if (v.getTag().equals(NEUTRAL_BUTTON)) {
                mListener.onDialogNeutralClick(this);
            } else if (v.getTag().equals(POSITIVE_BUTTON)) {
                mListener.onDialogPositiveClick(this);
            }
        } else {
            getDialog().dismiss();
        }
    }
}
