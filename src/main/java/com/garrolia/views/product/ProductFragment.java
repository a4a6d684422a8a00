/*
 * Shows one product: a header with description, price and thumbnails, then one list section per
 * option group, built once GetProductRest returns the full product. After loading, and whenever
 * doPriceCheck is called through the PriceCheck interface, the current selection goes to
 * PriceCheckRest and the returned total and per-option prices are written into the
 * OptionsAdapters. When setSelectedItems has supplied a cart item, the screen edits that item: the
 * button reads "Save", selections are seeded from the cart item, and submitting uses
 * UpdateCartItemRest instead of AddToCartRest. The task fields double as in-flight markers and are
 * set back to null by their listeners. setProduct should run before the fragment is attached, and
 * setSelectedItems before the product finishes loading.
 */
package com.garrolia.views.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.local.Product;
import com.garrolia.controllers.web.GetImageRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.cart.AddToCartRest;
import com.garrolia.controllers.web.cart.PriceCheckRest;
import com.garrolia.controllers.web.cart.UpdateCartItemRest;
import com.garrolia.controllers.web.menu.GetProductRest;
import com.garrolia.helpers.ImageHelper;
import com.garrolia.helpers.Logger;
import com.garrolia.models.AssetModel;
import com.garrolia.models.cart.CartModel;
import com.garrolia.models.cart.LineItemModel;
import com.garrolia.models.menu.CatalogModel;
import com.garrolia.models.menu.ProductModel;
import com.garrolia.views.BaseFragment;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;
import com.garrolia.views.menu.CategoryAdapter;
import com.garrolia.views.menu.MenuActivity;

import java.util.ArrayList;

public class ProductFragment extends BaseFragment implements PriceCheck {
    private static final String DIALOG_ERROR = "DIALOG_ERROR";
    /**
     * Starts as the catalog entry, then is replaced by a clone of the fully loaded product once
     * the fetch succeeds.
     */
    private CatalogModel.BaseProductModel mProduct;
    private SectionedProductAdapter mAdapter;
    private ListView mList;
    private GetProductRest mTask;
    private TextView mTotalPrice;
    private AddToCartRest mAddItemTask;
    private UpdateCartItemRest mUpdateItemTask;
    private View mRoot;
    private LinearLayout mGallery;
    private PriceCheckRest mPriceCheckTask;
    private ProgressBar mProgress;
    /**
     * Non-null means an existing cart item is being edited rather than a new one added.
     */
    private CartModel.CartItem mSelectedItem;
    private TextView mProductName;
    private TextView mDescription;
    private TextView mPrice;
    private Menu mMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMenu = new Menu(getActivity());
        mAdapter = new SectionedProductAdapter(getActivity());
        mAdapter.addHeaderOrFooter();
        if (savedInstanceState != null && savedInstanceState.containsKey("lineItem")) {
            LineItemModel item = LineItemModel.fromString(savedInstanceState.getString("lineItem"), LineItemModel.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the line item exactly as it would be submitted, including the copied entries of an
        // edited item.
        outState.putString("lineItem", getCurrentItem(false).toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_view_product, null);
        mProductName = (TextView) mRoot.findViewById(R.id.product_name);
        // On first creation mProduct is still null, so getProduct parses the product from the
        // arguments bundle here.
        mProductName.setText(getProduct().getName());
        mProgress = (ProgressBar) mRoot.findViewById(R.id.loading);
        mTotalPrice = (TextView) mRoot.findViewById(R.id.total_price);
        ((Button) mRoot.findViewById(R.id.action_add_to_cart)).setOnClickListener(mAddToCartClick);
        mList = (ListView) mRoot.findViewById(R.id.listview);
        mList.setOnItemClickListener(new OptionItemClickListener());
        // The header is added before setAdapter, which older ListView versions require.
        mList.addHeaderView(getHeaderView(inflater));
        mList.setAdapter(mAdapter);

        // Covers the case where setSelectedItems ran before the view existed; setSelectedItems
        // relabels the button itself in the other order.
        if (mSelectedItem != null) {
            ((Button) mRoot.findViewById(R.id.action_add_to_cart)).setText("Save");
        }
        return mRoot;
    }

    protected View getHeaderView(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.row_product_details, null);
        mDescription = (TextView) header.findViewById(R.id.description);
        mPrice = (TextView) header.findViewById(R.id.product_price);
        mGallery = (LinearLayout) header.findViewById(R.id.gallery_container);
        return header;
    }

