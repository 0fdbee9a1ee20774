/*
 * Shows one of six fixed HTML help pages in a WebView, chosen by an integer extra named helpinfo
 * in the launching intent. onCreate reads the app's version name first, because every page embeds
 * it in its header. It then passes the extra to setDisplayView, which builds the page texts and
 * loads the one matching the number. Without extras nothing is loaded and only the layout shows;
 * the home button closes the screen.
 */
package ph.brarivik.epinoyload.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import ph.brarivik.epinoyload.R;

public class DocumentationActivity extends SherlockFragmentActivity{
	/**
	 * The page number from the intent. getInt yields 0 when the key is absent, and 0 matches no
	 * page.
	 */
	private int helpInfo;
    private Bundle bundle;
    private String versionName;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documen);
		
		// Sets the action bar icon and enables the up arrow that onOptionsItemSelected handles.
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_list));
   	 	getSupportActionBar().setHomeButtonEnabled(true);
   	 	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set before the lookup so the pages still build, with an empty version, if the package
        // lookup fails.
        versionName = "";

        try {
            // Looks up this app's own package; flags 0 requests no extra package details.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		
        bundle = getIntent().getExtras();
        // When launched without extras, setDisplayView is never called and the WebView stays
        // blank.
        if ( bundle != null){
        	helpInfo = bundle.getInt("helpinfo");
        	setDisplayView(helpInfo);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home (up) item finishes the screen and reports the event handled; other items go to
	    // the superclass.
	    boolean retVal = false;

	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            retVal = true;
	            break;
	        default:
	            retVal = super.onOptionsItemSelected(item);
	            break;
	    }

	    return retVal;
	}
	
	/**
	 * Builds all six page strings, each beginning with an App Version line that holds versionName.
	 * It then loads only the one selected by page.
	 */
	private void setDisplayView(int page) {
		// Page 1: settings help, covering how to change the registered number and the dashboard
		// view.
		String settings = 
				"<html>\n"+
				"<body>\n"+
				"App Version: v"+versionName+"\n<br>\n"+
				"<br>\n"+
				"<h2>Settings Page</h2>\n"+
				"\n"+
				"<p> <b>How to change Registered Mobile Number?</b><br>\n"+
				"<br>\n" +
				"1. While in the Settings Page, You can tap or click the Registered Mobile Number panel <br><br>\n" +
				"2. After Clicking or tapping it, it goes to another page that allows you to edit the number <br><br>\n" +
				"3. Please make sure that the number you place in EditText box is correct. Before clicking the button <br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p>\n"+
				"<p> <b>How to change Dashboard Home View?</b><br>\n"+
				"<br>\n" +
				"1. While in the Settings Page, You can tap or click the dropdown list from the dashboard settings panel  <br><br>\n" +
				"2. After Clicking or tapping it, choose the dashboard you want to show in your home page (Either Bills Pay or Cellphone Load). <br><br>\n" +
				"3. After choosing your dashboard, press the back key of your mobile device or Title of the Page that you are currently in <br><br>\n" +
				"4. You need to sign-out and login to see the results. <br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p>\n"+

				"</body>\n" +
				"</html>\n" ;
		
		// Page 2: steps for adding a retailer by mobile number.
		String addretailer = 

				"<html>\n"+
				"<body>\n"+
				"App Version: v"+versionName+"\n<br>\n"+
				"<br>\n"+
				"<h2>Add Retailer Page</h2>\n"+
				"\n"+
				"<p> <b>How to add a Retailer?</b><br>\n"+
				"<br>\n" +
				"1. If using the online app make sure that you have a good and stable internet connection. <br><br>\n" +
				"2. Enter a valid mobile number of a retailer you want to register.(i.e 09091234567).  <br><br>\n" +
				"3. Click the submit button to register a retailer.  <br><br>\n" +
				"4. Wait for the sms confirmation to verify that the registration submitted.  <br><br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p>\n"+
				"</body>\n" +
				"</html>\n" ;
		
		// Page 3: steps for transferring credits to a retailer's number.
		String pasacredits = 
				"<html>\n"+
				"<body>\n"+
				"App Version: v"+versionName+"\n<br>\n"+
				"<br>\n"+
				"<h2>Pasa Credits Page</h2>\n"+
				"\n"+
				"<p> <b>How to transfer credits (Pasa Credits)?</b><br>\n"+
				"<br>\n" +
				"1. If using the online app make sure that you have a good and stable internet connection. <br><br>\n" +
				"2. Enter a valid mobile number of a retailer you want to transfer credits.(i.e 9091234567).  <br><br>\n" +
				"3. After entering the mobile number, Enter the amount you want to transfer and avoid using decimal numbers  <br><br>\n" +
				"4. Click the submit button to process the transaction  <br><br>\n" +
				"5. Wait for the sms confirmation to verify that the result of a transaction.  <br><br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p>\n"+
				"</body>\n" +
				"</html>\n" ;
		
		// Page 4: steps for loading a cellphone, with separate notes for online and offline use.
		String cellphoneload = 
				"<html>\n"+
				"<body>\n"+
				"App Version: v"+versionName+"\n<br>\n"+
				"<br>\n"+
				"<h2>Cellphone Load Page</h2>\n"+
				"\n"+
				"<p> <b>How to load a cellphone using Epinoy Bills?</b><br>\n"+
				"<br>\n" +
				"1. If using the online app make sure that you have a good and stable internet connection. <br><br>\n" +
				"2. From your Home page or Dashboard. Click the MagLoad tayo button <br><br>\n" +
				"3. From brand list select the desired product suited for your transaction <br><br>\n" +
				"4. After selecting a product , select a item or sku that you want to avail. <br><br>\n" +
				"5. Enter the mobile number that you want to transact. (ie 9091234567)  <br><br>\n" +
				"6. Click the submit button to process the transaction  <br><br>\n" +
				"7. For online users you will received an immediate responds with your transactions and you will see your transact item on your Dashboard or Home page  <br><br>\n" +
				"8. For offline users you must wait for sms responds to complete your transactions.  <br><br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p>\n"+
				"</body>\n" +
				"</html>\n" ;
		
		// Page 5: steps for paying a bill, listing each payee field to fill in.
		String billspay = 
				"<html>\n"+
				"<body>\n"+
				"App Version: v"+versionName+"\n<br>\n"+
				"<br>\n"+
				"<h2>Bills Pay Page</h2>\n"+
				"\n"+
				"<p> <b>How to pay bills using Epinoy Bills?</b><br>\n"+
				"<br>\n" +
				"1. If using the online app make sure that you have a good and stable internet connection. <br><br>\n" +
				"2. From your Home page or Dashboard. Click the Bills Pay button <br><br>\n" +
				"3. From billers list select the desired biller suited for your transaction <br><br>\n" +
				"4. Enter the Field Number (Account , Policy , Reference Number etc.) <br><br>\n" +
				"5. Enter the Amount to be paid must be in decimal form.<br><br>\n" +
				"6. Input the First Name of the payee<br><br>\n" +
				"7. Input the Surname or Last Name of the payee<br><br>\n" +
				"8. Input the email address of the payee<br><br>\n" +
				"9. Input the contact number of the payee<br><br>\n" +
				"10. Verify all the above data before clicking the submit button<br><br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p>\n"+
				"</body>\n" +
				"</html>\n" ;
		
		// Page 6: steps for registering, listing each sign-up field in order.
		String register = 
				"<html>\n"+
				"<body>\n"+
				"App Version: v"+versionName+"\n<br>\n"+
				"<br>\n"+
				"<h2>Register Page</h2>\n"+
				"\n"+
				"<p> <b>How to register to Epinoy Bills?</b><br>\n"+
				"<br>\n" +
				"1. If using the online app make sure that you have a good and stable internet connection. <br><br>\n" +
				"2. From the Login Page, Click Sign Up. <br><br>\n" +
				"3. After clicking the Login Page, Sign Up page appears. <br><br>\n" +
				"4. Enter the Smart Mobile Number that you want to register.  <br><br>\n" +
				"5. Enter the First Name of the person you want to register.<br><br>\n" +
				"6. Enter the Last Name of the person you want to register.<br><br>\n" +
				"7. Enter the Personal Email (this field is for reference).<br><br>\n" +
				"8. Enter the Billing Email (this field is transactions)<br><br>\n" +
				"9. Enter the Contact Number.<br><br>\n" +
				"10. Enter the Street Number that the person currently residing in.<br><br>\n" +
				"11. Enter the Barangay that the person currently residing in.<br><br>\n" +
				"12. Enter the Zip Postal Code that the person currently residing in.<br><br>\n" +
				"13. Enter the Location or Region that the person currently residing in.<br><br>\n" +
				"14. Enter the City that the person currently residing in.<br><br>\n" +
				"15. Verify all the above data before clicking the submit button<br><br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p>\n"+
				"</body>\n" +
				"</html>\n" ;
		
		// The view is looked up again on every call.
		WebView documents = (WebView) findViewById(R.id.documentat);

		
		// Any value outside 1 to 6 matches no case, which leaves the WebView empty.
		switch (page){
			case 1:
				// loadData takes the HTML inline with its MIME type and encoding, without a base
				// URL.
				documents.loadData(settings,"text/html","UTF-8");
			break;
			
			case 2:
				documents.loadData(addretailer,"text/html","UTF-8");
			break;
			
			case 3:
				documents.loadData(pasacredits,"text/html","UTF-8");
			break;
			
			case 4:
				documents.loadData(cellphoneload,"text/html","UTF-8");
			break;
			
			case 5:
				documents.loadData(billspay,"text/html","UTF-8");
			break;
			
			case 6:
				documents.loadData(register,"text/html","UTF-8");
			break;
		} 
	}
}
