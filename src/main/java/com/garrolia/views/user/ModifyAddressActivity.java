/*
 * Lets the user create or edit one postal address, held in an AddressModel that onCreate parses
 * from the "address" intent extra or creates empty. The form is filled from that model once. On
 * submit, prepareAddress copies the fields back into it, and the model's id decides whether
 * AddUserAddressRest or UpdateUserAddressRest sends it. Both requests report to mUpdateUserRest,
 * which closes the screen on success. While editing, a street 2 watcher shows or hides the third
 * street line, and the state button opens a picker of state names. Leaving a filled postal code
 * while the city is empty looks up localities and offers to fill city, postal code and state.
 */
package com.garrolia.views.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.ErrorCatcher;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.user.AddUserAddressRest;
import com.garrolia.controllers.web.user.GetLocalitiesRest;
import com.garrolia.controllers.web.user.UpdateUserAddressRest;
import com.garrolia.models.AddressModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.checkout.SimpleMenuAdapter;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;

public class ModifyAddressActivity extends BaseActivity {

    /**
     * Non-null while an update request is in flight. attemptUpdateAddress sends nothing while it
     * is set, and both result callbacks clear it.
     */
    protected UpdateUserAddressRest mUpdateTask;
    /**
     * Non-null while an add request is in flight. It follows the same rule as mUpdateTask.
     */
    protected AddUserAddressRest mAddTask;
    /**
     * Model shared by the form and the requests, where a null id marks a new address.
     * prepareAddress overwrites its fields on every submit, even if the request later fails.
     */
    protected AddressModel mAddress;
    protected TextView mStreet2Prompt;
    protected TextView mStreet3Prompt;
    protected EditText mStreet1View;
    protected EditText mStreet2View;
    protected EditText mStreet3View;
    protected EditText mCityView;
    protected Button mRegionView;
    protected EditText mPostalCodeView;
    private static final String DIALOG_STATES = "state_menu";
    private static final String DIALOG_REGIONS = "region_menu";
    /**
     * Codes shown on the state button, while mStates holds the display names. Both arrays come
     * from resources and must match in length and order, because a position picked from mStates
     * indexes into mStateCodes.
     */
    protected String[] mStateCodes;
    private String[] mStates;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);

        Bundle extras = getIntent().getExtras();

        mStateCodes = getResources().getStringArray(R.array.states_abbreviations);
        mStates = getResources().getStringArray(R.array.states);
        // The title switches to the edit title only when an address extra is present. Otherwise
        // the default title stays.
        if (extras != null && extras.containsKey("address")) {
            mAddress = AddressModel.fromString(extras.getString("address"), AddressModel.class);
            setActionTitle(getString(R.string.title_activity_edit_address));
        }
        // Covers both a missing extra and a parse that yields null, so later code can use mAddress
        // without null checks. A new model has no id, so submitting it adds rather than updates.
        if(mAddress == null)
            mAddress = new AddressModel();
        setupFields();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fields are filled from mAddress once, in onCreate, so edits not yet saved survive a
        // restart.
        // A request that is still running keeps its task field set, so the progress indicator is
        // shown again.
        if (mUpdateTask != null || mAddTask != null) {
            showProgress(R.string.progress_loading);
        }
    }

    /**
     * Needs the view fields assigned by initializeViews first, or each setText call throws a
     * NullPointerException. The street 2 watcher is already attached by then, so loading an
     * address with a second street line also reveals the third.
     */
    protected void setupFields() {
        mStreet1View.setText(mAddress.getStreet_1());
        mStreet2View.setText(mAddress.getStreet_2());
        mStreet3View.setText(mAddress.getStreet_3());
        mCityView.setText(mAddress.getCity());
        mRegionView.setText(mAddress.getRegion());
        mPostalCodeView.setText(mAddress.getPostalCode());
    }

    /**
     * Dispatches on the model id: no id means the address is added, otherwise the existing record
     * is updated.
     */
    public void onUpdateUserClick(View v) {
        if(mAddress.getId() == null)
            attemptAddAddress();
        else
            attemptUpdateAddress();
    }

    protected void attemptAddAddress() {
        // A set task means a request is already running, so repeated taps send nothing.
        if (mAddTask == null) {

            prepareAddress();
            showProgress(R.string.progress_loading);
            mAddTask = new AddUserAddressRest(this, mUpdateUserRest, mAddress);
            mAddTask.execute();
        }
    }

    /**
     * Clears old error markers before sending, so only errors from the new response show. The
     * country is always set to "US", whatever the form holds.
     */
    protected void prepareAddress(){
        mStreet1View.setError(null);
        mStreet2View.setError(null);
        mStreet3View.setError(null);
        mCityView.setError(null);
        mRegionView.setError(null);
        mPostalCodeView.setError(null);

        mAddress.setStreet_1(mStreet1View.getText().toString());
        mAddress.setStreet_2(mStreet2View.getText().toString());
        mAddress.setStreet_3(mStreet3View.getText().toString());
        mAddress.setCity(mCityView.getText().toString());
        mAddress.setRegion(mRegionView.getText().toString());
        mAddress.setPostalCode(mPostalCodeView.getText().toString());
        mAddress.setCountry("US");
    }

    protected void attemptUpdateAddress() {

        if (mUpdateTask == null) {
            prepareAddress();
            showProgress(R.string.progress_loading);
            mUpdateTask = new UpdateUserAddressRest(this, mUpdateUserRest, mAddress);
            mUpdateTask.execute();
        }
    }

    @Override
    protected void initializeViews() {
        mStreet1View = (EditText) findViewById(R.id.street1);
        mStreet2View = (EditText) findViewById(R.id.street2);
        mStreet2Prompt = (TextView) findViewById(R.id.street2_prompt);
        mStreet3View = (EditText) findViewById(R.id.street3);
        mStreet3Prompt = (TextView) findViewById(R.id.street3_prompt);
        mCityView = (EditText) findViewById(R.id.city);
        mRegionView = (Button) findViewById(R.id.state);
        mPostalCodeView = (EditText) findViewById(R.id.postal_code);

        // Listeners are attached here so the postal code lookup, the street 3 toggle and the state
        // picker work from the first edit.
        mPostalCodeView.setOnFocusChangeListener(mPostalCodeFocusChange);
        mStreet2View.addTextChangedListener(mStreet2TextWatcher);
        mRegionView.setOnFocusChangeListener(mStateFocusChange);
    }

    /**
     * Linear search of mStateCodes that returns the matching index. It returns 0 when nothing
     * matches, including for a null state, so a miss looks the same as the first entry.
     */
    protected int statePositionOf(String state){
        for(int i = 0; i < mStateCodes.length; i++){
            if(mStateCodes[i].equals(state)){
                return i;
            }
        }
        return 0;
    }

    private TextWatcher mStreet2TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Street 3 is offered only while street 2 has text, and the next-focus target follows
            // so the keyboard's next action never lands on a hidden field. Clearing street 2 hides
            // street 3 but keeps its text, and prepareAddress still copies it.
            if(s.length() > 0) {
                mStreet3View.setVisibility(View.VISIBLE);
                mStreet3Prompt.setVisibility(View.VISIBLE);
                mStreet2View.setNextFocusDownId(R.id.street3);
            }else{
                mStreet3View.setVisibility(View.GONE);
                mStreet3Prompt.setVisibility(View.GONE);
                mStreet2View.setNextFocusDownId(R.id.postal_code);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnFocusChangeListener mStateFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Opening only when focus arrives keeps the picker from reappearing when focus leaves
            // the button.
            if(hasFocus) {
                onActionSelectState(v);
            }
        }
    };

    private View.OnFocusChangeListener mPostalCodeFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The lookup runs only when focus leaves a non-empty postal code and the city is still
            // empty, so a city the user already typed is not replaced. Example: typing a postal
            // code and moving on with no city sends one GetLocalitiesRest request and shows
            // progress until mLocalitiesListener hides it.
            if(!hasFocus && ((EditText)v).getText().toString().length() > 0
                    && mCityView.getText().toString().length() == 0){
                GetLocalitiesRest localitiesRest = new GetLocalitiesRest(v.getContext(), mLocalitiesListener, ((EditText) v).getText().toString());
                localitiesRest.execute();
                showProgress();
            }
        }
    };

    public RestListener mLocalitiesListener = new RestListener() {
        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            // The body is cast to a LocalitiesModel array. An empty array shows no dialog, and
            // progress is hidden in both cases.
            if (((AddressModel.LocalitiesModel[]) response.body).length > 0) {
                ListView list = new ListView(ModifyAddressActivity.this);
                LocalitiesAdapter adapter = new LocalitiesAdapter(ModifyAddressActivity.this, (AddressModel.LocalitiesModel[]) response.body);
                list.setAdapter(adapter);
                list.setOnItemClickListener(mOnRegionSelected);
                SimpleCustomDialogFragment frag =
                        SimpleCustomDialogFragment.newInstance("Select One", null, null, list, true);
                showDialog(frag, DIALOG_REGIONS);
            }
            hideProgress();
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
        }
    };

    public AdapterView.OnItemClickListener mOnRegionSelected = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Copies all three parts of the chosen locality over the form, including the state,
            // then closes the dialog by its tag.
            AddressModel.LocalitiesModel locality = ((LocalitiesAdapter)parent.getAdapter()).getItem(position);
            mCityView.setText(locality.getCity());
            mPostalCodeView.setText(locality.getPostalCode());
            mRegionView.setText(locality.getState());
            hideDialog(DIALOG_REGIONS);
        }
    };

    public RestListener mUpdateUserRest = new RestListener() {

        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            // Returns the launching intent with RESULT_OK so the caller can tell that a save
            // happened.
            setResult(RESULT_OK, getIntent());
            finish();
            mUpdateTask = null;
            mAddTask = null;
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            // Both task fields are cleared so the user can submit again after a failure.
            mUpdateTask = null;
            mAddTask = null;
            // Only a 422 response gets field errors, which ErrorCatcher reads from the body
            // string. Other failures just hide progress.
            if (response.responseCode == 422) {
                ErrorCatcher ec = new ErrorCatcher(mRoot, R.id.state, (String) response.body);
                ec.handleErrors();
            }
        }
    };

    public AdapterView.OnItemClickListener mOnStateSelected = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list shows state names, but the button gets the code at the same position, so
            // position 0 gives mStateCodes[0].
            mRegionView.setText(mStateCodes[position]);
            hideDialog(DIALOG_STATES);
        }
    };

    /**
     * Builds a fresh list and dialog from mStates on each call. The selection handler closes the
     * dialog by the DIALOG_STATES tag.
     */
    public void onActionSelectState(View v) {
        ListView list = new ListView(this);
        SimpleMenuAdapter adapter = new SimpleMenuAdapter(this, mStates);
        list.setAdapter(adapter);
        list.setOnItemClickListener(mOnStateSelected);
        SimpleCustomDialogFragment frag =
                SimpleCustomDialogFragment.newInstance("Select State", null, null, list, true);
        this.showDialog(frag, DIALOG_STATES);
    }
}
