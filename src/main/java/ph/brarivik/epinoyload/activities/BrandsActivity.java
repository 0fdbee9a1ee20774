/*
 * Lists the stored product categories with their brands and passes a chosen brand on to
 * SkuActivity. onCreate sets up the action bar, shows the one-time help overlay through
 * viewShowCase, then calls getBrandList. getBrandList starts a product sync, online or offline,
 * and builds the list from the categories already stored. Sync completions can call getBrandList
 * again to rebuild the list, and the action-bar sync item does the same after a confirmed manual
 * sync. Epinoyload's static helpers supply the offline flag, the stored mobile number and the
 * showcase flag.
 */
package ph.brarivik.epinoyload.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.BrandAdapter;
import ph.brarivik.epinoyload.libs.syncdata.SyncInterfaceProducts;
import ph.brarivik.epinoyload.libs.syncdata.SyncProducts;
import ph.brarivik.epinoyload.models.Brand;
import ph.brarivik.epinoyload.models.Category;
import ph.brarivik.epinoyload.models.Item;

public class BrandsActivity extends SherlockActivity {
	/**
	 * Holds the flattened category-and-brand list; it stays null until getBrandList first finds at
	 * least one category, and the online sync callback uses that to tell whether the list was ever
	 * built.
	 */
	private ListView mListView;
	private ArrayAdapter<Brand> mBrandAdapter;
	private Context mContext;
	private LinearLayout mNoBrandsLinearLayout;
	/**
	 * Stored mobile number passed to the offline sync; getBrandList's offline branch reads it
	 * again because onCreate only assigns it after the first call.
	 */
	private String mUsedNumber;
	/**
	 * Overlay views, looked up in viewShowCase and hidden together once the overlay is dismissed
	 * or already seen.
	 */
	private WebView mdocumentat;
	private Button mbtnClose;
	private RelativeLayout mlnrlyoutOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brands);
		mContext = this;

		mListView = (ListView) findViewById(R.id.brand_list_view);
		mNoBrandsLinearLayout = (LinearLayout) findViewById(R.id.noBrandsLinearLayout);

		mListView.setVisibility(View.VISIBLE);

		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_hardware_phone));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Select a product");

        viewShowCase();
		getBrandList();
		mUsedNumber = Epinoyload.getMobNumber(mContext);
	}

	/**
	 * Starts a product sync and rebuilds the list from stored categories. Online it uses
	 * execute(false) and the callback may re-enter this method; offline it uses execute(true,
	 * mUsedNumber) and the callback only dismisses the dialog. Either way the list below is built
	 * from local data right away, not from this sync's result.
	 */
	private void getBrandList() {
        if( Epinoyload.isOffline(mContext) == false) {
            ProgressDialog syncProgressDialog;
            syncProgressDialog = new ProgressDialog(mContext);
            // The dialog can't be cancelled by the user and is dismissed from onComplete or onError.
            syncProgressDialog.setCancelable(false);
            syncProgressDialog.setMessage("Syncing data ...");
            syncProgressDialog.show();
            SyncProducts syncProducts = new SyncProducts(mContext, new SyncInterfaceProducts() {
                @Override
                public void onComplete() {
                    syncProgressDialog.dismiss();
                    // The list below was read before the first sync stored anything: build it now.
                    if (mBrandAdapter == null && new Category().get().size() > 0) {
                        // Re-entering starts another sync, but mBrandAdapter is set by the end of
                        // this call, so that sync's completion does not rebuild again.
                        getBrandList();
                    }
                }

                @Override
                public void onError() {
                    syncProgressDialog.dismiss();
                }
            });
            // false selects the online sync; the offline branch passes true plus the mobile
            // number.
            syncProducts.execute(false);
        }
        else {
            mUsedNumber = Epinoyload.getMobNumber(mContext);
            ProgressDialog syncProgressDialog;
            syncProgressDialog = new ProgressDialog(mContext);
            syncProgressDialog.setCancelable(false);
            syncProgressDialog.setMessage("Syncing data ...");
            syncProgressDialog.show();
            SyncProducts syncProducts = new SyncProducts(mContext, new SyncInterfaceProducts() {
                @Override
                public void onComplete() {
                    syncProgressDialog.dismiss();
                }

                @Override
                public void onError() {
                    syncProgressDialog.dismiss();
                }
            });
            syncProducts.execute(true, mUsedNumber);
        }

		// Refreshes the previous adapter if there is one; a new adapter replaces it further down
		// whenever categories exist.
		if (mBrandAdapter != null) {
			mBrandAdapter.notifyDataSetChanged();
		}

        // Each category is followed by its own brands in one flat list, e.g. category A with
        // brands a1, a2 and category B with b1 gives [A, a1, a2, B, b1]. BrandAdapter gets this
        // mix, and list positions match its indexes.
        final List<Item> items = new ArrayList<Item>();
        Category cl = new Category();
        List<Category> ct = cl.get();
		// With no stored categories the empty-state panel replaces the list and no new adapter or
		// click listener is set, so mBrandAdapter keeps whatever it held before.
		if (ct.size() <= 0) {
			// Show message that no products are available
			mNoBrandsLinearLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNoBrandsLinearLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

            for(Category category: ct) {
                items.add(category);

                List<Brand> brands = category.getBrands();
                for(Brand brand: brands) {
                    items.add(brand);
                }

            }

            mBrandAdapter = new BrandAdapter(mContext, items);

            mListView.setAdapter(mBrandAdapter);

            mListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only brand rows react: in the example above, tapping position 3 (B) does
                    // nothing, while position 4 opens b1.
                    if (items.get(i).isBrand()) {
                        Brand bi = (Brand) items.get(i);

                        Intent intent = new Intent(mContext,
                                SkuActivity.class);
                        intent.putExtra("brand_id",
                                bi.getId());

                        // The brand's category name is saved through setBrandsPointer before
                        // SkuActivity starts; the intent itself carries only brand_id.
                        Category ct = bi.category;
                        Epinoyload.setBrandsPointer(
                                mContext,
                                String.valueOf(ct.name));
                        startActivity(intent);

                    }

                }
            });
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		// Opens the documentation screen with helpinfo 4; this case breaks instead of returning,
		// so the result comes from the superclass call at the end.
		case R.id.needhelp:
			Intent i = new Intent(BrandsActivity.this, DocumentationActivity.class);
			i.putExtra("helpinfo", 4);
			startActivity(i);

			break;
		case R.id.action_sync:

			// Manual sync needs online mode; offline it only shows an alert.
			if( Epinoyload.isOffline(mContext)) {
				Epinoyload.showAlert(mContext, "Not Available", "This feature is not available in offline mode.");
			}
			else {
				AlertDialog dialog = new AlertDialog.Builder(mContext).create();
				dialog.setTitle("Sync data");
				dialog.setMessage("This will sync all products and SKUs. Make sure you have a good internet connection.\n\nAre you sure you want to proceed?");
				dialog.setButton(
						DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {

								// This sync runs with no arguments and no progress dialog. On
								// completion the list is rebuilt through getBrandList, which
								// starts another sync of its own; onError leaves the screen as it
								// was.
								SyncProducts syncProducts = new SyncProducts(mContext, new SyncInterfaceProducts() {
									@Override
									public void onComplete() {
										getBrandList();
									}

									@Override
									public void onError() {

									}
								});
								syncProducts.execute();

							}
						});
				dialog.setButton(
						DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});

				dialog.show();
			}

			break;

		case R.id.searchsku:
			// Opens the SKU search screen; like the other non-home items, it then falls through to
			// the superclass result.
			Intent r = new Intent(BrandsActivity.this, SearchActivity.class);
			startActivity(r);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.brands, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Shows the help overlay until the user closes it once
	private void viewShowCase() {

        // The three views are looked up on every call so that both branches below can act on them.
        mlnrlyoutOverlay  = (RelativeLayout) findViewById(R.id.lnrlyoutOverlay);
        mdocumentat = (WebView) findViewById(R.id.documentat);
        mbtnClose  = (Button) findViewById(R.id.btnClose);

		// The "showcasecellphonel" flag stays false until the Close button sets it, so until then
		// the overlay appears each time this activity is created.
		if( !Epinoyload.getShowcase( mContext, "showcasecellphonel")) {

            // Clears the backgrounds of the web view, the overlay and the button, so only the
            // white help text is drawn by them.
            mdocumentat.setBackgroundColor(Color.TRANSPARENT);
            mlnrlyoutOverlay.setBackgroundColor(Color.TRANSPARENT);
            mbtnClose.setBackgroundColor(Color.TRANSPARENT);

            String summary = "<html>\n" +
                    "<body><font color='white'>\n" +
                    "<br>\n" +
                    "<br>\n" +
                    "<h2>Cellphone Load Page</h2>\n" +
                    "\n" +
                    "<p> <b>How to load a cellphone using Epinoy Bills?</b>" +
                    "<br>\n" +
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
                    "</p></font>\n" +
                    "</body>\n" +
                    "</html>\n";

            // loadData takes the raw HTML with UTF-8 encoding; the text is fixed and not built
            // from stored data.
            mdocumentat.loadData(summary, "text/html", "UTF-8");

			mbtnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Hiding all three views and saving the flag means the next onCreate takes the
					// else branch and hides them at once.
					mlnrlyoutOverlay.setVisibility(View.GONE);
					mdocumentat.setVisibility(View.GONE);
                    mbtnClose.setVisibility(View.GONE);
					Epinoyload.setShowcase(mContext, "showcasecellphonel", true);		}
			});
		} else {
			mlnrlyoutOverlay.setVisibility(View.GONE);
            mdocumentat.setVisibility(View.GONE);
            mbtnClose.setVisibility(View.GONE);
		}
	}
}
