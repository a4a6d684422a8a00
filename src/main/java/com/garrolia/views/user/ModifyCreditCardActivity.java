/*
 * Lets the user add or edit a payment card, held in a CreditCardModel that onCreate parses from
 * the "card" intent extra or creates empty. The form is filled once. The month and year buttons
 * open list pickers built from MONTHS and from mYears, a 25-year range starting at the current
 * year. On submit, prepareCard copies the fields into the model, and the model's id decides
 * whether AddUserCreditCardRest or UpdateUserCreditCardRest sends it. Both requests report to
 * mUpdateUserRest, which closes the screen on success and shows the server's error messages on a
 * 422 response.
 */
package com.garrolia.views.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.user.AddUserCreditCardRest;
import com.garrolia.controllers.web.user.UpdateUserCreditCardRest;
import com.garrolia.models.CreditCardModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.checkout.SimpleMenuAdapter;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCreditCardActivity extends BaseActivity {

    /**
     * Each task is non-null while its request runs. The attempt methods send nothing while it is
     * set, and both callbacks clear it.
     */
    protected AddUserCreditCardRest mAddTask;
    protected UpdateUserCreditCardRest mUpdateTask;
    /**
     * A null id marks a new card, which a submit adds instead of updating.
     */
    protected CreditCardModel mCard;
    protected EditText mNameView;
    protected EditText mNumberView;
    protected Button mExpirationMonthView;
    protected Button mExpirationYearView;
    protected EditText mSecurityCodeView;
    protected String[] mYears;
    protected final String DIALOG_MONTHS = "month_dialog";
    protected final String DIALOG_YEARS = "year_dialog";
    /**
     * Month labels as strings, where a picked position maps straight across: position 0 gives "1"
     * and position 11 gives "12".
     */
    protected final String[] MONTHS = {"1","2","3","4","5","6","7","8","9","10","11","12"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_credit_card);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("card")) {
            mCard = CreditCardModel.fromString(extras.getString("card"), CreditCardModel.class);
        }

        if(mCard == null)
            mCard = new CreditCardModel();

        createYearsArray();
        setupFields();
    }

    private void createYearsArray(){
        // Holds 25 labels, the current year plus 0 through 24. Position 0 is always the current
        // year, and an expiry more than 24 years ahead cannot be picked.
        mYears = new String[25];
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for(int i = 0; i < mYears.length; i++){
            mYears[i] = ""+(currentYear+i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mUpdateTask != null || mAddTask != null) {
            showProgress(R.string.progress_loading);
        }
    }

    protected void setupFields() {
        mNameView.setText(mCard.getName());
        // For a stored card, the number and security code stay empty and only show hints, the
        // number hint ending in the last four digits. If the user leaves them untouched,
        // prepareCard sends them as null.
        if(mCard.getId() != null){
            mNumberView.setHint("XXXX XXXX XXXX "+mCard.getLastFour());
            mSecurityCodeView.setHint("XXX");
        }
        mExpirationMonthView.setText(mCard.getExpirationMonth());
        mExpirationYearView.setText(mCard.getExpirationYear());
    }

    public void onUpdateUserClick(View v) {
        if(mCard.getId() == null)
            attemptAddCreditCard();
        else
            attemptUpdateCreditCard();
    }

    protected void attemptAddCreditCard() {
        if (mAddTask == null) {

            prepareCard();
            showProgress(R.string.progress_loading);
            // The user id is set only when adding. An update sends the model with whatever user id
            // it was loaded with.
            mCard.setUserId(mUser.getUser().getId());
            mAddTask = new AddUserCreditCardRest(this, mUpdateUserRest, mCard);
            mAddTask.execute();
        }
    }

    /**
     * Clears old error markers, then copies every field from the form into mCard.
     */
    protected void prepareCard(){
        mNameView.setError(null);
        mNumberView.setError(null);
        mExpirationMonthView.setError(null);
        mExpirationYearView.setError(null);
        mSecurityCodeView.setError(null);

        mCard.setName(mNameView.getText().toString());
        mCard.setNumber(mNumberView.getText().toString());
        mCard.setExpirationMonth(mExpirationMonthView.getText().toString());
        mCard.setExpirationYear(mExpirationYearView.getText().toString());
        mCard.setSecurityCode(mSecurityCodeView.getText().toString());

        // An empty number or security code becomes null rather than an empty string, which is what
        // happens when an edit leaves those fields untouched.
        if(mCard.getNumber().length() == 0)
            mCard.setNumber(null);

        if(mCard.getSecurityCode().length() == 0)
            mCard.setSecurityCode(null);

    }

    protected void attemptUpdateCreditCard() {

        if (mUpdateTask == null) {
            prepareCard();
            showProgress(R.string.progress_loading);
            mUpdateTask = new UpdateUserCreditCardRest(this, mUpdateUserRest, mCard);
            mUpdateTask.execute();
        }
    }

    @Override
    protected void initializeViews() {
        mNameView = (EditText) findViewById(R.id.card_name);
        mNumberView = (EditText) findViewById(R.id.card_number);
        mExpirationMonthView = (Button) findViewById(R.id.card_expiration_month);
        mExpirationYearView = (Button) findViewById(R.id.card_expiration_year);
        mSecurityCodeView = (EditText) findViewById(R.id.card_security_code);
    }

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
            mUpdateTask = null;
            mAddTask = null;
            // For a 422 response, the body is read as JSON with an errors array, and each message
            // is followed by a newline. For example, two errors "A" and "B" give "A", newline,
            // "B", newline. An empty array shows an empty message, and a body that does not parse
            // falls back to a generic message. Other failure codes only hide progress.
            if (response.responseCode == 422) {
                String message;
                try {
                    message = "";
                    JSONObject obj = new JSONObject((String) response.body);
                    JSONArray arry = obj.getJSONArray("errors");
                    for (int i = 0; i < arry.length(); i++) {
                        message += arry.getJSONObject(i).getString("message") + "\n";
                    }
                } catch (JSONException e) {
                    message = "Invalid information was entered.";
                    e.printStackTrace();
                }
                SimpleMessageDialogFragment d =
                        SimpleMessageDialogFragment.newInstance("Error", message, "Ok");
                showDialog(d, "ERROR_DIALOG");
            }
        }
    };

    public AdapterView.OnItemClickListener mOnMonthClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mExpirationMonthView.setText(MONTHS[position]);
            hideDialog(DIALOG_MONTHS);
        }
    };

    public AdapterView.OnItemClickListener mOnYearClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mExpirationYearView.setText(mYears[position]);
            hideDialog(DIALOG_YEARS);
        }
    };

    /**
     * Builds a fresh month list on each call. The click handler closes it by the DIALOG_MONTHS
     * tag.
     */
    public void actionExpirationMonth(View view) {
        ListView list = new ListView(this);
        SimpleMenuAdapter adapter = new SimpleMenuAdapter(this, MONTHS);
        list.setAdapter(adapter);
        list.setOnItemClickListener(mOnMonthClick);
        SimpleCustomDialogFragment frag =
                SimpleCustomDialogFragment.newInstance("Expiration Month", null, null, list, true);
        showDialog(frag, DIALOG_MONTHS);
    }

    /**
     * Builds a fresh year list from mYears on each call. The click handler closes it by the
     * DIALOG_YEARS tag.
     */
    public void actionExpirationYear(View view) {
        ListView list = new ListView(this);
        SimpleMenuAdapter adapter = new SimpleMenuAdapter(this, mYears);
        list.setAdapter(adapter);
        list.setOnItemClickListener(mOnYearClick);
        SimpleCustomDialogFragment frag =
                SimpleCustomDialogFragment.newInstance("Expiration Year", null, null, list, true);
        showDialog(frag, DIALOG_YEARS);
    }
}
