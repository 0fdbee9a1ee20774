/*
 * Lets the user transfer load credits to another mobile number, either as an online API request
 * or, in offline mode or with GSM support on, as a text message. onCreate sets up the layout, a
 * first-run help overlay, the SIM provider spinner and the submit button. The button checks the
 * same offline-or-GSM condition that populateSpinner and processSelection use, then calls
 * rloadOffline or rload. Both paths validate the number and amount the same way, and a confirmed
 * success goes through finishTransaction back to MainActivity.
 */
package ph.brarivik.epinoyload.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.SimProviderAdapter;
import ph.brarivik.epinoyload.models.SimProvider;
import ph.brarivik.epinoyload.models.SmsTransaction;

public class PasaCreditsActivity extends SherlockActivity {

	private Context mContext;
	private EditText mRloadMobileNumberEditText;
	private EditText mRloadAmountEditText;
	private ProgressDialog mProgressDialog;
	private Spinner mspnr_provider;
	/**
	 * Filled by populateSpinner only in offline or GSM mode, and read by position in the spinner
	 * listener; it stays null otherwise.
	 */
	private List<SimProvider> l_simProvider;
	private RelativeLayout mlnrlyoutOverlay;
	private WebView mdocumentat;
	private Button mbtnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pasa_credits);
		
		mContext = this;

		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_social_group));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Pasa-Credits (RLOAD)");

		// viewShowCase reads mContext and looks up views, so it must come after setContentView and
		// the mContext assignment above.
		viewShowCase();

		mRloadMobileNumberEditText = (EditText) findViewById(R.id.rloadMobileNumberEditText);
		mRloadAmountEditText = (EditText) findViewById(R.id.rloadAmountEditText);
		mspnr_provider = (Spinner)findViewById(R.id.spnr_provideronly);

		populateSpinner();
		// processSelection adds the listener that stores the chosen SIM's number, provider info
		// and slot for later SMS sends.
		processSelection();

		Button rloadSubmitButton = (Button) findViewById(R.id.rloadSubmitButton);
		rloadSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SMS path first asks for confirmation; the negative button only dismisses, so
				// nothing is sent.
				if(Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)){
					Epinoyload.showAlert(mContext,"Alert","You are about to transfer credits in offline mode. This will send an SMS.\n\nAre you sure you want to proceed?",
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							rloadOffline();
						}
					}, 
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				else{
					rload();
				}
			}
			
		});

		// Created here so that rload's callbacks can show and dismiss it; it is not cancellable,
		// so the user waits until onFinish.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Loading ...");
	}

	/**
	 * Builds the SMS text "RLOAD <amount> 0<number>", e.g. 9091234567 and 100 give "RLOAD 100
	 * 09091234567"; the amount goes out exactly as typed, not as parsed.
	 */
	private void rloadOffline(){
		String destination = mRloadMobileNumberEditText.getText().toString().trim();
		// An empty field after trimming shows an error; otherwise a leading 0 is added for the
		// local number format.
		if (destination != null && destination.length() > 0) {
			destination = "0"+destination;
			String amountString = mRloadAmountEditText.getText().toString().trim();
			if (amountString != null && amountString.length() > 0) {
				double amount = Epinoyload.parseAmount(amountString);
				
				// parseAmount only validates here; zero or negative values are rejected before any
				// SMS is built.
				if (amount <= 0) {
					Epinoyload.showAlert(mContext, "Error", "Please enter a valid amount");
				} else {
					String smsProvider = "";
					Boolean checkOffline = Epinoyload.isOffline(mContext);
					Boolean checkGSMSupp = Epinoyload.getGSMSupport(mContext);
					// Picks the provider label from the two flags; when both are true or both
					// false, smsProvider stays the empty string set above.
					if(checkOffline && !checkGSMSupp)
						smsProvider = "OFFLINE";
					else if(!checkOffline && checkGSMSupp)
						smsProvider = "GSM MODEM";
					
					SmsTransaction smsTransaction = new SmsTransaction(
							mContext, 
							"RLOAD "+amountString+" "+destination,
							smsProvider);
					// Only a successful send leads, through the alert's button, to
					// finishTransaction; on failure the user stays here with the inputs kept.
					if(smsTransaction.send()){
						Epinoyload.showAlert(mContext, "SMS Sent",
								"Your  SMS was sent. Please wait for confirmation via SMS.",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finishTransaction();
									}
								});
					}else{
						Epinoyload.showAlert(mContext, "SMS Error", "The SMS failed to send");
					}
				}
			} else {
				Epinoyload.showAlert(mContext, "Error", "Please enter a valid amount");
			}
		} else {
			Epinoyload.showAlert(mContext, "Error", "Please enter a valid mobile number");
		}
	}
	
	/**
	 * Sends the transfer online with the number prefixed by 63, e.g. 9091234567 becomes
	 * 639091234567. The amount is sent as the parsed double's text, so "100" is posted as "100.0".
	 */
	private void rload() {
		String destination = mRloadMobileNumberEditText.getText().toString().trim();
		if (destination != null && destination.length() > 0) {
			destination = "63"+destination;
			// Final copy of the prefixed number so the anonymous callback below can use it in the
			// success message.
			final String realDestination = destination;
			String amountString = mRloadAmountEditText.getText().toString().trim();
			if (amountString != null && amountString.length() > 0) {
				final double amount = Epinoyload.parseAmount(amountString);
				
				if (amount <= 0) {
					Epinoyload.showAlert(mContext, "Error", "Please enter a valid amount");
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("destination", destination);
					params.put("amount", amount+"");
					final EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
					epinoyloadApi.load("https://www.mobile-reload.example/partners/pos/rload.php", params, new EpinoyloadApi.EpinoyloadApiCallback() {

						// onStart and onFinish bracket the request with the progress dialog.
						@Override
						public void onStart() {
							mProgressDialog.show();
						}
						
						@Override
						public void onFinish() {
							mProgressDialog.dismiss();
						}
						
						@Override
						public void onSuccess(JsonObject response) {
							// A reply id of 1 means success; any other id routes the reply's
							// message through onError, so both failure kinds show the same alert.
							int id = response.get("id").getAsInt();
							if (id != 1) {
								onError(response.get("message").getAsString());
							} else {
								// Uses the parsed double, e.g. "You have successfully transferred
								// P100.0 to 639091234567."
								String successMessage = "You have successfully transferred P"+amount+" to "+realDestination+".";
								successMessage += "\n\nYour reference no. is: "+response.get("sourceTransactionId").getAsString();
								Epinoyload.showAlert(mContext, "Success!", successMessage, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finishTransaction();
									}
								});
							}
							
						}
						
						@Override
						public void onError(String e) {
							Epinoyload.showAlert(mContext, "Error", e);
						}
					});
				}
			} else {
				Epinoyload.showAlert(mContext, "Error", "Please enter a valid amount");
			}
		} else {
			Epinoyload.showAlert(mContext, "Error", "Please enter a valid mobile number");
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and clears activities
	 * above it in the task, and finish closes this screen.
	 */
	public void finishTransaction() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.pasacredits, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;

		// Home closes the screen; the help item opens DocumentationActivity with helpinfo 3, while
		// RegisterActivity passes 6.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		case R.id.needhelp:
			Intent intent = new Intent(this, DocumentationActivity.class);
			intent.putExtra("helpinfo", 3);
			startActivity(intent);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;

		}

		return ret;
	}

	/**
	 * Shows the help overlay until it has been closed once; the close button records
	 * "showcasepasacredits" via setShowcase, and later launches hide the three views at once.
	 */
	private void viewShowCase(){
		mlnrlyoutOverlay = (RelativeLayout) findViewById(R.id.lnrlyoutOverlay);
		mdocumentat = (WebView) findViewById(R.id.documentat);
		mbtnClose = (Button) findViewById(R.id.btnClose);

		if(!Epinoyload.getShowcase(mContext, "showcasepasacredits")){
			// Transparent backgrounds let the layout behind show through the WebView, overlay and
			// button while the white HTML text is drawn on top.
			mdocumentat.setBackgroundColor(Color.TRANSPARENT);
			mlnrlyoutOverlay.setBackgroundColor(Color.TRANSPARENT);
			mbtnClose.setBackgroundColor(Color.TRANSPARENT);

			String html = "<html>";
			html += "\n<body><font color='white'>\n<br>\n<br>\n<h2>Pasa Credits Page</h2>\n\n<p> <b>How to transfer credits (Pasa Credits)?</b><br>";
			html += "\n<br>\n1. If using the online app make sure that you have a good and stable internet connection. <br><br>";
			html += "\n2. Enter a valid mobile number of a retailer you want to transfer credits.(i.e 9091234567).  <br><br>";
			html += "\n3. After entering the mobile number, Enter the amount you want to transfer and avoid using decimal numbers  <br><br>";
			html += "\n4. Click the submit button to process the transaction  <br><br>";
			html += "\n5. Wait for the sms confirmation to verify that the result of a transaction.  <br><br>";
			html += "\n<br>\n<br>\n</p></font>\n</body>\n</html>\n";

			// Load an HTML string into the WebView.
			mdocumentat.loadData(html, "text/html", "UTF-8");

			mbtnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hides all three overlay views together and records the flag so the overlay
					// is not shown again.
					mlnrlyoutOverlay.setVisibility(View.GONE);
					mdocumentat.setVisibility(View.GONE);
					mbtnClose.setVisibility(View.GONE);
					Epinoyload.setShowcase(mContext, "showcasepasacredits", true);
				}
			});
		}else{
			mlnrlyoutOverlay.setVisibility(View.GONE);
			mdocumentat.setVisibility(View.GONE);
			mbtnClose.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The provider spinner appears only in offline or GSM mode, filled from the SimProvider list;
	 * in online mode it is hidden.
	 */
	private void populateSpinner(){
		if(Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)){
			mspnr_provider.setVisibility(View.VISIBLE);

			l_simProvider = new SimProvider().getSimProvider();
			SimProviderAdapter simProviderAdapter = new SimProviderAdapter(mContext, R.layout.listview_sim_provider,l_simProvider);
			mspnr_provider.setAdapter(simProviderAdapter);	
		}else
			mspnr_provider.setVisibility(View.GONE);
	}

	/**
	 * Attaches the selection listener only in offline or GSM mode; it calls populateSpinner
	 * itself, so l_simProvider is set before any selection event reads it.
	 */
	private void processSelection(){
		if(Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)){
			populateSpinner();
			mspnr_provider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes l_simProvider, the same list given to the adapter, so
					// spinner positions and list entries line up.
					SimProvider simProvider = l_simProvider.get(position);
					
					Epinoyload.setMobNumber(mContext, simProvider.mMobileNumber);
					Epinoyload.setSMSProvider(mContext, simProvider.providerInfo);
					// providerId must be numeric text, because Integer.parseInt throws otherwise.
					Epinoyload.setSelectedSimSlot(mContext, Integer.parseInt(simProvider.providerId));
				}
				
				// With no selection, the previously stored number, provider and slot stay as they
				// were.
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
					
				}
			});
		}
		else
			mspnr_provider.setVisibility(View.GONE);
		
	}
}
