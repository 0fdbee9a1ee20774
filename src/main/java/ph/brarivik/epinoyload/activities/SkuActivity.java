/*
 * Shows the SKUs of one brand, chosen by the brand_id extra, and opens the top-up screen with the
 * id of the tapped SKU. onCreate loads the brand from its stored id, sets the action bar title
 * from it, and then fills the list once through getSkuList.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.SkuAdapter;
import ph.brarivik.epinoyload.models.Brand;
import ph.brarivik.epinoyload.models.Sku;

public class SkuActivity extends SherlockActivity {
	private Brand 				mBrand;
	private List<Sku>			mSkuList;
	private ArrayAdapter<Sku>	mSkuAdapter;
	private ListView			mListView;
	private ProgressBar			mProgressBar;
	private Context				mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sku);
		// The launching intent must carry extras with a long brand_id; with no extras, b is null
		// and getLong throws.
		Bundle b = getIntent().getExtras();
		
		mBrand = Brand.load(Brand.class, b.getLong("brand_id"));

		mContext = this;
		
		getSupportActionBar().setIcon(R.drawable.ic_action_hardware_phone);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(mBrand.category.name+" - "+mBrand.alias);
		
		mSkuList = new ArrayList<Sku>();
		mListView = (ListView) findViewById(R.id.brand_result_list_view);

		getSkuList();
	}

	private Object getSKUListRequest = new Object();
	
	private void getSkuList() {
		
		Sku skus = new Sku();
		
        // mSkuList is replaced by the list getByBrand returns, read offline or online as
        // Epinoyload.isOffline reports, so the adapter and the click handler below both index the
        // same list.
        mSkuList = skus.getByBrand(mBrand,Epinoyload.isOffline(mContext));
		
		mSkuAdapter = new SkuAdapter(mContext, mSkuList);

		mListView.setAdapter(mSkuAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent topup = new Intent(SkuActivity.this, TopUpActivity.class);
				topup.putExtra("sku_id",mSkuList.get(position).getId());	
				startActivity(topup);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button finishes the activity and returns true; any other item goes to the
		// superclass.
		boolean ret = true;

		switch (item.getItemId()) {
			case android.R.id.home: 
				finish();
				break;

			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
