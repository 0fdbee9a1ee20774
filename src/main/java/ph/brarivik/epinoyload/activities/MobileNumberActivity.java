/*
 * Collects the mobile number for one or two SIM slots. It prefills each field from stored settings
 * or from the number the slot reports, and on save it checks the input and rewrites the stored
 * SimProvider rows. It then asks for confirmation before writing the numbers to settings. onCreate
 * binds the views and calls checkSimCards, which picks the slot rows to show with the same
 * offline, GSM-support and dual-SIM tests that saveMobileNumber uses later, and fills each shown
 * field through getMobileNumber and validate. The prefill steps leave their values in
 * mPhoneNumber, mPhoneNumber2, mProvider and mProvider2, and saveMobileNumber leaves the typed
 * numbers in mMobileNumber and mMobileNumber2 for the dialog callback.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.models.SimProvider;

/**
 * Activity class for entering/registering mobile number
 */
public class MobileNumberActivity extends SherlockActivity {
	private EditText mMobileNumberEditText;
	private EditText mobileNumber2EditText;
	/**
	 * Set from the fromSettings intent extra, and false when the activity starts without extras.
	 */
	private boolean mFromSettings = false;
	/**
	 * Number typed for slot one with plus signs removed. It gains the 63 prefix after validation
	 * and is read later by the confirmation callback.
	 */
	private String mMobileNumber;
	/**
	 * Number typed for slot two. It gains the 63 prefix only when non-empty.
	 */
	private String mMobileNumber2;
	private Context mContext;

	private TextView mtxtvwSimOne;
	private TextView mtxtvwSimTwo;
	
	private LinearLayout mllSim01;
	private LinearLayout mllSim02;
	
    /**
     * Prefill source for slot one: either the stored number or the reported line number, cut to
     * its last ten characters by validate.
     */
    private String mPhoneNumber;
    private String mPhoneNumber2;
    
    /**
     * Preference key under which the confirmation callback stores mProvider.
     */
    private final String mprefNetProvider = "dbprovider";
    
    /**
     * Operator name captured by getMobileNumber(0) and stored on confirmation. It stays null if
     * slot one was never prefilled.
     */
    private String mProvider;
    private String mProvider2;

