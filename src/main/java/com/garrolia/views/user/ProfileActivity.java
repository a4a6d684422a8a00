/*
 * Shows the user held in mUser and refreshes it from the server once per start with GetUserRest. A
 * signed-out user makes onStart finish the screen. The list combines a header view for the user
 * with a MergeAdapter over an AddressAdapter and a CreditCardAdapter. onItemClick maps a list
 * position back to an index into one of those adapters, then opens an editor or a small
 * edit/delete menu. The start-up load and every delete report to mUserListener, which clears
 * mUserTask and redraws the fields from mUser on success.
 */
package com.garrolia.views.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.user.DeleteUserAddressRest;
import com.garrolia.controllers.web.user.DeleteUserCreditCardRest;
import com.garrolia.controllers.web.user.GetUserRest;
import com.garrolia.helpers.MergeAdapter;
import com.garrolia.models.AddressModel;
import com.garrolia.models.CreditCardModel;
import com.garrolia.models.UserModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.checkout.SimpleMenuAdapter;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;

/**
 * The signed-in user's details, saved addresses and saved cards, each row leading to its editor.
 * The list's header row is the user; after it come the addresses, then the cards, each with its
 * add row first.
 */
public class ProfileActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String DIALOG_ADDRESS_MENU = "address_menu";
    private static final String DIALOG_CARD_MENU = "card_menu";

    protected Credentials mCredentials;
    /**
     * Not null while the load started in onStart is running, so a second start while it runs sends
     * no new request.
     */
    protected GetUserRest mUserTask;
    protected View mUserView;
    protected AddressAdapter mAddressAdapter;
    protected CreditCardAdapter mCardAdapter;
    /**
     * Addresses are added before cards, so merged positions list every address row first, then
     * every card row. onItemClick depends on this order.
     */
    protected MergeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCredentials = new Credentials(this);
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void initializeViews() {
        mAddressAdapter = new AddressAdapter(getLayoutInflater(), true);
        mCardAdapter = new CreditCardAdapter(getLayoutInflater(), true);
        mAdapter = new MergeAdapter();
        mAdapter.addAdapter(mAddressAdapter);
        mAdapter.addAdapter(mCardAdapter);

        ListView list = (ListView) findViewById(R.id.list);
        mUserView = getLayoutInflater().inflate(R.layout.row_user, null);
        // The header is added before setAdapter, and it takes list position 0 in onItemClick.
        list.addHeaderView(mUserView);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A signed-out user has no profile, so the screen closes.
        if (!mCredentials.isLoggedIn()) {
            finish();
        } else {
            // The fields are filled at once from the user already held, before the reload answers,
            // so the screen is not blank while it loads.
            setupFields();
            if (mUserTask == null) {
                showProgress(R.string.progress_loading);
                mUserTask = new GetUserRest(this, mUserListener);
                mUserTask.execute();
            }
        }
    }

    protected void setupFields() {
        // Reads mUser on every call, so each redraw shows whatever user mUser holds at that
        // moment.
        UserModel user = mUser.getUser();
        ((TextView) mUserView.findViewById(R.id.name)).setText(user.getName());
        ((TextView) mUserView.findViewById(R.id.phone)).setText(user.getPhone());
        ((TextView) mUserView.findViewById(R.id.email)).setText(user.getEmail());
        mAddressAdapter.setAddresses(user.getAddresses());
        mCardAdapter.setCreditCards(user.getCreditCards());
        // Both lists are set first, then one notify on the merge adapter redraws them together.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position 0 is the user header; the rest index the merged adapter.
        if (position == 0) {
            startActivity(new Intent(this, ModifyUserInfoActivity.class));
            return;
        }
        // The shift past the header makes 0 the first row of the merged adapter.
        position--;
        ListView list = new ListView(this);
        SimpleCustomDialogFragment frag;
        // For example, with 3 address rows (the add row included), shifted positions 0 to 2 are
        // addresses, and position 3 is card index 3 - 3 = 0.
        if (position < mAddressAdapter.getCount()) {
            AddressModel address = mAddressAdapter.getItem(position);
            // A null item is taken as the add row, so the editor opens without an address extra.
            if (address == null) {
                startActivity(new Intent(this, ModifyAddressActivity.class));
                return;
            }
            list.setAdapter(new SimpleMenuAdapter(this, getResources().getStringArray(R.array.menu_modify_address)));
            list.setOnItemClickListener(new OnAddressMenuClick(address));
            // The dialog takes its title from the address, and the menu list is its body.
            frag = SimpleCustomDialogFragment.newInstance(address.getFullAddress(), null, null, list, true);
            showDialog(frag, DIALOG_ADDRESS_MENU);
        } else {
            // Card indexes start after all address rows, so the address row count is subtracted.
            CreditCardModel card = mCardAdapter.getItem(position - mAddressAdapter.getCount());
            // As with addresses, a null card is the add row, so the card editor opens empty.
            if (card == null) {
                startActivity(new Intent(this, ModifyCreditCardActivity.class));
                return;
            }
            list.setAdapter(new SimpleMenuAdapter(this, getResources().getStringArray(R.array.menu_modify_credit_card)));
            list.setOnItemClickListener(new OnCardMenuClick(card));
            frag = SimpleCustomDialogFragment.newInstance(card.getName(), null, null, list, true);
            showDialog(frag, DIALOG_CARD_MENU);
        }
    }

    /**
     * Entries follow R.array.menu_modify_address: 0 edit, 1 delete.
     */
    private class OnAddressMenuClick implements AdapterView.OnItemClickListener {
        private AddressModel mAddress;

        OnAddressMenuClick(AddressModel address) {
            mAddress = address;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The menu is closed by its tag before either action starts.
            hideDialog(DIALOG_ADDRESS_MENU);
            if (position == 0) {
                Intent intent = new Intent(ProfileActivity.this, ModifyAddressActivity.class);
                // The editor gets the address as its toString form under "address".
                intent.putExtra("address", mAddress.toString());
                startActivity(intent);
            } else {
                showProgress(R.string.progress_loading);
                // The delete reports to mUserListener, so its reply hides the progress and redraws
                // the fields just like the start-up load.
                new DeleteUserAddressRest(ProfileActivity.this, mUserListener, mAddress.getId()).execute();
            }
        }
    }

    /**
     * Entries follow R.array.menu_modify_credit_card: 0 edit, 1 delete.
     */
    private class OnCardMenuClick implements AdapterView.OnItemClickListener {
        private CreditCardModel mCard;

        OnCardMenuClick(CreditCardModel card) {
            mCard = card;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            hideDialog(DIALOG_CARD_MENU);
            if (position == 0) {
                Intent intent = new Intent(ProfileActivity.this, ModifyCreditCardActivity.class);
                // The editor gets the card as its toString form under "card".
                intent.putExtra("card", mCard.toString());
                startActivity(intent);
            } else {
                showProgress(R.string.progress_loading);
                // As with addresses, the reply goes to mUserListener, which hides the progress and
                // redraws the card list.
                new DeleteUserCreditCardRest(ProfileActivity.this, mUserListener, mCard.getId()).execute();
            }
        }
    }

    /**
     * Hears the end of every user reload: the plain one on start and those after a delete.
     */
    public RestListener mUserListener = new RestListener() {

        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            // Clearing the task lets the next onStart load again.
            mUserTask = null;
            setupFields();
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            // On failure the fields keep what setupFields last showed, and mUserTask is still
            // cleared so the next start can retry.
            mUserTask = null;
        }
    };
}
