/*
 * Shows the signed-in user's order history from GetOrderHistoryRest and opens ViewMyOrderActivity
 * for a tapped row. Every onStart fetches the orders again, or starts LoginActivity when no one is
 * signed in. If the user returns still signed out, onRestart finishes the screen. Each successful
 * reply replaces mOrders, which the anonymous adapter reads on every call, so the adapter must be
 * notified after each replacement. After any reply, success or failure, showNoOrders switches
 * between the empty message and the list by that array's length.
 */
package com.garrolia.views.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.order.GetOrderHistoryRest;
import com.garrolia.models.order.SimpleOrderModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.user.LoginActivity;

/**
 * The signed-in user's orders. A tap opens the order's details.
 */
public class MyOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set in onStart and cleared in onStop, so getInstance returns null whenever the activity is
	 * not started.
	 */
	private static MyOrdersActivity mInstance;

	private ListView mList;
	private TextView mEmptyMessage;
	/**
	 * Starts as an empty array rather than null, so the adapter's count and the length checks in
	 * getOrders and showNoOrders work before the first reply.
	 */
	private SimpleOrderModel[] mOrders = new SimpleOrderModel[0];

	private Credentials mCredentials;

	public static MyOrdersActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made before the layout, so it exists when onStart checks the sign-in.
		mCredentials = new Credentials(this);
		setContentView(R.layout.activity_list_orders, true);
	}

	@Override
	protected void initializeViews() {
		mEmptyMessage = (TextView) findViewById(R.id.empty_orders);
		mList = (ListView) findViewById(R.id.listview);
		// Field initializers run before onCreate, so mAdapter already exists here. It holds no
		// rows of its own and reads mOrders whenever the list asks.
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		mInstance = this;

		// Runs on every start, so coming back from an order's details or from signing in reloads
		// the list.
		if (mCredentials.isLoggedIn())
			getOrders();
		else if (!isFinishing())
			startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Closes the list when the user came back without signing in.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (!mCredentials.isLoggedIn())
			finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		mInstance = null;
	}

	public void getOrders() {
		// The spinner only shows while the list is empty, so a refresh keeps the rows on screen.
		if (mOrders.length == 0) showProgress();
		new GetOrderHistoryRest(this, mGetOrdersListener).execute();
	}

	private void showNoOrders() {
		// For example, after a failed first load the array is still empty, so only the message
		// shows. With one or more orders the message is hidden.
		mEmptyMessage.setVisibility(mOrders.length == 0 ? View.VISIBLE : View.GONE);
		mList.setVisibility(mOrders.length == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(v.getContext(), ViewMyOrderActivity.class);
		// position indexes mOrders directly because this list has no header rows.
		intent.putExtra("order_id", mOrders[position].getId());
		intent.putExtra("store_id", mOrders[position].getStoreId());
		startActivity(intent);
	}

	private RestListener mGetOrdersListener = new RestListener() {
		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			// The reply body is cast to SimpleOrderModel[] and replaces the whole array. A body of
			// any other type throws here.
			mOrders = (SimpleOrderModel[]) response.body;
			mAdapter.notifyDataSetChanged();

			hideProgress();
			showNoOrders();
		}

		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
			// A failed refresh keeps the previous orders, so rows already on screen stay.
			hideProgress();
			showNoOrders();
		}
	};

	/**
	 * One row_my_order per order: store, state in its colour, time ordered and total.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mOrders.length;
		}

		@Override
		public SimpleOrderModel getItem(int position) {
			return mOrders[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call, and the recycled view passed in is never
			// reused.
			view = getLayoutInflater().inflate(R.layout.row_my_order, null);
			SimpleOrderModel order = getItem(position);

			((TextView) view.findViewById(R.id.store_name)).setText(order.getStore().getName());
			((TextView) view.findViewById(R.id.state)).setText(order.getStateText());
			((TextView) view.findViewById(R.id.state)).setTextColor(order.getStateColor());
			((TextView) view.findViewById(R.id.order_time)).setText(order.getCreatedAt());
			((TextView) view.findViewById(R.id.total)).setText(order.getTotal(getString(R.string.currency)));
			return view;
		}
	};
}
