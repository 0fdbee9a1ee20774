/*
 * Shows one stored bills-payment record for reading only. onCreate takes the "billspayid" string
 * extra from the launching intent, loads the matching BillsPay and copies its fields into the
 * form's text boxes, using PrettyDate for the creation date. The soft keyboard is kept hidden, and
 * both the Close button and the action-bar home button just finish the activity.
 */
package ph.brarivik.epinoyload.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.libs.prettydate.PrettyDate;
import ph.brarivik.epinoyload.models.BillsPay;

public class BillersTransactionActivity extends SherlockActivity {

	/**
	 * Display-only fields, one for each BillsPay value shown; they are filled once in onCreate and
	 * never read back.
	 */
	private EditText medtxtAccountNumber, medtxtAmount, medtxtFirstName,
			medtxtLastName, medtxtEmail, medtxtcontactnum, medtxtreferenceno,
			medtxtdatecreated, medtxtresponse;

	private String billspayid;

	private BillsPay billspay;

	private Button mbtnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bills_trans);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_action_hardware_phone);
		getSupportActionBar().setHomeButtonEnabled(true);

		medtxtAccountNumber = (EditText) findViewById(R.id.edtxtAccountNumber);
		medtxtAmount = (EditText) findViewById(R.id.edtxtAmount);
		medtxtFirstName = (EditText) findViewById(R.id.edtxtFirstName);
		medtxtLastName = (EditText) findViewById(R.id.edtxtLastName);
		medtxtEmail = (EditText) findViewById(R.id.edtxtEmail);
		medtxtcontactnum = (EditText) findViewById(R.id.edtxtcontactnum);
		medtxtreferenceno = (EditText) findViewById(R.id.edtxtreferenceno);
		medtxtdatecreated = (EditText) findViewById(R.id.edtxtdatecreated);
		medtxtresponse = (EditText) findViewById(R.id.edtxtresponse);
		mbtnClose = (Button) findViewById(R.id.btnClose);

		// Precondition: the launching intent carries extras with a "billspayid" string, which is
		// used as the record key for the lookup below.
		billspayid = getIntent().getExtras().getString("billspayid");

		billspay = new BillsPay().getByBillspayid(billspayid);

		medtxtAccountNumber.setText(billspay.accountno);
		medtxtAmount.setText(billspay.amount);
		medtxtFirstName.setText(billspay.firstname);
		medtxtLastName.setText(billspay.lastname);
		medtxtEmail.setText(billspay.email);
		medtxtcontactnum.setText(billspay.contactno);
		// createdDate is not shown as stored: the text comes from PrettyDate's toString().
		medtxtdatecreated.setText( new PrettyDate( billspay.createdDate ).toString() );
		medtxtreferenceno.setText(billspay.telcorefno);
		medtxtresponse.setText(billspay.response);

		// hides key board in this activity
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Closing only finishes this activity and returns to whichever screen started it; nothing
		// is saved, since the fields are only displayed.
		mbtnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:

			finish();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflates the billspay menu; onOptionsItemSelected handles only home, so any other item
		// from this menu goes to the superclass.
		getSupportMenuInflater().inflate(R.menu.billspay, menu);

		return super.onCreateOptionsMenu(menu);
	}
}
