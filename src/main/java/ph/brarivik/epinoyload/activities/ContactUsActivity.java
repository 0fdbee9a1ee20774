/*
 * Shows a fixed help and contact page in a WebView, with the installed app's version name at the
 * top. The home button finishes the activity, and no options menu is inflated here.
 */
package ph.brarivik.epinoyload.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import ph.brarivik.epinoyload.R;

public class ContactUsActivity extends SherlockActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView cUsView = (WebView) findViewById(R.id.contact_us_view);

		// Stays empty if the package lookup fails, and the page then shows just "v" with no number
		// after it.
		String version = "";

		try {
			// Flags 0 asks only for basic package info, which is enough to read versionName for
			// this app's own package.
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The page is one fixed HTML string, and the version is the only value inserted into it.
		String summary = "<html>\n" +
				"<body>\n" +
				"App Version: v" + version +
				"\n" +
				"<br>\n" +
				"<br>\n" +
				"<h3>24/7 Help Desk</h3>\n" +
				"\n" +
				"<p> For concerns, pls call <font color=\"blue\">(02) 555-0100</font>  " +
				"or send us an email at <font color=\"blue\">helpdesk@mail.example</font>.\n" +
				"<br>\n" +
				"<br>\n" +
				"Be sure to be ready with the following:\n" +
				"<br>\n" +
				"<br>\n" +
				"1. Your Registered Mobile No. / Username <br>\n" +
				"2. Mobile No or Denomination that has a problem. <br>\n" +
				"3. Location of Mobile No that has a problem. (Due to delayed messaging) <br>\n" +
				"4. Complete details of your concern\n" +
				"<br>\n" +
				"<br>\n"+
				"<b>Office Location</b>\n" +
				"<br>\n" +
				"<br>\n" +
				"Example Company, Inc.\n" +
				"<br>\n" +
				"Main Headquarters\n" +
				"<br>\n" +
				"5F Sample Building, 100 Sample Street, Sample City\n" +
				"<br>\n" +
				"<br>\n" +
				"<font color=\"blue\">Example Company, Inc.</font> is a duly registered company in the SEC.</p>\n" +
				"\n" +
				"</body>\n" +
				"</html>\n";

		// loadData renders the markup directly with the given MIME type and encoding, so nothing
		// is fetched to build the page.
		cUsView.loadData(summary, "text/html", "UTF-8");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Home closes the page; every other item goes to the superclass.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
