/*
 * Shows one level of the menu in a single ListView through a MergeAdapter. With no category set it
 * lists the store's top-level categories. With a category set it lists that category's children,
 * then its products. onActivityCreated restores position, title and category from saved state and
 * starts one GetCategoriesRest download; on success it refills both adapters from Menu. Taps are
 * passed to the host MenuActivity as showCategory or showProduct. setCategory must be called
 * before onActivityCreated for the download and the lists to use it.
 */
package com.garrolia.views.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.menu.GetCategoriesRest;
import com.garrolia.helpers.MergeAdapter;
import com.garrolia.models.menu.CatalogModel;
import com.garrolia.views.BaseActivity;

public class CategoryListFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * First visible row, recorded in onStop and put back with setSelection.
	 */
	int mPosition;
    String mTitle;

	Menu mMenu;
	
	ListView mList;

	CategoryAdapter mCategoryAdapter;
	ProductAdapter mProductAdapter;

    MergeAdapter mMenuAdapter;
    
    private CatalogModel.CategoryModel mCategory;
    
    /**
     * Set when a download starts and never cleared, so each fragment instance downloads at most
     * once.
     */
    private GetCategoriesRest mCategoriesTask;
    
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mMenu = new Menu(getActivity());
		
		// Categories are added first, so their rows appear above the products.
		mMenuAdapter = new MergeAdapter();
		mCategoryAdapter = new CategoryAdapter(getActivity());
		mProductAdapter = new ProductAdapter(getActivity());
		
		mMenuAdapter.addAdapter(mCategoryAdapter); 
        mMenuAdapter.addAdapter(mProductAdapter);
    }
    
    private CatalogModel.CategoryModel[] getCategories() {
    	// The category is looked up again by id in Menu, so the children come from current Menu
    	// data rather than the possibly stale saved copy.
    	return mCategory == null ? mMenu.getCategories() : mMenu.getCategory(mCategory.getId()).getChildren();
    }
    
    private CatalogModel.BaseProductModel[] getProducts() {
    	// The top level has no products, so it gets an empty array.
    	return mCategory == null ? new CatalogModel.BaseProductModel[0] : mMenu.getCategory(mCategory.getId()).getProducts();
    }
    
    private void downloadCategories(CatalogModel.CategoryModel category) {
		if(mCategoriesTask == null) {
			((BaseActivity) getActivity()).showProgress();
			if(category == null) {
				// The top level is requested by the current store's id with true, and a category
				// by its own id with false.
				mCategoriesTask = new GetCategoriesRest(getActivity(), mGetCategoriesListener, mMenu.getCurrentStore().getId(), true);
			} else {
				mCategoriesTask = new GetCategoriesRest(getActivity(), mGetCategoriesListener, category.getId(), false);
			}
			mCategoriesTask.execute();
    	}
    }

    private RestListener mGetCategoriesListener = new RestListener() {
		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
			
			mCategoryAdapter.setCategories(getCategories());
			mProductAdapter.setProducts(getProducts());
			
			// The merge adapter is notified as well, so the ListView picks up the new row counts.
			mCategoryAdapter.notifyDataSetChanged();
			mProductAdapter.notifyDataSetChanged();
			mMenuAdapter.notifyDataSetChanged();
			// The fragment may be detached by the time the reply arrives, so the activity is
			// checked first.
			if(getActivity() != null)
				((BaseActivity) getActivity()).hideProgress();
		}
		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
			if(getActivity() != null)
				((BaseActivity) getActivity()).hideProgress();
		} 
	};
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = (ListView) inflater.inflate(R.layout.fragment_category_list, null);
        mList.setAdapter(mMenuAdapter);
        mList.setOnItemClickListener(this);

        return mList;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	if (savedInstanceState != null) {
        	mPosition = savedInstanceState.getInt("list_position", 0);
        	setTitle(savedInstanceState.getString("title"));
        	// After recreation the category comes back from its saved text, so downloadCategories
        	// below requests the same level.
        	if(savedInstanceState.containsKey("category"))
            	setCategory(CatalogModel.CategoryModel.fromString(savedInstanceState.getString("category"), CatalogModel.CategoryModel.class));
        }
    	((BaseActivity) getActivity()).setActionTitle(getTitle());

        mList.setSelection(mPosition);
        
        downloadCategories(mCategory);
        
        //If we have no updates to perform, make sure we hide the progress.
        if(mCategoriesTask == null)
        	((BaseActivity) getActivity()).hideProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
      
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved so onSaveInstanceState can store it and a later onActivityCreated can restore the
        // scroll.
        mPosition = mList.getFirstVisiblePosition();
        
        if(getActivity() != null) {
	        ((BaseActivity) getActivity()).hideProgress();
        }
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }

    protected String getTitle() {
        return mTitle;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
        // A merged position maps to an item from either adapter, and its type decides what opens.
        // This assumes the host is MenuActivity.
        Object item = mMenuAdapter.getItem(position);
        if (item instanceof CatalogModel.CategoryModel) {
        	((MenuActivity) getActivity()).showCategory((CatalogModel.CategoryModel) item);
        } else if (item instanceof CatalogModel.BaseProductModel) {
        	((MenuActivity) getActivity()).showProduct((CatalogModel.BaseProductModel) item);
        }
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        // Save position here
        outState.putInt("list_position", mPosition);
        outState.putString("title", mTitle);
        if(mCategory != null) {
            // Saved as toString text, which onActivityCreated reads back with fromString.
            outState.putString("category", mCategory.toString());
        }
        super.onSaveInstanceState(outState);
    }

	public void setCategory(CatalogModel.CategoryModel item) {
		mCategory = item;
	}
}
