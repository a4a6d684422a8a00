/*
 * Builds the drawer as a flat list of Row entries. Each row names a layout, a text view inside it,
 * the text and an optional target activity. NavAdapter inflates the rows, and onItemClick acts on
 * the tapped one. Which rows appear depends on the current store, whether the stored credentials
 * say a user is signed in, and that user's roles at the store, its franchise or its brand. Signing
 * out from the drawer clears credentials and user data, then rebuilds the list in place.
 */
package com.garrolia.views.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.local.User;
import com.garrolia.models.StoreModel;
import com.garrolia.models.UserModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.BaseFragment;
import com.garrolia.views.HomeActivity;
import com.garrolia.views.location.LocatorActivity;
import com.garrolia.views.menu.MenuActivity;
import com.garrolia.views.merchant.StoreOrdersActivity;
import com.garrolia.views.order.MyOrdersActivity;
import com.garrolia.views.settings.DeviceSettingsActivity;
import com.garrolia.views.settings.MerchantSettingsActivity;
import com.garrolia.views.user.LoginActivity;
import com.garrolia.views.user.ProfileActivity;
import com.garrolia.views.user.RegisterActivity;

import java.util.ArrayList;

/**
 * Left drawer: the current store, the app's screens, the account rows for the signed-in state,
 * the staff rows and the app's version. reload() rebuilds the rows.
 */
public class NavigationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Rows are kept in display order. The list has no header views, so a list position is also the
	 * index into this list, which onItemClick relies on.
	 */
	private ArrayList<Row> mRows = new ArrayList<Row>();
	private NavAdapter mAdapter = new NavAdapter();
	private LayoutInflater mInflater;
	/**
	 * Marks the sign-out row, compared by reference in onItemClick. After a signed-out reload it
	 * still points to an old row that is no longer in mRows, so it can never match.
	 */
	private Row mLogoutRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same drawer theme as the cart drawer.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.FragmentDrawerTheme);
		// mInflater must be set before the adapter draws any rows, because NavAdapter inflates
		// with it.
		mInflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = mInflater.inflate(R.layout.fragment_navigation, container, false);
		ListView list = (ListView) root.findViewById(R.id.navList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// reload fills mRows and notifies the adapter that was attached just above.
		reload();
		return root;
	}

	/**
	 * Rebuilds the rows from the stored credentials, user and current store.
	 */
	public void reload() {
		// Clearing first keeps repeated reloads from duplicating rows.
		mRows.clear();
		// A current store must exist, because its name and ids are read without a null check.
		StoreModel store = new Menu(getActivity()).getCurrentStore();
		// The store header opens the store locator, like the locator row below it.
		add(R.layout.row_nav_header, R.id.store_name, store.getName(), LocatorActivity.class);
		add(R.layout.row_navigation, R.id.title, getString(R.string.action_home), HomeActivity.class);
		add(R.layout.row_navigation, R.id.title, getString(R.string.action_menu), MenuActivity.class);
		add(R.layout.row_navigation, R.id.title, getString(R.string.action_store_locator), LocatorActivity.class);
		add(R.layout.row_navigation, R.id.title, getString(R.string.action_settings), DeviceSettingsActivity.class);
		if (new Credentials(getActivity()).isLoggedIn()) {
			UserModel user = new User(getActivity()).getUser();
			// The account header has no screen, so tapping it does nothing.
			add(R.layout.row_account_header, R.id.user_name, user.getName(), null);
			add(R.layout.row_navigation, R.id.title, getString(R.string.action_my_orders), MyOrdersActivity.class);
			add(R.layout.row_navigation, R.id.title, getString(R.string.action_profile), ProfileActivity.class);
			// This row also has no screen, so onItemClick can recognise it only through
			// mLogoutRow.
			mLogoutRow = add(R.layout.row_navigation, R.id.title, getString(R.string.action_logout), null);
			int id = store.getId();
			// The staff rows appear when the user has any role covering this store. That means
			// employee or manager of the store, manager of its franchise if it has one, or manager
			// of its brand.
			if (user.isEmployee(id) || user.isStoreManager(id)
					|| (store.getFranchiseId() != null && user.isFranchiseManager(store.getFranchiseId()))
					|| user.isBrandManager(store.getBrandId())) {
				add(R.layout.row_navigation, R.id.title, getString(R.string.action_merchant_orders), StoreOrdersActivity.class);
				add(R.layout.row_navigation, R.id.title, "Store Settings", MerchantSettingsActivity.class);
			}
		} else {
			add(R.layout.row_navigation, R.id.title, getString(R.string.action_login), LoginActivity.class);
			add(R.layout.row_navigation, R.id.title, getString(R.string.action_register), RegisterActivity.class);
		}
		String version = "";
		// If the package lookup fails, the error is logged and the row reads "Version " with no
		// number.
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		add(R.layout.row_app_info, R.id.version, "Version " + version, null);
		// A single notify after the full rebuild, so the list redraws once with the final rows.
		mAdapter.notifyDataSetChanged();
	}

	private Row add(int layout, int textId, String text, Class<?> screen) {
		Row row = new Row(layout, textId, text, screen);
		mRows.add(row);
		return row;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes mRows directly.
		Row row = mRows.get(position);
		BaseActivity activity = (BaseActivity) getActivity();
		// Sign-out clears both credentials and user data and then rebuilds. The signed-out rows
		// appear without closing the drawer or changing screen.
		if (row == mLogoutRow) {
			new Credentials(activity).logout();
			new User(activity).logout();
			reload();
		} else if (row.screen != null) {
			// Reached only for rows that have a screen. Headers and the version row have none, so
			// tapping them does nothing.
			activity.closeDrawer();
			Intent intent = new Intent(activity, row.screen);
			// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target in the
			// task and finishes the activities above it, instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The store picker reports a new store back to the activity, as elsewhere.
			if (row.screen == LocatorActivity.class) {
				// The locator is started from the activity rather than the fragment, so the result
				// comes back to the activity's onActivityResult with REQUEST_STORE.
				activity.startActivityForResult(intent, BaseActivity.REQUEST_STORE);
			} else {
				activity.startActivity(intent);
			}
		}
	}

	private static class Row {
		/**
		 * layout and textId are resource ids, and text is placed in the textId view inside layout.
		 * A null screen means a tap opens nothing.
		 */
		int layout, textId;
		String text;
		Class<?> screen;

		Row(int layout, int textId, String text, Class<?> screen) {
			this.layout = layout;
			this.textId = textId;
			this.text = text;
			this.screen = screen;
		}
	}

	private class NavAdapter extends BaseAdapter {

		public int getCount() {
			return mRows.size();
		}

		public Row getItem(int position) {
			return mRows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = getItem(position);
			// Every call inflates a new view and ignores convertView. Rows use different layouts
			// and the adapter declares no view types, so reusing a view could give a row the wrong
			// layout.
			View item = mInflater.inflate(row.layout, null);
			((TextView) item.findViewById(row.textId)).setText(row.text);
			return item;
		}
	}
}
