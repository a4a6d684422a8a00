/*
 * Lists the current store's open orders and lets a merchant move each one to its next state. On
 * every start it requests the store's "open" orders and loads the reply into a StoreOrdersAdapter,
 * showing an empty message when there are none. Each row's button goes to mChangeStateListener.
 * For a placed order it first asks for an estimated time; for later states it sends the change
 * request at once. While a request is pending, the row is flagged as updating. The flag clears
 * when updateOrder delivers the refreshed order, which replaces, removes or inserts the row.
 */
package com.garrolia.views.merchant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.order.ChangeOrderStateRest;
import com.garrolia.controllers.web.order.GetOrderHistoryRest;
import com.garrolia.controllers.web.order.GetOrderRest;
import com.garrolia.helpers.printer.PrinterHelper;
import com.garrolia.models.order.OrderModel;
import com.garrolia.models.order.SimpleOrderModel;
import com.garrolia.views.BaseFragment;
import com.garrolia.views.checkout.SimpleMenuAdapter;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;
import com.starmicronics.stario.StarIOPortException;

public class CurrentStoreOrdersFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String DIALOG_ETA = "eta_menu";

	/**
	 * Holds the fragment whose view exists. It is set in onCreateView and cleared in
	 * onDestroyView, so getInstance called after the view is gone builds a new fragment that has
	 * no view.
	 */
	private static CurrentStoreOrdersFragment mInstance;

	private StoreOrdersAdapter mAdapter;
	private Menu mMenu;
	private TextView mEmptyMessage;
	private ListView mList;

	private GetOrderHistoryRest mOrdersRest;

	public static CurrentStoreOrdersFragment getInstance() {
		if (mInstance == null) {
			mInstance = new CurrentStoreOrdersFragment();
		}

		return mInstance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The date offset is 0, so every row's holder passes 0 on to the state-change requests.
		mAdapter = new StoreOrdersAdapter(getActivity(), 0, mChangeStateListener);
		mMenu = new Menu(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_current_orders, null);

		mEmptyMessage = (TextView) root.findViewById(R.id.empty_orders);
		mList = (ListView) root.findViewById(R.id.listview);
		mList.setOnItemClickListener(this);
		mList.setAdapter(mAdapter);

		// A fragment made by the framework rather than by getInstance also becomes the shared
		// instance once its view exists.
		mInstance = this;

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		getOrders();
	}

	@Override
	public void onDestroyView() {
		// Cleared before the view is torn down, so getInstance no longer returns a fragment
		// without a view.
		mInstance = null;
		super.onDestroyView();
	}

	/**
	 * Shows the entries of R.array.order_eta_list as a dialog. The chosen entry, together with
	 * this order and offset, is handled by OnEtaItemClickListener.
	 */
	private void displayEstimatedTimeDialog(SimpleOrderModel order, int dateOffset) {
		ListView list = new ListView(getActivity());
		SimpleMenuAdapter adapter = new SimpleMenuAdapter(getActivity(), getResources().getStringArray(R.array.order_eta_list));

		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnEtaItemClickListener(order, dateOffset));

		SimpleCustomDialogFragment frag = SimpleCustomDialogFragment.newInstance("Select Estimated Time", null, null, list, true);
		showDialog(frag, DIALOG_ETA);
	}

	@Override
	public String getTitle() {
		return "Open";
	}

	public void getOrders() {
		// The spinner appears only when the list is empty, so a refresh over existing rows keeps
		// them visible.
		if (mAdapter.getCount() == 0) showProgress();
		// Needs Menu to have a current store. The reference is held until either listener callback
		// clears it.
		mOrdersRest = new GetOrderHistoryRest(getActivity(), mGetOrdersListener, mMenu.getCurrentStore().getId(), "open");
		mOrdersRest.execute();
	}

	/**
	 * If the id is already listed, a null order leaves the row as it is, a closed order removes
	 * it, and any other order replaces it. The updating flag is cleared in each of these cases. An
	 * unlisted id inserts a non-null order at the top and ignores null. Example: id 7 is listed
	 * and comes back closed, so its row is removed and its flag is set to false.
	 */
	public void updateOrder(int orderId, SimpleOrderModel order) {
		if (mAdapter.hasOrderItem(orderId)) {

			if (order != null) {
				if (order.getState() == SimpleOrderModel.STATE_CLOSED) {
					mAdapter.removeOrder(order);
				} else {
					mAdapter.updateOrder(order);
				}
			}

			mAdapter.setIsUpdating(orderId, false);

		} else if (order != null) {
			mAdapter.addOrder(order);
		}

		mAdapter.notifyDataSetChanged();
		showNoOrders();
	}

	private void showNoOrders() {
		if (mAdapter.getCount() == 0) {
			mEmptyMessage.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		} else {
			mEmptyMessage.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Any exception while reading the row or starting the activity is caught and dropped, so a
		// failing tap does nothing.
		try {
			SimpleOrderModel item = mAdapter.getItem(position);

			Intent intent = new Intent(v.getContext(), ViewStoreOrderActivity.class);
			intent.putExtra("order_id", item.getId());
			intent.putExtra("store_id", item.getStore().getId());
			startActivity(intent);

		} catch (Exception e) {
		}
	}

	/**
	 * Receives the full order fetched after a confirm. Its body is cast to OrderModel and printed.
	 * Printer port errors are only logged, and a failed fetch is ignored.
	 */
	private RestListener mGetFullOrderListener = new RestListener() {
		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			try {
				PrinterHelper.printOrder(getActivity(), (OrderModel) response.body);
			} catch (StarIOPortException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
		}
	};

	/**
	 * Remembers which order and date offset the open estimated-time dialog belongs to.
	 */
	public class OnEtaItemClickListener implements AdapterView.OnItemClickListener {
		private SimpleOrderModel mOrder;
		private int mDateOffset;

		public OnEtaItemClickListener(SimpleOrderModel order, int dateOffset) {
			mOrder = order;
			mDateOffset = dateOffset;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String estimated_time = null;
			// Position 0 sends no estimated time (null). Any other position sends that entry's
			// text, so position 2 sends the third string of the array.
			if (position > 0) {
				estimated_time = getResources().getStringArray(R.array.order_eta_list)[position];
			}

			hideDialog(DIALOG_ETA);
			// The row shows its loading state while the confirm request runs. That request has no
			// listener, so the flag stays set until updateOrder or setOrders clears it.
			mAdapter.setIsUpdating(mOrder.getId(), true);
			mAdapter.notifyDataSetChanged();

			new ChangeOrderStateRest(v.getContext(), null, mOrder, R.string.url_v1_order_confirm, mDateOffset, estimated_time).execute();
			SharedPreferences settings = v.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

			// When "merchant_printer_confirm" in the "settings" preferences is true, the full
			// order is also fetched for printing. The fetch is started right after the confirm
			// request, without checking that request's result.
			if (settings.getBoolean("merchant_printer_confirm", false)) {
				new GetOrderRest(v.getContext(), mGetFullOrderListener, mOrder.getStoreId(), mOrder.getId(), false).execute();
			}
		}
	}

	public View.OnClickListener mChangeStateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The holder is the tag that StoreOrdersAdapter.getView put on the button. Its
			// position indexes the adapter's current list.
			StoreOrdersAdapter.StoreOrderInfoHolder holder = (StoreOrdersAdapter.StoreOrderInfoHolder) v.getTag();
			int position = holder.position;
			SimpleOrderModel order = mAdapter.getItem(position);
			int stateUrl = 0;

			// A placed order is not flagged yet; the flag is set only once an estimated time is
			// chosen.
			if (order.getState() == SimpleOrderModel.STATE_PLACED) {
				displayEstimatedTimeDialog(order, holder.dateOffset);
			} else {
				mAdapter.setIsUpdating(order.getId(), true);
				mAdapter.notifyDataSetChanged();

				// Confirmed goes to ready, available to deliver, and delivered to close.
				if (order.getState() == SimpleOrderModel.STATE_CONFIRMED) stateUrl = R.string.url_v1_order_ready;
				if (order.getState() == SimpleOrderModel.STATE_AVAILABLE) stateUrl = R.string.url_v1_order_deliver;
				if (order.getState() == SimpleOrderModel.STATE_DELIVERED) stateUrl = R.string.url_v1_order_close;

				// Any other state has no next step, so the flag set just above is cleared again
				// and no request is sent.
				if (stateUrl == 0) {
					mAdapter.setIsUpdating(order.getId(), false);
					mAdapter.notifyDataSetChanged();
				} else {
					new ChangeOrderStateRest(v.getContext(), null, order, stateUrl, holder.dateOffset, null).execute();
				}
			}
		}
	};

	private RestListener mGetOrdersListener = new RestListener() {
		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			// Replacing the whole list also clears every updating flag.
			mAdapter.setOrders((SimpleOrderModel[]) response.body);
			mAdapter.notifyDataSetChanged();

			mOrdersRest = null;
			hideProgress();
			showNoOrders();
		}

		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
			// On failure the current rows stay, and only the spinner and the empty message are
			// updated.
			mOrdersRest = null;
			hideProgress();
			showNoOrders();
		}
	};
}
