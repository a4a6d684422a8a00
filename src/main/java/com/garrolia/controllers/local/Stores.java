/*
 * Keeps the store list in a static array shared by all instances, saved as a JSON array with Gson
 * under "stores". The first instance loads it, and setStores replaces the list and saves it.
 */
package com.garrolia.controllers.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.garrolia.models.StoreModel;

public class Stores extends BaseLocalController {

	private SharedPreferences mPref;

	private static StoreModel[] mStores;

	public Stores(Context context) {
		this.mPref = (context.getApplicationContext()).getSharedPreferences("stores", Context.MODE_PRIVATE);
		if (mStores == null)
			load();
	}

	public StoreModel[] getStores() {
		return mStores;
	}

	public void setStores(StoreModel[] stores) {
		mStores = stores;
		save();
	}

	@Override
	protected void load() {
		Gson g = new Gson();
		mStores = g.fromJson(mPref.getString("stores", ""), StoreModel[].class);
		// Gson gives null for the empty default, so with nothing stored load leaves an empty array
		// rather than null.
		if (mStores == null)
			mStores = new StoreModel[0];
	}

	@Override
	protected void save() {
		Gson g = new Gson();
		Editor editor = mPref.edit();
		editor.putString("stores", g.toJson(mStores));
		editor.apply();
	}

}
