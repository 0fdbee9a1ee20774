/*
 * Shows a registration screen whose submit button only displays a coming-soon alert, so no account
 * is created. The action bar offers up navigation and a help item that opens
 * DocumentationActivity.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;

public class RegisterActivity extends SherlockFragmentActivity {

	private Context mContext;
	private Button btnSubmit;
	/**
	 * Held as a field but only set and used by the help menu item.
	 */
	private Intent intent; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_register);
		
		//action bar icon
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_social_add_person));
		// Enabling the home button makes the android.R.id.home case in onOptionsItemSelected
		// reachable.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//context
		mContext = this;
		
		// get id
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Epinoyload.showAlert(mContext,
						"Account Registration .",
						"This feature will be coming soon...");
				
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
	  
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            ret = true;
	            break;
	        // helpinfo 6 is the value this screen passes to DocumentationActivity, next to 3 from
	        // the Pasa-Credits screen.
	        case R.id.needhelp:
				intent = new Intent(this,DocumentationActivity.class);
				intent.putExtra("helpinfo", 6);
	        	startActivity(intent);
	        	ret = true;
	        	break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	    }
	    return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the register menu, which supplies the needhelp item handled above.
		getSupportMenuInflater().inflate(R.menu.register, menu);
	    return super.onCreateOptionsMenu(menu );  
	}
}
