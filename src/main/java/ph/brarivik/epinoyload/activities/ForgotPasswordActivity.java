/*
 * Checks for a stored mobile number at launch; if there is none, it opens the number entry screen
 * and closes itself. Otherwise, when the device is offline, it shows a SIM provider spinner. Each
 * selection in that spinner saves the chosen number, provider info and slot to the shared app
 * settings.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.SimProviderAdapter;
import ph.brarivik.epinoyload.models.SimProvider;

public class ForgotPasswordActivity extends SherlockActivity {

	private List<SimProvider> l_simProvider;
	private Context mContext;


	private Spinner mspnr_provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpass);
		mContext = this;

		mspnr_provider = (Spinner) findViewById(R.id.spnr_provideronly);
        // An empty stored number counts as not set. Because it is compared with equals, the value
        // must not be null.
        String epinoyloadnumber = Epinoyload.getMobileNumber(this);

        if (epinoyloadnumber.equals("")) {
            Intent intent = new Intent(this, MobileNumberActivity.class);
            startActivity(intent);
            // finish removes this screen, so going back from the number screen does not return
            // here.
            finish();
        } else {
            populateSpinner();
            processSelection();
        }
	}

	private void populateSpinner() {
		// Unlike the deposit screen, only the offline state enables this spinner; GSM support
		// alone does not.
		if (Epinoyload.isOffline(mContext)) {
			mspnr_provider.setVisibility(View.VISIBLE);
			l_simProvider = new SimProvider().getSimProvider(); 

			SimProviderAdapter simProviderAdapter = new SimProviderAdapter(this, R.layout.listview_sim_provider, l_simProvider);
			mspnr_provider.setAdapter(simProviderAdapter);
		} else {
			mspnr_provider.setVisibility(View.GONE);
		}
	}

	private void processSelection() {
		if (Epinoyload.isOffline(mContext)) {
			populateSpinner();

			mspnr_provider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	@Override
	        	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
	        		// The position indexes the list given to the adapter. providerId must be
	        		// numeric, or parseInt throws.
	        		SimProvider simProvider = l_simProvider.get(position);
	        		
	        		Epinoyload.setMobNumber(mContext, simProvider.mMobileNumber);
	        		Epinoyload.setSMSProvider(mContext, simProvider.providerInfo);
	        		
	        		Epinoyload.setSelectedSimSlot(mContext, Integer.parseInt(simProvider.providerId));
	        		
	        	}
	
	        	@Override
	        	public void onNothingSelected(AdapterView<?> adapterView) {
	    
	        	}
			});
		} else {
			mspnr_provider.setVisibility(View.GONE);
		}
		
	}
}
