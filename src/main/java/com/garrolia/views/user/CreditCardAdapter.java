/*
 * Lists saved credit cards from an array, optionally with an "add card" row first. With that row,
 * position 0 gives null, which is shown as the add-card label, and each later position reads one
 * index back in the array.
 */
package com.garrolia.views.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.CreditCardModel;

public class CreditCardAdapter extends BaseAdapter {
	
	private CreditCardModel[] mCreditCards;
	private LayoutInflater mInflater;
	private boolean mAddCard = false;
	
	public CreditCardAdapter(LayoutInflater inflater) {
		super();
		mInflater = inflater;
		// An empty array instead of null lets getCount return 0, or 1 with the add row, before
		// setCreditCards is called.
		mCreditCards = new CreditCardModel[]{};
	}
	
	public CreditCardAdapter(LayoutInflater inflater, boolean addCard) {
		this(inflater);
		mAddCard = addCard;
	}
	
	public void setCreditCards(CreditCardModel[] creditCards) {
		mCreditCards = creditCards;
	}
	
	public int getCount() {
		return mAddCard ? mCreditCards.length + 1 : mCreditCards.length;
	}

	public CreditCardModel getItem(int position) {
		// Example with the add row and two cards: getCount is 3, position 0 gives null, and
		// position 2 gives mCreditCards[1].
		return mAddCard ? (position == 0 ? null : mCreditCards[position-1]) : mCreditCards[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the label is always set on a fresh view.
		View item = mInflater.inflate(R.layout.row_credit_card, null);
		CreditCardModel card = getItem(position);
		if (card == null) {
			((TextView) item.findViewById(R.id.card)).setText(R.string.action_add_credit_card);
		} else {
			((TextView) item.findViewById(R.id.card)).setText(card.getCardDetails());
		}
		return item;
	}

}
