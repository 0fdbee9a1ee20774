/*
 * Transfers credit to one saved retailer. onCreate loads the Retailer whose ID arrives as the
 * "retailer_id" extra and shows its number. retailerLoad validates the amount, posts the
 * destination and the amount to the web endpoint, and on success shows the retailer's new balance
 * and the transaction ID before closing.
 */
package ph.brarivik.epinoyload.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import java.util.HashMap;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.models.Retailer;

public class RetailerLoadActivity extends SherlockActivity {
	
	private Retailer mRetailer;
	private Context mContext;
	private EditText mRetailerLoadAmountEditText;
	private ProgressDialog mProgressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retailer_load);
		
		mContext = this;
		
		// getExtras() must be non-null and carry "retailer_id" as a long, as RetailersActivity
		// puts it; the loaded record supplies the number shown and sent.
		mRetailer = Retailer.load(Retailer.class, getIntent().getExtras().getLong("retailer_id"));

		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_social_group));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Transfer funds to your retailer");
		
		TextView retailerMobileNumberTextView = (TextView) findViewById(R.id.retailerMobileNumberTextView);
		retailerMobileNumberTextView.setText(mRetailer.mobileNumber);
		
		mRetailerLoadAmountEditText = (EditText) findViewById(R.id.retailerLoadAmountEditText);
		
		Button retailerLoadButton = (Button) findViewById(R.id.retailerLoadButton);
		retailerLoadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				retailerLoad();
				
			}
		});
		
	}
	
	private void retailerLoad() {
		
		final String amountString = mRetailerLoadAmountEditText.getText().toString().trim();
		
		if (amountString.length() <= 0) {
			
			Epinoyload.showAlert(mContext, "Error", "Please enter a valid amount");
			
		} else {
			
			double amount = Epinoyload.parseAmount(amountString);
			
			// Zero, negative and non-numeric amounts such as "." get the same message as an empty
			// field. No request is sent for them.
			if (amount <= 0) {
				
				Epinoyload.showAlert(mContext, "Error", "Please enter a valid amount");
				
			} else {
				
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setTitle("Loading ...");
				mProgressDialog.show();
				
				HashMap<String, String> params = new HashMap<String, String>();
				
				params.put("destination", mRetailer.mobileNumber);
				// The parsed double is sent in Java's default form, so an input of "50" is posted
				// as "50.0", while the success message shows the text as typed, "50".
				params.put("amount", amount + "");
						
				EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
				epinoyloadApi.setProgressDialog(mProgressDialog);
				epinoyloadApi.load("https://www.loadpartner.example/partners/pos/rload.php", params, new EpinoyloadApi.EpinoyloadApiCallback() {

					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onSuccess(JsonObject result) {
						
						// An "id" of 1 means success; the success branch reads "dest_balance" as a
						// string and "sourceTransactionId" as an int. The local Retailer record is
						// not changed.
						if (result.get("id").getAsInt() != 1) {
							
							Epinoyload.showAlert(mContext, "Error", result.get("message").getAsString());
							
						} else {
														
							Epinoyload.showAlert(mContext, "Success", "You have successfully transferred P" + amountString + " credits to " + mRetailer.mobileNumber + ".\n\nRetailer's balance is now: " + result.get("dest_balance").getAsString() + "\n\nTransaction ID: " + result.get("sourceTransactionId").getAsInt(), new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						        	
						        	// Closing returns to the retailer list, which rebuilds itself
						        	// in onResume.
						        	finish();
						        	
						        }
						    });
						}
						
						
					}

					@Override
					public void onFinish() {
						
					}

					@Override
					public void onError(String errorMessage) {
						// On error, the toast is shown and the form stays open with the amount
						// kept, so the user can retry.
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
						
					}
					
				});
				
			}
			
		}
		
	}
	
	/**
	 * Only the Up/Home item is handled here; other items go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            finish();
	            return true;
	    }
		
	    return super.onOptionsItemSelected(item);
		
	}	
}
