/*
 * Builds the bills-pay dashboard: a balance panel, a recent-transactions list, a pay button and a
 * one-time help overlay. Each panel has a network loader and an offline loader. The network path
 * runs only when the app is neither offline nor in GSM-support mode, and on success it stores
 * results locally and then calls the offline loader. A Timer started in onCreateView posts both
 * offline loaders to the main thread every second until onDestroyView cancels it.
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
import ph.brarivik.epinoyload.activities.BillersCategoryActivity;
import ph.brarivik.epinoyload.activities.BillersTransactionActivity;
import ph.brarivik.epinoyload.adapters.BillsPaymentAdapter;
import ph.brarivik.epinoyload.models.BillsPay;
import ph.brarivik.epinoyload.models.EncryptedSms;
import ph.brarivik.epinoyload.views.NestedListView;

public class MainFragment extends SherlockFragment {
	
	private Context mContext;
	private TextView mBalanceTextView;
	private TextView mBalanceUpdateTextView;
	private ProgressBar mBalanceProgressBar;
	private LinearLayout mBalanceLinearLayout;
	/**
	 * Holds the list bound to the recent-transactions adapter; the item click handler indexes into
	 * it, so it must be replaced together with the adapter, as populateRecentTransactionsOffline
	 * does.
	 */
	private List<BillsPay> mTransactionList;
	private LinearLayout mRecentTransactionsLinearLayout;
	private NestedListView mRecentTransactionsListView;
	private ProgressBar mRecentTransactionsProgressBar;
	private static final int myNotificationId=1;
    private PendingIntent notificationIntent;
    private Notification notification;
    private LinearLayout mLlyTransactionContainer;
    private RelativeLayout mlnrlyoutOverlay;
    private WebView mdocumentat;
    private Button mbtnClose;
    private Timer myTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Assigned before viewShowCase and the listeners, since they read stored settings and
		// start activities through it.
		mContext = getActivity();
		
		/**
		 * First Execution of the Bills Pay
		 */
	    viewShowCase(view);
		
		// Transact Button
		Button transactButton = (Button)view.findViewById(R.id.transactButton);
		transactButton.setText("Pay Bills");
		transactButton.setBackgroundResource(R.drawable.button_blue_rounded);
		transactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bill payment is blocked whenever the app is offline or in GSM-support mode; only
				// the online path opens the biller categories.
				if (Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)) {
					Epinoyload.showAlert(mContext, "Bills Pay offline", "This will be coming soon !");
				} else {
					Intent intent = new Intent(mContext, BillersCategoryActivity.class);
					mContext.startActivity(intent);
				}
				
			}
		});
		
		// Load Balance Elements
		mBalanceProgressBar = (ProgressBar) view
				.findViewById(R.id.balanceProgressBar);
		mBalanceLinearLayout = (LinearLayout) view
				.findViewById(R.id.balanceLinearLayout);
		mBalanceTextView = (TextView) view.findViewById(R.id.balanceTextView);
		mBalanceUpdateTextView = (TextView) view
				.findViewById(R.id.balanceUpdateTextView);

		// Recent Transactions Elements
		mRecentTransactionsLinearLayout = (LinearLayout) view
				.findViewById(R.id.recentTransactionsLinearLayout);
		mRecentTransactionsListView = (NestedListView) view
				.findViewById(R.id.recentTransactionsListView);
		ImageView refreshImageView = (ImageView) view.findViewById(R.id.refreshImageView);
		refreshImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				populateRecentTransactions();
			}
		});
		mRecentTransactionsProgressBar = (ProgressBar) view.findViewById(R.id.recentTransactionsProgressBar);
		// OnClick listener for balance
		RelativeLayout balanceRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.balanceRelativeLayout);
		balanceRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In offline or GSM mode the user is asked to confirm an SMS inquiry; the positive
				// button sends it, the negative one only dismisses.
				if (Epinoyload.isOffline(mContext) || Epinoyload.getGSMSupport(mContext)) {
					Epinoyload.showAlert(mContext, "Inquire Balance", "This will inquire your balance through SMS.\n\nAre you sure you want to proceed?", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									balanceInquirySms();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
				// Runs on every tap whether or not the dialog appeared; in offline or GSM mode it
				// only redraws the stored balance.
				populateBalance();
			}
		});
		
		// Offline 
		TextView offlineTextView = (TextView) view.findViewById(R.id.offlineTextView);
		if (!Epinoyload.isOffline(mContext)) {
			offlineTextView.setVisibility(View.GONE);
		}
		
		// TextView GSM SUPPORT
		TextView ttGSMSupport = (TextView) view.findViewById(R.id.ttGSMSupport);
		if (!Epinoyload.getGSMSupport(mContext)) {
			ttGSMSupport.setVisibility(View.GONE);
		}

		// Initial load; in online mode these fire network requests whose callbacks fill the same
		// views the timer refreshes.
		populateBalance();
		populateRecentTransactions();

		/**
		 * Timer that refreshes the balance and recent transactions
		 * from the locally stored values every second.
		 */
		
		myTimer = new Timer();
		// TimerTask runs on a background thread, so it must not touch views directly; updateUi
		// hands the work to the main thread. The first run is immediate, then it repeats every
		// 1000 ms until onDestroyView.
		myTimer.schedule(new TimerTask(){
		    @Override
		    public void run(){
		        Log.d("mainfragment","updating UI");
		        updateUi();
		    }
		}, 0, 1000L);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops further ticks, so no new redraw is posted once the views are torn down.
		myTimer.cancel();
	}
	
	/**
	 * Functions related to UI Updating
	 */
	final Handler myHandler = new Handler();
    /**
     * Redraws both panels from local storage only and never calls EpinoyloadApi.
     */
    final Runnable myRunnable = new Runnable() {
        public void run() {
            populateBalanceOffline();
            populateRecentTransactionsOffline();
        }
    };

    /**
     * Called from the Timer thread; posting to myHandler moves the redraw onto the looper the
     * Handler was bound to when the fragment was constructed.
     */
    public void updateUi() {
        myHandler.post(myRunnable);
    }
    
    /**
     * Populate the transactions
     */
	private void populateRecentTransactions() {
		// Offline and GSM-support mode both fall back to the stored list; otherwise the last 10
		// transactions are requested from the server.
		if (Epinoyload.isOffline(mContext)) {
			populateRecentTransactionsOffline();
		} else if (Epinoyload.getGSMSupport(mContext)) {
			populateRecentTransactionsOffline();
		} else {
			EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("limit", "10");
			epinoyloadApi.load("https://api.billing.example/partners/pos/billspay.list.php", params, new EpinoyloadApi.EpinoyloadApiCallback() {
				
				
				@Override
				public void onStart() {
					// onFinish hides only the spinner; the list reappears through
					// populateRecentTransactionsOffline, and only if it has entries.
					mRecentTransactionsLinearLayout.setVisibility(View.GONE);
					mRecentTransactionsProgressBar.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onFinish() {
					mRecentTransactionsProgressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onSuccess(JsonObject result) {
					// Any id other than 1 counts as failure and is reported through this
					// callback's own onError, which toasts the message.
					if (result.get("id").getAsInt() != 1) {
						onError("Unsuccessful API call");
						return;
					}
					Log.i("epinoyloadapi", result.toString());
					mTransactionList = new ArrayList<BillsPay>();
					
					try {
						JsonArray transactionsArray = result.getAsJsonArray("transactions");
	
				        // All rows are saved in one ActiveAndroid transaction; if parsing or
				        // saving throws, setTransactionSuccessful is skipped and endTransaction in
				        // the finally block rolls the batch back.
				        ActiveAndroid.beginTransaction();
						
						for (int i = 0; i < transactionsArray.size(); i++) {
			        		JsonObject transactionObject = transactionsArray.get(i).getAsJsonObject();
			        		// Two BillsPay objects are built per entry: one kept in memory, one
			        		// saved; the in-memory list is then replaced by the stored rows.
			        		mTransactionList.add(new BillsPay(transactionObject));	        		
			        		BillsPay bp = new BillsPay(transactionObject);
			        		bp.save();
			        	}
						
		                ActiveAndroid.setTransactionSuccessful();

					} catch (Exception e) {
						Log.i("epinoyloadapi-error", e.toString());
					}
					finally
		            {
		        		ActiveAndroid.endTransaction();
		            }
					
					// Runs even after a rollback, so the screen shows whatever was already stored.
					populateRecentTransactionsOffline();
				}

				@Override
				public void onError(String errorMessage) {
		        	// A null message is shown as a generic network error; any other text is shown
		        	// as is.
		        	if (errorMessage == null) {
		        		Toast.makeText(mContext, "Network Connection Error", Toast.LENGTH_SHORT).show();
		        	}
		        	else {
		        		Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
		        	}
				}
				
			});
		}
	}
	
	// Populate when Offline
	private void populateRecentTransactionsOffline() {
		// Both spinner and list are hidden first, and the list is shown again only when the stored
		// query returns at least one row, so an empty history keeps the section hidden.
		mRecentTransactionsProgressBar.setVisibility(View.GONE);
		mRecentTransactionsLinearLayout.setVisibility(View.GONE);
		BillsPay bp = new BillsPay();
		
		mTransactionList = bp.getTransactions();
		BillsPaymentAdapter transactionAdapter = new BillsPaymentAdapter(mContext,
				mTransactionList);
		// The adapter and click listener are rebuilt on every call, including each timer tick.
		mRecentTransactionsListView.setAdapter(transactionAdapter);
		mRecentTransactionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				
				// Position maps straight into mTransactionList, the same list this call built the
				// adapter from.
				BillsPay bp = mTransactionList.get(position);
				Intent bptransactintent = new Intent(mContext,BillersTransactionActivity.class);
				bptransactintent.putExtra("billspayid", bp.billspayid);
				startActivity(bptransactintent);
			}
		});
		if (mTransactionList.size() > 0) {
			mRecentTransactionsLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	

	// Offline Balance
	private void populateBalanceOffline() {
		mBalanceProgressBar.setVisibility(View.GONE);
		// An empty last-update string is taken as no stored balance, and N/A is shown instead of a
		// number.
		String lastUpdate = Epinoyload.getBalanceLastUpdatePretty(mContext);
		
		mBalanceUpdateTextView.setText(lastUpdate);
		
		if (lastUpdate.equals("")) {
			mBalanceTextView.setText("N/A");
		} else {
			// Up to two decimals with grouping, rounding away from zero: a stored 1234.561 shows
			// as PHP 1,234.57, 1500.5 as PHP 1,500.5 and 1000 as PHP 1,000.
			DecimalFormat money = new DecimalFormat("##,###.##");
			money.setRoundingMode(RoundingMode.UP);
			// The stored float is turned into a String and parsed back, so the double holds the
			// float's shortest decimal form rather than its widened binary value.
			mBalanceTextView.setText("PHP " +money.format(Double.parseDouble("" +Epinoyload.getBalance(mContext, "billsbalance"))));
		}
	}
	
	/**
	 * Populate the balance
	 */
	public void populateBalance() {
		// Same mode checks as populateRecentTransactions; the request sends no parameters and its
		// result is read for id, message and balance.
		if (Epinoyload.isOffline(mContext)) {
			populateBalanceOffline();
		} else if (Epinoyload.getGSMSupport(mContext)) {
			populateBalanceOffline();
		} else {
			EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
			epinoyloadApi.load("https://api.billing.example/partners/pos/billspay.list.php", null, new EpinoyloadApi.EpinoyloadApiCallback() {
	
				@Override
				public void onStart() {
					mBalanceProgressBar.setVisibility(View.VISIBLE);
					mBalanceLinearLayout.setVisibility(View.GONE);
				}
	
				@Override
				public void onFinish() {
					mBalanceProgressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onSuccess(JsonObject result) {
					// A non-1 id goes to onError with the server message, which then shows the
					// stored balance instead.
					if (result.get("id").getAsInt() != 1) {
						onError("API error: " + result.get("message").getAsString());
					} else {
						DecimalFormat money = new DecimalFormat("##,###.##");
						money.setRoundingMode(RoundingMode.UP);
						// The P-prefixed text is short-lived: the balance and update time are
						// stored next, and populateBalanceOffline rewrites the text with the PHP
						// prefix from the stored value.
						mBalanceTextView.setText("P " + money.format(result.get("balance").getAsDouble()));
						mBalanceLinearLayout.setVisibility(View.VISIBLE);
	
						Epinoyload.setBalanceLastUpdate(mContext);
						// Stored as a float under billsbalance, the key both offline render paths
						// read.
						Epinoyload.setBalance(mContext, result.get("balance").getAsFloat(), "billsbalance");
						
						populateBalanceOffline();
						
					}
				}
				
	
				@Override
				public void onError(String errorMessage) {
					// On failure the last stored balance is shown in the same format as
					// populateBalanceOffline, and the panel hidden by onStart is made visible
					// again.
					DecimalFormat money = new DecimalFormat("##,###.##");
					money.setRoundingMode(RoundingMode.UP);
					mBalanceTextView.setText("PHP " +money.format(Double.parseDouble("" +Epinoyload.getBalance(mContext, "billsbalance"))));
					mBalanceLinearLayout.setVisibility(View.VISIBLE);
				}
				
			});
		}
	}
	
	/**
	 * Sends an SMS to inquire the balance
	 */
	private void balanceInquirySms() {
		// The message is saved before sending, so a record exists even when send returns false.
		EncryptedSms encryptedSms = new EncryptedSms(mContext, "RBAL PHP", 53);
		encryptedSms.save();
		// A true result only confirms sending; the displayed balance is not changed here.
		if (encryptedSms.send()) {
			Epinoyload.showAlert(mContext, "Success", "Balance inquiry SMS sent. Please wait for the SMS reply. Once the reply is received, this will update." );
		} else {
			Toast.makeText(mContext, "SMS failed to send", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A custom ShowCase sort of in tutorial;
	 */
	private void viewShowCase(View view) {
		mlnrlyoutOverlay       = (RelativeLayout)  view.findViewById(R.id.lnrlyoutOverlay);
		mdocumentat            = (WebView) 		   view.findViewById(R.id.documentat);
		mbtnClose              = (Button)          view.findViewById(R.id.btnClose);
		
		// The overlay is shown until the user closes it once; closing sets the showcasedashboard
		// flag, so later view creations hide all three overlay views straight away.
		if(!Epinoyload.getShowcase(mContext, "showcasedashboard")){
			// Fully transparent, so only the white text of the overlay content is drawn.
			mdocumentat.setBackgroundColor(Color.TRANSPARENT);
			mlnrlyoutOverlay.setBackgroundColor(Color.TRANSPARENT);
			mbtnClose.setBackgroundColor(Color.TRANSPARENT);
           
            String html = "<html>\n" + 
            		"<body><font color='white'>\n" + 
            		"<br>\n" +
					"<br>\n" +
            		"<h2>Change Home Page</h2>\n" + 
            		"\n" + 
            		"<p> <b>How to change Dashboard Home View?</b><br>\n" + 
            		"<br>\n" + 
            		"1. Go to the Settings Page, You can tap or click the dropdown list from the dashboard settings panel  <br><br>\n" + 
            		"2. After Clicking or tapping it, choose the dashboard you want to show in your home page (Either Bills Pay or Cellphone Load). <br><br>\n" + 
            		"3. After choosing your dashboard, press the back key of your mobile device or Title of the Page that you are currently in <br><br>\n" + 
            		"4. You need to sign-out and login to see the results. <br>\n" + 
            		"<br>\n" + 
					"<br>\n" +
            		"</p></font>\n" + 
            		"</body>\n" + 
            		"</html>\n";

            mdocumentat.loadData(html, "text/html", "UTF-8");

            mbtnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Hiding the views and saving the flag happen in the same tap, so the overlay
                	// does not return on the next view creation.
                	mlnrlyoutOverlay.setVisibility(View.GONE);
                    mdocumentat.setVisibility(View.GONE);
                    mbtnClose.setVisibility(View.GONE);
					Epinoyload.setShowcase(mContext, "showcasedashboard", true);
                }
            });
  
        }else{
        	mlnrlyoutOverlay.setVisibility(View.GONE);
            mdocumentat.setVisibility(View.GONE);
            mbtnClose.setVisibility(View.GONE);
        }
	}
}
