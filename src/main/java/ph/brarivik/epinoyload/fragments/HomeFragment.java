/*
 * Runs the home dashboard: a balance panel, a recent-transactions list, a SIM provider spinner, a
 * one-time help overlay and a button that opens the brands screen. The balance and the
 * transactions each load one of two ways. In offline or GSM mode they are read from the balance
 * stored through Epinoyload and from the local Transaction table. Otherwise they come from the web
 * API, the result is saved locally, and the section is redrawn from that local copy. onCreateView
 * wires the views, loads both sections once, and starts a one-second timer that redraws both from
 * local data through myHandler until onDestroyView cancels it.
 */
package ph.brarivik.epinoyload.fragments;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.activeandroid.ActiveAndroid;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.activities.BrandsActivity;
import ph.brarivik.epinoyload.activities.MobileNumberActivity;
import ph.brarivik.epinoyload.adapters.SimProviderAdapter;
import ph.brarivik.epinoyload.adapters.TransactionAdapter;
import ph.brarivik.epinoyload.listeners.TransactionItemClickListener;
import ph.brarivik.epinoyload.models.EncryptedSms;
import ph.brarivik.epinoyload.models.SimProvider;
import ph.brarivik.epinoyload.models.Transaction;
import ph.brarivik.epinoyload.views.NestedListView;

public class HomeFragment extends SherlockFragment {
	
	private ProgressBar mBalanceProgressBar;
	private LinearLayout mBalanceLinearLayout;
	private TextView mBalanceTextView;
	private TextView mBalanceUpdateTextView;
	private NestedListView mRecentTransactionsListView;
	private LinearLayout mRecentTransactionsLinearLayout;
	private ProgressBar mRecentTransactionsProgressBar;
	private LinearLayout mLlyTransactionContainer;
	private Context mContext;
	/**
	 * Holds the transactions behind the adapter; populateRecentTransactionsOffline replaces it
	 * with the database contents each time it runs.
	 */
	private List<Transaction> mTransactionList;
	/**
	 * Shared by populateSpinner and its selection listener, which indexes it by spinner position,
	 * so the list and the adapter must stay the same object.
	 */
	private List<SimProvider> l_simProvider;
	private View mView;
	private WebView mdocumentat;
	private Button mbtnClose;
	private RelativeLayout mlnrlyoutOverlay;
	private Spinner mspnrProvider;
	private String mNumber;
	private String mProvider;
	
	private static final int myNotificationId = 1;
	private Notification notification;
	private PendingIntent notificationIntent;
	private Timer myTimer;

