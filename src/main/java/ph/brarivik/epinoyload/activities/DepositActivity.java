/*
 * Collects a bank deposit report (type, bank, branch, amount, date, time and reference) and sends
 * it as a single SMS command once the user confirms. Picker dialogs call back into this class,
 * which writes formatted date and time strings into fields and on-screen views. submit later
 * re-reads the views, maps the two spinner labels to short codes, checks that every part is
 * non-empty and builds the message. When the device is offline or GSM support is on, a SIM spinner
 * is shown, and each pick there writes the chosen number, provider info and slot to the shared app
 * settings.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.SimProviderAdapter;
import ph.brarivik.epinoyload.models.SimProvider;
import ph.brarivik.epinoyload.models.SmsTransaction;

/**
 * Registered as both the date and the time picker listener, so the dialogs call back into
 * onDateSet and onTimeSet on this instance.
 */
public class DepositActivity extends SherlockFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private TextView mDate;
    private EditText mTime;
    private Spinner mType;
    private Spinner mBank;
    private EditText mBranchEditText;
    private EditText mAmountEditText;
    private EditText mReferenceEditText;

    private Spinner mspnr_provideronly;
    private List<SimProvider> l_simProvider;

    /**
     * Both start empty so the non-empty check in submit fails until a value exists. The date is
     * set only by onDateSet, while the time is re-read from its text field at submit.
     */
    private String mDepositDate = "";
    private String mDepositTime = "";
    private String mDepositType;
    private String mDepositBank;
    private String mDepositBranch;
    private String mDepositAmount;
    private String mDepositReference;
    /**
     * Short codes that replace the spinner labels in the SMS text; submit fills them in before
     * building the message.
     */
    private String msmDepositType;
    private String msmDepositBank;

    private Context mContext;

    /**
     * Fragment tags used both to show the pickers and to find them again after the activity is
     * recreated.
     */
    private static final String DATE_PICKER_TAG = "datepicker";
    private static final String TIME_PICKER_TAG = "timepicker";

    private Spinner mTypeSpinner;
    private Spinner mBankSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deposit);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_action_wallet_white);

        // A single reading of the current time seeds both pickers' starting date and time.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog;
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);

        final TimePickerDialog timePickerDialog;
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);

        mDate = (TextView) findViewById(R.id.date_container);
        mTime = (EditText) findViewById(R.id.time_container);
        mTypeSpinner = (Spinner) findViewById(R.id.spinner_type);
        mBankSpinner = (Spinner) findViewById(R.id.spinner_bank);

        mBranchEditText = (EditText) findViewById(R.id.branchEditText);
        mAmountEditText = (EditText) findViewById(R.id.amountEditText);
        mReferenceEditText = (EditText) findViewById(R.id.referenceEditText);

        mspnr_provideronly = (Spinner) findViewById(R.id.spnr_provideronly);

        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The year range is applied again before every show of the date picker.
                datePickerDialog.setYearRange(2014, 2037);
                datePickerDialog.show(getSupportFragmentManager(), DATE_PICKER_TAG);
            }
        });

        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerDialog.show(getSupportFragmentManager(), TIME_PICKER_TAG);
            }
        });

        // After a recreation, a picker that was still showing is restored by the fragment manager,
        // and its listener is set again so it reaches this new instance.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATE_PICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
            TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag(TIME_PICKER_TAG);
            if (tpd != null) {
                tpd.setOnTimeSetListener(this);
            }
        }

        Button depositSubmitButton = (Button) findViewById(R.id.depositSubmitButton);
        depositSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the user confirms: the positive button runs submit and the
                // negative one only dismisses the dialog.
                Epinoyload.showAlert(mContext, "Alert", "This will send an SMS.\n\nAre you sure you want to proceed?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

            }
        });

        // populateSpinner runs here and runs again inside processSelection when the spinner
        // applies.
        populateSpinner();
        processSelection();
    }

    /**
     * The home (up) item closes this screen; all other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * Builds MM-DD-YYYY text, used both for the display and for the SMS. For example, day 5 with
     * picker month 0 gives text beginning 01-05-.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        String newDay = day + "";
        String newMonth = month + "";
        if (day < 10) {
            newDay = "0" + day;
        }

        // month is zero-based; pad single-digit months (January to September)
        if (month < 9) {
            month = month + 1;
            newMonth = "0" + month;
        } else {
            newMonth = String.valueOf(month+1);
        }
        mDepositDate = newMonth + "-" + newDay + "-" + year;
        Log.i("depositmonth", String.valueOf(month));
        mDate.setText(mDepositDate);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        String newHour = hourOfDay + "";
        String newMinute = minute + "";

        if (hourOfDay < 10) {
            newHour = "0" + hourOfDay;
        }

        if (minute < 10) {
            newMinute = "0" + minute;
        }

        mDepositTime = newHour + ":" + newMinute;

        mTime.setText(mDepositTime);
    }

    public void submit() {
        // The time is taken from the field's current text rather than from the picker value, so
        // whatever the field shows is what gets sent.
        mDepositTime = mTime.getText().toString();
        mDepositType = mTypeSpinner.getSelectedItem().toString();
        mDepositBank = mBankSpinner.getSelectedItem().toString();
        mDepositBranch = mBranchEditText.getText().toString().trim();
        mDepositAmount = mAmountEditText.getText().toString().trim();
        mDepositReference = mReferenceEditText.getText().toString().trim();

        // Labels are matched by their exact text. The placeholder label maps to an empty code,
        // which fails the check below.
        if (mDepositType.equals("NetPlay Credits")) {
            msmDepositType = "LOAD";
        } else if (mDepositType.equals("Peso Wallet")) {
            msmDepositType = "SMONEY";
        } else if (mDepositType.equals("-- Choose a type --")) {
            msmDepositType = "";
        }

        if (mDepositBank.equals("Banco-De-Oro")) {
            msmDepositBank = "BDO";
        } else if (mDepositBank.equals("BPI")) {
            msmDepositBank = "BPI";
        } else if (mDepositBank.equals("-- Choose a bank --")) {
            msmDepositBank = "";
        }

        // Every part must be non-empty. Because branch, amount and reference were trimmed, a
        // whitespace-only entry counts as empty.
        if (msmDepositType.length() > 0 &&
                msmDepositBank.length() > 0 &&
                mDepositBranch.length() > 0 &&
                mDepositAmount.length() > 0 &&
                mDepositDate.length() > 0 &&
                mDepositTime.length() > 0 &&
                mDepositReference.length() > 0) {

            String smsProvider = "";
            Boolean checkOffline = Epinoyload.isOffline(mContext);
            Boolean checkGSMSupp =  Epinoyload.getGSMSupport(mContext);

            // Offline without GSM support selects OFFLINE, and online with GSM support selects GSM
            // MODEM. The other two combinations leave the provider empty.
            if (checkOffline && !checkGSMSupp) {
                smsProvider = "OFFLINE";
            } else if (!checkOffline && checkGSMSupp) {
                smsProvider = "GSM MODEM";
            }

            // The message is PBUY DEP followed by the type code, bank code, branch, amount, date,
            // time and reference, joined by slashes.
            final SmsTransaction smsTransaction = new SmsTransaction(mContext, "PBUY DEP " + msmDepositType + "/" + msmDepositBank + "/" + mDepositBranch + "/" + mDepositAmount + "/" + mDepositDate + "/"+ mDepositTime + "/" + mDepositReference, smsProvider);
            // send returns a success flag. Only on success does the alert's button lead to
            // finishTransaction and away from this screen.
            if (smsTransaction.send()) {
                Epinoyload.showAlert(mContext, "SMS Sent", "Your SMS was sent. Please wait for confirmation via SMS.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishTransaction();
                    }
                });
            } else {
                Epinoyload.showAlert(mContext, "SMS Error", "The SMS failed to send");
            }
        } else {
            Epinoyload.showAlert(mContext, "Error", "Please make sure all fields have been filled up.");
        }
    }

    /**
     * Returns to the main screen. CLEAR_TOP removes any activities above an existing main screen
     * in the task, and finish closes this one.
     */
    public void finishTransaction() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * The SIM spinner is shown and filled only when offline or when GSM support is on. Otherwise
     * it is hidden and gets no adapter, and l_simProvider stays unset.
     */
    private void populateSpinner() {
        if (Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)) {
            mspnr_provideronly.setVisibility(View.VISIBLE);
            l_simProvider = new SimProvider().getSimProvider();
            SimProviderAdapter simProviderAdapter = new SimProviderAdapter(mContext, R.layout.listview_sim_provider, l_simProvider);
            mspnr_provideronly.setAdapter(simProviderAdapter);
        } else {
            mspnr_provideronly.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the selection listener only under the same condition that populateSpinner uses, so
     * l_simProvider is filled whenever the listener can run.
     */
    private void processSelection() {

        if (Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)) {
            populateSpinner();

            mspnr_provideronly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // The position indexes the same list given to the adapter, so spinner rows and
                    // list entries stay in step. providerId must be numeric, or parseInt throws
                    // NumberFormatException.
                    SimProvider simProvider = l_simProvider.get(position);
                    Epinoyload.setMobNumber(mContext, simProvider.mMobileNumber);
                    Epinoyload.setSMSProvider(mContext, simProvider.providerInfo);
                    Epinoyload.setSelectedSimSlot(mContext, Integer.parseInt(simProvider.providerId));

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            mspnr_provideronly.setVisibility(View.GONE);
        }

    }
}
