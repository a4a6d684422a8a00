/*
 * Shows stores on a map so the user can pick one, call it or get directions to it. onCreate starts
 * a GetStoresRest download, and on success the listener asks the base class to set up the map.
 * setUpMap puts one marker per store that has coordinates, and each marker's snippet carries the
 * whole store as text. A marker tap rebuilds the store from that text into mCurrentStore, and the
 * dialog buttons act on it. The camera frames all stores, then frames the user and the nearest
 * store on the first location fix.
 */
package com.garrolia.views.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.local.Stores;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.location.GetStoresRest;
import com.garrolia.helpers.LocationHelper;
import com.garrolia.helpers.Logger;
import com.garrolia.models.StoreModel;
import com.garrolia.models.cart.CartModel;
import com.garrolia.views.dialog.BaseDialogFragment;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;

public class LocatorActivity extends BaseLocatorActivity implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Fragment tags passed to showDialog and hideDialog, so the store dialog and the warning can
	 * be shown and closed separately.
	 */
	private static final String DIALOG_STORE = "store_dialog";
	private static final String DIALOG_WARNING = "warning_dialog";
	
	/**
	 * Zoom cap applied by mCameraCallback after framing. For example, framing one store gives a
	 * single point and may zoom in far, and onFinish then backs out to 17.
	 */
	private static final int MAXIMUM_INITIAL_ZOOM = 17;

	private Menu mMenu;
	/**
	 * Non-null only while a download runs, which lets getStores refuse to start a second one.
	 */
	private GetStoresRest mTask;
	private Stores mStores;

	/**
	 * Store behind the last tapped marker, read by each dialog button.
	 */
	private StoreModel mCurrentStore;
	
	/**
	 * Set once the user and the nearest store have been framed, so later fixes don't move the
	 * camera. It stays false if that attempt throws, so the next fix retries.
	 */
	private boolean mFirstLocationFound = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStores = new Stores(this);
		setContentView(R.layout.activity_locator);
		mMenu = new Menu(this);
		getStores();
	}


	@Override
	public void onStart() {
		super.onStart();
		// Brings the spinner back on return while the download is still running and no stores are
		// known yet.
		if(mTask != null && mStores.getStores().length == 0) {
			showProgress();
		}
		hideDialog(DIALOG_STORE);
		
		// An id of 0 is treated as no store chosen yet.
		if(mMenu.getCurrentStore().getId() == 0) {
			SimpleMessageDialogFragment frag = SimpleMessageDialogFragment.newInstance("Select a Location", "Please select a location before continuing to the menu.", "Ok");
			showDialog(frag, DIALOG_WARNING);
		}
	}


	private RestListener mStoresListener = new RestListener() {
		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			hideProgress();
			// Cleared on both paths so a later getStores call can start a new download.
			mTask = null;
			setUpMapIfNeeded();
		}
		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
			hideProgress();
			mTask = null;
		}
	};

	private void getStores() {
		if(mTask == null) {
			mTask = new GetStoresRest(this, mStoresListener);
			mTask.execute();
		}
	}
	

	@Override
	protected void setUpMap() {
		// Clears old markers so that drawing again doesn't duplicate them.
		getMap().clear();
		getMap().setMyLocationEnabled(true);
		// Non-participating stores are shown in red, participating ones in green.
		BitmapDescriptor icon;
		for(StoreModel store : mStores.getStores()) {

			if(!store.isParticipating()) {
				icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
			} else {
				icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
			}
			// A store missing either coordinate gets no marker and so can't be tapped.
			if(store.getAddress().getLatitude() != null && store.getAddress().getLongitude() != null) {
				// onMarkerClick parses this snippet back with StoreModel.fromString, so it must
				// stay readable by that method.
				getMap().addMarker(new MarkerOptions().position(new LatLng(store.getAddress().getLatitude(), store.getAddress().getLongitude()))
						.snippet(store.toString())
						.icon(icon));
			}
		}
		getMap().setOnMarkerClickListener(this);
		zoomToAllStores();
	}
	
	/**
	 * Frames all stores when neither GPS nor network location is enabled. A provider whose check
	 * throws counts as disabled.
	 */
	private void handleNoLocationServices() {
		LocationManager lm = null;
		boolean gps_enabled = false, network_enabled = false;
		if(lm == null)
			lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception ex) {}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch(Exception ex) {}

		if(!gps_enabled && !network_enabled) {
			zoomToAllStores();
		}
	}
	
	private void zoomToAllStores() {
    	try {
			LatLngBounds bounds = getBoundsForAllLocations(mStores.getStores());
			// Fits the bounds to the full screen size with 250 px padding, and mCameraCallback
			// then caps the zoom. With no stores and no fix, building the bounds throws and only a
			// log line results.
			getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 250), mCameraCallback);
		} catch(Exception e) {
			Logger.debug("Locator", "ERROR " + e.getMessage());
		}
    }

	@Override
	public boolean onMarkerClick(Marker marker) {
		mCurrentStore = StoreModel.fromString(marker.getSnippet(), StoreModel.class);
		displayStorePopup();
		// Returning true consumes the tap, so the map shows no default info window and makes no
		// camera move.
		return true;
	}
	
	protected void displayStorePopup() {
		StoreDetailsDialogFragment frag = StoreDetailsDialogFragment.newInstance(this, mCurrentStore);
		frag.setListener(mStoreDialogListener);
        showDialog(frag, DIALOG_STORE);
	}
	
	/**
	 * The store is saved and the cart replaced with an empty one before finish, even when the same
	 * store is picked again.
	 */
	private void setLocation(StoreModel store) {
		mMenu.setCurrentStore(store);
		setResult(RESULT_OK);
		
		Cart cart = new Cart(LocatorActivity.this);
		cart.setCart(new CartModel());
		
		finish();
	}
	

	private void callLocation(StoreModel store) {
		// ACTION_DIAL opens the dialer with the number filled in but doesn't place the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL); 
		callIntent.setData(Uri.parse("tel:"+store.getPhone())); 
		startActivity(callIntent); 
	}
	
	private void getDirections(StoreModel store) {
		// Without a fix there is no start point, so only a toast is shown.
		if(getMap().getMyLocation() == null) {
			Toast.makeText(this, "Could not find your location", Toast.LENGTH_SHORT).show();
			return;
		}
		// saddr is the user's position and daddr the store's, for example
		// saddr=40.1,-75.2&daddr=40.3,-75.0.
		String uri = "http://maps.google.com/maps?saddr=" + getMap().getMyLocation().getLatitude() +"," + getMap().getMyLocation().getLongitude() +"&daddr=" + store.getAddress().getLatitude() +"," + store.getAddress().getLongitude();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(intent);
	}

	/**
	 * Positive selects the store, negative opens directions and neutral dials it, and each
	 * dismisses the dialog afterwards.
	 */
	BaseDialogFragment.BaseDialogListener mStoreDialogListener = new BaseDialogFragment.BaseDialogListener() {
		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			// Only participating stores get this button (see
			// StoreDetailsDialogFragment.newInstance), so only they can be selected.
			setLocation(mCurrentStore);
			// User touched the dialog's positive button
			dialog.dismiss();
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			getDirections(mCurrentStore);
			dialog.dismiss();
		}

		@Override
		public void onDialogNeutralClick(DialogFragment dialog) {
			callLocation(mCurrentStore);
			dialog.dismiss();
		}
	};

	GoogleMap.CancelableCallback mCameraCallback = new GoogleMap.CancelableCallback() {

		@Override
		public void onFinish() {
			// For example, if framing ends at zoom 19 the camera animates back to 17, and lower
			// zooms are left alone.
			if(getMap().getCameraPosition().zoom > MAXIMUM_INITIAL_ZOOM) {
				getMap().animateCamera(CameraUpdateFactory.zoomTo(MAXIMUM_INITIAL_ZOOM));
			}
		}

		@Override
		public void onCancel() {
		}
	};

	@Override
	public void onMyLocationChange(Location location) {
		// Fixes that arrive before any stores are known are ignored.
		if(!mFirstLocationFound && mStores.getStores().length != 0) {
			try {
				LatLng storeLocation = LocationHelper.getClosestLocation(mStores.getStores(), location).getAddress().getLatLng();
				LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
				LatLngBounds bounds = LatLngBounds.builder().include(storeLocation).include(myLocation).build();
				// This two-argument form throws if the map has not been laid out yet. The catch
				// then leaves the flag false so the next fix retries.
				getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
				mFirstLocationFound = true;
			} catch(Exception e) {
				Logger.debug("Locator", "ERROR onMyLocationChange " + e.getMessage());
				mFirstLocationFound = false;
			}
		}
	}
	
	/**
	 * Includes every store with coordinates, plus the user when there is a fix. A null coordinate
	 * throws on unboxing, and that store is skipped. build() throws when nothing was included, and
	 * zoomToAllStores catches that.
	 */
	private LatLngBounds getBoundsForAllLocations(StoreModel[] stores) {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for(StoreModel store : stores) {
			try {
				bounds.include(new LatLng(store.getAddress().getLatitude(), store.getAddress().getLongitude()));
			} catch(Exception e) {
				Logger.debug("Locator", "ERROR getBounds1 " + e.getMessage());
			}
		}
		
		try {
			bounds.include(new LatLng(getMap().getMyLocation().getLatitude(), getMap().getMyLocation().getLongitude()));
		} catch(Exception e) {
			Logger.debug("Locator", "ERROR getBounds2 " + e.getMessage());
		}
		
		return bounds.build();
	}
	
}
