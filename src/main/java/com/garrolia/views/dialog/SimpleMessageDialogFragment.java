/*
 * Factories for message dialogs that pack the texts into a Bundle under keys inherited from
 * BaseDialogFragment.
 */
package com.garrolia.views.dialog;

import android.os.Bundle;

/**
 * Dialog with a title, a message and one or two buttons. Without a listener any button only
 * dismisses it.
 */
public class SimpleMessageDialogFragment extends BaseDialogFragment {
    public static SimpleMessageDialogFragment newInstance(String title, String message, String positiveButton) {
        SimpleMessageDialogFragment frag = new SimpleMessageDialogFragment();

        Bundle data = new Bundle();
        data.putString(TITLE, title);
        data.putString(MESSAGE, message);
        data.putString(POSITIVE_BUTTON, positiveButton);
        // Texts passed through setArguments are kept in the fragment's saved state, so they come
        // back when the system recreates the dialog.
        frag.setArguments(data);

        return frag;
    }

    public static SimpleMessageDialogFragment newInstance(String title, String message,
                                                          String positiveButton, String negativeButton) {
        SimpleMessageDialogFragment frag = newInstance(title, message, positiveButton);
        // Reuses the one-button factory and adds the negative label to its Bundle. getArguments is
        // non-null here because newInstance always sets it.
        frag.getArguments().putString(NEGATIVE_BUTTON, negativeButton);
        return frag;
    }
}
