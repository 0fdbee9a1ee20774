/*
 * Lets the user top up one SKU, picked by the "sku_id" extra, onto a mobile or account number,
 * either through an online API call or by sending an SMS built with EncryptedSms. onCreate loads
 * the SKU, shows its name and price, builds autocomplete suggestions from past transactions, and
 * shows either the mobile-number field or the account-number field according to the SKU type. The
 * submit listener cleans up and checks the entered number, asks for confirmation, then hands off
 * to submitLoad (online) or submitLoadOffline (SMS). Both paths save a Transaction and, on
 * success, return to MainActivity with the activities above it cleared. The status field is set
 * once an SMS is sent, and from then on the back button asks before leaving.
 */
package ph.brarivik.epinoyload.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.models.EncryptedSms;
import ph.brarivik.epinoyload.models.Sku;
import ph.brarivik.epinoyload.models.Transaction;
import ph.brarivik.epinoyload.views.CAutoCompleteTextView;

public class TopUpActivity extends SherlockActivity
{
    /**
     * Holds this activity; it is the context for dialogs, preference reads and the API and SMS
     * helpers.
     */
    private Context mContext;
    private Sku mSku;
    private EditText mEditTextNumber;
    private CAutoCompleteTextView mtopUpMobileNumberCEditText;
    private String mProvider;
    /**
     * Registered mobile number from preferences. The click listener reloads it on every submit
     * because the offline branch overwrites it with its three-digit prefix.
     */
    private String mUsedNumber;
    private Button mBtnSubmit;
    /**
     * The cleaned number shared by the click listener, submitLoad and submitLoadOffline. For
     * "Mobile Nos" it carries the "63" prefix added during checking.
     */
    private String mNumber;
    /**
     * Brands pointer read from preferences. It filters the autocomplete suggestions and is stored
     * on offline transactions.
     */
    String mbrands;
    /**
     * Stored in status and on the Transaction once an offline SMS has been sent.
     */
    private static final int SMS_REPLY_PENDING = 80;
    /**
     * 0 means nothing is pending; any other value makes onBackPressed ask for confirmation first.
     */
    private int status = 0;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_up);
        mContext = this;

        // Activity parameter
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Callers must pass "sku_id"; the lines below read mSku with no null check.
            mSku = Sku.load(Sku.class, extras.getLong("sku_id"));
        }

        // Action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.ic_action_hardware_phone);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(mSku.brand.alias + " - " + mSku.name);

        // Groups thousands and keeps up to two decimals, e.g. 1500 gives "1,500" and 12.5 gives
        // "12.5".
        DecimalFormat df = new DecimalFormat("###,###.##");

        // Read shared preferences
        mbrands = Epinoyload.getBrandsPointer(mContext, "dbrand");
        mProvider = Epinoyload.getProvider(mContext, "dbprovider");
        mUsedNumber = Epinoyload.getMobNumber(mContext);

        TextView skuNameTextView = (TextView) findViewById(R.id.skuNameTextView);
        TextView skuSrpTextView = (TextView) findViewById(R.id.skuSrpTextView);
        skuNameTextView.setText(mSku.name);
        skuSrpTextView.setText("P " + df.format(mSku.srp));

        LinearLayout mobileNumberLinearLayout = (LinearLayout) findViewById(R.id.topUpMobileNumberLinearLayout);

        mBtnSubmit = (Button) findViewById(R.id.loading_submit_btn);

        mtopUpMobileNumberCEditText = (CAutoCompleteTextView) findViewById(R.id.topUpMobileNumberCEditText);

        // Populate autocomplete suggestions
        final Transaction trans = new Transaction();
        try {

            // Any exception in this block, including one thrown by this query, skips the adapter
            // and only shows the "No Suggestions" toast.
            List<Transaction> l_trans = trans.getMobileNumbers(mbrands);
            List < HashMap < String, String >> alist = new ArrayList < >();

            for (int i = 0; i < l_trans.size(); i++)
            {
                final HashMap<String, String> hm = new HashMap<String,String>();

                // Only 12-character numbers are offered. Dropping the first two characters leaves
                // the 10 digits the mobile field expects, e.g. "631234567890" becomes
                // "1234567890", which matches the "63" prefix that submit adds back.
                if (l_trans.get(i).mobileNumber.toString().length() == 12)
                {
                    hm.put("number", l_trans.get(i).mobileNumber.toString().substring(2, 12));
                    alist.add(hm);
                }
            }

            String[] from = { "number" };
            int[] to = { R.id.suggestMobileNumberTextView };

            final SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), alist,
                    R.layout.listview_mobilesuggest, from, to);

            mtopUpMobileNumberCEditText.setAdapter(adapter);


        }
        catch(Exception e)
        {
            // The field still works without suggestions; only autocomplete is lost.
            Toast.makeText(getApplicationContext(), "No Suggestions", Toast.LENGTH_SHORT).show();
        }

        // Get handle on the elements
        if (mSku.type.equals("Mobile Nos"))
        {
            // For mobile SKUs the autocomplete view itself serves as the input, so suggestions and
            // typed text share one field and the plain account field is hidden.
            mEditTextNumber = (EditText) findViewById(R.id.topUpMobileNumberCEditText);
            mobileNumberLinearLayout.setVisibility(View.VISIBLE);

            EditText t = (EditText) findViewById(R.id.topUpAccountNumberEditText);
            t.setVisibility(View.GONE);
        }
        else
        {
            mEditTextNumber = (EditText) findViewById(R.id.topUpAccountNumberEditText);
            mEditTextNumber.setVisibility(View.VISIBLE);

            // "Epins" reuses the account field but asks for a mobile number; the submit listener
            // treats it like an account number, so no "63" prefix and no length check of ten.
            if (mSku.type.equals("Epins"))
            {
                mEditTextNumber.setHint("Mobile Number");
            }
            else
            {
                mEditTextNumber.setHint("Account Number");
            }

            mobileNumberLinearLayout.setVisibility(View.GONE);
        }

        // The keyboard is forced open only if the chosen field actually takes focus.
        if( mEditTextNumber.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        mBtnSubmit.setOnClickListener(submitOnClicked);
    }

    private View.OnClickListener submitOnClicked = new View.OnClickListener()
    {
        public void onClick(View v) {
            // Reloaded here because the offline branch below replaces mUsedNumber with just its
            // prefix.
            mUsedNumber = Epinoyload.getMobNumber(mContext);   // Gets registered mobile number
            mNumber = mEditTextNumber.getText().toString().trim();
            // Dashes are always removed. Spaces are removed for every type except "Epins", which
            // keeps its internal spaces.
            mNumber = mNumber.replace("-", "");

            if (!mSku.type.equals("Epins"))
            {
                mNumber = mNumber.replace(" ", "");
            }

            if (mSku.type.equals("Mobile Nos"))
            {
                // Mobile numbers must be exactly ten characters after cleanup, e.g. "123-456-7890"
                // becomes "1234567890" and is then stored as "631234567890".
                if (mNumber == null || mNumber.length() <= 0 || mNumber.length() != 10) {
                    Epinoyload.showAlert(mContext, "Invalid input", "Please enter a valid mobile number");
                    return;
                } else {
                    mNumber = "63" + mNumber;
                }
            } else {
                // Other types only need a non-empty value; no format is checked.
                if (mNumber == null || mNumber.length() <= 0) {
                    Epinoyload.showAlert(mContext, "Invalid input", "Please enter a valid account number");
                    return;
                }
            }

            // Online mode (not offline and no GSM support) confirms and calls submitLoad. Every
            // other mode goes to the SMS branch, which needs a registered number of at least ten
            // characters; shorter ones fall through to the last else.
            if (!Epinoyload.isOffline(mContext) && !Epinoyload.getGSMSupport(mContext))
            {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Please Confirm");
                alertDialog.setMessage("You are about to top up " +mNumber+ " with " +mSku.name+". Are you sure you want to continue?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitLoad();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
            else if (mUsedNumber.length()-(10) >= 0 && mUsedNumber.length()-(10) <= mUsedNumber.length() &&
                    mUsedNumber.length() <= mUsedNumber.length())
            {
                // Network prefix: first three digits of the last ten
                mUsedNumber = mUsedNumber.substring(mUsedNumber.length()-(10), mUsedNumber.length()-(7));

                // The prefix is compared with three fixed lists. Each list has its own alert title
                // and wording, and any other prefix gets a generic alert. In every case only the
                // positive button calls submitLoadOffline. For example, a registered
                // "+631234567890" has length 13, so substring(3, 6) gives "123".
                if (mUsedNumber.equals("111") || mUsedNumber.equals("812") || mUsedNumber.equals("813") ||
                        mUsedNumber.equals("907") || mUsedNumber.equals("908") || mUsedNumber.equals("909") ||
                        mUsedNumber.equals("910") || mUsedNumber.equals("912") || mUsedNumber.equals("918") ||
                        mUsedNumber.equals("919") || mUsedNumber.equals("920") || mUsedNumber.equals("921") ||
                        mUsedNumber.equals("928") || mUsedNumber.equals("929") || mUsedNumber.equals("930") ||
                        mUsedNumber.equals("938") || mUsedNumber.equals("939") || mUsedNumber.equals("945") ||
                        mUsedNumber.equals("945") || mUsedNumber.equals("946") || mUsedNumber.equals("947") ||
                        mUsedNumber.equals("948") || mUsedNumber.equals("949") || mUsedNumber.equals("980") ||
                        mUsedNumber.equals("989") || mUsedNumber.equals("998") || mUsedNumber.equals("999"))
                {
                    Epinoyload.showAlert(mContext, "Please Confirm SMART User ",
                            "You are about to top up " +mNumber+ " with " +mSku.name+".\n\n"
                                    +"You are in offline mode and using SMART so this will send an SMS.\n\n"+
                                    "Are you sure you want to continue?",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    submitLoadOffline();
                                }
                            },new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.dismiss();
                                }
                            });
                }
                else if (mUsedNumber.equals("817") || mUsedNumber.equals("905") || mUsedNumber.equals("906") ||
                        mUsedNumber.equals("915") || mUsedNumber.equals("916") || mUsedNumber.equals("917") ||
                        mUsedNumber.equals("925") || mUsedNumber.equals("926") || mUsedNumber.equals("927") ||
                        mUsedNumber.equals("935") || mUsedNumber.equals("936") || mUsedNumber.equals("937") ||
                        mUsedNumber.equals("994") || mUsedNumber.equals("996") || mUsedNumber.equals("997"))
                {
                    Epinoyload.showAlert(mContext, "Please Confirm GLOBE User", "You can topup this number  " +mNumber+
                                    " with " +mSku.name+".\n\n"+"You are in offline mode and using GLOBE so this will send an SMS.\n\n"+
                                    "Are you sure you want to continue?",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    submitLoadOffline();
                                }
                            },new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.dismiss();
                                }
                            });
                }
                else if (mUsedNumber.equals("922") || mUsedNumber.equals("923") || mUsedNumber.equals("932") ||
                        mUsedNumber.equals("933") || mUsedNumber.equals("934") || mUsedNumber.equals("942")
                        || mUsedNumber.equals("943"))
                {
                    Epinoyload.showAlert(mContext, "Please Confirm SUN User", "You can topup this number  " +mNumber+
                                    " with " +mSku.name+".\n\nYou are in offline mode and using SUN so this will send an SMS.\n\n"+
                                    "Are you sure you want to continue?",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    submitLoadOffline();
                                }
                            },new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.dismiss();
                                }
                            });
                }
                else
                {
                    Epinoyload.showAlert(mContext, "Please Confirm User",
                            "You can topup this number  " +mNumber+ " with " +mSku.name+".\n\n"+
                                    "You are in offline mode and  so this will send an SMS.\n\n"+
                                    "Are you sure you want to continue?",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    submitLoadOffline();
                                }
                            },new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.dismiss();
                                }
                            });
                }
            }
            else
            {
                // Reached when the registered number is shorter than ten characters. Both buttons
                // only dismiss, so nothing is sent until it is fixed in Settings.
                Epinoyload.showAlert(mContext, "Invalid Mobile Number !!", "Please check the registered mobile number under Settings Menu",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                            }
                        },new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                            }
                        });
            }
        }
    };

    /**
     * Sends the top-up as an SMS, saves a pending Transaction describing it, then shows a success
     * alert that leads back to MainActivity. If the send fails, only a toast is shown. The
     * outgoing SMS record is saved before sending regardless of the result.
     */
    private void submitLoadOffline()
    {

        String smsProvider = "";

        Boolean checkOffline = Epinoyload.isOffline(mContext);
        Boolean checkGSMSupp = Epinoyload.getGSMSupport(mContext);

        // Only the two exclusive combinations set a provider. When offline and GSM support are
        // both true, smsProvider stays the empty string passed below.
        if (checkOffline && (!checkGSMSupp))
            smsProvider = "OFFLINE";
        else if ((!checkOffline) && checkGSMSupp)
            smsProvider = "GSM MODEM";

        // The command is "CLOAD", the SKU's mobile code and the number, separated by spaces, e.g.
        // code "X" and number "631234567890" give "CLOAD X 631234567890".
        final String message = "CLOAD " + mSku.mobileCode + " " + mNumber;
        final EncryptedSms encryptedSms = new EncryptedSms(mContext, message, smsProvider, 51);

        encryptedSms.save();

        if (encryptedSms.send())
        {
            // Set before the Transaction is filled so the saved row records the pending state.
            // From here on, onBackPressed asks before leaving.
            status = SMS_REPLY_PENDING;

            // Provide a short SMS reply window.
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM");
            // The reply window runs from the send minute to one minute later, e.g. sent at "14:30"
            // gives a max of "14:31". Because only HH:mm is parsed, "23:59" wraps to "00:00"
            // without a day change.
            final String sentDate = sdf.format(System.currentTimeMillis());
            SimpleDateFormat sdft = new SimpleDateFormat("HH:mm");
            final String sentTime = sdft.format(System.currentTimeMillis());
            String sentTime_Max;

            SimpleDateFormat sdftt = new SimpleDateFormat("HH:mm");
            Calendar c = Calendar.getInstance();

            try {
                // sentTime was made with the same "HH:mm" pattern, so it parses back. If parsing
                // ever failed, c would keep the current full date and time instead.
                c.setTime(sdftt.parse(sentTime));
            } catch (ParseException e) {					}
            c.add(Calendar.MINUTE, 1);
            sentTime_Max = sdftt.format(c.getTime());

            Transaction t = new Transaction();
            // The id is the send time in whole seconds, turned into an int through a string.
            // parseInt throws NumberFormatException once that count passes 2147483647.
            t.topupId = Integer.parseInt("" + System.currentTimeMillis() / 1000L);
            t.mobileNumber = mNumber;
            // Copies the SMS record's timestamp onto the transaction, so the two rows share that
            // value.
            t.timestampMod = encryptedSms.timestampMod;
            // No reference number exists yet; it stays null and the response stays empty until a
            // reply is handled elsewhere.
            t.referenceNo = null;
            t.response = "";
            t.createdDate = new Date(System.currentTimeMillis());
            t.timeSent = sentTime;
            t.timeSentMax = sentTime_Max;
            t.dateSent = sentDate;
            t.product = mSku.name;
            t.productCode = mSku.mobileCode;
            t.brands = mbrands;
            t.isSuccessful = false;
            t.status = status;
            t.save();

            Epinoyload.showAlert(mContext, "Success", "Top up SMS sent. Please wait for the SMS reply for confirmation.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("isBiller", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
        }
        else
        {
            Toast.makeText(mContext, "SMS failed to send", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the SKU code and number to the top-up endpoint behind a spinner that cannot be
     * cancelled. Every result is saved as a Transaction except errors reported through onError. A
     * success ends in showSuccessAlert; any failure shows an alert with advice to check the
     * Transaction List.
     */
    private void submitLoad() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("Loading..");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable, so the user cannot resubmit while the request is running. Every path
        // below has to dismiss it.
        pd.setCancelable(false);
        pd.show();

        HashMap<String, String> params = new HashMap<>();
        // The server gets the SKU code, not its display name, plus the cleaned number including
        // any "63" prefix.
        params.put("denom", mSku.sku);
        params.put("mobile", mNumber);

        EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
        epinoyloadApi.load("https://loadservice.example/partners/pos/topup.php", params, new EpinoyloadApi.EpinoyloadApiCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JsonObject result) {
                try
                {
                    Transaction t = new Transaction();
                    t.mobileNumber = mNumber;
                    t.createdDate = new Date();
                    t.product = mSku.name;

                    // An "id" other than 1 means the server refused. Its "message" is shown and a
                    // failed transaction with no reference is saved.
                    if (result.get("id").getAsInt() != 1)
                    {
                        Epinoyload.showAlert(mContext, "Error", result.get("message").getAsString(),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // On refusal the spinner stays up under the alert and is
                                        // dismissed only when the user taps its button.
                                        pd.dismiss();
                                    }
                                });

                        t.isSuccessful = false;
                        t.save();
                    }
                    else
                    {
                        // A success must include "ref" and "message"; if either is missing, the
                        // exception path below reports it through onError.
                        t.referenceNo = result.get("ref").getAsString();
                        t.response = result.get("message").getAsString();
                        t.isSuccessful = true;
                        t.save();

                        String message = result.get("message").getAsString();
                        message += "\n\nReference No.: " + result.get("ref").getAsString();

                        pd.dismiss();
                        showSuccessAlert(message);
                    }
                }
                catch(Exception e)
                {
                    // A missing or mistyped field in the result ends up here, logged and shown as an error.
                    Log.i("topup-error", e.toString());
                    // Routes the parse failure through the same handler, which also dismisses the
                    // spinner. No transaction is saved if the exception happens before save.
                    onError(e.toString());
                }
            }

            @Override
            public void onError(String errorMessage) {
                pd.dismiss();

                // A null message is shown as a connection problem; any other text is shown as it
                // is, followed by the same advice.
                if (errorMessage == null)
                {
                    Epinoyload.showAlert(mContext, "Connection Problem",
                            "Difficulty in Connection !! Please wait and check Transaction List before another attempt...");
                }
                else
                {
                    Epinoyload.showAlert(mContext, "Error", errorMessage +
                            " - Please wait and check Transaction List before another attempt...");
                }

            }

        });
    }

    /**
     * Shows the server message with its reference number. OK clears the activities above
     * MainActivity, opens it with "isBiller" set to false and finishes this screen.
     */
    private void showSuccessAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle("Success");
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("isBiller", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });

        alertDialog.show();
    }

    /**
     * The action-bar home button just finishes this activity, without the pending-SMS confirmation
     * that onBackPressed adds.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // 0 means no SMS reply is pending, so the normal back behaviour applies.
        if (status == 0)
        {
            super.onBackPressed();
        }
        else
        {
            Epinoyload.showAlert(mContext, "Confirmation", "Are you sure you want to stop waiting for the SMS reply?",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Resetting status first makes the recursive onBackPressed take the
                            // status == 0 branch and leave; without the reset it would show this
                            // dialog again.
                            status = 0;
                            onBackPressed();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        }
    }

}
