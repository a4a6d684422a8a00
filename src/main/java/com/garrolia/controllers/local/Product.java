/*
 * Caches one product per instance, not shared between instances, stored in the "product"
 * preferences with its id as the key. The constructor loads the product for the given id.
 */
package com.garrolia.controllers.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garrolia.models.menu.ProductModel;

public class Product extends BaseLocalController {

	private SharedPreferences mPref;

	private ProductModel mProduct;

	private int mProductId;

	public Product(Context context, int product_id) {
		this.mPref = context.getSharedPreferences("product", Context.MODE_PRIVATE);
		this.mProductId = product_id;
		load();
	}

	public void setProduct(ProductModel product) {
		this.mProduct = product;
		// The key switches to the new product's id, so this save and any later ones write under
		// that id.
		this.mProductId = product.getId();
		save();
	}

	public ProductModel getProduct() {
		return mProduct;
	}

	@Override
	protected void save() {
		Editor editor = mPref.edit();
		editor.putString(mProductId + "", mProduct.toString());
		editor.apply();
	}

	@Override
	protected void load() {
		mProduct = ProductModel.fromString(mPref.getString(mProductId + "", ""), ProductModel.class);
	}

}
