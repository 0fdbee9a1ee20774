/*
 * Picks once which dashboard fragment fills content_frame, then acts as the hub whose menu starts
 * the other screens. An explicit "isBiller" extra wins over the stored setting, so a caller can
 * force either dashboard.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.fragments.HomeFragment;
import ph.brarivik.epinoyload.fragments.MainFragment;

/**
 * The dashboard: bills pay (MainFragment) or cellphone load (HomeFragment), by the "isBiller" extra
 * when given, else by the dashboard setting, which is Bills Pay while unset as Settings shows it. Its menu
 * opens the other screens.
 */
public class MainActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Only the exact text "Cellphone Load" gives HomeFragment; an unset ("") or any other
		// value gives MainFragment.
		boolean isBiller = getIntent().hasExtra("isBiller") ? getIntent().getBooleanExtra("isBiller", false)
				: !Epinoyload.getDashboard(this, "dsdashboard").equals("Cellphone Load");
		// After a rotation the fragment manager restores the fragment it had, and replacing it
		// again would throw away that state. The choice is applied only on a fresh start.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, isBiller ? new MainFragment() : new HomeFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_retailers:
			startActivity(new Intent(this, RetailersActivity.class));
			return true;
		case R.id.action_pasa_credits:
			startActivity(new Intent(this, PasaCreditsActivity.class));
			return true;
		case R.id.action_deposit:
			startActivity(new Intent(this, DepositActivity.class));
			return true;
		case R.id.action_bills_logs:
			startActivity(new Intent(this, BillersPaymentLogsActivity.class));
			return true;
		case R.id.action_insurance:
			startActivity(new Intent(this, InsuranceActivity.class));
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.action_contact_us:
			startActivity(new Intent(this, ContactUsActivity.class));
			return true;
		case R.id.action_sign_out:
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login
			// screen cannot return to the dashboard or to screens opened from it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