	/**
	 * The Handler binds to the looper of the thread that built the fragment, so myRunnable runs
	 * there and may touch views; the timer thread only posts it.
	 */
	final Handler myHandler = new Handler();
	final Runnable myRunnable = new Runnable(){

	     public void run(){

	    	 populateBalanceOffline();
	    	 populateRecentTransactionsOffline();
	    	 
	     }
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Every later helper and callback uses this activity context for preferences, toasts,
		// dialogs and starting activities.
		mContext = getActivity();
		
		// viewShowCase works on the passed view, so it can run before mView is set.
		viewShowCase(view);

		mView = view;
		
		mBalanceProgressBar = (ProgressBar) view.findViewById(R.id.balanceProgressBar);
		mBalanceLinearLayout = (LinearLayout) view.findViewById(R.id.balanceLinearLayout);
		mBalanceTextView = (TextView) view.findViewById(R.id.balanceTextView);
		mBalanceUpdateTextView = (TextView) view.findViewById(R.id.balanceUpdateTextView);
		mRecentTransactionsLinearLayout = (LinearLayout) view.findViewById(R.id.recentTransactionsLinearLayout);
		mRecentTransactionsListView = (NestedListView) view.findViewById(R.id.recentTransactionsListView);

		// populateSpinner finds its spinner through mView, so it must stay after the assignment
		// above.
		populateSpinner();
		
		Button transactButton = (Button) view.findViewById(R.id.transactButton);
		transactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// String.valueOf turns a null number into "null", so that case is stored back as
				// "NULL"; otherwise the stored number and provider are upper-cased.
				String mMobileNumber = String.valueOf(Epinoyload.getMobNumber(mContext)).toUpperCase();
				String mSMSProvider = String.valueOf(Epinoyload.getSMSProvider(mContext, "dbSMSProvider")).toUpperCase();
				int mSelectedSim = Epinoyload.getSelectedSimSlot(mContext);
				
				// The stored number, provider and slot are written back before BrandsActivity
				// starts, so it reads the normalized values.
				Epinoyload.setMobNumber(mContext, mMobileNumber);
				Epinoyload.setSMSProvider(mContext, mSMSProvider);
	    		Epinoyload.setSelectedSimSlot(mContext, mSelectedSim);
	    		
				Intent intent = new Intent(mContext, BrandsActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		ImageView refreshImageView = (ImageView) view.findViewById(R.id.refreshImageView);
		refreshImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				populateRecentTransactions();
			}
		});
		
		mRecentTransactionsProgressBar = (ProgressBar) view.findViewById(R.id.recentTransactionsProgressBar);
		
		RelativeLayout balanceRelativeLayout = (RelativeLayout) view.findViewById(R.id.balanceRelativeLayout);
		balanceRelativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	// In offline or GSM mode the balance comes from an SMS inquiry, so a confirmation
            	// dialog is shown first; balanceInquirySms runs only from its positive button.
            	if (Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)) {
            		 Epinoyload.showAlert(
                             mContext,
                             "Inquire Balance",
                             "This will inquire your balance through SMS.\n\nAre you sure you want to proceed?",
                             new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                 	balanceInquirySms();
                                 }
                             },
                             new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                 }
                             }
                     );
            	} 
				
				// Runs whether or not the dialog was shown; in offline or GSM mode it only redraws
				// the stored balance, and otherwise it refetches from the API.
				populateBalance();
			}
		});
		
		TextView offlineTextView = (TextView) view.findViewById(R.id.offlineTextView);
		// The offline and GSM notices stay visible only while their mode is on.
		if (!Epinoyload.isOffline(mContext)) {
			offlineTextView.setVisibility(TextView.GONE);
		}
		
		TextView ttGSMSupport = (TextView) view.findViewById(R.id.ttGSMSupport);
		if (!Epinoyload.getGSMSupport(mContext)) {
			ttGSMSupport.setVisibility(TextView.GONE);
		}
		
		populateBalance();
		populateRecentTransactions();
		
		// refresh balance and transactions from local data every second
		myTimer = new Timer();
		// Runs on a background timer thread every 1000 ms, starting at once, so it only posts to
		// myHandler and never touches views itself. It ends with the view in onDestroyView.
		myTimer.schedule(new TimerTask() {
		      @Override
		      public void run() {
		      Log.d("homefragment" , "updating UI"); 
		      updateUi();
		      }

		    }, 0, 1000);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops further ticks once the views are gone, since each tick redraws views that belong
		// to this view tree.
		myTimer.cancel();
	}
	
	 
	  /**
	   * Called from the timer thread each second; posting hands the redraw to myHandler's thread
	   * instead of touching views here.
	   */
	  public void updateUi(){  
	     myHandler.post(myRunnable);
	  }
	
	private void populateRecentTransactions() {
		// Offline and GSM mode both read only the local table, with no network call.
		if (Epinoyload.isOffline(mContext)) {
			populateRecentTransactionsOffline();
		} else if (Epinoyload.getGSMSupport(mContext)) {
			populateRecentTransactionsOffline();
		} else {
			EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("limit", "10"); // limit to show only 10 recent transactions
			
			final String url = "https://www.topupservice.example/partners/pos/topup.list.php";
			
			epinoyloadApi.load(url, params, new EpinoyloadApi.EpinoyloadApiCallback() {
				
				@Override
				public void onStart() {
					// The list is hidden and the spinner shown while the request runs;
					// populateRecentTransactionsOffline decides visibility again afterwards.
					mRecentTransactionsLinearLayout.setVisibility(RelativeLayout.GONE);
					mRecentTransactionsProgressBar.setVisibility(RelativeLayout.VISIBLE);
				}
					
				@Override
				public void onSuccess(JsonObject response) {
					try {
						// check if API call was successful
						if (response.get("id").getAsInt() != 1) {
							onError("Unsuccessful API call");
						}
		
						Log.i("epinoyloadapi", response.toString());
								
						mTransactionList = new ArrayList<Transaction>();
						
						JsonArray transactionsArray = response.getAsJsonArray("transactions");

						// All rows are saved in one database transaction; setTransactionSuccessful
						// is reached only if every row parsed, and the finally block ends the
						// transaction either way, so a parse error leaves no partial batch.
						ActiveAndroid.beginTransaction();

						// add to transaction list
						for (int index = 0; index < transactionsArray.size(); index++) {
							JsonObject transactionObject = transactionsArray.get(index).getAsJsonObject();
							mTransactionList.add(new Transaction(transactionObject));

							// Each JSON item builds two Transaction objects: one for the in-memory
							// list and one that is saved.
							Transaction t = new Transaction(transactionObject);
							t.save();
						}

						ActiveAndroid.setTransactionSuccessful();
					} catch (Exception e) {
						Log.i("epinoyloadapi-error", e.toString());
					} finally {
						ActiveAndroid.endTransaction();
					}
					
					// The screen is filled from the database rather than from the list built
					// above, so saved rows and older local rows show the same way.
					populateRecentTransactionsOffline();
				}
				
				@Override
				public void onError(String status) {
					// A null status or one mentioning "unable to parse" shows a generic network
					// message; any other status is shown as it is.
					if (status != null && (!status.contains("unable to parse"))) {
						Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "Network Connection Error", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFinish() {
					mRecentTransactionsProgressBar.setVisibility(RelativeLayout.GONE);
				}
			});
		}
	}
	
	/**
	 * Also runs every second from the timer, so the adapter is rebuilt from the database on each
	 * tick.
	 */
	private void populateRecentTransactionsOffline() {
		mRecentTransactionsProgressBar.setVisibility(RelativeLayout.GONE);
		mRecentTransactionsLinearLayout.setVisibility(RelativeLayout.GONE);
		
		Transaction t = new Transaction();
		mTransactionList = t.getTransactions();
		
		TransactionAdapter transactionAdapter = new TransactionAdapter(mContext, mTransactionList);
		mRecentTransactionsListView.setAdapter(transactionAdapter);
		mRecentTransactionsListView.setOnItemClickListener(new TransactionItemClickListener());
		
		// The section stays hidden when there are no stored transactions.
		if (mTransactionList.size() > 0) {
			mRecentTransactionsLinearLayout.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	private void populateBalanceOffline() {
		mBalanceProgressBar.setVisibility(RelativeLayout.GONE);
		
		String lastUpdate = Epinoyload.getBalanceLastUpdatePretty(mContext);
		
		mBalanceUpdateTextView.setText(lastUpdate);

		// An empty last-update text means no balance was ever recorded, so "0.00" is shown without
		// a prefix.
		if (lastUpdate.equals("")) {
			mBalanceTextView.setText("0.00");
		} else {
			// Grouping by three with up to two decimals, rounded away from zero: 1234.561 shows as
			// "1,234.57", 1234.5 as "1,234.5" and 1234.0 as "1,234".
			DecimalFormat money = new DecimalFormat("##,###.##");
			money.setRoundingMode(RoundingMode.UP);
			// The stored balance is turned into a string and parsed back to a double before
			// formatting.
			mBalanceTextView.setText("NPC " + money.format(Double.parseDouble(Epinoyload.getBalance(mContext, "balance") + "")));
		}
	}
	
	public void populateBalance() {
		if (Epinoyload.isOffline(mContext)) {
			populateBalanceOffline();
		} else if (Epinoyload.getGSMSupport(mContext)) {
			populateBalanceOffline();
		} else {
			EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
			final String url = "https://www.topupservice.example/partners/pos/topup.list.php";
			
			epinoyloadApi.load(url, null, new EpinoyloadApi.EpinoyloadApiCallback() {
				
				@Override
				public void onStart() {
					mBalanceProgressBar.setVisibility(RelativeLayout.VISIBLE);
					mBalanceLinearLayout.setVisibility(RelativeLayout.GONE);
				}
					
				@Override
				public void onSuccess(JsonObject response) {
					// An id other than 1 sends the server message to onError, which shows the
					// stored balance instead.
					if (response.get("id").getAsInt() != 1) {
						onError("API error: " + response.get("message").getAsString());
					} else {
						
						DecimalFormat money = new DecimalFormat("##,###.##");
						money.setRoundingMode(RoundingMode.UP);
						// This "P " text is brief: populateBalanceOffline below overwrites it with
						// the "NPC " text of the value just saved.
						mBalanceTextView.setText("P " + money.format(response.get("balance").getAsDouble()));
						mBalanceLinearLayout.setVisibility(RelativeLayout.VISIBLE);
						
						Epinoyload.setBalanceLastUpdate(mContext);
						// The update time and the balance are saved before populateBalanceOffline
						// reads them back.
						Epinoyload.setBalance(mContext, response.get("balance").getAsFloat(), "balance");
						
						populateBalanceOffline();
					}
				}
				
				@Override
				public void onError(String status) {
					// Falls back to the last stored balance, so the panel is not left hidden after
					// a failed request.
					DecimalFormat money = new DecimalFormat("##,###.##");
					money.setRoundingMode(RoundingMode.UP);
					mBalanceTextView.setText("NPC " + money.format(Double.parseDouble(Epinoyload.getBalance(mContext, "balance") + "")));
					mBalanceLinearLayout.setVisibility(RelativeLayout.VISIBLE);
				}
				
				@Override
				public void onFinish() {
					mBalanceProgressBar.setVisibility(RelativeLayout.GONE);
				}
			});
		}
	}
	
	private void balanceInquirySms() {
		String smsProvider = "";
		// Offline only gives "OFFLINE" and GSM only gives "GSM MODEM"; when both or neither are
		// set the provider stays empty.
		Boolean checkOffline = Epinoyload.isOffline(mContext);
		Boolean checkGSMSupp = Epinoyload.getGSMSupport(mContext);
		
		if (checkOffline && !checkGSMSupp) {
		   smsProvider = "OFFLINE";
		} else if (!checkOffline && checkGSMSupp) {
		   smsProvider = "GSM MODEM";
		}																																																													
		
		sendSMS(smsProvider);
	}
	
	private void sendSMS(String smsProvider) {
		// The message is saved before sending, so the record exists whether or not send succeeds.
		EncryptedSms encryptedSms = new EncryptedSms(mContext, "RBAL", smsProvider, 52);
		encryptedSms.save();
		
		if (encryptedSms.send()) {
			Epinoyload.showAlert(mContext, "Success", "Balance inquiry SMS sent. Please wait for the SMS reply. Once the reply is received, this will update.");
		} else {
			Toast.makeText(mContext, "SMS failed to send", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void viewShowCase(View view){
		
		mlnrlyoutOverlay = (RelativeLayout) view.findViewById(R.id.lnrlyoutOverlay);
		mdocumentat = (WebView) view.findViewById(R.id.documentat);
		mbtnClose = (Button) view.findViewById(R.id.btnClose);

		// The flag is false until the user closes the overlay once; after that the overlay is
		// hidden at once on every later view.
		if(Epinoyload.getShowcase(mContext, "showcasedashboard") ==  false){
			
			// Fully transparent, so the layout behind shows through these views.
			mdocumentat.setBackgroundColor(Color.TRANSPARENT);
			mlnrlyoutOverlay.setBackgroundColor(Color.TRANSPARENT);
			mbtnClose.setBackgroundColor(Color.TRANSPARENT);
			
			mdocumentat.loadData("<html>\n<body><font color='white'>\n<br>\n<br>\n<h2>Change Home Page</h2>\n\n<p> <b>How to change Dashboard Home View?</b><br>\n<br>\n1. Go to the Settings Page, You can tap or click the dropdown list from the dashboard settings panel  <br><br>\n2. After Clicking or tapping it, choose the dashboard you want to show in your home page (Either Bills Pay or Cellphone Load). <br><br>\n3. After choosing your dashboard, press the back key of your mobile device or Title of the Page that you are currently in <br><br>\n4. You need to sign-out and login to see the results. <br>\n<br>\n<br>\n</p></font>\n</body>\n</html>\n", "text/html", "UTF-8");

			mbtnClose.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					
					// Hides all three overlay views and stores the flag, so the help is not shown
					// again.
					mlnrlyoutOverlay.setVisibility(LinearLayout.GONE);
					mdocumentat.setVisibility(WebView.GONE);
					mbtnClose.setVisibility(Button.GONE);
					
					Epinoyload.setShowcase(mContext, "showcasedashboard", true);
				}
			
			});
		} else {
			
			mlnrlyoutOverlay.setVisibility(LinearLayout.GONE);
			mdocumentat.setVisibility(WebView.GONE);
			mbtnClose.setVisibility(Button.GONE);
			
		}
	}
	
	private void populateSpinner(){

		mspnrProvider = (Spinner) mView.findViewById(R.id.spnr_provider);
		
		// The spinner only matters in offline or GSM mode, where SMS needs a chosen SIM; in online
		// mode it is hidden.
		if(Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)){

			l_simProvider = new SimProvider().getSimProvider(); 

			// With no stored SIM providers the user is sent to MobileNumberActivity, but this
			// method still goes on and attaches an adapter over the empty list.
			if (l_simProvider.isEmpty()) {
		        Intent intent = new Intent(mContext, MobileNumberActivity.class);
		        mContext.startActivity(intent);
		        
			} 
			
			SimProviderAdapter simProviderAdapter = new SimProviderAdapter(mContext, R.layout.listview_sim_provider, l_simProvider);
			mspnrProvider.setAdapter(simProviderAdapter);
			
			int selectedSlot = Epinoyload.getSelectedSimSlot(mContext);

			// The saved slot is used directly as the spinner position; 0 or less leaves the
			// default first item selected.
			if(selectedSlot > 0){
				
				if (simProviderAdapter != null) {
					simProviderAdapter.notifyDataSetChanged();
				}
				
				mspnrProvider.setSelection(selectedSlot);
				
			}
			
			mspnrProvider.setVisibility(View.VISIBLE);
			// Each selection, including the one the spinner reports when it is first laid out,
			// saves that SIM's number, provider and slot for transactions and SMS.
			mspnrProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int selectedItemPosition, long id) {
	
					SimProvider objSimProvider = l_simProvider.get(selectedItemPosition);
					
					Epinoyload.setMobNumber(mContext, objSimProvider.mMobileNumber);
	          	 	Epinoyload.setSMSProvider(mContext, objSimProvider.providerInfo);
	          	 	Epinoyload.setSelectedSimSlot(mContext, objSimProvider.simSlotId);
					
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		
       }else {

       	mspnrProvider.setVisibility(View.GONE);
       
       }
		
	}

}
