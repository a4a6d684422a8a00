/*
 * Lists the current store's closed orders in pages, one section per page offset, loaded through
 * GetOrderHistoryRest. Scrolling to the footer requests the next offset, equal to the current
 * section count; the listener adds a section for that offset if missing and fills its adapter.
 * mOrdersRest stays non-null while a scroll-triggered request runs, which holds off further ones.
 * updateOrder merges a refreshed order into the section holding it, or else into the first
 * section, and tapping a row opens ViewStoreOrderActivity for that order.
 */
package com.garrolia.views.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.order.GetOrderHistoryRest;
import com.garrolia.helpers.ISO8601;
import com.garrolia.models.order.SimpleOrderModel;
import com.garrolia.views.BaseFragment;

public class ClosedStoreOrdersFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Set when a view is created and cleared when it is destroyed; getInstance returns it, or
     * creates and stores a new one when it is null.
     */
    private static ClosedStoreOrdersFragment  mInstance;

    private ListView                         mList;

    private SectionedStoreOrdersAdapter      mSectionedAdapter;

    private GetOrderHistoryRest              mOrdersRest;

    private Menu                             mMenu;

    public static ClosedStoreOrdersFragment getInstance() {
        if (mInstance == null) mInstance = new ClosedStoreOrdersFragment();
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSectionedAdapter = new SectionedStoreOrdersAdapter(getActivity());
        mMenu = new Menu(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root itself is the ListView.
        mList = (ListView) inflater.inflate(R.layout.fragment_closed_orders, null);
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(mListScrollListener);

        // The footer row counts in totalItemCount, so reaching it is what triggers the next page
        // in onScroll.
        mList.addFooterView(inflater.inflate(R.layout.infinite_list_footer, null));

        mInstance = this;

        return mList;
    }

    @Override
    public void onStart() {
        super.onStart();
        mList.setAdapter(mSectionedAdapter);

        // With sections already loaded, returning to the fragment reloads offset 0 only; the first
        // load of an empty list comes from the scroll listener.
        if (mSectionedAdapter.getSectionCount() > 0) {
            getOrders();
        }
    }

    @Override
    public void onDestroyView() {
        mInstance = null;
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return "Closed";
    }

    public void getOrders() {
        (new GetOrderHistoryRest(getActivity(), new GetOrdersListener(0), mMenu.getCurrentStore().getId(), "closed", 0)).execute();
    }

    public void updateOrder(int orderId, SimpleOrderModel order) {
        // Only closed orders (state 5) belong here. A null order (a failed refresh) has
        // nothing to show, so it changes no rows.
        if (order != null && order.getState() == SimpleOrderModel.STATE_CLOSED) {
            // Searches every section for a row with this id and updates it in place, stopping at
            // the first match.
            for (int i = 0; i < mSectionedAdapter.getSectionCount(); i++) {
                StoreOrdersAdapter adapter = (StoreOrdersAdapter)mSectionedAdapter.getAdapter(i);
                if (adapter.hasOrderItem(orderId) && order != null) {
                    adapter.updateOrder(order);
                    adapter.notifyDataSetChanged();
                    mSectionedAdapter.notifyDataSetChanged();
                    return;
                }
            }

            // An order not yet listed goes into the first section, so at least one section must
            // exist here.
            StoreOrdersAdapter adapter = (StoreOrdersAdapter)mSectionedAdapter.getAdapter(0);
            adapter.addOrder(order);
            adapter.notifyDataSetChanged();
            mSectionedAdapter.notifyDataSetChanged();
        }
    }

    private class GetOrdersListener implements RestListener {
        /**
         * Index of the section this response fills, also the page offset sent with the request.
         */
        private int mOffset;

        public GetOrdersListener(int offset) {
            mOffset = offset;
        }

        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            // The request may finish after the fragment is detached;
            // the lists are only updated while attached.
            if (getActivity() != null) {
                // For a first response at offset 0 on an empty list, count 0 <= 0 adds section 0;
                // a later refresh of offset 0 finds it and only replaces its orders.
                if (mSectionedAdapter.getSectionCount() <= mOffset) {
                    mSectionedAdapter.addSection(ISO8601.getOrderSectionDate(mOffset),
                            new StoreOrdersAdapter(getActivity(), mOffset, null));
                }

                StoreOrdersAdapter adapter = (StoreOrdersAdapter)mSectionedAdapter.getAdapter(mOffset);
                // The body is cast to a SimpleOrderModel array, and the section's orders are
                // replaced rather than merged.
                adapter.setOrders((SimpleOrderModel[])response.body);
                adapter.notifyDataSetChanged();
                mSectionedAdapter.notifyDataSetChanged();

                // Clearing the marker lets the next footer scroll start another page.
                mOrdersRest = null;
                hideProgress();
            }
        }

        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            // A failure also clears the marker, and the section count is unchanged, so scrolling
            // to the footer again retries the same offset.
            mOrdersRest = null;
            hideProgress();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            // Positions span the whole sectioned list; any exception here, such as a failed cast
            // on a row that is not an order, is caught below and the tap does nothing.
            Object item = mSectionedAdapter.getItem(position);

            Intent intent = new Intent(v.getContext(), ViewStoreOrderActivity.class);
            intent.putExtra("order_id", ((SimpleOrderModel) item).getId());
            intent.putExtra("store_id", ((SimpleOrderModel) item).getStore().getId());

            startActivity(intent);

        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) { /* Nothing to do - implementation required though. */ }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last visible row is the last row, the footer; with 2 sections loaded,
            // this requests offset 2, which becomes section 2.
            if (totalItemCount == firstVisibleItem + visibleItemCount && mOrdersRest == null) {
                mOrdersRest = new GetOrderHistoryRest(view.getContext(), new GetOrdersListener(mSectionedAdapter.getSectionCount()),
                        mMenu.getCurrentStore().getId(), "closed", mSectionedAdapter.getSectionCount());
                mOrdersRest.execute();
            }
        }
    };

    public void scrollToTop() {
        mList.setSelection(0);
    }

}