	/*
	 * Overriding the onCreate method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_number);
		mContext = this;
		getSupportActionBar().setIcon(R.drawable.ic_action_hardware_phone);

		// getExtras returns null when the launching intent carried no extras, so the flag keeps
		// its default.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mFromSettings = extras.getBoolean("fromSettings", false);
		}

		mMobileNumberEditText = (EditText) findViewById(R.id.mobileNumberEditText);
		
		mobileNumber2EditText = (EditText) findViewById(R.id.mobileNumber2EditText);

		mtxtvwSimOne = (TextView) findViewById(R.id.txtvwSimOne);
		mtxtvwSimTwo = (TextView) findViewById(R.id.txtvwSimTwo);
		
		mllSim01 = (LinearLayout) findViewById(R.id.llSim01);
		mllSim02 = (LinearLayout) findViewById(R.id.llSim02);

		Button saveMobileNumberButton = (Button) findViewById(R.id.saveMobileNumberButton);

		// Must run after the views are bound, because it sets their visibility and text.
		checkSimCards();
		
		saveMobileNumberButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMobileNumber();
			}
		});
	}

	/**
	 * Shows the mobile number provide dialog.
	 */
	private void saveMobileNumber() {
		// SIM states are read again at click time, so a card removed after onCreate changes which
		// slots are checked and saved.
		int sim01 = Epinoyload.getSimState(mContext, 0);
		int sim02 = Epinoyload.getSimState(mContext, 1);
		
		mMobileNumber = mMobileNumberEditText.getText().toString().trim();
		
		mMobileNumber2 = mobileNumber2EditText.getText().toString().trim();
		
		if(mMobileNumber != null || mMobileNumber.length() > 0){
			// Removes every plus sign, e.g. "+639171234567" becomes "639171234567", which then
			// passes the ten-character check.
			mMobileNumber = mMobileNumber.replace("+", "");
		}
		
		if(mMobileNumber2 != null || mMobileNumber2.length() > 0){
			mMobileNumber2 = mMobileNumber2.replace("+", "");
		}
		
		// online without GSM support: only validate the number
		if (!Epinoyload.isOffline(mContext) && !Epinoyload.getGSMSupport(mContext)){
			if(mMobileNumber.length() <= 0 || mMobileNumber.length() < 10){
				Epinoyload.showAlert(mContext, "Error", "Please enter a valid mobile number");
				return;
			}
		} else {
			/**
			 * for offline use, validate contact number; the stored rows are replaced only once it is valid
			 */
			/**
			 * this is for single sim only device
			 */
			if (!Epinoyload.isDualSim(mContext) && !Epinoyload.getGSMSupport(mContext)) {
				
				// The old rows are deleted only once the number has at least ten characters. A
				// shorter entry returns with an alert and leaves them intact.
				if(mMobileNumber.length() > 0 && mMobileNumber.length() >= 10){
					SimProvider.deleteSimProvider();
					// get line number
					try{
						
						Log.i("mobilesnumb", Epinoyload.getLineNumber(mContext, 0));
						
						String simNumber;
						
						// When the slot reports no line number, the typed number is used instead,
						// e.g. "9171234567" becomes "639171234567".
						if(Epinoyload.getLineNumber(mContext, 0).equals("") || Epinoyload.getLineNumber(mContext, 0).equals(null) || Epinoyload.getLineNumber(mContext, 0).isEmpty() ||  Epinoyload.getLineNumber(mContext, 0).length() < 0){
							simNumber = "63" + mMobileNumber;
							Log.i("simnumber", simNumber);
						}else{
							simNumber = Epinoyload.getLineNumber(mContext, 0);
							// Takes the character eleven places from the end. For "09171234567" it
							// is "0", so the last ten digits give "639171234567". A reported
							// number shorter than eleven characters makes substring throw, and the
							// empty catch then skips saving the row.
							String checker = simNumber.substring(simNumber.length()-11, simNumber.length()-10);
							if(simNumber.length() > 0 && checker.equals("0")){
								String lineNumber = String.valueOf(Epinoyload.getLineNumber(mContext, 0)).replace("+", "");
								String lastTenDigits = lineNumber.substring(simNumber.length()-10, simNumber.length());
								simNumber = "63" + lastTenDigits;
							}else{
								// For "+639171234567" the checker is "3", so the number is kept
								// with the plus removed: "639171234567".
								simNumber = String.valueOf(Epinoyload.getLineNumber(mContext, 0)).replace("+", "");
							}
						}
						
						// The single-SIM row stores the operator name as returned, while the
						// dual-SIM rows below store it upper-cased.
						SimProvider sim = new SimProvider();
						
					    sim.providerId = String.valueOf(0);
					    sim.providerInfo = String.valueOf(Epinoyload.getNetworkOperatorName(mContext, 0));
					    sim.mMobileNumber = simNumber;
					    sim.simSlotId = 0;
					    sim.save();
					    
					}catch(Exception ex){
						
					}
				}else{
					Epinoyload.showAlert(mContext, "Error", "Please enter a valid mobile number");
					return;
				}
				
			}else{
				// Each slot is validated and saved only when its SIM reads READY at click time. An
				// invalid number in either slot returns before the confirmation dialog, and before
				// the stored rows are replaced.
				if ((sim01 == TelephonyManager.SIM_STATE_READY && mMobileNumber.length() < 10)
						|| (sim02 == TelephonyManager.SIM_STATE_READY && mMobileNumber2.length() < 10)) {
					Epinoyload.showAlert(mContext, "Error", "Please enter a valid mobile number");
					return;
				}
				// Runs only after both READY slots passed the length check, so a failed check
				// never leaves the table empty.
				SimProvider.deleteSimProvider();
				if(sim01 == TelephonyManager.SIM_STATE_READY){
					if(mMobileNumber.length() > 0 && mMobileNumber.length() >= 10){
					// get line number
					try{
						String simNumber;
						
						// Uses the same normalisation as the single-SIM path: fall back to the
						// typed number, turn a leading local 0 into 63, or otherwise strip plus
						// signs.
						if(Epinoyload.getLineNumber(mContext, 0).equals("") || Epinoyload.getLineNumber(mContext, 0).equals(null) || Epinoyload.getLineNumber(mContext, 0).isEmpty() || Epinoyload.getLineNumber(mContext, 0).length() < 0){
							simNumber = "63" + mMobileNumber;
							Log.i("simnumber1", simNumber);
						}else{
							simNumber = Epinoyload.getLineNumber(mContext, 0);
							String checker = simNumber.substring(simNumber.length()-11, simNumber.length()-10);
							if(simNumber.length() > 0 && checker.equals("0")){
								String lineNumber = String.valueOf(Epinoyload.getLineNumber(mContext, 0)).replace("+", "");
								String lastTenDigits = lineNumber.substring(simNumber.length()-10, simNumber.length());
								simNumber = "63" + lastTenDigits;
							}else{
								simNumber = Epinoyload.getLineNumber(mContext, 0).replace("+", "");
							}
						}
						
						Log.i("mobilesnumb1", Epinoyload.getLineNumber(mContext, 0));
						
						Log.i("savedsim1", simNumber);
						SimProvider sim = new SimProvider();
						
					    sim.providerId = String.valueOf(0);
					    sim.providerInfo = String.valueOf(Epinoyload.getNetworkOperatorName(mContext, 0)).toUpperCase();
					    sim.mMobileNumber = simNumber;
					    sim.simSlotId = 0;
					    sim.save();
					    
					}catch(Exception ex){
						
					}
					}else{
						Epinoyload.showAlert(mContext, "Error", "Please enter a valid mobile number");
						return;
					}
				}
				
				// Slot two repeats the slot-one steps with the second field, providerId "1" and
				// simSlotId 1.
				if(sim02 == TelephonyManager.SIM_STATE_READY){
					if(mMobileNumber2.length() > 0 && mMobileNumber2.length() >= 10){
					// get line number
					try{
						
						String simNumber;
						
						if(Epinoyload.getLineNumber(mContext, 1).equals("") || Epinoyload.getLineNumber(mContext, 1).equals(null) || Epinoyload.getLineNumber(mContext, 1).isEmpty() || Epinoyload.getLineNumber(mContext, 1).length() < 0){
							simNumber = "63" + mMobileNumber2;
						}else{
							simNumber = Epinoyload.getLineNumber(mContext, 1);
							String checker = simNumber.substring(simNumber.length()-11, simNumber.length()-10);
							if(simNumber.length() > 0 && checker.equals("0")){
								String lineNumber = String.valueOf(Epinoyload.getLineNumber(mContext, 1)).replace("+", "");
								String lastTenDigits = lineNumber.substring(simNumber.length()-10, simNumber.length());
								simNumber = "63" + lastTenDigits;
							}else{
								simNumber = Epinoyload.getLineNumber(mContext, 1).replace("+", "");
							}
						}


						Log.i("savedsim2", simNumber);
						SimProvider sim = new SimProvider();
						
					    sim.providerId = String.valueOf(1);
					    sim.providerInfo = String.valueOf(Epinoyload.getNetworkOperatorName(mContext, 1)).toUpperCase();
					    sim.mMobileNumber = simNumber;
					    sim.simSlotId = 1;
					    sim.save();
					    
					}catch(Exception ex){
						
					}
					
					}else{
						Epinoyload.showAlert(mContext, "Error", "Please enter a valid mobile number");
						return;
					}
				}
				
			}
		}
		
		
		// The prefix is added after validation, so the checks above see the bare ten digits. An
		// empty second field stays empty.
		mMobileNumber = "63" + mMobileNumber;
		mMobileNumber2 = mMobileNumber2.length() > 0 ? "63" + mMobileNumber2 : "";
		
		
		// Nothing goes to settings until the positive button. The message shows only the first
		// number.
		Epinoyload.showAlert(mContext,
				"Confirmation",
				"You have entered the following number:\n\n" + mMobileNumber
						+ "\n\n"
						+ "Are you sure this is the mobile number"
						+ " connected to your phone?",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reads the fields at click time. mMobileNumber2 is stored even when
						// empty, which records no second line.
						Epinoyload.setMobileNumber(mContext, mMobileNumber);
						Epinoyload.setLineNumber1(mContext, "mobileSim01", mMobileNumber);
						Epinoyload.setLineNumber2(mContext, "mobileSim02", mMobileNumber2);
						Epinoyload.setProvider(mContext, mprefNetProvider, mProvider);
						if (mFromSettings) {
							finish();
						} else {

							finish();
						}
					}
				},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling keeps the typed text, but the SimProvider rows written before
						// the dialog stay replaced.
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Mirrors the three-way split in saveMobileNumber, so the rows shown match the slots that save
	 * will check. Rows not touched here keep the visibility the layout gives them.
	 */
	protected void checkSimCards() {
		int sim01 = Epinoyload.getSimState(mContext, 0);
		int sim02 = Epinoyload.getSimState(mContext, 1);
		
		// String.valueOf turns a null operator name into the text "NULL" once upper-cased, so the
		// label is never set to null.
		String provSim01 = String.valueOf(Epinoyload.getNetworkOperatorName(mContext, 0)).toUpperCase();
		String provSim02 = String.valueOf(Epinoyload.getNetworkOperatorName(mContext, 1)).toUpperCase();
		
		if (!Epinoyload.isOffline(mContext) && !Epinoyload.getGSMSupport(mContext)) {
			mtxtvwSimOne.setVisibility(View.VISIBLE);
			mllSim01.setVisibility(View.VISIBLE);
			getMobileNumber(0);

		} else {
			// Single-SIM without GSM support shows only slot one, labelled with its operator name.
			if (!Epinoyload.isDualSim(mContext) && !Epinoyload.getGSMSupport(mContext)) {
				mtxtvwSimOne.setVisibility(View.VISIBLE);
				mllSim01.setVisibility(View.VISIBLE);
				mtxtvwSimTwo.setVisibility(View.GONE);
				mllSim02.setVisibility(View.GONE);
				mtxtvwSimOne.setText(provSim01);
				getMobileNumber(0);

			} else {
				// On dual-SIM or GSM-support devices, each slot is shown and prefilled only when
				// its SIM reads READY.
				if(sim01 == TelephonyManager.SIM_STATE_READY){
				mtxtvwSimOne.setVisibility(View.VISIBLE);
				mllSim01.setVisibility(View.VISIBLE);
				mtxtvwSimOne.setText(provSim01);
				getMobileNumber(0);
				}
				if(sim02 == TelephonyManager.SIM_STATE_READY){
				
				mtxtvwSimTwo.setVisibility(View.VISIBLE);
				mllSim02.setVisibility(View.VISIBLE);
				mtxtvwSimTwo.setText(provSim02);
				getMobileNumber(1);
				}
			}
		}
	}
	
