/*
 * Runs checkout as a chain of REST calls: create the order, set its shipping address, set its
 * payment, then place it. A progress indicator is shown while each call runs and hidden by its
 * listener. The four section adapters are joined in mAdapter and refreshed after each call. The
 * shared Order manager holds the current order plus the last delivery address and payment method,
 * which the listeners use to choose the next step. Create success leads to the address step,
 * address success calls setPaymentAutomatically, and payment success shows the place-order button
 * and opens the order menu.
 */
package com.garrolia.views.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.local.Order;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.order.CreateOrderRest;
import com.garrolia.controllers.web.order.PlaceOrderRest;
import com.garrolia.controllers.web.order.SetPaymentRest;
import com.garrolia.controllers.web.order.SetShippingAddressRest;
import com.garrolia.models.AddressModel;
import com.garrolia.models.order.OrderModel;
import com.garrolia.models.order.SimpleOrderModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.NotesDialogFragment;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;
import com.garrolia.views.dialog.TipDialogFragment;
import com.garrolia.views.order.MyOrdersActivity;
import com.garrolia.views.user.AddressAdapter;
import com.garrolia.views.user.CreditCardAdapter;
import com.garrolia.views.user.LoginActivity;
import com.garrolia.views.user.ModifyAddressActivity;
import com.garrolia.views.user.ModifyCreditCardActivity;
import com.garrolia.views.user.ModifyUserInfoActivity;
import com.garrolia.views.user.RegisterActivity;

