/*
 * Supplies order rows and tracks, per order id, whether a row is updating, which shows its loading
 * view. Each row's state button is tagged with its position and this adapter's date offset. It is
 * wired to the listener given at construction, which reads that tag to find the order. setOrders,
 * addOrder, updateOrder, removeOrder and setIsUpdating change data only; callers must call
 * notifyDataSetChanged themselves.
 */
package com.garrolia.views.merchant;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.order.SimpleOrderModel;

import java.util.ArrayList;
import java.util.Arrays;

public class StoreOrdersAdapter extends BaseAdapter {
	/**
	 * Carried as the button's tag. position is the row's index at the time its view was built.
	 */
	public static class StoreOrderInfoHolder {
		public int position;
		public int dateOffset;

		public StoreOrderInfoHolder(int position, int dateOffset) {
			this.position = position;
			this.dateOffset = dateOffset;
		}
	}

	/**
	 * Copied unchanged into every row's holder.
	 */
	private final int mDateOffset;

	private Context mContext;
	private LayoutInflater mInflater;

	// list of orders
	private ArrayList<SimpleOrderModel> mOrders = new ArrayList<SimpleOrderModel>();
	private SparseBooleanArray mUpdatingOrders;

	// listeners
	private View.OnClickListener mOnActionChangeStateListener;

	public StoreOrdersAdapter(Context context, int dateOffset, View.OnClickListener changeStateListener) {
		mDateOffset = dateOffset;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUpdatingOrders = new SparseBooleanArray();
		mOnActionChangeStateListener = changeStateListener;
	}

	public int getDateOffset() {
		return mDateOffset;
	}

	/**
	 * Replaces the whole list and drops all updating flags.
	 */
	public void setOrders(SimpleOrderModel[] orders) {
		mOrders.clear();
		mOrders.addAll(Arrays.asList(orders));
		mUpdatingOrders.clear();
	}

	public void setIsUpdating(Integer orderId, boolean isLoading) {
		// A later call for the same id overwrites the earlier value. Flags stay after an order's
		// row is removed and are cleared only by setOrders.
		mUpdatingOrders.append(orderId, isLoading);
	}

	protected boolean isLoading(int orderId) {
		// An id that was never flagged counts as not loading.
		return mUpdatingOrders.get(orderId, false);
	}

	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public SimpleOrderModel getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the row position, not the order id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call. That is why a closed row's hidden button never
		// needs to be shown again.
		view = mInflater.inflate(R.layout.row_store_order, null);
		SimpleOrderModel order = getItem(position);

		((TextView) view.findViewById(R.id.user_name)).setText(order.getUser().getName());
		((TextView) view.findViewById(R.id.state)).setText(order.getStateText() + ": " + order.getUpdatedAt());
		((TextView) view.findViewById(R.id.price)).setText("Total: " + order.getTotal(mContext.getString(R.string.currency)) + " (" + order.getItemIds().length + " item" + (order.getItemIds().length > 1 ? "s)" : ")"));

		((Button) view.findViewById(R.id.action_change_state)).setText(getNextStateText(order.getState()));
		view.findViewById(R.id.action_change_state).setTag(new StoreOrderInfoHolder(position, mDateOffset));
		view.findViewById(R.id.action_change_state).setOnClickListener(mOnActionChangeStateListener);

		// Closed orders have no next state, so their button is hidden and made unclickable.
		if (order.getState() == SimpleOrderModel.STATE_CLOSED) {
			view.findViewById(R.id.action_change_state).setVisibility(View.GONE);
			view.findViewById(R.id.action_change_state).setClickable(false);
		}

		((TextView) view.findViewById(R.id.state)).setBackgroundColor(order.getStateColor());

		if (isLoading(order.getId())) {
			view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.loading).setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Any state not listed here, such as closed, gets an empty label.
	 */
	private String getNextStateText(int currentState) {
		String text = "";

		switch (currentState) {
			case SimpleOrderModel.STATE_PLACED:
				text = "Set Confirmed";
				break;
			case SimpleOrderModel.STATE_CONFIRMED:
				text = "Set Ready";
				break;
			case SimpleOrderModel.STATE_AVAILABLE:
				text = "Set Delivered";
				break;
			case SimpleOrderModel.STATE_DELIVERED:
				text = "Set Closed";
				break;
		}

		return text;
	}

	/**
	 * Only the first order with a matching id is replaced. Nothing changes when no order matches.
	 */
	public void updateOrder(SimpleOrderModel order) {
		for (int i = 0; i < mOrders.size(); i++) {
			if (mOrders.get(i).getId().equals(order.getId())) {
				mOrders.set(i, order);
				break;
			}
		}
	}

	/**
	 * Only the first order with a matching id is removed. Nothing changes when no order matches.
	 */
	public void removeOrder(SimpleOrderModel order) {
		for (int i = 0; i < mOrders.size(); i++) {
			if (mOrders.get(i).getId().equals(order.getId())) {
				mOrders.remove(i);
				break;
			}
		}
	}

	/**
	 * The int id is boxed for the equals comparison against each order's id.
	 */
	public boolean hasOrderItem(int id) {
		for (SimpleOrderModel order : mOrders) {
			if (order.getId().equals(id))
				return true;
		}

		return false;
	}

	/**
	 * New orders go to the top of the list.
	 */
	public void addOrder(SimpleOrderModel order) {
		mOrders.add(0, order);
	}
}