	/**
	 * Picks the prefill source for one slot and hands it to validate. Operator names and line
	 * numbers for both slots are read on every call, whichever slot is asked for.
	 */
	protected void getMobileNumber(int slot) {

		String provSim01 = String.valueOf(
				Epinoyload.getNetworkOperatorName(mContext, 0)).toUpperCase();

		String provSim02 = String.valueOf(
				Epinoyload.getNetworkOperatorName(mContext, 1)).toUpperCase();

		// A null line number becomes the four-character text "null", which validate treats as too
		// short and replaces with the sample number.
		String lineSim01 = String.valueOf(
				Epinoyload.getLineNumber(mContext, 0)).trim();
		
		String lineSim02 = String.valueOf(
				Epinoyload.getLineNumber(mContext, 1)).trim();

		switch (slot) {

		case 0:

			// An empty stored number means nothing was confirmed yet, so the reported line number
			// and the upper-cased operator name are used. Otherwise the stored number and the name
			// as returned are used.
			if (Epinoyload.getSimMobileNumber(mContext, "mobileSim01").length() == 0) {
				mProvider = provSim01;
				mPhoneNumber = lineSim01;
			} else {
				mProvider = Epinoyload.getNetworkOperatorName(mContext, 0);
				mPhoneNumber = Epinoyload.getSimMobileNumber(mContext, "mobileSim01");
			}

			validate(0);
			break;

		case 1:

			if (Epinoyload.getSimMobileNumber(mContext, "mobileSim02").length() == 0) {
				mProvider2 = provSim02;
				mPhoneNumber2 = lineSim02;
			} else {
				mProvider2 = Epinoyload.getNetworkOperatorName(mContext, 1);
				mPhoneNumber2 = Epinoyload.getSimMobileNumber(mContext, "mobileSim02");
			}

			validate(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Fills a slot's field from its prefill value: anything under ten characters gets a fixed
	 * sample number, and longer values keep their last ten characters.
	 */
	protected void validate(int slot) {

		switch (slot) {
		case 0:

			if ((mPhoneNumber.length() - 10) < 0
					|| (mPhoneNumber.length() - 10) > mPhoneNumber.length()
					|| mPhoneNumber.length() > mPhoneNumber.length()) {

				mMobileNumberEditText.setText("9091234567");
			} else {

				// Keeps the last ten characters, e.g. "+639171234567" (13 characters) gives
				// substring(3, 13) = "9171234567", matching the bare ten digits that save
				// validates.
				mPhoneNumber = mPhoneNumber.substring(
						(mPhoneNumber.length() - 10), (mPhoneNumber.length()));

				mMobileNumberEditText.setText(mPhoneNumber);

			}

			break;

		case 1:

			if ((mPhoneNumber2.length() - 10) < 0
					|| (mPhoneNumber2.length() - 10) > mPhoneNumber2.length()
					|| mPhoneNumber2.length() > mPhoneNumber2.length()) {

				mobileNumber2EditText.setText("9171234567");
			} else {

				mPhoneNumber2 = mPhoneNumber2.substring(
						(mPhoneNumber2.length() - 10),
						(mPhoneNumber2.length()));

				mobileNumber2EditText.setText(mPhoneNumber2);

			}

			break;

		default:
			break;
		}

	}
	/**
	 * checking database if exists
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = mContext.getDatabasePath("epinoyload.db")
					.toString();

			// The file is opened read-only only to test that it opens, and is closed at once. An
			// SQLiteException leaves checkDB null, so the method returns false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			checkDB.close();

		} catch (SQLiteException e) {

		}

		return checkDB == null ? false : true;

	}
	
    /**
     * Prefills slot one from the stored mobile number or, when none is stored, from
     * TelephonyManager.getLine1Number. The local variable hides the field of the same name, so the
     * field is not changed.
     */
    private void checkMobileNumber() {
        String mPhoneNumber = "";
		if (Epinoyload.getMobileNumber(mContext).length() == 0) {
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mPhoneNumber = tMgr.getLine1Number();
			Log.i("phoneNumber", String.valueOf(mPhoneNumber));
		} else {
			mPhoneNumber = Epinoyload.getMobileNumber(mContext);
		}

		// getLine1Number may return null, so a null or empty number leaves the field as it is.
		if (mPhoneNumber != null && mPhoneNumber.length() > 0
				&& mPhoneNumber != "") {

			if ((mPhoneNumber.length() - 10) < 0
					|| (mPhoneNumber.length() - 10) > mPhoneNumber.length()
					|| mPhoneNumber.length() > mPhoneNumber.length()) {

				mMobileNumberEditText.setText("9091001234");
			} else {

				// The same last-ten-characters rule as validate, e.g. "639171234567" becomes
				// "9171234567".
				mPhoneNumber = mPhoneNumber.substring(
						(mPhoneNumber.length() - 10), (mPhoneNumber.length()));

				mMobileNumberEditText.setText(mPhoneNumber);

			}

		}
	}
}
