/*
 * Lists the retailers saved on the device, or shows an empty-state layout when there are none.
 * Tapping a row opens RetailerLoadActivity with that record's ID, and the add menu item opens
 * RetailerAddActivity. The list is rebuilt in onResume, so retailers added or changed on those
 * screens appear on return.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.RetailerAdapter;
import ph.brarivik.epinoyload.models.Retailer;

public class RetailersActivity extends SherlockActivity {
	
	private ListView mListView;
	private Context mContext;
	private LinearLayout mNoRetailersLinearLayout;
	/**
	 * The same list object is given to the adapter and used by the click listener, so row
	 * positions map straight to records.
	 */
	private List<Retailer> mRetailers;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retailers);
		
		mContext = this;
		
		mListView = (ListView) findViewById(R.id.retailersListView);
		mNoRetailersLinearLayout = (LinearLayout) findViewById(R.id.noRetailersLinearLayout);
		
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_social_group));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Retailers");
	}
	
	private void populateRetailers() {
		
		mRetailers = new Retailer().get();
		
		// With zero retailers, the empty-state layout replaces the list, and no adapter or click
		// listener is set.
		if (mRetailers.size() <= 0) {
			
			mNoRetailersLinearLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			
		} else {
			
			mNoRetailersLinearLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			RetailerAdapter retailerAdapter = new RetailerAdapter(mContext, mRetailers);
			mListView.setAdapter(retailerAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Retailer retailer = mRetailers.get(position);
					
					Intent intent = new Intent(mContext, RetailerLoadActivity.class);
					// The ID is put as a long, matching the getLong("retailer_id") read in
					// RetailerLoadActivity.
					intent.putExtra("retailer_id", retailer.getId());
					startActivity(intent);
					
				}
			});
		
		}
		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            finish();
	            return true;
			case R.id.action_retailer_add:
	            Intent intent = new Intent(this, RetailerAddActivity.class);
	            startActivity(intent);
	    }
		
	    return super.onOptionsItemSelected(item);
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.retailers, menu);
		return super.onCreateOptionsMenu(menu);
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilding here rather than in onCreate runs both on first display and on every return
		// from the add or load screen.
		populateRetailers();
		
	}
}
