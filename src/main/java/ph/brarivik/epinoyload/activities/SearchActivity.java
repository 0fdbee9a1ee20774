/*
 * Lists every SKU across all categories and brands and filters it as the user types in a search
 * field in the action bar, then opens the top-up screen for a tapped SKU. getSkuList fills
 * searchSkuList and, at the same positions, builds one flattened search key per SKU in
 * searchContents. The text watcher tests each key against the typed words and rebuilds the list
 * view from newSearchSkuList. Clearing the field rebuilds both lists from the start.
 */
package ph.brarivik.epinoyload.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.SkuAdapter;
import ph.brarivik.epinoyload.models.Brand;
import ph.brarivik.epinoyload.models.Category;
import ph.brarivik.epinoyload.models.Sku;

public class SearchActivity extends SherlockActivity{
	
	
	ArrayAdapter<Sku> adapter;
	
	Context context;

	/**
	 * Holds one brand's SKUs for a short time while getSkuList walks the catalogue.
	 */
	List<Sku> searchTemp = new ArrayList<Sku>();
	
	List<Sku> searchSkuList = new ArrayList<Sku>();
	
	List<Category> categories; 
	
	List<Brand> brands;
	
	ListView searchSkuListView;
	
	EditText searchSku;
	
	SearchView searchView;
	
	List<Sku> newSearchSkuList = new ArrayList<Sku>();
	
	/**
	 * Runs parallel to searchSkuList: the key at index i describes the SKU at index i, so the two
	 * lists must be cleared and filled together, or a match picks the wrong SKU.
	 */
	List<String> searchContents = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		searchSkuListView = (ListView) findViewById(R.id.searchSkuList);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.searchlayout);
        // The inflated view replaces the custom view set from the layout id just above, so the
        // EditText can be looked up on this instance.
        View v = LayoutInflater.from(this).inflate(R.layout.searchlayout, null);
        getSupportActionBar().setCustomView(v);
        
		searchSku = (EditText) v.findViewById(R.id.searchNow);
		searchSku.setFocusable(true);
		searchSku.requestFocus();
		
		context = this;
		getSkuList();
				
		searchSku.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String[] words;
				String searchParams = s.toString();
				newSearchSkuList.clear();
				
				if(searchParams.length() > 0){
					
				// Splitting on single spaces turns "globe 100" into two words, and each word must
				// appear somewhere in a key. Text made only of spaces gives no words, so the inner
				// loop never runs, searchCheck stays false and nothing is added.
				words = searchParams.split(" ");
				
				Log.d("searchtext", ""+ searchParams.toLowerCase().replace(" ", ""));
				
				// index moves through searchContents in step with searchSkuList, so a matching key
				// maps back to its SKU.
				int index = 0;
				boolean searchCheck = false;
				
				// an entry matches only if it contains every typed word
				for(String search: searchContents){
					for(String word : words){
						word = word.replace(" ", "");
						if(search.trim().toLowerCase().contains(word.toLowerCase().replace(" ", ""))){
							searchCheck = true;
						}else{
							searchCheck = false;
							break;
						}
					}
					
					if(searchCheck){
						newSearchSkuList.add(searchSkuList.get(index));	
					}
					
					index++;
				}
				
				// Each keystroke sets a new adapter over the filtered list and attaches the click
				// listener again, so a tapped position indexes newSearchSkuList and not the full
				// list.
				adapter = new SkuAdapter(context, newSearchSkuList);		
				searchSkuListView.setAdapter(adapter);
				

				searchSkuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
		                Intent topup = new Intent(SearchActivity.this, TopUpActivity.class);
		                topup.putExtra("sku_id",newSearchSkuList.get(position).getId());
		                
		                startActivity(topup);	                
		            }
		        });
				
				adapter.notifyDataSetChanged();
				}else{
					// searchContents is cleared here because getSkuList clears only searchSkuList
					// before it appends keys; this keeps both lists the same length.
					searchContents.clear();
					getSkuList();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
/**
 * Rebuilds the full list by walking every category, then its brands, then each brand's SKUs, read
 * offline or online as Epinoyload.isOffline reports, and shows all of them.
 */
private void getSkuList(){
		searchSkuList.clear();
		Sku skus = new Sku();

		categories = new Category().get();
		
		for(Category category : categories){
			
			brands = category.getBrands();
			
			for(Brand brand : brands){
				
				searchTemp = skus.getByBrand(brand,Epinoyload.isOffline(context));
				
				for(Sku sku : searchTemp){
					
					searchSkuList.add(sku);
					// The key runs together the category name, brand alias, SKU name and currency
					// with spaces removed; the category, SKU name and currency are lowercased. For
					// example, a category "Cellphone Load" starts the key with "cellphoneload".
					searchContents.add(((category.name.toString().toLowerCase().replace(" ", "")+
										brand.alias.toString().replace(" ", "")+
										sku.name.toString().toLowerCase().replace(" ","")+
										sku.currency.toString().toLowerCase()).replace(" ", "")));
					
					Log.d("searchkey",(category.name.toString().toLowerCase().replace(" ", "")+
									brand.alias.toString().replace(" ", "")+
									sku.name.toString().toLowerCase().replace(" ","")+
									sku.currency.toString().toLowerCase().replace(" ", "")));
				}
			}
		}
		
		adapter = new SkuAdapter(context, searchSkuList);		
		searchSkuListView.setAdapter(adapter);
		
		searchSkuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
                Intent topup = new Intent(SearchActivity.this, TopUpActivity.class);
                topup.putExtra("sku_id",searchSkuList.get(position).getId());
                
                startActivity(topup);	                
            }
        });
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the search; the result still comes from the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		    default:
	    }
	    return super.onOptionsItemSelected(item);
	}

}