@SuppressWarnings("SameParameterValue")
public class CheckoutActivity extends BaseActivity implements
        OnUserMenuItemClick.UserMenuActions,
        OnDeliveryMenuItemClick.DeliveryMenuActions,
        OnPaymentMenuItemClick.PaymentMenuActions,
        OnOrderMenuItemClick.OrderMenuActions {

    /* Request codes */
    private static final int REQUEST_NEW_ADDRESS = 100;
    /**
     * Both request codes go to startActivityForResult and are matched in onActivityResult, where
     * only a RESULT_OK from the address or card editor starts a REST update.
     */
    private static final int REQUEST_NEW_CARD = 101;

    /* Checkout views */
    private ListView mList;
    /**
     * Only initializeViews assigns mPrice, and setTotalPrice writes to it, so setTotalPrice must
     * not run before the views exist.
     */
    private TextView mPrice;
    /**
     * SetPaymentListener sets this button VISIBLE after each accepted payment, and its click goes
     * to mActionPlaceOrder.
     */
    private Button mPlaceOrder;

    /* Data */
    private CreateOrderRest mCreateOrderTask;
    /**
     * Like mCreateOrderTask, these hold the request in flight and are set back to null by their
     * listeners on success or failure. Only the create and place tasks are checked for null before
     * a new request starts.
     */
    private SetShippingAddressRest mSetAddressTask;
    private SetPaymentRest mSetPaymentTask;
    private PlaceOrderRest mPlaceOrderTask;

    /**
     * Shared order manager whose current OrderModel is read back after each REST call; it also
     * keeps the last delivery address and payment method that preselect choices for the next
     * order.
     */
    private Order mOrder;
    private Credentials mCredentials;
    private Menu mMenu;
    private CheckoutMenuHelper mMenuHelper;
    /**
     * Set by AddAddressListener: true only after a request sent with TYPE_PICKUP succeeds. It is
     * copied onto the order when the order is placed.
     */
    private boolean mIsPickup;

    /* Dialog tags */
    private static final String DIALOG_ADDRESS = "address_dialog";
    /**
     * Tags used to show a dialog and later find it again; the address and card dialogs are hidden
     * by their item-click listeners with the same tags.
     */
    private static final String DIALOG_CREDITCARDS = "creditcard_dialog";
    private static final String DIALOG_TIP = "tip_dialog";
    public static final String DIALOG_NOTES = "notes_dialog";
    public static final String DIALOG_WARNING = "warning_dialog";

    /* Adapters */
    private UserInfoAdapter mUserAdapter;
    /**
     * The user adapter's completeness decides whether a total is shown, and the completeness of
     * the address and payment adapters decides whether their menus open automatically.
     */
    private OrderAddressAdapter mAddressAdapter;
    private OrderPaymentAdapter mPaymentAdapter;
    private OrderItemsAdapter mItemAdapter;
    private SectionedCheckoutAdapter mAdapter;

    /**
     * mAdapter and its sections are built before the layout is set because initializeViews hands
     * mAdapter to the list. A saved order string, written by onSaveInstanceState under the key
     * order, then replaces the current order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create managers
        mMenu = new Menu(this);
        mOrder = new Order(this);
        mCredentials = new Credentials(this);
        mMenuHelper = new CheckoutMenuHelper(this);
        mAdapter = new SectionedCheckoutAdapter(this);

        // Create and add adapters
        createAdapters();
        addAdapters();

        // Set layout
        setContentView(R.layout.activity_checkout, true);

        // Handle order restoration
        if (savedInstanceState != null)
            mOrder.setOrder(OrderModel.fromString(savedInstanceState.getString("order"), OrderModel.class));
    }

    /**
     * Replaces the current order with a new model and reruns createNewOrder, the same path onStart
     * takes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mOrder.setOrder(new OrderModel());
        createNewOrder();
    }

    /**
     * Closes the checkout process when a new store has been selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        // mNewStore is an inherited flag. When it is set, the activity reports RESULT_OK and
        // finishes, and the flag is cleared so a later resume does not finish again.
        if (mNewStore) {
            setResult(RESULT_OK);
            finish();
            mNewStore = false;
        }
    }

    /**
     * Creates the adapters.
     */
    private void createAdapters() {
        mUserAdapter = new UserInfoAdapter(this);

        // The user info is always visible
        mUserAdapter.setVisibility(true);
        mAddressAdapter = new OrderAddressAdapter(this);
        mPaymentAdapter = new OrderPaymentAdapter(this);
        // The items adapter gets the order as it is at creation; the listeners call setOrder again
        // after each REST success so it shows the latest model.
        mItemAdapter = new OrderItemsAdapter(getLayoutInflater(), mOrder.getOrder(), false);
    }

    /**
     * Adds adapters to the list.
     */
    private void addAdapters() {
        // Sections appear in this order: user, delivery, payment, items. Each is paired with the
        // click listener that opens its menu.
        mAdapter.addSection(getString(R.string.title_section_user_info), mUserAdapter, mUserMenuClick);
        mAdapter.addSection(getString(R.string.title_section_delivery_info), mAddressAdapter, mDeliveryMenuClick);
        mAdapter.addSection(getString(R.string.title_section_payment_info), mPaymentAdapter, mPaymentMenuClick);
        mAdapter.addSection(getString(R.string.title_section_item_info), mItemAdapter, mOrderMenuClick);
    }

    /**
     * Closes the checkout process if the user is no longer logged in.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing goes through the overridden finish, so the order is also cleared when the user
        // is no longer logged in.
        if (!mCredentials.isLoggedIn())
            finish();
    }

    /**
     * Creates a new order when the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the login, address or card screens re-checks
        // whether an order must be created. The mCreateOrderTask check in handleLoggedIn keeps a
        // repeat start from sending a second create request.
        createNewOrder();
    }

    /**
     * Creates a new order.
     */
    private void createNewOrder() {
        // The price is refreshed first and then the login state picks the path. The final notify
        // redraws every section with the state that path left.
        setTotalPrice();

        if (!mCredentials.isLoggedIn())
            handleNotLoggedIn();
        else
            handleLoggedIn();

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the case when the user is not logged in.
     */
    private void handleNotLoggedIn() {

        // Reset order
        mOrder.setOrder(new OrderModel());

        // Show login activity
        if (!isFinishing()) {
            // The checkout extra is set only on this login launch, not on the ones started from
            // the user menu.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("checkout", true);
            startActivity(intent);
        }
    }

    /**
     * Handles the case when the user is already logged in.
     */
    private void handleLoggedIn() {

        // Ensure the existence of an ID
        boolean newOrder = false;
        // The new_order extra forces a fresh order even when the current one already has an ID. It
        // is removed below so later starts do not repeat it.
        if (getIntent().getExtras() != null)
            newOrder = getIntent().getExtras().getBoolean("new_order", false);
        // Example: a restored order with an ID and no extra skips this block. An order with a null
        // ID and no running task starts CreateOrderRest for the current store's ID.
        if ((mOrder.getOrder().getId() == null || newOrder) && mCreateOrderTask == null) {
            mCreateOrderTask = new CreateOrderRest(this, mCreateOrderListener, mMenu.getCurrentStore().getId());
            mCreateOrderTask.execute();
            showProgress();

            // Create a new order
            mOrder.setOrder(new OrderModel());
            getIntent().removeExtra("new_order");

            // Clear out previous information
            mAddressAdapter.setAddress(null);
            // The address and payment sections are cleared so choices from the previous order are
            // not shown; the create listener then picks them again.
            mPaymentAdapter.setPaymentType(OrderPaymentAdapter.TYPE_NONE);
        }
    }

    /**
     * Sets the total price of the order.
     */
    private void setTotalPrice() {
        // The total appears only when the user section is complete; otherwise the price text is
        // emptied. The currency string is passed to the order model, which formats the total.
        if (mUserAdapter.isComplete())
            mPrice.setText(mOrder.getOrder().getTotal(getString(R.string.currency)));
        else
            mPrice.setText("");
    }

    /**
     * Saves the instance state.
     * @param outState The {@link Bundle} to store the information in.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as a string under the key order, which onCreate reads back with
        // OrderModel.fromString.
        outState.putString("order", mOrder.getOrder().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Initializes the views of the checkout process.
     */
    @Override
    protected void initializeViews() {
        // Item clicks go to mItemClickListener and the button to mActionPlaceOrder; the section
        // menu listeners are passed in addAdapters instead.
        mList = (ListView) findViewById(R.id.checkoutList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mItemClickListener);
        mPrice = (TextView) findViewById(R.id.total);
        mPlaceOrder = (Button) findViewById(R.id.action_place_order);
        mPlaceOrder.setOnClickListener(mActionPlaceOrder);
    }

    @Override
    public void handleActionLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void handleActionRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void handleActionLogout() {
        // Logout starts login without the checkout extra. If the user is still logged out on
        // return, onRestart finishes this activity.
        mCredentials.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void handleActionEditAccount() {
        Intent intent = new Intent(this, ModifyUserInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void handleActionSetPickup() {
        // Pickup is sent as a shipping address equal to the store's own address, tagged
        // TYPE_PICKUP so the listener sets mIsPickup. That saved address is how the create
        // listener later recognises a previous pickup.
        mSetAddressTask = new SetShippingAddressRest(this,
                new AddAddressListener(OrderAddressAdapter.TYPE_PICKUP),
                mOrder.getOrder(),
                mMenu.getCurrentStore().getAddress());
        mSetAddressTask.execute();
        showProgress();
    }

    /**
     * Handles the request to add an address.
     */
    private void handleActionAddAddress() {
        // The result arrives in onActivityResult under REQUEST_NEW_ADDRESS.
        Intent intent = new Intent(this, ModifyAddressActivity.class);
        startActivityForResult(intent, REQUEST_NEW_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A newly saved address is read as the user's newest address and sent as a delivery
        // address.
        if (requestCode == REQUEST_NEW_ADDRESS && resultCode == RESULT_OK) {
            mSetAddressTask = new SetShippingAddressRest(this,
                    new AddAddressListener(OrderAddressAdapter.TYPE_DELIVERY),
                    mOrder.getOrder(),
                    mUser.getUser().getNewestAddress());
            mSetAddressTask.execute();
            showProgress();
        }

        if (requestCode == REQUEST_NEW_CARD && resultCode == RESULT_OK) {
            // A new card is sent using the first entry of the user's card array.
            mSetPaymentTask = new SetPaymentRest(this,
                    new SetPaymentListener(OrderPaymentAdapter.TYPE_CARD),
                    mOrder.getOrder(),
                    new SimpleOrderModel.PaymentModel(mUser.getUser().getCreditCards()[0]));
            mSetPaymentTask.execute();
            showProgress();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the request to select an address.
     */
    @Override
    public void handleActionSelectAddress() {
        // mOnSelectAddressListener treats row 0 of this list as a request to add an address and
        // every other row as an address read from this adapter.
        AddressAdapter adapter = new AddressAdapter(getLayoutInflater(), true);
        adapter.setAddresses(mUser.getUser().getAddresses());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        SimpleCustomDialogFragment dialog = SimpleCustomDialogFragment.newInstance("Select Address", null, null, list, true);
        list.setOnItemClickListener(mOnSelectAddressListener);
        showDialog(dialog, DIALOG_ADDRESS);
    }

    /**
     * Handles the request to use cash as the payment type.
     */
    @Override
    public void handleActionUseCash() {
        // Cash is sent as a PaymentModel built from the string CashPayment, with the listener
        // tagged TYPE_CASH.
        mSetPaymentTask = new SetPaymentRest(this,
                new SetPaymentListener(OrderPaymentAdapter.TYPE_CASH),
                mOrder.getOrder(),
                new SimpleOrderModel.PaymentModel("CashPayment"));
        mSetPaymentTask.execute();
        showProgress();
    }

    @Override
    public void handleActionSelectCard() {
        // With no saved cards the picker is skipped and the card editor opens directly, and its
        // result returns as REQUEST_NEW_CARD.
        if (mUser.getUser().getCreditCards().length > 0) {
            CreditCardAdapter adapter = new CreditCardAdapter(getLayoutInflater(), true);
            adapter.setCreditCards(mUser.getUser().getCreditCards());
            ListView list = new ListView(this);
            list.setAdapter(adapter);
            SimpleCustomDialogFragment dialog = SimpleCustomDialogFragment.newInstance("Select Card", null, null, list, true);
            list.setOnItemClickListener(mOnSelectCreditCardListener);
            showDialog(dialog, DIALOG_CREDITCARDS);

        } else
            handleActionAddCard();
    }

    /**
     * Prompts the user to add a credit card.
     */
    private void handleActionAddCard() {
        Intent intent = new Intent(this, ModifyCreditCardActivity.class);
        startActivityForResult(intent, REQUEST_NEW_CARD);
    }

    /**
     * Finishes the checkout process.
     */
    @Override
    public void finish() {
        // Every finish, including after a placed order, a new store or a lost login, also replaces
        // the order with an empty model.
        super.finish();
        mOrder.setOrder(new OrderModel());
    }

    /**
     * Prompts the user to add notes to their order.
     */
    @Override
    public void handleActionAddNotes() {
        // When the notes dialog's request completes, mUpdateOrderRestListener refreshes the items
        // and the total.
        showDialog(NotesDialogFragment.newInstance(mUpdateOrderRestListener, mOrder.getOrder().getNotes()), DIALOG_NOTES);
    }

    @Override
    public void handleActionEditItems() {
        toggleCart();
    }

    /**
     * Handles the request to add a tip to the order.
     */
    @Override
    public void handleActionAddTip() {
        // The tip dialog gets the subtotal and current tip, and it reports back through
        // mUpdateOrderRestListener.
        showDialog(TipDialogFragment.newInstance(mOrder.getOrder().getSubTotal(),
                mOrder.getOrder().getTip(),
                mUpdateOrderRestListener),
                DIALOG_TIP);
    }

    /**
     * The listener that sets the order information.
     */
    private RestListener mCreateOrderListener = new RestListener() {
        // Points the items adapter at the created order, clears mCreateOrderTask so a later start
        // may create again, and then picks the delivery step.
        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            // Configure the order
            mItemAdapter.setOrder(mOrder.getOrder());
            mAdapter.notifyDataSetChanged();

            // Clean up the task
            mCreateOrderTask = null;
            setTotalPrice();
            // Branches in order: a delivery-only store opens the address picker, and a pickup-only
            // store sets pickup. A last address equal to the store's address means pickup was used
            // last, so pickup is set again. A last address still among the saved addresses is
            // resent as delivery. Otherwise the delivery menu opens if no address is set. Example:
            // a store allowing both, with the last address matching a saved home address, takes
            // the fourth branch.
            hideProgress();

            // Handle delivery option, if user has already setup an option, select it
            if (!mMenu.getCurrentStore().allowsPickup() && mMenu.getCurrentStore().allowsDelivery())
                handleActionSelectAddress();

            else if (mMenu.getCurrentStore().allowsPickup() && !mMenu.getCurrentStore().allowsDelivery())
                handleActionSetPickup();

            else if ((mOrder.getLastDeliveryAddress() != null) &&
                    mMenu.getCurrentStore().getAddress().getFullAddress().equals(mOrder.getLastDeliveryAddress().getFullAddress()))
                handleActionSetPickup();

            else if ((mOrder.getLastDeliveryAddress() != null) && userHasAddress()) {
                // userHasAddress was checked first, so getInternalAddressModel finds a match here
                // rather than returning null.
                mSetAddressTask = new SetShippingAddressRest(CheckoutActivity.this,
                        new AddAddressListener(OrderAddressAdapter.TYPE_DELIVERY),
                        mOrder.getOrder(),
                        getInternalAddressModel());
                mSetAddressTask.execute();
                showProgress();
            }

            else if (!mAddressAdapter.isComplete())
                mMenuHelper.launchMenu(CheckoutMenuHelper.MENU_DELIVERY);
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            // Clearing the task lets the next start retry creation.
            mCreateOrderTask = null;
            hideProgress();
        }
    };

    /**
     * Gets the internal address corresponding to the last used address for the next order.
     * @return The address.
     */
    private AddressModel getInternalAddressModel() {

        // Compares full address text and returns the first saved address equal to the last
        // delivery address, or null when none match. It reads the last delivery address without a
        // null check, so callers check it first.
        AddressModel addressModel = null;
        for (AddressModel model : mUser.getUser().getAddresses()) {

            if (model.getFullAddress().equals(mOrder.getLastDeliveryAddress().getFullAddress())) {
                addressModel = model;
                break;
            }
        }
        return addressModel;
    }

    /**
     * Determines if the user has the last delivery address.
     * @return true if internal address is available.
     */
    private boolean userHasAddress() {
        // Makes the same full-address comparison as getInternalAddressModel and is used as its
        // guard. It also expects a non-null last delivery address.
        for (AddressModel addressModel : mUser.getUser().getAddresses()) {

            if (addressModel.getFullAddress().equals(mOrder.getLastDeliveryAddress().getFullAddress()))
                return true;
        }
        return false;
    }

    /**
     * Automatically selects a payment option for the user
     */
    private void setPaymentAutomatically() {

        // Store rules come before history: a cash-only store uses cash and a card-only store goes
        // to card selection. When the store takes both, the last method decides, and TYPE_NONE
        // opens the payment menu only if payment is not yet complete. Example: last method
        // TYPE_CARD at a store taking both runs handleActionSelectCard.
        if (!mMenu.getCurrentStore().acceptsCreditCard() && mMenu.getCurrentStore().acceptsCash())
            handleActionUseCash();

        else if (mMenu.getCurrentStore().acceptsCreditCard() && !mMenu.getCurrentStore().acceptsCash())
            handleActionSelectCard();

        else if (mOrder.getLastPaymentMethod() == OrderPaymentAdapter.TYPE_NONE) {

            // Prompt user to select an option if not setup
            if (!mPaymentAdapter.isComplete())
                mMenuHelper.launchMenu(CheckoutMenuHelper.MENU_PAYMENT);
        }

        else if (mOrder.getLastPaymentMethod() == OrderPaymentAdapter.TYPE_CASH)
            handleActionUseCash();

        else
            handleActionSelectCard();
    }

    /**
     * The listener that handles when an item is clicked in the checkout process.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int index, long l) {
            // Only list position 5 is acted on, and only when the payment section holds a card,
            // which is passed as a string extra to the card editor.
            if (index == 5) {
                if (mPaymentAdapter.getType() == OrderPaymentAdapter.TYPE_CARD) {
                    Intent intent = new Intent(v.getContext(), ModifyCreditCardActivity.class);
                    intent.putExtra("card", mPaymentAdapter.getCard().toString());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * The {@link android.view.View.OnClickListener} that handles placing an order.
     */
    View.OnClickListener mActionPlaceOrder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The null check blocks a second place request while one runs. The pickup flag from
            // the last address update is copied onto the order before sending.
            if (mPlaceOrderTask == null) {
                OrderModel model = mOrder.getOrder();
                model.setPickup(mIsPickup);
                mPlaceOrderTask = new PlaceOrderRest(v.getContext(), mPlaceOrderListener, model);
                mPlaceOrderTask.execute();
                showProgress();
            }
        }
    };

    /**
     * The {@link RestListener} that handles the result of placing an order.
     */
    private RestListener mPlaceOrderListener = new RestListener() {
        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            // finish runs before MyOrdersActivity starts, so the finish override has already
            // cleared the order.
            hideProgress();
            finish();
            Intent intent = new Intent(CheckoutActivity.this, MyOrdersActivity.class);
            startActivity(intent);
            mPlaceOrderTask = null;
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            // The task is cleared so the button can send the request again.
            mPlaceOrderTask = null;
            hideProgress();
        }
    };

    /**
     * Opens the user menu.
     */
    View.OnClickListener mUserMenuClick = new View.OnClickListener() {
        // Each section click listener only opens its matching menu through mMenuHelper;
        // addAdapters attaches them to the sections.
        @Override
        public void onClick(View v) {
            mMenuHelper.launchMenu(CheckoutMenuHelper.MENU_USER);
        }
    };

    /**
     * Opens the delivery menu.
     */
    View.OnClickListener mDeliveryMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMenuHelper.launchMenu(CheckoutMenuHelper.MENU_DELIVERY);
        }
    };

    /**
     * Opens the payment menu.
     */
    View.OnClickListener mPaymentMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMenuHelper.launchMenu(CheckoutMenuHelper.MENU_PAYMENT);
        }
    };

    /**
     * Opens the order menu.
     */
    View.OnClickListener mOrderMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMenuHelper.launchMenu(CheckoutMenuHelper.MENU_ORDER);
        }
    };

    /**
     * The listener that determines what happens when an address is added.
     */
    private class AddAddressListener implements RestListener {

        /**
         * The type the address was sent as: TYPE_PICKUP or TYPE_DELIVERY.
         */
        private int mType;

        public AddAddressListener(int type) {
            mType = type;
        }

        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {

            // Only a pickup request sets mIsPickup, and a delivery success clears it. For both
            // types the order's shipping address is saved as the last delivery address, which is
            // how the create listener later spots a previous pickup.
            mIsPickup = mType == OrderAddressAdapter.TYPE_PICKUP;

            // Set the adapter information
            mAddressAdapter.setAddress(mOrder.getOrder().getShippingAddress());

            // Set the delivery address that will be used preferentially for the next order
            mOrder.setLastDeliveryAddress(mOrder.getOrder().getShippingAddress());
            mAddressAdapter.setType(mType);

            // Reset the new order information
            mItemAdapter.setOrder(mOrder.getOrder());
            mAdapter.notifyDataSetChanged();
            setTotalPrice();

            // Clean up the task
            mSetAddressTask = null;
            hideProgress();

            // Address success always moves on to the payment step, which ends in
            // SetPaymentListener.
            setPaymentAutomatically();                      // Set the payment option automatically
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            // On failure the address section keeps its earlier state and no payment step follows.
            mSetAddressTask = null;
            hideProgress();
        }
    }

    /**
     * The listener that handles the results of selecting an address.
     */
    private AdapterView.OnItemClickListener mOnSelectAddressListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
            // Row 0 opens the address editor, and the dialog is hidden in both cases.
            if (position == 0)
                handleActionAddAddress();

            else {
                // Other rows are read back from the dialog's AddressAdapter and sent as a delivery
                // address.
                AddressModel address = ((AddressAdapter) adapterView.getAdapter()).getItem(position);

                // Update shipping address through REST request
                mSetAddressTask = new SetShippingAddressRest(v.getContext(),
                        new AddAddressListener(OrderAddressAdapter.TYPE_DELIVERY),
                        mOrder.getOrder(),
                        address);
                mSetAddressTask.execute();
                showProgress();
            }
            hideDialog(DIALOG_ADDRESS);
        }
    };

    /**
     * The listener that handles the results of selecting a payment type.
     */
    private AdapterView.OnItemClickListener mOnSelectCreditCardListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
            // Row 0 opens the card editor; other rows send the chosen card with TYPE_CARD, and the
            // dialog is hidden either way.
            if (position == 0)
                handleActionAddCard();

            else {
                // Update payment method through REST request
                mSetPaymentTask = new SetPaymentRest(v.getContext(),
                        new SetPaymentListener(OrderPaymentAdapter.TYPE_CARD),
                        mOrder.getOrder(),
                        new SimpleOrderModel.PaymentModel(((CreditCardAdapter) adapterView.getAdapter()).getItem(position)));

                mSetPaymentTask.execute();
                showProgress();
            }
            hideDialog(DIALOG_CREDITCARDS);
        }
    };

    /**
     * The listener that handles the results of setting an order's payment type.
     */
    private class SetPaymentListener implements RestListener {

        private int mType;

        public SetPaymentListener(int type) {
            mType = type;
        }

        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {

            // The type is stored before the UI updates so that setPaymentAutomatically can reuse
            // it for the next order.
            mOrder.setLastPaymentMethod(mType);

            // Reset the task
            mSetPaymentTask = null;
            hideProgress();
            mPlaceOrder.setVisibility(View.VISIBLE);

            // Set the payment type adapter
            if (mType == OrderPaymentAdapter.TYPE_CARD)
                mPaymentAdapter.setCard(mOrder.getOrder().getPayment().getCard());
            // For cards, the card shown is read from the order's payment after the request, and
            // then the type is applied to the section.
            mPaymentAdapter.setPaymentType(mType);
            mAdapter.notifyDataSetChanged();

            // Launch an order menu
            mMenuHelper.launchMenu(CheckoutMenuHelper.MENU_ORDER);
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            // On failure the payment section and button stay as they were and no order menu opens.
            mSetPaymentTask = null;
            hideProgress();
        }
    }

    /**
     * The listener that handles the results of updating the order information.
     */
    private RestListener mUpdateOrderRestListener = new RestListener() {
        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            // The notes and tip dialogs both report here. On success the items adapter is pointed
            // at the current order, it and the sectioned adapter are refreshed, and the total is
            // recomputed.
            hideProgress();
            mItemAdapter.setOrder(mOrder.getOrder());
            mItemAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            setTotalPrice();
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
        }
    };
}
