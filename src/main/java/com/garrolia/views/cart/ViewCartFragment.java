/*
 * Shows the locally stored cart in a list with its total and a checkout button, and routes changes
 * through dialogs and REST tasks. onResume calls updateCart, which reloads the cart, refreshes the
 * adapter, total and cart icon, and switches between the checkout button and the empty-cart text.
 * Tapping an item opens a menu dialog whose choices open the edit screen, send a delete request,
 * or show the quantity dialog that leads to an update request. Checkout first fetches the current
 * store and opens checkout only if it is open. Each REST task is kept in a field that stays
 * non-null while it runs, so repeat taps start no second request of that kind.
 */
package com.garrolia.views.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.cart.DeleteFromCartRest;
import com.garrolia.controllers.web.cart.UpdateCartItemRest;
import com.garrolia.controllers.web.location.GetStoreRest;
import com.garrolia.models.StoreModel;
import com.garrolia.models.cart.LineItemModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.BaseFragment;
import com.garrolia.views.checkout.CheckoutActivity;
import com.garrolia.views.checkout.SimpleMenuAdapter;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;
import com.garrolia.views.product.EditItemActivity;

public class ViewCartFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	/**
	 * Tags used to show and later find each dialog through showDialog and hideDialog.
	 */
	private static final String DIALOG_CART_MENU = "cart_menu";
	private static final String DIALOG_QUANTITY = "dialog_quantity";
	private static final String DIALOG_STORE = "store_error_dialog";
	private CartAdapter mAdapter;
	private ListView mList;
	private TextView mTotal;
	private Cart mCart;
	private ProgressBar mProgress;
	private DeleteFromCartRest mDeleteTask;
	private UpdateCartItemRest mUpdateTask;
	private Button mCheckout;
	private Menu mMenu;
	private GetStoreRest mGetStore;
	private TextView mEmptyCartView;

	//"On Place Order" Click Listener
		View.OnClickListener mOnPlaceOrderClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null mGetStore means a store fetch is still running, so further taps are
				// ignored until a listener clears the field.
				if (mGetStore == null) {
					// The store id comes from the Menu's saved current store, which must already
					// be set.
					mGetStore = new GetStoreRest(v.getContext(), mGetStoreListener, mMenu.getCurrentStore().getId());
					mGetStore.execute();
					
					((BaseActivity) getActivity()).closeDrawer();
					((BaseActivity) getActivity()).showProgress();
				}
			}
		};
	
	//Listener that runs when the getStore RestTask completes
	private RestListener mGetStoreListener = new RestListener() {
		
		@Override
		public void onSuccess(HttpHelper.HttpObject result, Rest rest) {
			// The fetched store replaces the saved one before its open state is checked, so the
			// check uses the fresh data.
			mMenu.setCurrentStore((StoreModel) result.body);
			if (mMenu.getCurrentStore().isOpen()){
				Intent intent = new Intent(getActivity(), CheckoutActivity.class);
				intent.putExtra("new_order", true);
				// CLEAR_TOP with SINGLE_TOP makes an existing CheckoutActivity in the task receive
				// the intent instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
				// Started from the activity, so the result for REQUEST_STORE goes to the
				// activity's onActivityResult.
				getActivity().startActivityForResult(intent, BaseActivity.REQUEST_STORE);
			}
			else {
				SimpleMessageDialogFragment dialog = SimpleMessageDialogFragment.newInstance("Store Closed", "This store is not currently taking orders.", "Ok");
				showDialog(dialog, DIALOG_STORE);
			}
			
			((BaseActivity) getActivity()).toggleCart();
			((BaseActivity) getActivity()).hideProgress();
			// Both outcomes toggle the cart drawer and hide progress; clearing the field last lets
			// the button start a new fetch.
			mGetStore = null;
		}
		
		@Override
		public void onFailure(HttpHelper.HttpObject result, Rest rest) {
			((BaseActivity) getActivity()).toggleCart();
			((BaseActivity) getActivity()).hideProgress();
			// Failure resets the same UI and field as success, so the user can try again.
			mGetStore = null;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter gets the model loaded at creation; updateCart later swaps in a freshly
		// loaded one.
		this.mCart = new Cart(getActivity());
		this.mAdapter = new CartAdapter(getActivity().getLayoutInflater(), mCart.getCart());
		this.mMenu = new Menu(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflating through a ContextThemeWrapper applies FragmentDrawerTheme to this view tree
		// only.
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.FragmentDrawerTheme );
		LayoutInflater newInflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = newInflater.inflate(R.layout.fragment_view_cart, container, false);
		
		//Set up the List
		this.mList = (ListView) root.findViewById(R.id.cartList);
		this.mList.setAdapter(this.mAdapter);
		this.mList.setOnItemClickListener(this);
		
		//Set up the total
		this.mTotal = (TextView) root.findViewById(R.id.total_price);
		
		//Set up the Checkout button
		mCheckout = (Button) root.findViewById(R.id.action_checkout);
		mCheckout.setOnClickListener(mOnPlaceOrderClick);
		
		//Progress bar
		this.mProgress = (ProgressBar) root.findViewById(R.id.cart_progress);
		
		this.mEmptyCartView = (TextView) root.findViewById(R.id.empty_cart);
		
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// Reloads on every resume, so cart changes made on other screens show when the fragment
		// returns.
		this.updateCart();
		super.onResume();
	}
	
	//Updates the data shown
	public void updateCart(){
		// load must run before getCart so that the adapter and the total read the reloaded data.
		this.mCart.load();
		this.mAdapter.setCart(mCart.getCart());
		this.mAdapter.notifyDataSetChanged();
		// The activity's cart icon is refreshed only while the fragment is attached.
		if (getActivity() != null)
			((BaseActivity) getActivity()).setupCartIcon();
		this.mTotal.setText(mCart.getCart().getPrice(getString(R.string.currency)));
		
		// Uses the adapter count after the new cart is set; zero items hides checkout and shows
		// the empty-cart text.
		if (this.mAdapter.getCount() == 0) {
			this.mCheckout.setVisibility(View.GONE);
			this.mEmptyCartView.setVisibility(View.VISIBLE);
		}
		else {
			this.mCheckout.setVisibility(View.VISIBLE);
			this.mEmptyCartView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The menu list is built in code from the menu_cart_item string array; its positions 0, 1
		// and 2 map to the cases in OnCartItemClickedListener.
		ListView list = new ListView(this.getActivity());
		SimpleMenuAdapter adapter = new SimpleMenuAdapter(getActivity(), this.getResources().getStringArray(R.array.menu_cart_item));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnCartItemClickedListener(position));
		
		// The dialog title is the tapped item's product name.
		SimpleCustomDialogFragment frag = SimpleCustomDialogFragment.newInstance(mAdapter.getItem(position).getProduct().getName(), null, null, list, true);
		showDialog(frag, DIALOG_CART_MENU);
	}
	
	public class OnCartItemClickedListener implements AdapterView.OnItemClickListener {
		/**
		 * Keeps the cart position from the tap; the item is looked up again in the adapter when a
		 * menu choice is made.
		 */
		private int mItemPosition;

		public OnCartItemClickedListener(int cart_item_position) {
			this.mItemPosition = cart_item_position;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The menu dialog is closed before any choice is acted on.
			hideDialog(DIALOG_CART_MENU);

			switch (position) {

			//Edit
			case 0:
				Intent intent = new Intent(getActivity(), EditItemActivity.class);
				// The item travels as its toString form; because the activity starts it, the
				// result for request code 0 goes to the activity, not to this fragment.
				intent.putExtra("item", mAdapter.getItem(mItemPosition).toString());
				getActivity().startActivityForResult(intent, 0);
				break;
				
			//Delete
			case 1:
				attemptDeleteItem(mAdapter.getItem(mItemPosition).getId());
				break;

			//change quantity
			case 2:
				// Passes the item's id, not its list position, plus its current quantity as the
				// dialog's starting value.
				displayChangeQuantityDialog(mAdapter.getItem(mItemPosition).getId(), mAdapter.getItem(mItemPosition).getQuantity());
				break;
			}
		}
	}
	
	private void displayChangeQuantityDialog(int item_id, int quantity) {
		QuantityDialogFragment dialog = QuantityDialogFragment.newInstance(mQuantityDialogListener, item_id, quantity);
		showDialog(dialog, DIALOG_QUANTITY);
	}
	
	QuantityDialogFragment.QuantityListener mQuantityDialogListener = new QuantityDialogFragment.QuantityListener() {
		
		@Override
		public void onQuantitySet(int item_id, int quantity) {
			// The update carries only the id and the new quantity, with options attributes set to
			// null.
			LineItemModel item = new LineItemModel();
			item.setId(item_id);
			item.setQuantity(quantity);
			item.setOptionsAttributes(null);
			attemptUpdateItem(item);
		}
	};
	
	@Override
	public void showProgress() {
		// The progress bar takes the total's place while a request runs.
		this.mProgress.setVisibility(View.VISIBLE);
		this.mTotal.setVisibility(View.GONE);
	}

	@Override
	public void hideProgress() {
		this.mProgress.setVisibility(View.GONE);
		this.mTotal.setVisibility(View.VISIBLE);
	}
	
	//Methods related to attempting to delete / update items
	RestListener mDeleteListener = new RestListener() {
		
		@Override
		public void onSuccess(HttpHelper.HttpObject result, Rest rest) {
			// On success the cart is reloaded, then the task is cleared and progress hidden; on
			// failure the cart is left as shown.
			updateCart();
			mDeleteTask = null;
			hideProgress();
		}
		
		@Override
		public void onFailure(HttpHelper.HttpObject result, Rest rest) {
			mDeleteTask = null;
			hideProgress();
		}
	};
	
	RestListener mUpdateListener = new RestListener() {
		
		@Override
		public void onSuccess(HttpHelper.HttpObject result, Rest rest) {
			updateCart();
			mUpdateTask = null;
			hideProgress();
		}
		
		@Override
		public void onFailure(HttpHelper.HttpObject result, Rest rest) {
			mUpdateTask = null;
			hideProgress();
		}
	};
	
	private void attemptUpdateItem(LineItemModel item) {
		// Only one update runs at a time; a quantity set while a request is pending is dropped.
		if (mUpdateTask == null) {
			Menu menu = new Menu(getActivity());
			// A new Menu is made here just to read the current store id for the request.
			mUpdateTask = new UpdateCartItemRest(getActivity(), mUpdateListener, item, menu.getCurrentStore().getId());
			mUpdateTask.execute();
			showProgress();
		}
	}
	
	private void attemptDeleteItem(int item_id) {
		// Uses the same single-request guard as updates, this time keyed on mDeleteTask.
		if (mDeleteTask == null) {
			Menu menu = new Menu(getActivity());
			mDeleteTask = new DeleteFromCartRest(getActivity(), mDeleteListener, item_id, menu.getCurrentStore().getId());
			mDeleteTask.execute();
			showProgress();
		}
	}
}
