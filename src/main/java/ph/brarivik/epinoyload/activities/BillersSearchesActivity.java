/*
 * Shows every stored biller and narrows the list as the user types in a search field placed in the
 * action bar. The full list is read once into mBillers, and mShown is the list the adapter draws.
 * filter() clears and refills mShown in place, so the adapter, which holds that same list, only
 * needs a change notice. A tap reads the biller from mShown at the tapped position, so it matches
 * what is on screen.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.BillersAdapter;
import ph.brarivik.epinoyload.models.Billers;

/**
 * Lists the stored billers, filtered by the words typed in the action bar; a tapped biller opens
 * BillersPayActivity.
 */
public class BillersSearchesActivity extends SherlockActivity {

	/**
	 * Loaded once in onCreate; billers synced later appear only when the screen is opened again.
	 */
	private List<Billers> mBillers;
	/**
	 * Shared with mAdapter, so it must be changed in place and never replaced, or the adapter
	 * keeps drawing the old list.
	 */
	private ArrayList<Billers> mShown = new ArrayList<Billers>();
	private BillersAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		View searchView = LayoutInflater.from(this).inflate(R.layout.searchlayout, null);
		getSupportActionBar().setCustomView(searchView);
		EditText searchNow = (EditText) searchView.findViewById(R.id.searchNow);
		searchNow.requestFocus();

		mBillers = new Billers().get();
		// Starts full because the search field starts empty.
		mShown.addAll(mBillers);
		mAdapter = new BillersAdapter(this, R.layout.listview_billers, mShown, true);

		ListView listView = (ListView) findViewById(R.id.searchSkuList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BillersSearchesActivity.this, BillersPayActivity.class);
				intent.putExtra("biller_name", mShown.get(position).name);
				startActivity(intent);
			}
		});

		searchNow.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// Keeps the billers whose name contains every typed word; no words keeps them all.
	private void filter(String text) {
		// Trimming first keeps leading spaces from making an empty first word. An empty field
		// still splits into one "", which every name contains, so all billers stay. For example, "
		// meral  co" gives the words "meral" and "co". Locale.ENGLISH keeps case folding the same
		// in every device language.
		String[] words = text.trim().toLowerCase(Locale.ENGLISH).split("\\s+");
		mShown.clear();
		for (Billers biller : mBillers) {
			String name = biller.name.toLowerCase(Locale.ENGLISH);
			boolean matches = true;
			for (String word : words) {
				if (!name.contains(word)) {
					matches = false;
					break;
				}
			}
			if (matches) {
				mShown.add(biller);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
