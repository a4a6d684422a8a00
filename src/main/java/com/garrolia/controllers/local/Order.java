/*
 * Holds the order in progress in a static field, saved under "order" in the "order" preferences.
 * The last delivery address and the last payment method are kept under their own keys and read
 * from storage on each call. getOrder never returns null: it creates a new OrderModel when load
 * found none.
 */
package com.garrolia.controllers.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garrolia.models.AddressModel;
import com.garrolia.models.order.OrderModel;

public class Order extends BaseLocalController {

	private SharedPreferences mPref;

	private static OrderModel mOrder;

	public Order(Context context) {
		this.mPref = (context.getApplicationContext()).getSharedPreferences("order", Context.MODE_PRIVATE);
		if (mOrder == null)
			load();
	}

	public void setOrder(OrderModel order) {
		mOrder = order;
		save();
	}

	public OrderModel getOrder() {
		if (mOrder == null)
			mOrder = new OrderModel();
		return mOrder;
	}

	public AddressModel getLastDeliveryAddress() {
		return AddressModel.fromString(mPref.getString("last_address", ""), AddressModel.class);
	}

	public void setLastDeliveryAddress(AddressModel address) {
		Editor editor = mPref.edit();
		editor.putString("last_address", address.toString());
		editor.apply();
	}
	
	public void setLastPaymentMethod(int type) {
		Editor editor = mPref.edit();
		editor.putInt("last_payment", type);
		editor.apply();
	}
	
	public int getLastPaymentMethod() {
		// Returns 0 when no payment method has been stored.
		return mPref.getInt("last_payment", 0);
	}

	@Override
	protected void save() {
		Editor editor = mPref.edit();
		editor.putString("order", mOrder.toString());
		editor.apply();
	}

	@Override
	protected void load() {
		mOrder = OrderModel.fromString(mPref.getString("order", ""), OrderModel.class);
	}

}