    protected void updateHeaderView()
    {
    	// Runs only after the fetch, once mProduct holds the full product with its description and
    	// assets.
    	mDescription.setText(mProduct.getDescription());
    	mPrice.setText(mProduct.getPrice(getActivity().getString(R.string.currency)));

    	// Each thumbnail is a 96dp square, converted to pixels for the screen density.
    	ViewGroup.LayoutParams thumbnailParams = new ViewGroup.LayoutParams(ImageHelper.convertDpToPixel(96, getActivity()),
    			ImageHelper.convertDpToPixel(96, getActivity()));

    	// Thumbnails are loaded only when small assets exist; otherwise the app icon is shown as a
    	// single placeholder.
    	if(AssetModel.getSmallAssets(mProduct.getAssets()).length > 0)
    	{
    		// Each pass adds an empty ImageView to the gallery right away, then loads its image
    		// asynchronously into the holder tagged with position i.
    		for (int i = 0; i < mProduct.getAssets().length; i++) {
        		CategoryAdapter.ViewHolder holder;
        		holder  = new CategoryAdapter.ViewHolder();

        		holder.img = new ImageView(getActivity());
        		holder.img.setLayoutParams(thumbnailParams);
        		holder.img.setPadding(4, 0, 4, 0);

        		mGallery.addView(holder.img);

        		holder.position = i;

        		GetImageRest imageRest = new GetImageRest(getActivity(), AssetModel.getSmallAssets(mProduct.getAssets())[i].getUrl(), new GetImageRest.ListImageListener(getActivity(), i, holder));
    			imageRest.execute();

    		}
    	}
    	else
    	{
    		ImageView img = new ImageView(getActivity());
    		img.setLayoutParams(thumbnailParams);
    		img.setPadding(4, 0, 4, 0);
    		img.setImageResource(R.drawable.icon);
    		mGallery.addView(img);
    	}

    }
    @Override
    public void onStop() {
        super.onStop();
        hideProgress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The product is fetched again every time the activity is created, and the listener
        // rebuilds the sections from the result.
        mTask = new GetProductRest(getActivity(), mGetProductListener, getProduct().getId());
        mTask.execute();
        mProductName.setText(getProduct().getName());

        // The progress indicator stays up while a fetch or an add is in flight.
        if (mTask == null && mAddItemTask == null) {
            hideProgress();
        } else {
            showProgress();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Before attachment the product goes into the arguments as a string, so it survives
     * recreation; once attached, only the cached field is updated.
     */
    public void setProduct(CatalogModel.BaseProductModel product) {
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        b.putString("product", product.toString());
        if (!isAdded()) {
            setArguments(b);
        } else {
            mProduct = product;
        }
    }

    /**
     * Lazily parses the product from the arguments and falls back to an empty product, so callers
     * never receive null.
     */
    protected CatalogModel.BaseProductModel getProduct() {
        if (mProduct != null) {
            return mProduct;
        }
        Bundle b = getArguments();
        CatalogModel.BaseProductModel product = null;
        if (b != null && b.containsKey("product")) {
            product = CatalogModel.BaseProductModel.fromString(b.getString("product"), CatalogModel.BaseProductModel.class);
        }
        if (product == null) product = new CatalogModel.BaseProductModel();
        mProduct = product;
        return mProduct;
    }

    /**
     * One section per option group; isNew is true only when no cart item is being edited, so
     * defaults are preselected only for new items.
     */
    protected void addOptions(ProductModel product) {
        for (ProductModel.OptionGroupModel option : product.getOptions()) {
            mAdapter.addSection(option.getName(), option.getSubTitle(getActivity()), new OptionsAdapter(getActivity().getLayoutInflater(), option, (mSelectedItem == null)), new AddOptionClickListener(getActivity(), mAdapter));
        }
    }

    RestListener mGetProductListener = new RestListener() {
        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest service) {
            // The response can arrive after the fragment has detached, when getActivity is null,
            // so nothing is touched then.
            if (getActivity() == null) return;
            Product prod = new Product(getActivity(), getProduct().getId());

            // Existing sections are cleared first so a repeated fetch does not duplicate them.
            mAdapter.clear();
            addOptions(prod.getProduct());
            // The sections are built from prod.getProduct() directly; the clone then replaces
            // mProduct so the header reads the full product.
            mProduct = (CatalogModel.BaseProductModel) prod.getProduct().clone();
            updateHeaderView();
            mAdapter.notifyDataSetChanged();
            // Dividers around the header and footer are enabled only when at least one option
            // section exists.
            if (mAdapter.getSectionCount() > 0) {
            	mList.setHeaderDividersEnabled(true);
            	mList.setFooterDividersEnabled(true);
            }
            hideProgress();
            // When editing, this fills the prices and seeds each section's selection from the cart
            // item; the price check below then runs on those selections.
            if (mSelectedItem != null) {
                updatePrices(mSelectedItem, true);
            }
            // Cleared before doPriceCheck, so the fetch no longer counts as in flight.
            mTask = null;
            doPriceCheck();
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest service) {
            hideProgress();
            mTask = null;
        }
    };

    public void doPriceCheck() {
        // The previous check is cancelled and its listener detached, so a late response cannot
        // overwrite newer prices.
        if (mPriceCheckTask != null) {
            mPriceCheckTask.cancel();
            mPriceCheckTask.setFinishListener(null);
        }
        // Old prices are blanked and a spinner shown while the new check runs.
        clearPrices();
        showPriceProgress();

        // true keeps the edited item's id, quantity and copied options out, so only the current
        // selections are priced.
        mPriceCheckTask = new PriceCheckRest(getActivity(), mPriceCheckListener, getCurrentItem(true), mMenu.getCurrentStore().getId());
        mPriceCheckTask.execute();
    }

    private void clearPrices() {
        mTotalPrice.setText("");
        for (int i = 0; i < mAdapter.getSectionCount(); i++) {
            if (mAdapter.getSection(i).adapter instanceof OptionsAdapter) {
                ((OptionsAdapter) mAdapter.getSection(i).adapter).hidePrices();
                ((OptionsAdapter) mAdapter.getSection(i).adapter).notifyDataSetChanged();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updatePrices(CartModel.CartItem item, boolean updateSelection) {
        // The total comes from the whole cart item, formatted with the currency string.
        mTotalPrice.setText(item.getPrice(getString(R.string.currency)));
        for (int i = 0; i < mAdapter.getSectionCount(); i++) {
            if (mAdapter.getSection(i).adapter instanceof OptionsAdapter) {
                OptionsAdapter adapter = ((OptionsAdapter) mAdapter.getSection(i).adapter);
                for (CartModel.CartOptionModel option : item.getOptions()) {
                    // Cart options are matched to sections by option group id, and each price is
                    // stored under its option value id. For example, a response with options in
                    // groups 5 and 7 gives the group-5 section only the group-5 prices.
                    if (adapter.getOptionGroup().getId() == option.getProductOption().getId()) {
                        adapter.setPrice(option.getProductOptionValue().getId(), option.getPrice(getString(R.string.currency)));
                        // Only the initial load of an edited item passes true; price-check
                        // responses pass false so their options are not appended to the selection
                        // again.
                        if (updateSelection) {
                            adapter.setSelectedOptions(option);
                        }
                    }
                }
                // Prices are shown for every options section after each update, even if no cart
                // option matched it.
                adapter.showPrices();
                adapter.notifyDataSetChanged();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showPriceProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void hidePriceProgress() {
        mProgress.setVisibility(View.GONE);
    }

    View.OnClickListener mAddToCartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            attemptAddToCart();
        }
    };

    private void attemptAddToCart() {
        // Taps are ignored while an add or update request is still in flight.
        if (mAddItemTask == null && mUpdateItemTask == null) {
            ArrayList<SectionedProductAdapter.ProductSection> errors = getErrors();
            // The message lists each failing group's name on its own line, and the dialog listener
            // receives the first failing section.
            if (errors.size() > 0) {
                String message = "Invalid quantity selected in options: ";
                for (SectionedProductAdapter.ProductSection section : errors) {
                    message += "\n" + ((OptionsAdapter) section.adapter).getOptionGroup().getName();
                }

                SimpleMessageDialogFragment frag = SimpleMessageDialogFragment.newInstance("Invalid Selection", message, "Ok");
                frag.setListener(new AddToCartErrorListener(errors.get(0)));
                showDialog(frag, DIALOG_ERROR);
            } else {
                // New items are added to the cart; an edited item is sent as an update to the same
                // cart entry.
                if (mSelectedItem == null) {
                    mAddItemTask = new AddToCartRest(getActivity(), mAddToCartListener, getCurrentItem(false), mMenu.getCurrentStore().getId());
                    mAddItemTask.execute();
                    showProgress();
                } else {
                    mUpdateItemTask = new UpdateCartItemRest(getActivity(), mEditCartListener, getCurrentItem(false), mMenu.getCurrentStore().getId());
                    mUpdateItemTask.execute();
                    showProgress();
                }
            }
        }
    }

    /**
     * Collects, in section order, every options section whose group rejects its current selection.
     */
    private ArrayList<SectionedProductAdapter.ProductSection> getErrors() {
        ArrayList<SectionedProductAdapter.ProductSection> errors = new ArrayList<SectionedProductAdapter.ProductSection>();
        for (int i = 0; i < mAdapter.getSectionCount(); i++) {
            Adapter adapter = mAdapter.getSection(i).adapter;
            if (adapter instanceof OptionsAdapter) {
                ArrayList<ProductModel.OptionModel> selected = ((OptionsAdapter) adapter).getSelectedOptions();
                if (((OptionsAdapter) adapter).getOptionGroup().hasErrors(selected)) {
                    errors.add(mAdapter.getSection(i));
                }
            }
        }
        return errors;
    }

    RestListener mAddToCartListener = new RestListener() {
        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest service) {
            if (getActivity() == null) return;
            hideProgress();
            mAddItemTask = null;
            ((MenuActivity) getActivity()).onItemAdded();
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest service) {
            hideProgress();
            mAddItemTask = null;
        }
    };

    RestListener mEditCartListener = new RestListener() {
        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest service) {
            if (getActivity() == null) return;
            hideProgress();
            mUpdateItemTask = null;
            // A successful edit returns RESULT_OK with an open_cart flag and closes the hosting
            // activity.
            Intent i = new Intent();
            i.putExtra("open_cart", true);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest service) {
            hideProgress();
            mUpdateItemTask = null;
        }
    };

    RestListener mPriceCheckListener = new RestListener() {
        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest service) {
            if (getActivity() == null) return;
            // The response body is parsed as a cart item; false updates prices without changing
            // the selections.
            updatePrices(CartModel.CartItem.fromString((String) response.body, CartModel.CartItem.class), false);
            hidePriceProgress();
            mPriceCheckTask = null;
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest service) {
            if (getActivity() == null) return;
            mPriceCheckTask = null;
            hidePriceProgress();
        }
    };

    /**
     * Builds the line item from the product id plus every selected option in every section. When
     * editing outside a price check, it first copies the cart item's id and quantity and adds each
     * saved option with a true flag, then adds the current selections after them. For example, an
     * edited item with 2 saved options and 3 current selections yields 5 option attributes: 2
     * flagged copies followed by 3 plain entries.
     */
    private LineItemModel getCurrentItem(boolean isPriceCheck) {
        boolean addDestroy = false;
        if (mSelectedItem != null && !isPriceCheck) addDestroy = true;
        LineItemModel item = new LineItemModel();
        item.setProductId(getProduct().getId());

        if (addDestroy) {
            item.setId(mSelectedItem.getId());
            item.setQuantity(mSelectedItem.getQuantity());
            for (int i = 0; i < mSelectedItem.getOptions().size(); i++) {
                item.addOptionAttributes(new LineItemModel.LineOptionModel(mSelectedItem.getOptions().get(i).getId(), mSelectedItem.getOptions().get(i).getProductOption().getId(), mSelectedItem.getOptions().get(i).getProductOptionValue().getId(), mSelectedItem.getOptions().get(i).getProductOptionModifier().getId(), true));
            }
        }
        for (int i = 0; i < mAdapter.getSectionCount(); i++) {
            Adapter adapter = mAdapter.getSection(i).adapter;
            if (adapter instanceof OptionsAdapter) {
                ArrayList<ProductModel.OptionModel> selected = ((OptionsAdapter) adapter).getSelectedOptions();
                for (ProductModel.OptionModel option : selected) {
                    item.addOptionAttributes(new LineItemModel.LineOptionModel(((OptionsAdapter) adapter).getOptionGroup().getId(), option.getId(), option.getModifier().getId()));
                }
            }
        }
        // When no option is selected at all, the attribute list is set to null rather than left
        // empty.
        if (item.getOptionsAttributes().size() == 0) item.setOptionsAttributes(null);
        Logger.debug("ProductFragment", "Item: " + item.toString());
        return item;
    }

    /**
     * Switches the fragment into edit mode; the button is relabelled now if the view exists, or
     * otherwise in onCreateView.
     */
    public void setSelectedItems(CartModel.CartItem item) {
        mSelectedItem = item;
        if (mRoot != null) ((Button) mRoot.findViewById(R.id.action_add_to_cart)).setText("Save");
    }

}
