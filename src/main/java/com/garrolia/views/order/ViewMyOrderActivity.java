/*
 * Loads one order with GetOrderRest on every start. It writes the order's state, time, payment,
 * delivery type and address into a header view, then lists its lines with OrderItemsAdapter. The
 * two ids come from the launching intent and stay fixed for the activity's life. getOrders takes
 * an id so that a caller holding getInstance can ask for a reload, but only a matching id sends a
 * request. The spinner shown before each request is hidden by either reply.
 */
package com.garrolia.views.order;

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
 * One of the user's orders, opened with the extras order_id and store_id: its details as the
 * list header (row_my_order_details), then its items, notes and totals.
 */
public class ViewMyOrderActivity extends BaseActivity {
	/**
	 * Set in onStart and cleared in onStop, so getInstance returns null whenever the activity is
	 * not started.
	 */
	private static ViewMyOrderActivity mInstance;

	private ListView mList;
	private View mDetails;

	private int mOrderId;
	private int mStoreId;

	public static ViewMyOrderActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrderId = getIntent().getIntExtra("order_id", 0);
		// A missing extra leaves 0 for that id, and 0 is then sent in the request as is.
		mStoreId = getIntent().getIntExtra("store_id", 0);
		setContentView(R.layout.activity_view_order, true);
	}

	@Override
	protected void initializeViews() {
		mList = (ListView) findViewById(R.id.list);
		mDetails = getLayoutInflater().inflate(R.layout.row_my_order_details, null);
		// The header is added as not selectable, so taps on it are not treated as item taps.
		mList.addHeaderView(mDetails, null, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		mInstance = this;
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
		// The null check comes first because comparing a null Integer with an int would unbox it
		// and throw a NullPointerException.
		if (orderId != null && orderId == mOrderId) {
			showProgress();
			// save is false: the checkout's current order must not be replaced.
			new GetOrderRest(this, mGetOrderListener, mStoreId, mOrderId, false).execute();
		}
	}

	private void setText(int id, String text) {
		((TextView) mDetails.findViewById(id)).setText(text);
	}

	private RestListener mGetOrderListener = new RestListener() {
		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			OrderModel order = (OrderModel) response.body;

			setText(R.id.state, order.getStateText());
			((TextView) mDetails.findViewById(R.id.state)).setTextColor(order.getStateColor());
			setText(R.id.order_time, order.getCreatedAt());
			// A missing payment or address shows an empty field rather than failing. The delivery
			// line falls back to "Delivery" whenever isPickup is false.
			setText(R.id.payment_type, order.getPayment() == null ? "" : order.getPayment().getFormattedType());
			setText(R.id.delivery_type, order.isPickup() ? "Pickup" : "Delivery");
			setText(R.id.address, order.getShippingAddress() == null ? "" : order.getShippingAddress().getFullAddress());

			// A new adapter is set on every success, so a reload replaces the items shown rather
			// than adding to them.
			mList.setAdapter(new OrderItemsAdapter(getLayoutInflater(), order, false));
			hideProgress();
		}

		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
			// On failure the header keeps whatever the last success wrote, or the layout's own
			// text if nothing has loaded yet.
			hideProgress();
		}
	};
}
