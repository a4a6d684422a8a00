/*
 * Shows the three preset tips plus an editable tip amount, prefilled with the current tip, and a
 * label with that amount as a percent of the order total. Picking a preset writes its amount into
 * the field, and typing updates the percent label through a TextWatcher. On Set Tip the field's
 * value is stored as the tip of the locally saved order and sent with UpdateOrderRest, whose
 * result goes to the RestListener given to newInstance. The view is built in onAttach and inserted
 * by the base class in onCreateDialog.
 */
package com.garrolia.views.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.controllers.local.Order;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.order.UpdateOrderRest;
import com.garrolia.models.order.OrderModel;
import com.garrolia.views.BaseActivity;

public class TipDialogFragment extends BaseDialogFragment implements BaseDialogFragment.BaseDialogListener {

    public static TipDialogFragment newInstance(double total, double currentTip, RestListener listener) {
        TipDialogFragment frag = new TipDialogFragment();

        Bundle data = new Bundle();

        data.putString(TITLE, "Add Tip");
        data.putBoolean(CANCELLABLE, true);
        data.putString(POSITIVE_BUTTON, "Set Tip");
        data.putDouble("total", total);
        data.putDouble("currentTip", currentTip);

        frag.setArguments(data);

        frag.setRestListener(listener);

        return frag;
    }

    public TipDialogFragment() {
        super();

        // Routes the Set Tip button to onDialogPositiveClick through the base onClick.
        setListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        setView(getTipView());
        super.onAttach(activity);
    }

    private EditText mCustomTip;
    private TextView mCustomTipPercent;
    private TipAdapter mAdapter;
    private View getTipView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tip, null);

        ListView list = (ListView) view.findViewById(R.id.tipList);
        mCustomTip = (EditText) view.findViewById(R.id.customTipValue);
        // A missing total defaults to 0 here and in every later lookup.
        mAdapter = new TipAdapter(getActivity().getLayoutInflater(), getArguments().getDouble("total", 0),  getActivity().getResources().getString(R.string.currency));
        mCustomTipPercent = (TextView) view.findViewById(R.id.customTipPercent);

        list.setAdapter(mAdapter);

        list.setItemsCanFocus(true);
        list.setFooterDividersEnabled(true);

        list.setOnItemClickListener(mOnSelectTipListener);

        mCustomTip.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Empty text and a lone "." are skipped because Double.parseDouble would throw on
                // them.
                boolean hasValue = mCustomTip.getText().toString().length() > 0;
                boolean decimal = !mCustomTip.getText().toString().equals(".");

                if (hasValue & decimal) {
                    // The percent is amount over total times 100, truncated, e.g. 6 over 40.0
                    // gives "%15".
                    mCustomTipPercent.setText("%" + (int) ((Double.parseDouble(mCustomTip.getText().toString()) / getArguments().getDouble("total", 0)) * 100));
                } else {
                    mCustomTipPercent.setText("");
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Set after the watcher is added so the percent label is filled for the initial value,
        // e.g. a current tip of 0 shows "0.0" and "%0" for a nonzero total.
        mCustomTip.setText("" + getArguments().getDouble("currentTip"));

        return view;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Dismisses itself because the base onClick does not when a listener is set; the host must
        // be a BaseActivity.
        dialog.dismiss();

        ((BaseActivity)getActivity()).showProgress();
        OrderModel order = new Order(getActivity()).getOrder();
        // Empty input or a lone "." is saved as 0. Commas are removed so a grouped value like
        // "1,200.00" parses.
        if (mCustomTip.getText().toString().equals("") || mCustomTip.getText().toString() == null
                || mCustomTip.getText().toString().equals("."))
                mCustomTip.setText("0");
        order.setTip(Double.parseDouble(mCustomTip.getText().toString().replace(",", "")));
        UpdateOrderRest rest = new UpdateOrderRest(getActivity(), mRestListener, order);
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

    private AdapterView.OnItemClickListener mOnSelectTipListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Records the choice and refreshes the rows so the check mark moves.
            mAdapter.setSelected(position);
            mAdapter.notifyDataSetChanged();
            // Commas are removed so the watcher can parse the text; setting it fires the watcher,
            // whose computed label the next line replaces with the preset's own, e.g. "%20".
            mCustomTip.setText(mAdapter.getSelectedTip().getPrice(getArguments().getDouble("total", 0)).replaceAll(",", ""));
            mCustomTipPercent.setText(mAdapter.getSelectedTip().getPercent());
        }
    };
}
