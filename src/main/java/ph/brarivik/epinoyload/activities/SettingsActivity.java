/*
 * Shows the registered mobile number and the app version, lets the user pick the dashboard for the
 * home page, and covers the screen with an HTML help overlay until it is dismissed. The dashboard
 * choice is read from storage into the spinner on create and written back from the spinner on
 * every stop. The mobile number is refreshed on each resume, so a change made in
 * MobileNumberActivity shows on return.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;

public class SettingsActivity extends SherlockActivity {
	private Context mContext;
	
	private TextView mMobileNumberTextView;
	
	private TextView mAppVersionTextView;

	private Spinner mspinnerinfo;
	
	/**
	 * Text of the spinner's selected item, as last captured by setdashboardsettings.
	 */
	private String msmspinnerinfo;
	
	private WebView mdocumentat;
	
	private Button mbtnClose;
	
	private RelativeLayout mlnrlyoutOverlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mContext = this;
		
		getSupportActionBar().setIcon(R.drawable.ic_action_action_settings);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Settings");
				
		LinearLayout settingsMobileNumberLinearLayout = (LinearLayout) findViewById(R.id.settingsMobileNumberLinearLayout);
		
		mspinnerinfo = (Spinner) findViewById(R.id.spinnerinfo);
				
		settingsMobileNumberLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mobileNumberIntent = new Intent(SettingsActivity.this, MobileNumberActivity.class);
				// The extra fromSettings is set to true for the mobile number screen.
				mobileNumberIntent.putExtra("fromSettings", true);
				startActivity(mobileNumberIntent);
			}
		});
		
		mMobileNumberTextView = (TextView) findViewById(R.id.settingsMobileNumberTextView);
		mAppVersionTextView = (TextView) findViewById(R.id.settingsAppVersionTextView);
		
		// These three calls run only after the text views and spinner above are looked up, because
		// each one uses those fields.
		viewShowCase();
		
		populateSettings();
		
		getdashboardsettings();
	}
	
	private void populateSettings() {
		mMobileNumberTextView.setText(Epinoyload.getMobileNumber(mContext));
		
		try {
			// The version comes from the installed package's versionName and gets a "v" prefix, so
			// a versionName of 1.2 shows as "v1.2". If the lookup throws, the label keeps its
			// layout text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			mAppVersionTextView.setText("v"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Items handled here return true; any other item returns what the superclass reports.
	    boolean ret = true;

	    switch (item.getItemId()) {
	    	case R.id.needhelp:
				Intent docum = new Intent(SettingsActivity.this,DocumentationActivity.class);
				// The help item opens DocumentationActivity with the extra helpinfo set to 1.
				docum.putExtra("helpinfo",1);
				startActivity(docum);
			break;
	        case android.R.id.home: 
	            finish();
	            break;

	        default:
	            ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.settings, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		populateSettings();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Because the choice is saved on stop and not on selection, the stored dashboard also
		// updates when this screen leaves view for the mobile number screen.
		setdashboardsettings();
	}
	
	/**
	 * Runs on every stop and stores the spinner's text as the dashboard setting.
	 */
	private void setdashboardsettings(){
		msmspinnerinfo = mspinnerinfo.getSelectedItem().toString();
		// The stored value is read under the key "dsdashboard". When it is empty, the choice is
		// only saved; otherwise it is saved and then read back to set the spinner position.
		if(Epinoyload.getDashboard(mContext,"dsdashboard").toString().equals("")){
			Epinoyload.setDashboard(mContext,msmspinnerinfo);
		} else {
				Epinoyload.setDashboard(mContext, msmspinnerinfo);
				String dashboardindicator = Epinoyload.getDashboard(mContext, "dsdashboard").toString();
				// Only "Bills Pay" (position 0) and "Cellphone Load" (position 1) move the
				// spinner; any other stored text leaves the selection as it is.
				if (dashboardindicator.equals("Bills Pay")) {
					mspinnerinfo.setSelection(0);
				} else if (dashboardindicator.equals("Cellphone Load")) {
					mspinnerinfo.setSelection(1);
				}
		}
	}
	
	private void getdashboardsettings(){
		// Restores the saved choice into the spinner; an empty stored value keeps the layout's
		// default selection.
		if(!Epinoyload.getDashboard(mContext,"dsdashboard").toString().equals("")){
			String dashboardindicator = Epinoyload.getDashboard(mContext,"dsdashboard").toString(); 
			if(dashboardindicator.equals("Bills Pay")){
				mspinnerinfo.setSelection(0);
			}else if(dashboardindicator.equals("Cellphone Load")){
				mspinnerinfo.setSelection(1);
			}
		}
	}
	
	private void viewShowCase(){
		// The overlay, its WebView and its close button are looked up together because both
		// branches below configure or hide all three.
		mlnrlyoutOverlay = (RelativeLayout) findViewById(R.id.lnrlyoutOverlay);
		mdocumentat = (WebView) findViewById(R.id.documentat);
		mbtnClose = (Button) findViewById(R.id.btnClose);
		
		// The showcase flag stays false until the close button is pressed, so the help overlay
		// appears on every visit until then; once it is true, all three views are hidden at once.
		if(Epinoyload.getShowcase(mContext,"showcasesettings") == false){
		// Transparent backgrounds let the settings show behind the white help text.
		mdocumentat.setBackgroundColor(Color.TRANSPARENT);
		mlnrlyoutOverlay.setBackgroundColor(Color.TRANSPARENT);
		mbtnClose.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html>\n" +
				"<body><font color='white'>\n" +
				"<br>\n" +
				"<br>\n" +
				"<h2>Settings Page</h2>\n" +
				"\n" +
				"<p> <b>How to change Registered Mobile Number?</b><br>\n" +
				"<br>\n" +
				"1. While in the Settings Page, You can tap or click the Registered Mobile Number panel <br><br>\n" +
				"2. After Clicking or tapping it, it goes to another page that allows you to edit the number <br><br>\n" +
				"3. Please make sure that the number you place in EditText box is correct. Before clicking the button <br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p>\n" +
				"<p> <b>How to change Dashboard Home View?</b><br>\n" +
				"<br>\n" +
				"1. While in the Settings Page, You can tap or click the dropdown list from the dashboard settings panel  <br><br>\n" +
				"2. After Clicking or tapping it, choose the dashboard you want to show in your home page (Either Bills Pay or Cellphone Load). <br><br>\n" +
				"3. After choosing your dashboard, press the back key of your mobile device or Title of the Page that you are currently in <br><br>\n" +
				"4. You need to sign-out and login to see the results. <br>\n" +
				"<br>\n" +
				"<br>\n" +
				"</p></font>\n"+
				"</body>\n" +
				"</html>\n" +
				"";
		// The inline HTML goes straight into the WebView with UTF-8 encoding and needs no network
		// fetch.
		mdocumentat.loadData(html, "text/html", "UTF-8");
		
		mbtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mlnrlyoutOverlay.setVisibility(View.GONE);
				mdocumentat.setVisibility(View.GONE);
				mbtnClose.setVisibility(View.GONE);
				// Hiding the views closes the overlay now, and saving the flag keeps it from
				// showing on later visits.
				Epinoyload.setShowcase(mContext,"showcasesettings",true);
			}
		});
		}else{
			mlnrlyoutOverlay.setVisibility(View.GONE);
			mdocumentat.setVisibility(View.GONE);
			mbtnClose.setVisibility(View.GONE);
		}
	}
}
