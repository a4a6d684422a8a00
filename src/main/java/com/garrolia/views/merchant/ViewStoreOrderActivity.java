/*
 * Shows one store order. onCreate reads the ids from the intent, GetOrderRest fetches the order
 * every time the activity starts, and mGetOrderListener fills both header rows and sets an
 * OrderItemsAdapter for the items. The static instance lets other code ask a started screen to
 * reload through getOrders, which skips any other order id.
 */
package com.garrolia.views.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.order.GetOrderRest;
import com.garrolia.models.order.OrderModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.checkout.OrderItemsAdapter;

/**
 * One order of a store, opened with the extras order_id and store_id: the customer
 * (row_store_order_header) and the order's details (row_store_order_details) as list headers,
 * then its items and totals.
 */
public class ViewStoreOrderActivity extends BaseActivity {
	/**
	 * Set in onStart and cleared in onStop, so getInstance returns null whenever the activity is
	 * not started.
	 */
	private static ViewStoreOrderActivity mInstance;

	private ListView mList;
	private View mHeader;
	private View mDetails;

	private int mOrderId;
	private int mStoreId;

	public static ViewStoreOrderActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, and that 0 is then sent in the request.
		mOrderId = getIntent().getIntExtra("order_id", 0);
		mStoreId = getIntent().getIntExtra("store_id", 0);
		setContentView(R.layout.activity_view_store_order, true);
	}

	@Override
	protected void initializeViews() {
		mList = (ListView) findViewById(R.id.list);
		mHeader = getLayoutInflater().inflate(R.layout.row_store_order_header, null);
		mDetails = getLayoutInflater().inflate(R.layout.row_store_order_details, null);
		// Both headers are added here, before the listener ever sets an adapter. Passing false as
		// isSelectable makes them unclickable.
		mList.addHeaderView(mHeader, null, false);
		mList.addHeaderView(mDetails, null, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		mInstance = this;
		// Every start, including a return from another screen, fetches the order again, so the
		// screen follows changes made on the server.
		getOrders(mOrderId);
	}

	@Override
	public void onStop() {
		super.onStop();
		mInstance = null;
	}

	/**
	 * Reloads the order when orderId is the one shown; other ids are ignored.
	 */
	public void getOrders(Integer orderId) {
		// orderId is boxed: a null id is skipped, and a non-null id is unboxed to compare with the
		// int field. For example, getOrders(42) reloads only when mOrderId is 42.
		if (orderId != null && orderId == mOrderId) {
			showProgress();
			// Progress is shown before the request, and both onSuccess and onFailure hide it
			// again.
			new GetOrderRest(this, mGetOrderListener, mStoreId, mOrderId, false).execute();
		}
	}

	private void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	private RestListener mGetOrderListener = new RestListener() {
		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			// body is cast without a check, so the response for this listener must hold an
			// OrderModel.
			OrderModel order = (OrderModel) response.body;

			setText(mHeader, R.id.customer_name, order.getUser().getName());
			setText(mHeader, R.id.customer_phone, order.getUser().getPhone());
			setText(mDetails, R.id.state, order.getStateText());
			mDetails.findViewById(R.id.state).setBackgroundColor(order.getStateColor());
			setText(mDetails, R.id.order_time, order.getCreatedAt());
			// A null payment shows as empty text.
			setText(mDetails, R.id.payment_type, order.getPayment() == null ? "" : order.getPayment().getFormattedType());
			setText(mDetails, R.id.delivery_type, order.isPickup() ? "Pickup" : "Delivery");
			// The address is left empty for pickup orders and for deliveries that have no shipping
			// address.
			setText(mDetails, R.id.address, order.isPickup() || order.getShippingAddress() == null ? "" : order.getShippingAddress().getFullAddress());
			setText(mDetails, R.id.notes, order.getNotes());

			// A new adapter on each success replaces the old items, while the two header views
			// stay in place.
			mList.setAdapter(new OrderItemsAdapter(getLayoutInflater(), order, true));
			hideProgress();
		}

		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
			// Only the progress is hidden; the headers and items keep what they showed before.
			hideProgress();
		}
	};
}
