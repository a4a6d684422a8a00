/*
 * Supplies list rows for menu categories, each with the first small image asset as its picture.
 * Rows reuse views through a ViewHolder kept in the view's tag. An image comes from the adapter's
 * ImageCacher when present. Otherwise a GetImageRest download starts, and its listener receives
 * the row position, the holder and the same cache.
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

/**
 * Lists menu categories with their name, description and thumbnail.
 */
public class CategoryAdapter extends BaseAdapter {

    protected Context mContext;
    /**
     * Owned by this adapter and passed to every download started in getView.
     */
    private ImageCacher mCache;

    private CatalogModel.CategoryModel[] mCategories;
    private LayoutInflater mInflater;

    public CategoryAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Empty until setCategories, so getCount returns 0 at first.
        mCategories = new CatalogModel.CategoryModel[0];
        mCache = new ImageCacher();
    }

    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView img;
        /**
         * Set on every bind, so a recycled holder always records the newest position it shows.
         */
        public int position;
    }

    @Override
    public int getCount() {
        return mCategories.length;
    }

    @Override
    public CatalogModel.CategoryModel getItem(int position) {
        return mCategories[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setCategories reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_category, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.img = (ImageView) convertView.findViewById(R.id.img);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;

        convertView.setTag(holder);
        // Resets to the placeholder and stops any animation, so a recycled row doesn't keep the
        // previous category's image while a new one loads.
        holder.img.setImageResource(R.drawable.icon);
        if(holder.img.getAnimation() != null) {
        	holder.img.clearAnimation();
        }

        holder.description.setText(getItem(position).getDescription());
        holder.title.setText(getItem(position).getName());

        // A category with no assets keeps the placeholder icon.
        if (getItem(position).getAssets().length > 0) {

            // The URL of the first small asset is both the download address and the cache key.
            String url = AssetModel.getSmallAssets(getItem(position).getAssets())[0].getUrl();
            // On a cache miss, a new download starts each time the row is bound until the image is
            // cached.
            if (mCache.getBitmapFromMemCache(url) == null) {
                GetImageRest getImage = new GetImageRest(mContext,
                        url,
                        new GetImageRest.ListImageListener(mContext,
                        		position,
                                holder,
                                mCache));
                getImage.execute();
            } else {
                holder.img.setImageBitmap(mCache.getBitmapFromMemCache(url));
            }

        }

        return convertView;
    }

    public void setCategories(CatalogModel.CategoryModel[] categories) {
        // Keeps the given array itself rather than a copy.
        mCategories = categories;
        notifyDataSetChanged();
    }
}
