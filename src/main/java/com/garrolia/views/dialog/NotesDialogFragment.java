/*
 * Shows a dialog with an editable notes field prefilled from the arguments. When Add is pressed it
 * writes the text into the locally stored order and sends that order with UpdateOrderRest. The
 * fragment is its own button listener, and the RestListener passed to newInstance receives the
 * request's result.
 */
package com.garrolia.views.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.garrolia.R;
import com.garrolia.controllers.local.Order;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.order.UpdateOrderRest;
import com.garrolia.models.order.OrderModel;
import com.garrolia.views.BaseActivity;

public class NotesDialogFragment extends BaseDialogFragment implements BaseDialogFragment.BaseDialogListener {

    public static NotesDialogFragment newInstance(RestListener listener, String notes) {
        NotesDialogFragment frag = new NotesDialogFragment();

        Bundle data = new Bundle();

        data.putString(TITLE, "Add Special Instructions");
        data.putBoolean(CANCELLABLE, true);
        data.putString(POSITIVE_BUTTON, "Add");
        data.putString("notes", notes);

        frag.setArguments(data);

        frag.setRestListener(listener);

        return frag;
    }

    /**
     * Registers itself so the base onClick routes the Add button to onDialogPositiveClick instead
     * of only dismissing.
     */
    public NotesDialogFragment() {
        super();

        setListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        // mRoot does not exist yet at this point, so the base class only stores this view and
        // inserts it in onCreateDialog.
        setView(getNotesView());
        super.onAttach(activity);
    }

    private EditText mNotesView;

    private View getNotesView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_notes, null);

        mNotesView = (EditText) view.findViewById(R.id.notes);
        mNotesView.setText(getArguments().getString("notes"));
        // Places the cursor after the prefilled text.
        mNotesView.setSelection(mNotesView.getText().length());

        return view;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The host activity must be a BaseActivity for the cast to showProgress to succeed.
        dialog.dismiss();

        ((BaseActivity)getActivity()).showProgress();
        OrderModel order = new Order(getActivity()).getOrder();
        order.setNotes(mNotesView.getText().toString());
        UpdateOrderRest rest = new UpdateOrderRest(getActivity(), mRestListener, order);
        rest.execute();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {

    }

    /**
     * Held only in this field rather than in the arguments bundle, and passed to each update
     * request.
     */
    private RestListener mRestListener;
    public void setRestListener(RestListener listener) {
        mRestListener = listener;
    }
}
