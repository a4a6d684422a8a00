/*
 * Keeps one cart for the whole process in a static field. The first instance created loads it from
 * the "Cart" preferences, and every setCart writes it back. Later instances reuse the cart already
 * in memory without reading storage.
 */
package com.garrolia.controllers.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garrolia.models.cart.CartModel;

public class Cart extends BaseLocalController {

	private SharedPreferences mPref;

	private static CartModel mCart;

	public Cart(Context context) {
		this.mPref = (context.getApplicationContext()).getSharedPreferences("Cart", Context.MODE_PRIVATE);

		if (mCart == null)
			load();
	}

	public void setCart(CartModel cart) {
		mCart = cart;
		save();
	}

	public CartModel getCart() {
		return mCart;
	}

	@Override
	public void save() {
		Editor editor = mPref.edit();
		editor.putString("cart", mCart.toString());
		editor.apply();
	}

	@Override
	public void load() {
		// When nothing is stored, the default is a freshly constructed CartModel in serialized
		// form, so the first run parses that model.
		mCart = CartModel.fromString(mPref.getString("cart", new CartModel().toString()), CartModel.class);
	}

}
