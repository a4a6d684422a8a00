/*
 * Caches the selected store and its root categories in static fields backed by the "menu"
 * preferences. The store must be loaded before the menu, because menu entries are keyed
 * "store_<id>" by that store's id; the constructor keeps this order. Single categories are stored
 * apart under "category_<id>" and are read from preferences on every getCategory.
 */
package com.garrolia.controllers.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.garrolia.models.StoreModel;
import com.garrolia.models.menu.CatalogModel.CategoryModel;

public class Menu extends BaseLocalController {

	private SharedPreferences mPref;

	private static CategoryModel[] mMenu;
	private static StoreModel mCurrentStore;

	public Menu(Context context) {
		this.mPref = (context.getApplicationContext()).getSharedPreferences("menu", Context.MODE_PRIVATE);
		if (mCurrentStore == null)
			loadCurrentStore();
		if (mMenu == null)
			load();
	}

	public void setRootCategories(CategoryModel[] categories) {
		mMenu = categories;
		save();
	}

	public void setCurrentStore(StoreModel store) {
		mCurrentStore = store;
		saveCurrentStore();

		//gotta rerun stuff
		loadCurrentStore();
		load();
	}

	public CategoryModel getCategory(int category_id) {
		Gson g = new Gson();
		// Gson returns null for an empty string, so a missing entry gives a new CategoryModel
		// rather than null.
		CategoryModel category = g.fromJson(mPref.getString("category_" + category_id, ""), CategoryModel.class);
		if (category == null)
			category = new CategoryModel();
		return category;
	}

	public void saveCategory(CategoryModel category) {
		Editor editor = mPref.edit();
		editor.putString("category_" + category.getId(), category.toString());
		editor.apply();
	}

	public CategoryModel[] getCategories() {
		return mMenu;
	}

	@Override
	protected void save() {
		Gson g = new Gson();
		Editor editor = mPref.edit();
		// The key follows the current store, so for store 7 the categories go under "store_7"; the
		// store must be set before setRootCategories.
		editor.putString("store_" + mCurrentStore.getId(), g.toJson(mMenu));
		editor.apply();

	}

	@Override
	protected void load() {
		Gson g = new Gson();
		mMenu = g.fromJson(mPref.getString("store_" + mCurrentStore.getId(), ""), CategoryModel[].class);
		if (mMenu == null)
			mMenu = new CategoryModel[0];
	}

	protected void loadCurrentStore() {
		mCurrentStore = StoreModel.fromString(mPref.getString("current_store", new StoreModel().toString()),
				StoreModel.class);
	}

	protected void saveCurrentStore() {
		Editor editor = mPref.edit();
		editor.putString("current_store", mCurrentStore.toString());
		editor.apply();
	}

	public StoreModel getCurrentStore() {
		return mCurrentStore;
	}

}
