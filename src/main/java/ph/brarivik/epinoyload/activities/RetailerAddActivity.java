/*
 * Registers a retailer's mobile number, either by a web request or, when the device is offline, by
 * sending the SMS "RETADD <number>". onCreate fills the number field's suggestions from locally
 * saved Retailer records, shows a first-run help overlay, and shows a SIM-provider spinner only
 * when offline or when GSM support is on. A successful online add saves a Retailer with the
 * returned transaction ID, then finishTransaction returns to MainActivity. Picking a spinner entry
 * stores that provider's number, SMS provider and SIM slot through setters for later use.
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.SimProviderAdapter;
import ph.brarivik.epinoyload.models.Retailer;
import ph.brarivik.epinoyload.models.SimProvider;
import ph.brarivik.epinoyload.models.SmsTransaction;
import ph.brarivik.epinoyload.views.CAutoCompleteTextView;

public class RetailerAddActivity extends SherlockActivity {

	/**
	 * Created anew on each add attempt and handed to the API helper; on the validation and offline
	 * paths it is dismissed here before returning.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private CAutoCompleteTextView mRetailerMobileNumberEditText;

	private Spinner mspnr_provideronly;
	/**
	 * Backs the spinner: the selection listener indexes it by position, so it must stay the same
	 * list that was given to the adapter.
	 */
	private List<SimProvider> l_simProvider;
	private RelativeLayout mlnrlyoutOverlay;
	private WebView mdocumentat;
	private Button mbtnClose;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retailer_add);

		mContext = this;

		getSupportActionBar().setIcon(
				getResources().getDrawable(
						R.drawable.ic_action_social_add_person));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Add a retailer");

		mRetailerMobileNumberEditText = (CAutoCompleteTextView) findViewById(R.id.retailerMobileNumberCEditText);
		mspnr_provideronly = (Spinner) findViewById(R.id.spnr_provideronly);

		Button retailerAddButton = (Button) findViewById(R.id.retailerAddButton);

		viewShowCase();
		
		// One map per stored retailer under the key "number", which from/to bind to the suggestion
		// row's text view; with no saved retailers the adapter is empty and nothing is suggested.
		Retailer retail = new Retailer();
		List<Retailer> l_retails = retail.get();
		List<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < l_retails.size(); i++) {

			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("number", l_retails.get(i).mobileNumber.toString());
			alist.add(hm);
		}

		String[] from = { "number" };

		int[] to = { R.id.suggestMobileNumberTextView };

		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				alist, R.layout.listview_mobilesuggest, from, to);

		mRetailerMobileNumberEditText.setAdapter(adapter);
		
		retailerAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addRetailer();
			}
		});

		// When offline or GSM support is on, processSelection already calls populateSpinner, so
		// this second call replaces l_simProvider and the adapter; the listener reads the field at
		// selection time and sees the newer list.
		processSelection();
		populateSpinner();
	}

	private void addRetailer() {
		// The dialog is shown before validation, so each early return below must dismiss it.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Loading ...");
		mProgressDialog.show();

		final String retailerMobileNumber = mRetailerMobileNumberEditText
				.getText().toString().trim();

		// Input is trimmed first, so a field of only spaces counts as empty; the number's format
		// is not checked here.
		if (retailerMobileNumber.length() <= 0) {
			mProgressDialog.dismiss();
			Epinoyload.showAlert(mContext, "Error",
					"Please enter a mobile number");
			return;
		}

		// Offline adds go through SMS instead; the progress dialog is dismissed because the
		// confirmation alert replaces it.
		if (Epinoyload.isOffline(mContext)) {
			mProgressDialog.dismiss();
			addRetailerSms(retailerMobileNumber);
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("destination", retailerMobileNumber);

		EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
		epinoyloadApi.setProgressDialog(mProgressDialog);
		epinoyloadApi.load("https://www.loadpartner.example/partners/pos/retadd.php",
				params, new EpinoyloadApi.EpinoyloadApiCallback() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(JsonObject result) {

						// An "id" of 1 means success; anything else shows the server's "message".
						// The Retailer is saved locally only on success, so suggestions grow only
						// with confirmed adds.
						if (result.get("id").getAsInt() != 1) {
							Epinoyload.showAlert(mContext, "Error", result
									.get("message").getAsString());
						} else {
							Retailer retailer = new Retailer();
							retailer.transactionId = result.get(
									"transactionId").getAsInt();
							retailer.mobileNumber = retailerMobileNumber;
							retailer.save();

							Epinoyload.showAlert(mContext, "Success",
									"You have successfully added "
											+ retailerMobileNumber
											+ " as your retailer.\n\n"
											+ "Transaction ID: "
											+ retailer.transactionId,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											finishTransaction();

										}
									});
						}

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onError(String errorMessage) {
						// Errors show as a toast and the screen stays open, so the user can press
						// add again.
						Toast.makeText(mContext, errorMessage,
								Toast.LENGTH_LONG).show();

					}

				});

	}

	/**
	 * Asks for confirmation, then sends the SMS; unlike the online path, no Retailer record is
	 * saved here.
	 */
	private void addRetailerSms(final String retailerMobileNumber) {

		Epinoyload
				.showAlert(
						mContext,
						"Alert",
						"You are about to add a retailer in offline mode. This will send an SMS.\n\nAre you sure you want to proceed?",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Both flags are read again at click time. Offline without GSM
								// gives "OFFLINE"; online with GSM gives "GSM MODEM". Offline with
								// GSM support matches neither branch, so smsProvider stays empty.
								String smsProvider = "";
								Boolean checkOffline = Epinoyload.isOffline(mContext);
								Boolean checkGSMSupp = Epinoyload.getGSMSupport(mContext);

								if (checkOffline == true
										&& checkGSMSupp == false) {
									smsProvider = "OFFLINE";
								} else if (checkOffline == false
										&& checkGSMSupp == true) {

									smsProvider = "GSM MODEM";

								}

								// The body is the command plus the number, e.g. "RETADD
								// 09091234567".
								SmsTransaction smsTransaction = new SmsTransaction(
										mContext, "RETADD "
												+ retailerMobileNumber,
										smsProvider);

								if (smsTransaction.send()) {

									Epinoyload
											.showAlert(
													mContext,
													"SMS Sent",
													"The SMS has been sent. Please wait for an SMS reply for confirmation.",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															finishTransaction();

														}
													});

								} else {

									// On failure, only the alert is dismissed; the activity and
									// the typed number stay so the user can retry.
									Epinoyload
											.showAlert(
													mContext,
													"Message sending failed",
													"The SMS was not sent. Please try again",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {

															dialog.dismiss();
														}
													});

								}

							}

						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The cancel choice sends nothing and leaves the form as it was.
								dialog.dismiss();

							}
						});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.retailer_add, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.needhelp:
			Intent j = new Intent(this, DocumentationActivity.class);
			// Passes 2 under the key "helpinfo" for DocumentationActivity to read.
			j.putExtra("helpinfo", 2);
			startActivity(j);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity, and finish()
	 * closes this one, so Back does not return to the add form.
	 */
	public void finishTransaction() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * The "showcaseaddretailer" flag decides the overlay: while it is false, the instructions are
	 * shown over the form; Close hides the overlay and sets the flag to true, so later launches
	 * hide it at once.
	 */
	private void viewShowCase() {

		mlnrlyoutOverlay = (RelativeLayout) findViewById(R.id.lnrlyoutOverlay);
		mdocumentat = (WebView) findViewById(R.id.documentat);
		mbtnClose = (Button) findViewById(R.id.btnClose);

		Boolean checkShowCase;

		checkShowCase = Epinoyload.getShowcase(mContext,
				"showcaseaddretailer");

		if (checkShowCase == false) {

			mdocumentat.setBackgroundColor(Color.TRANSPARENT);
			mlnrlyoutOverlay.setBackgroundColor(Color.TRANSPARENT);
			mbtnClose.setBackgroundColor(Color.TRANSPARENT);

			String html = "<html>\n" + "<body><font color='white'>\n"
					+ "<br>\n" + "<br>\n" + "<h2>Add Retailer Page</h2>\n"
					+ "\n"
					+ "<p> <b>How to add a Retailer?</b><br>\n"
					+ "<br>\n"
					+ "1. If using the online app make sure that you have a good and stable internet connection. <br><br>\n"
					+ "2. Enter a valid mobile number of a retailer you want to register.(i.e 09091234567).  <br><br>\n"
					+ "3. Click the submit button to register a retailer.  <br><br>\n"
					+ "4. Wait for the sms confirmation to verify that the registration submitted.  <br><br>\n"
					+ "<br>\n" + "<br>\n" + "</p>\n" + "</font></body>\n"
					+ "</html>\n";

			mdocumentat.loadData(html, "text/html", "UTF-8");

			mbtnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btnView) {
					mlnrlyoutOverlay.setVisibility(View.GONE);
					mdocumentat.setVisibility(View.GONE);
					mbtnClose.setVisibility(View.GONE);
					Epinoyload.setShowcase(mContext,
							"showcaseaddretailer", true);

				}
			});

		} else {

			mlnrlyoutOverlay.setVisibility(View.GONE);
			mdocumentat.setVisibility(View.GONE);
			mbtnClose.setVisibility(View.GONE);

		}

	}

	/**
	 * The spinner is shown only when SMS may be used (offline or GSM support); otherwise it is
	 * hidden and no provider list is loaded.
	 */
	private void populateSpinner() {
		if (Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)) {
			mspnr_provideronly.setVisibility(View.VISIBLE);
			l_simProvider = new SimProvider().getSimProvider();
			SimProviderAdapter simProviderAdapter = new SimProviderAdapter(mContext,
					R.layout.listview_sim_provider, l_simProvider);
			mspnr_provideronly.setAdapter(simProviderAdapter);
		} else {
			mspnr_provideronly.setVisibility(View.GONE);
		}
	}

	private void processSelection() {
		if (Epinoyload.isOffline(mContext)
				|| Epinoyload.getGSMSupport(mContext)) {
			populateSpinner();
			mspnr_provideronly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			        SimProvider simProvider = l_simProvider.get(position);
		        	Epinoyload.setMobNumber(mContext, simProvider.mMobileNumber);
		        	Epinoyload.setSMSProvider(mContext, simProvider.providerInfo);
		        	// providerId must be numeric text, since Integer.parseInt throws
		        	// NumberFormatException on anything else.
		        	Epinoyload.setSelectedSimSlot(mContext, Integer.parseInt(simProvider.providerId));
		        	
			    }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
	    	});
		} else {
			mspnr_provideronly.setVisibility(View.GONE);
		}

	}

}
