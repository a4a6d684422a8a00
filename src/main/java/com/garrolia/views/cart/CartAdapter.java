/*
 * Turns a cart model into list rows: each row is one inflated container holding a title line with
 * the product name and price, one line per chosen option, and a closing quantity line with the
 * item's price. Count and items are read straight from the cart's item list. A cart passed to
 * setCart appears only after the owner calls notifyDataSetChanged. Prices use a currency string
 * read once from resources at construction.
 */
package com.garrolia.views.cart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.cart.CartModel;

public class CartAdapter extends BaseAdapter {
	private CartModel mCart;
	protected String mCurrency;
	protected LayoutInflater mInflater;

	public CartAdapter(LayoutInflater layoutInflater, CartModel cart) {
		this.mInflater = layoutInflater;
		this.mCart = cart;
		
		this.mCurrency = mInflater.getContext().getString(R.string.currency);
	}

	@Override
	public int getCount() {
		return this.mCart.getItems().size();
	}

	@Override
	public CartModel.CartItem getItem(int position) {
		return this.mCart.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position serves as the id, so ids do not follow an item when a reload reorders
		// or removes items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused; the casts below
		// rely on the row layout's root being a ViewGroup.
		View view = this.mInflater.inflate(R.layout.row_cart_item, null);
		CartModel.CartItem item = this.getItem(position);

		((ViewGroup) view).addView(this.getTitleLine(item.getProduct().getName(), item.getProduct().getPrice(this.mCurrency)));
		for (CartModel.CartOptionModel option : item.getOptions()) {
			String name = "- "+ option.getProductOptionValue().getName();
			// The modifier line is added only for a non-empty name: value "Large" with modifier ""
			// gives "- Large", with "Extra" gives "- Large\n-- Extra".
			if (option.getProductOptionModifier().getName().length() > 0)
				name += "\n-- " + option.getProductOptionModifier().getName();
			((ViewGroup) view).addView(this.getLine(name, option.getPrice(this.mCurrency)));
		}
		
		((ViewGroup) view).addView(this.getLine("qty: "+ item.getQuantity(), item.getPrice(this.mCurrency)));
		
		return view;
	}

	protected View getTitleLine(String name, String price) {
		View view = this.mInflater.inflate(R.layout.row_cart_item_title_line, null);

		((TextView) view.findViewById(R.id.name)).setText(name);
		((TextView) view.findViewById(R.id.price)).setText(price);
		
		return view;
	}

	protected View getLine(String name, String price) {
		View view = this.mInflater.inflate(R.layout.row_cart_item_line, null);

		((TextView) view.findViewById(R.id.name)).setText(name);
		((TextView) view.findViewById(R.id.price)).setText(price);
		
		return view;
	}
	
	public void setCart(CartModel cart) {
		this.mCart = cart;
	}
}
