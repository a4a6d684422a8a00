/*
 * Turns the cart item in the "item" extra back into a CartItem and hands its product and
 * selections to a ProductFragment. As a PriceCheck, the activity forwards price-check requests
 * from the option and modifier dialogs to that fragment.
 */
package com.garrolia.views.product;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garrolia.R;
import com.garrolia.models.cart.CartModel;
import com.garrolia.views.BaseActivity;

/**
 * Edits the cart line given as JSON in the "item" extra with a ProductFragment in
 * activity_edit_item. The fragment's Save updates the line and finishes with "open_cart".
 */
public class EditItemActivity extends BaseActivity implements PriceCheck {

	private ProductFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_item, true);

		CartModel.CartItem item = CartModel.CartItem.fromString(getIntent().getStringExtra("item"), CartModel.CartItem.class);
		FragmentManager fm = getSupportFragmentManager();
		// A recreated activity gets its fragment back from the manager.
		mFragment = (ProductFragment) fm.findFragmentByTag("product_info");
		if(mFragment == null) {
			mFragment = new ProductFragment();
			// The product is set only when a new fragment is made here.
			mFragment.setProduct(item.getProduct());
			fm.beginTransaction().replace(R.id.myfragment, mFragment, "product_info").commit();
		}
		// Runs on every create, including after recreation, so the fragment gets the item's
		// selections again each time.
		mFragment.setSelectedItems(item);
	}

	@Override
	protected void initializeViews() {
	}

	@Override
	public void doPriceCheck() {
		// mFragment is assigned in onCreate, so this works only after onCreate has run.
		mFragment.doPriceCheck();
	}
}
