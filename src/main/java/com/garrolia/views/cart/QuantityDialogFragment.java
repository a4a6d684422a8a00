/*
 * A dialog that lets the user pick a whole-number quantity for one cart item with plus and minus
 * buttons, and reports it through a QuantityListener when the positive button is pressed.
 * newInstance packs the base dialog's title, cancellable flag and button label into the arguments,
 * together with the item id and starting quantity. onAttach builds the content view from those
 * arguments. The constructor registers the fragment as its own button listener. The number in the
 * text view is the only quantity state and is parsed back on each click.
 */
package com.garrolia.views.cart;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.views.dialog.BaseDialogFragment;

public class QuantityDialogFragment extends BaseDialogFragment implements BaseDialogFragment.BaseDialogListener {

	public static QuantityDialogFragment newInstance(QuantityListener ql, int item_id, int prevQuantity) {
		QuantityDialogFragment frag = new QuantityDialogFragment();
		
		Bundle data = new Bundle();
		data.putString("TITLE", "Set Quantity");
		data.putBoolean("CANCELLABLE", true);
		data.putString("POSITIVE_BUTTON", "Set");

		data.putInt("itemId", item_id);
		data.putInt("quantity", prevQuantity);
		frag.setArguments(data);
		// The listener lives in a field rather than in the arguments, so it is lost if the system
		// recreates the fragment.
		frag.setQuantityListener(ql);
		
		return frag;
	}

	/**
	 * Listener that's notified when a quantity is set for an item
	 */
	public interface QuantityListener {
		public void onQuantitySet(int itemId, int quantity);
	}
	
	
	protected QuantityListener mQuantityListener;
	protected View mView;
	protected TextView mValue;
	protected ImageButton mIncrease;
	protected ImageButton mDecrease;
	
	protected void setQuantityListener(QuantityListener listener) {
		this.mQuantityListener = listener;
	}
	
	public QuantityDialogFragment() {
		super();

		// Set this Fragment as a Listener to receive dialog button click events
		setListener(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The view is built on every attach, so a re-attach inflates a fresh view and resets the
		// shown value to the argument quantity.
		super.setView(getQuantityView());
		super.onAttach(activity);
	}
	
	private View getQuantityView() {
		mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_quantity, null);
		
		mValue = (TextView) mView.findViewById(R.id.value);
		mIncrease = (ImageButton) mView.findViewById(R.id.action_increase);
		mDecrease = (ImageButton) mView.findViewById(R.id.action_decrease);
		
		// Falls back to 1 when there is no "quantity" argument; concatenating with "" turns the
		// int into text.
		mValue.setText(getArguments().getInt("quantity", 1) +"");
		
		mIncrease.setOnClickListener(mOnIncreaseClick);
		mDecrease.setOnClickListener(mOnDecreaseClick);
		
		return mView;
	}
	
	private View.OnClickListener mOnDecreaseClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int value = Integer.parseInt(mValue.getText().toString()) - 1;
			// Clamps at 1: from 3 a press gives 2, and from 1 it stays 1.
			if (value < 1) value = 1;

			mValue.setText(value +"");
		}
	};
	
	
	private View.OnClickListener mOnIncreaseClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// There is no upper bound; each press adds one to the parsed value.
			mValue.setText((Integer.parseInt(mValue.getText().toString()) + 1) +"");
		}
	};


	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// The item id comes from the dialog's arguments and the quantity from the text view; the
		// dialog is dismissed whether or not a listener is set.
		if (mQuantityListener != null)
			mQuantityListener.onQuantitySet(dialog.getArguments().getInt("itemId"), Integer.parseInt(mValue.getText().toString()));
		dialog.dismiss();
	}


	/**
	 * Negative and neutral clicks take no action; the dialog has only the positive button
	 * configured.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}	


	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
	}
}
