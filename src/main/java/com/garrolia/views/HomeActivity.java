/*
 * Runs the start screen. On create it registers for GCM and starts one GetStoresRest request; when
 * no store is set (id 0) it shows progress, and onStart asks the network provider for a location.
 * The stores response and the first location fix can arrive in either order. setClosestStore picks
 * the nearest store only once both are in, then asks the user to confirm or change it. When a
 * store is already set, the response swaps in the freshly loaded store with the same id, and a
 * cart refresh follows.
 */
package com.garrolia.views;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.android.gcm.GCMRegistrar;
import com.garrolia.R;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.local.Stores;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.location.GetStoresRest;
import com.garrolia.helpers.LocationHelper;
import com.garrolia.models.StoreModel;
import com.garrolia.views.dialog.BaseDialogFragment;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;
import com.garrolia.views.location.LocatorActivity;
import com.garrolia.views.menu.MenuActivity;

public class HomeActivity extends BaseActivity {

    /**
     * Dialog tag, so showDialog skips showing a second confirmation while one exists.
     */
    private static final String DIALOG_STORE_SELECTED = "store_selected_dialog";
    private Menu mMenu;
    private Stores mStores;
    private Location mMyLocation;
    private LocationManager mLocationManager;
    /**
     * Non-null while the stores request runs; setClosestStore takes null to mean the stores are
     * loaded.
     */
    private GetStoresRest mStoreTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_home);
		mMenu = new Menu(this);
		mStores = new Stores(HomeActivity.this);
		setupGCM();
		// Id 0 means no store has been chosen; the overlay stays until the stores response
		// arrives.
		if (mMenu.getCurrentStore().getId() == 0) showProgress();
		
		// Getting the stores and adding the event listener
		mStoreTask = new GetStoresRest(this, mStoresListener);
		mStoreTask.execute();
	}
	
	private void getMyLocation() {
		mLocationManager = (LocationManager)this
				.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 deliver the first fix as soon as it is available; the
		// listener unregisters itself after that fix.
		mLocationManager.requestLocationUpdates( 
				LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Location is requested only while no store is chosen, on each start; onStop removes the
		// updates.
		if (mMenu.getCurrentStore().getId() == 0) getMyLocation();
	}

	@Override
	public void onStop() {
		super.onStop();
        try {
        	// Stop looking for the user's location.
        	mLocationManager.removeUpdates(mLocationListener);
		} catch (Exception e) {
			// mLocationManager is null when no location updates were requested
		}
	}

	LocationListener mLocationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// Keeps the fix and tries a selection; if the stores are still loading, the fix waits
			// for onSuccess to use it.
			mMyLocation = location;
			setClosestStore();
			mLocationManager.removeUpdates(this);
		}
	};
	
	/**
	 * Sets the only store as current, or the store closest to the user's
	 * location once both the stores and the location are known.
	 */
	protected void setClosestStore() {
		// With exactly one store, it becomes current regardless of location, without the
		// confirmation dialog.
		if (mStores.getStores().length == 1) {
			mMenu.setCurrentStore(mStores.getStores()[0]);
		} else if (mStoreTask == null && mMyLocation != null) {
			mMenu.setCurrentStore(LocationHelper.getClosestLocation(
					mStores.getStores(), mMyLocation));
			// Cleared so a later call does not repeat the selection and the dialog.
			mMyLocation = null;
			refreshNavDrawer();
			displayStoreIsSetDialog();
		}
	}
	
	private void displayStoreIsSetDialog() {
		String storeAddress = "\n" + mMenu.getCurrentStore().getName() + "\n" +
				mMenu.getCurrentStore().getAddress().getFullAddress();
		// Indents each line after a newline by four spaces, e.g. "\nName\nAddr" becomes "\n
		// Name\n    Addr".
		storeAddress = storeAddress.replaceAll("\n", "\n    ");
		SimpleMessageDialogFragment dialog = SimpleMessageDialogFragment.newInstance(
				"Store Selected",
				"We have selected the store closest to your current location.\n" +
				"Is this correct?\n" + storeAddress,
				"Yes",
				"Change Store");
		dialog.setListener(mSetStoreListener);
		showDialog(dialog, DIALOG_STORE_SELECTED);
	}
	
	BaseDialogFragment.BaseDialogListener mSetStoreListener = new BaseDialogFragment.BaseDialogListener() {

		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			dialog.dismiss();
			// Confirming keeps the chosen store and refreshes its cart without opening the drawer.
			updateCart(false);
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			dialog.dismiss();
			// Opens the store locator so the user can choose another store.
			Intent intent = new Intent(HomeActivity.this, LocatorActivity.class);
			startActivity(intent);
		}

		@Override
		public void onDialogNeutralClick(DialogFragment dialog) {
			// not used
		}
	};
	
	/**
	 * Replaces the saved current store with the freshly loaded object of the same id; with no
	 * match the current store is left unchanged.
	 */
	private void updateCurrentStore() {
		for (StoreModel store : mStores.getStores()) {
			if (store.getId() == mMenu.getCurrentStore().getId()) {
				mMenu.setCurrentStore(store);
				break;
			}
		}
	}
	
    private RestListener mStoresListener = new RestListener() {	
		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			// Cleared first because setClosestStore reads null as the signal that the stores are
			// loaded.
			mStoreTask = null;
			if (mMenu.getCurrentStore().getId() == 0) {
				setClosestStore();
				refreshNavDrawer();
			} else {
				updateCurrentStore();
				refreshNavDrawer();
			}
			hideProgress();
			// The cart is refreshed for whichever store is current after the choice; a failed
			// stores request skips this.
			updateCart(false);
		}
		
		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
			mStoreTask = null;
			hideProgress();
		}
	};
    
    private void setupGCM() {
    	// These throw if the device or the manifest cannot support GCM, before any registration is
    	// attempted. A device without GCM starts without push messages.
    	try {
    		GCMRegistrar.checkDevice(this);
    	} catch (UnsupportedOperationException e) {
    		return;
    	}
    	GCMRegistrar.checkManifest(this);
    	String id = GCMRegistrar.getRegistrationId(this);
    	// An empty registration id means the device is not registered yet; an existing id is
    	// reused without registering again.
    	if (id.equals("")) {
    		GCMRegistrar.register(this, getString(R.string.gcm_sender_id));
    	}
    }
	
	public void onMenuClick(View view) {
    	Intent intent = new Intent(view.getContext(), MenuActivity.class);
    	startActivity(intent);
    }
	
	public void onLocatorClick(View view) {
    	Intent intent = new Intent(view.getContext(), LocatorActivity.class);
    	startActivity(intent);
    }
	
	public void onPromotionClick(View view) {
    	// Placeholder: only shows a centered toast.
    	Toast m = Toast.makeText(view.getContext(), "Coming Soon", 
                Toast.LENGTH_SHORT);
        m.setGravity(Gravity.CENTER, 0, 0);
        m.show();
    }
	
	/**
	 * Left empty: the home screen keeps no view references.
	 */
	@Override
	protected void initializeViews() {
	}

}
