/*
 * Factory methods pack a title, an optional subtitle and buttons, and the cancellable flag into
 * the arguments, and hand a caller-built view to the base class as content. No listener is set, so
 * any button only dismisses the dialog.
 */
package com.garrolia.views.dialog;

import android.os.Bundle;
import android.view.View;

public class SimpleCustomDialogFragment extends BaseDialogFragment {
    public static SimpleCustomDialogFragment newInstance(String title, String subTitle, String positiveButton, View view, boolean isCancellable) {
        SimpleCustomDialogFragment frag = new SimpleCustomDialogFragment();

        Bundle data = new Bundle();

        data.putString(TITLE, title);
        // A null subtitle or button text leaves its key out, so that part stays hidden.
        if (subTitle != null) {
            data.putString(SUBTITLE, subTitle);
        }
        // Always written, so the base class never falls back to its button-based default.
        data.putBoolean(CANCELLABLE, isCancellable);
        if (positiveButton != null) {
            data.putString(POSITIVE_BUTTON, positiveButton);
        }


        frag.setArguments(data);

        frag.setView(view);

        return frag;
    }

    public static SimpleCustomDialogFragment newInstance(String title, String subTitle,
                                                   String positiveButton, String negativeButton, View view, boolean isCancellable) {
        SimpleCustomDialogFragment frag = newInstance(title, subTitle, positiveButton, view, isCancellable);

        // Reuses the bundle built by the first overload and adds the negative button to it.
        Bundle data = frag.getArguments();

        if (negativeButton != null) {
            data.putString(NEGATIVE_BUTTON, negativeButton);
        }

        frag.setArguments(data);

        return frag;
    }

}
