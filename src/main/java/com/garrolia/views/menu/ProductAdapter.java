/*
 * Lists products in a ListView, reusing the category row layout and its view holder. Each row
 * shows name and description at once and an icon placeholder until the product image is set; the
 * first small asset's URL is looked up in an in-memory cache and fetched asynchronously on a miss,
 * with the cache handed to the fetch listener. setProducts replaces the whole array and triggers a
 * redraw.
 */
package com.garrolia.views.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.controllers.web.GetImageRest;
import com.garrolia.helpers.ImageCacher;
import com.garrolia.models.AssetModel;
import com.garrolia.models.menu.CatalogModel;

public class ProductAdapter extends BaseAdapter {
	protected Context     mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty array so getCount returns 0 before setProducts; it must not be set to
	 * null because getCount reads its length.
	 */
	private CatalogModel.BaseProductModel[]  mProducts;
	private ImageCacher mCache;

	public ProductAdapter(Context context) {
		mContext = context;

		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProducts = new CatalogModel.BaseProductModel[0];
		mCache = new ImageCacher();
	}

	public int getCount() {
		return mProducts.length;
	}

	public CatalogModel.BaseProductModel getItem(int position) {
		return mProducts[position];
	}

	/**
	 * The row position doubles as the id, so ids shift when the array is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryAdapter.ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_category, null);
			holder = new CategoryAdapter.ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.description = (TextView)convertView.findViewById(R.id.description);
			holder.img = (ImageView)convertView.findViewById(R.id.img);
		}
		else {
			// A recycled row already carries its holder as the tag set below.
			holder = (CategoryAdapter.ViewHolder)convertView.getTag();
		}

		// Records which row the reused holder now shows; it is passed to the image listener
		// together with the holder.
		holder.position = position;
		convertView.setTag(holder);

		// Reset to the placeholder first so a recycled row never keeps the previous product's
		// image while the new one loads.
		holder.img.setImageResource(R.drawable.icon);

		if (holder.img.getAnimation() != null) {
			holder.img.clearAnimation();
		}

		holder.description.setText(getItem(position).getDescription());
		holder.title.setText(getItem(position).getName());

		// Products without assets keep the placeholder.
		if (getItem(position).getAssets().length > 0) {
			String url = AssetModel.getSmallAssets(getItem(position).getAssets())[0].getUrl();

			// On a miss the fetch runs in the background, and its listener receives the cache, the
			// position and the holder.
			if (mCache.getBitmapFromMemCache(url) == null) {
				(new GetImageRest(mContext, url, new GetImageRest.ListImageListener(mContext, position, holder, mCache))).execute();
			}
			else {
				holder.img.setImageBitmap(mCache.getBitmapFromMemCache(url));
			}
		}

		return convertView;
	}

	public void setProducts(CatalogModel.BaseProductModel[] products) {
		mProducts = products;
		notifyDataSetChanged();
	}

}
