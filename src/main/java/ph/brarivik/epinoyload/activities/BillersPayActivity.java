/*
 * Collects the payment details for one biller, checks them, asks for confirmation and posts them
 * to the bills-pay endpoint, then records the outcome locally as a BillsPay. onCreate looks the
 * biller up by the biller_name extra; the submit listener validates and, when online, opens a
 * confirm dialog whose OK calls submitLoad. submitLoad sends the request, and its callback shows
 * either a result dialog through showDialogAlert, which returns to MainActivity, or an error alert
 * that leaves the form open.
 */
package ph.brarivik.epinoyload.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.models.Billers;
import ph.brarivik.epinoyload.models.BillsPay;

public class BillersPayActivity extends SherlockActivity {

    private String billerName;
    private Context mContext;

    private TextView mtxtvwBillerName,mtxtvwFieldName;
    private EditText medtxtAccNumber, medtxtAmount, medtxtFirstName, medtxtLastName, medtxtEmail, medtxtcontactnum;
    private Button mbtnSubmit;

    /**
     * Filled on each submit tap; submitLoad and its callback read maccnumber and mamount from
     * here, so they hold the values from the last tap.
     */
    private String maccnumber,mamount, mfirstname, mlastname, memail, mcontactnum,emailpattern;
    private boolean checker;
    private Billers biller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_bill);

        mContext = this;

        mtxtvwFieldName = (TextView) findViewById(R.id.txtvwFieldName);
        medtxtAccNumber = (EditText) findViewById(R.id.edtxtAccNumber);
        medtxtAmount = (EditText) findViewById(R.id.edtxtAmount);
        medtxtFirstName = (EditText) findViewById(R.id.edtxtFirstName);
        medtxtLastName = (EditText) findViewById(R.id.edtxtLastName);
        medtxtEmail = (EditText) findViewById(R.id.edtxtEmail);
        medtxtcontactnum = (EditText) findViewById(R.id.edtxtcontactnum);

        mbtnSubmit = (Button) findViewById(R.id.btnSubmit);
        mbtnSubmit.setOnClickListener(submitOnClicked);

        // The caller must set the biller_name extra and getByName must find a biller with that
        // name, because biller.field and biller.name are read right away and biller is used again
        // on submit.
        Bundle bundle = getIntent().getExtras();
        billerName = bundle.getString("biller_name");

        biller = new Billers().getByName(billerName);

        mtxtvwFieldName.setText(biller.field);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_action_hardware_phone);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(biller.name);



    }

    private View.OnClickListener submitOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            maccnumber = medtxtAccNumber.getText().toString().trim();
            mamount = medtxtAmount.getText().toString().trim();
            mfirstname = medtxtFirstName.getText().toString().trim();
            mlastname = medtxtLastName.getText().toString().trim();
            mcontactnum = medtxtcontactnum.getText().toString().trim();
            memail = medtxtEmail.getText().toString().trim();

            // Spaces and dashes are removed from the amount and account number only; an amount
            // typed as "1 500-" becomes "1500" and an account "12-34 56" becomes "123456". The
            // other fields are only trimmed.
            mamount = mamount.replace(" ","");
            mamount = mamount.replace("-", "");
            maccnumber = maccnumber.replace(" ", "");
            maccnumber = maccnumber.replace("-", "");

            emailpattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

            if (maccnumber.isEmpty() || mamount.isEmpty() || mfirstname.isEmpty() || mlastname.isEmpty() || mcontactnum.isEmpty() ||
                    memail.isEmpty() || !memail.matches(emailpattern)) {


                // Each failing field gets the red background on its own, so every problem is
                // marked at once and nothing is sent.
                if(maccnumber.isEmpty())
                    medtxtAccNumber.setBackgroundResource(R.drawable.edittext_red_rounded);

                if(mamount.isEmpty())
                    medtxtAmount.setBackgroundResource(R.drawable.edittext_red_rounded);

                if(mfirstname.isEmpty())
                    medtxtFirstName.setBackgroundResource(R.drawable.edittext_red_rounded);

                if(mlastname.isEmpty())
                    medtxtLastName.setBackgroundResource(R.drawable.edittext_red_rounded);

                if (memail.isEmpty() || !memail.matches(emailpattern)) {
                    // The hint only shows while the field is empty, so a malformed address shows
                    // just the red background.
                    medtxtEmail.setHint("Invalid Email Format");
                    medtxtEmail.setBackgroundResource(R.drawable.edittext_red_rounded);
                }

                if(mcontactnum.isEmpty())
                    medtxtcontactnum.setBackgroundResource(R.drawable.edittext_red_rounded);


            }
            else
            {
                // The confirm message joins biller.field and the account number with no separator
                // between them.
                if(!Epinoyload.isOffline(mContext))
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setTitle("Please Confirm");
                    alertDialog.setMessage("You are about to pay " + biller.name + " with " + biller.field + maccnumber + ". Are you sure you want to continue?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submitLoad();
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                else
                {
                    Epinoyload.showAlert(
                            mContext,
                            "Please Confirm",
                            "You are about to pay " + biller.name + " with " + maccnumber + ".\n\nYou are in offline mode so this will send an SMS.\n\nAre you sure you want to continue?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }
                    );
                }
            }
        }
    };

    /**
     * The spinner cannot be cancelled. It is dismissed in onFinish. The name, email and contact
     * fields are sent as typed, untrimmed. The amount and account_no are the stripped values, which
     * the local record keeps too.
     */
    private void submitLoad() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("Loading..");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.show();

        HashMap<String, String> params = new HashMap<String, String>();
        // bilcode, not the display name, identifies the biller in the request.
        params.put("biller",biller.bilcode);
        params.put("account_no",maccnumber);
        params.put("amount",mamount);
        params.put("first_name",medtxtFirstName.getText().toString());
        params.put("last_name",medtxtLastName.getText().toString());
        params.put("email",medtxtEmail.getText().toString());
        params.put("contact_no",medtxtcontactnum.getText().toString());

        EpinoyloadApi ep = new EpinoyloadApi(mContext);
        ep.load(
                "https://www.paylane.example/partners/pos/billspay.php",
                params,
                new EpinoyloadApi.EpinoyloadApiCallback(){
                    @Override
                    public void onStart() {
                        // do nothing
                    }

                    @Override
                    public void onFinish() {
                        pd.dismiss();
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        // The reply is sorted by its text: "Transaction Failed" is checked first
                        // and shows the Failed dialog without saving, "Request received" saves a
                        // record, and any other message shows nothing.
                        String message = result.get("message").getAsString();
                        if(message.contains("Transaction Failed")) {
                            showDialogAlert(
                                    message,
                                    "Failed"
                            );
                        }else if(message.contains("Request received")) {
                            BillsPay bp =  new BillsPay();
                            bp.accountno = maccnumber;
                            bp.createdDate = new Date();
                            bp.billername = biller.name;
                            // Even after "Request received", an id other than 1 counts as a
                            // failure: the record is saved with isSuccessful false and no
                            // reference, and the alert keeps the form open for another try.
                            if(result.get("id").getAsInt() != 1){
                                Epinoyload.showAlert(
                                    mContext,
                                    "Error",
                                    result.get("message").getAsString()
                                );
                                bp.isSuccessful = false;
                                bp.save();
                            }else{
                                // On id 1 the reference from ref is saved and appended to the
                                // dialog text; a message "Request received" with ref "A1" shows
                                // "Request received", a blank line, then "Reference No.: A1".
                                bp.telcorefno = result.get("ref").getAsString();
                                bp.response = result.get("message").getAsString();
                                bp.isSuccessful = true;
                                bp.save();
                                message = result.get("message").getAsString();
                                message += "\n\n" + "Reference No.: " + result.get("ref").getAsString();
                                showDialogAlert(
                                        message,
                                        "Success"
                                );
                            }

                        }
                    }

                    @Override
                    public void onError(String errorMessage) {

                        // A request error only shows a toast; no BillsPay record is saved and the
                        // form keeps its values.
                        Toast.makeText(mContext,errorMessage,Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Both the Failed and Success results end here: OK returns to MainActivity with isBiller set
     * to true, and FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity
     * before this one finishes.
     */
    private void showDialogAlert(String message, String title){
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("isBiller",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        alertDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.billspay, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
