/*
 * Hosts a two-page ViewPager for the current store: page 0 holds a CurrentStoreOrdersFragment and
 * page 1 a ClosedStoreOrdersFragment. The activity closes itself whenever the user is not logged
 * in. getOrders either reloads both pages or fetches one order and hands it to both pages'
 * updateOrder, so each page can add, replace or drop that row. The static instance is set in
 * onStart and cleared in onStop, so getInstance returns null while the activity is stopped.
 */
package com.garrolia.views.merchant;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.order.GetOrderRest;
import com.garrolia.models.order.SimpleOrderModel;
import com.garrolia.views.BaseActivity;

public class StoreOrdersActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static StoreOrdersActivity mInstance;

	private MerchantOrdersPager mAdapter;
	private ViewPager mPager;

	private GetOrderRest mOrderRest;

	private Credentials mCredentials;
	private Menu mMenu;

	public static StoreOrdersActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_store_orders, true);
		mCredentials = new Credentials(this);
		mMenu = new Menu(this);

		// When logged out the activity finishes before the pager is built, so mAdapter stays null.
		// onStart checks login again.
		if (!mCredentials.isLoggedIn()) {
			finish();
		} else {
			mAdapter = new MerchantOrdersPager(getSupportFragmentManager());

			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);
			mPager.setOnPageChangeListener(this);
		}
	}

	@Override
	protected void initializeViews() {
	}

	/**
	 * A null id reloads both pages. Otherwise only that order is fetched, and the reply goes
	 * through GetOrderListener.
	 */
	public void getOrders(Integer orderId) {
		if (orderId == null) {
			((CurrentStoreOrdersFragment) mAdapter.getItem(0)).getOrders();
			((ClosedStoreOrdersFragment) mAdapter.getItem(1)).getOrders();

		} else {
			mOrderRest = new GetOrderRest(this, new GetOrderListener(orderId), mMenu.getCurrentStore().getId(), orderId, false);
			mOrderRest.execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reads the current store's name from Menu, so a current store must be set by the time the
		// activity starts.
		setActionTitle(mMenu.getCurrentStore().getName());
		mInstance = this;

		if (!mCredentials.isLoggedIn()) {
			finish();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();

		mInstance = null;
	}

	/**
	 * Keeps the requested id so both pages can match their row even when the reply carries no
	 * order.
	 */
	private class GetOrderListener implements RestListener {
		private int mOrderId;

		public GetOrderListener(int orderId) {
			mOrderId = orderId;
		}

		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			SimpleOrderModel order = (SimpleOrderModel) response.body;
			((CurrentStoreOrdersFragment) mAdapter.getItem(0)).updateOrder(mOrderId, order);
			((ClosedStoreOrdersFragment) mAdapter.getItem(1)).updateOrder(mOrderId, order);

			mOrderRest = null;
		}

		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
			// Failures are forwarded too, so the row's updating flag is still cleared. A failure's
			// body is error text, so no order is passed, which changes no rows.
			SimpleOrderModel order = null;
			((CurrentStoreOrdersFragment) mAdapter.getItem(0)).updateOrder(mOrderId, order);
			((ClosedStoreOrdersFragment) mAdapter.getItem(1)).updateOrder(mOrderId, order);

			mOrderRest = null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Choosing page 1 scrolls the closed-orders list back to its top.
		if (position == 1) {
			((ClosedStoreOrdersFragment) mAdapter.getItem(1)).scrollToTop();
		}
	}
}
