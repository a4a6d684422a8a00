/*
 * Builds the store details dialog that LocatorActivity opens on a marker tap. newInstance puts the
 * title, the cancellable flag and the button labels into the arguments Bundle under fixed keys. It
 * also sets a body view filled from the store: address, phone, pickup and delivery status, and the
 * hours for each weekday.
 */
package com.garrolia.views.location;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.StoreModel;
import com.garrolia.views.dialog.BaseDialogFragment;

public class StoreDetailsDialogFragment extends BaseDialogFragment {

	public static StoreDetailsDialogFragment newInstance(Context context, StoreModel store) {
		StoreDetailsDialogFragment frag = new StoreDetailsDialogFragment();
		Bundle data = new Bundle();
		
		data.putString("TITLE", store.getName());
		data.putBoolean("CANCELLABLE", true);
		// Non-participating stores get no Select Store button, so they can only be called or
		// routed to.
		if(store.isParticipating()) {
			data.putString("POSITIVE_BUTTON", "Select Store");
		}
		data.putString("NEGATIVE_BUTTON", "Directions");
		data.putString("NEUTRAL_BUTTON", "Call Store");
		frag.setArguments(data);
		// The body is inflated when the fragment is created, so newInstance needs a Context.
		frag.setView(getView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), store));
		return frag;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The dialog window would only be as wide as the title, which cuts the details and the
		// buttons; it is given the screen's width instead.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static View getView(LayoutInflater inflater, StoreModel store) {
		// Inflated without a parent, since the dialog supplies the container.
		View view = inflater.inflate(R.layout.dialog_location_info, null);
		TextView address = (TextView) view.findViewById(R.id.address);
		address.setText(store.getAddress().getFullAddress());
		TextView phone = (TextView) view.findViewById(R.id.phone);
		phone.setText(store.getPhone());
		
		TextView pickup = (TextView) view.findViewById(R.id.pickup);
		pickup.setText(store.allowsPickup() ? "Accepts Pickup" : "Doesn't Accept Pickup");
		TextView delivery = (TextView) view.findViewById(R.id.delivery);
		delivery.setText(store.allowsDelivery() ? "Has Delivery" : "Doesn't Have Delivery");
		
		TextView hours_monday = (TextView) view.findViewById(R.id.hours_monday);
		// Each weekday's getFormattedDay text goes into the row with the matching id, Monday
		// through Sunday.
		hours_monday.setText(store.getHours().getDay(StoreModel.HoursModel.Day.MONDAY).getFormattedDay());
		
		TextView hours_tuesday = (TextView) view.findViewById(R.id.hours_tuesday);
		hours_tuesday.setText(store.getHours().getDay(StoreModel.HoursModel.Day.TUESDAY).getFormattedDay());
		
		TextView hours_wednesday = (TextView) view.findViewById(R.id.hours_wednesday);
		hours_wednesday.setText(store.getHours().getDay(StoreModel.HoursModel.Day.WEDNESDAY).getFormattedDay());
		
		TextView hours_thursday = (TextView) view.findViewById(R.id.hours_thursday);
		hours_thursday.setText(store.getHours().getDay(StoreModel.HoursModel.Day.THURSDAY).getFormattedDay());
		
		TextView hours_friday = (TextView) view.findViewById(R.id.hours_friday);
		hours_friday.setText(store.getHours().getDay(StoreModel.HoursModel.Day.FRIDAY).getFormattedDay());
		
		TextView hours_saturday = (TextView) view.findViewById(R.id.hours_saturday);
		hours_saturday.setText(store.getHours().getDay(StoreModel.HoursModel.Day.SATURDAY).getFormattedDay());
		
		TextView hours_sunday = (TextView) view.findViewById(R.id.hours_sunday);
		hours_sunday.setText(store.getHours().getDay(StoreModel.HoursModel.Day.SUNDAY).getFormattedDay());
		
		return view;
	}
	
}
