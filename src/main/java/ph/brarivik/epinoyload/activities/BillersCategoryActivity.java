/*
 * Shows the locally stored billers in a list and opens BillersPayActivity for the one tapped, or a
 * no-billers panel when the store is empty. onCreate wires the views, runs viewShowCase for the
 * one-time help overlay, then calls getBillerList. The sync menu item downloads billers through
 * SyncBillers and calls getBillerList again from its onComplete callback, which builds a fresh
 * adapter from the store each time. The other menu items open the search or help screens, and home
 * closes the activity.
 */
package ph.brarivik.epinoyload.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.BillersAdapter;
import ph.brarivik.epinoyload.libs.syncdata.SyncBillers;
import ph.brarivik.epinoyload.libs.syncdata.SyncInterface;
import ph.brarivik.epinoyload.models.Billers;

public class BillersCategoryActivity extends SherlockFragmentActivity {

    private Context mContext;
    private LinearLayout mlnrlyoutbillers,mnoBrandsLinearLayout;
    private ListView mlstvwBillers;
    private ArrayAdapter<Billers> mBillerAdapter;
    private ViewPager mvpPager;
    private PagerTabStrip mpagerHeader;
    private Intent intent;
    private Button mbtnClose;
    private WebView mdocumentat;
    private RelativeLayout mlnrlyoutOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billers_categ);

        mContext = this;

       getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_hardware_phone));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mlnrlyoutbillers = (LinearLayout) findViewById(R.id.lnrlyoutbillers);
        mnoBrandsLinearLayout = (LinearLayout) findViewById(R.id.noBrandsLinearLayout);
        mlstvwBillers = (ListView) findViewById(R.id.lstvwBillers);



        // The list panel is shown first, and getBillerList switches to the empty panel if the
        // store has no billers. viewShowCase must run after setContentView because it looks up the
        // overlay views in this layout.
        mlnrlyoutbillers.setVisibility(View.VISIBLE);
        mnoBrandsLinearLayout.setVisibility(View.GONE);
        viewShowCase();

        getBillerList();

    }

    /**
     * Reads all billers with Billers.get(), copies them into l_billers and binds a new
     * BillersAdapter over that copy. Each call replaces both the adapter and the item click
     * listener, so after a sync the list and the positions read on tap both come from the new
     * copy.
     */
    private void getBillerList() {

        // The adapter still bound from an earlier call is notified over its old data before the
        // new list is built below; it is replaced only when the store has billers.
        if(mBillerAdapter!=null)
        {
            mBillerAdapter.notifyDataSetChanged();

        }

        ArrayList<Billers> l_billers = new ArrayList<Billers>();
        Billers bl = new Billers();
        List<Billers> billers = bl.get();

        // An empty result hides the list panel and shows the no-billers panel; any adapter from an
        // earlier call stays bound but hidden.
        if(billers.size()<=0)
        {
            mnoBrandsLinearLayout.setVisibility(View.VISIBLE);
            mlnrlyoutbillers.setVisibility(View.GONE);
        }
        else
        {
            mnoBrandsLinearLayout.setVisibility(View.GONE);
            mlnrlyoutbillers.setVisibility(View.VISIBLE);
            for(Billers biller : billers) {

                l_billers.add(biller);
            }

            // For each index i this calls get() on the i-th biller and logs the name at index i of
            // the returned list under the tag billername.
            for(int i=0;i<l_billers.size();i++)
            {
                List<Billers> data = l_billers.get(i).get();
                Log.i("billername", String.valueOf(data.get(i).name));
            }
            mBillerAdapter = new BillersAdapter(mContext,R.layout.listview_billers, l_billers,true);
            mlstvwBillers.setAdapter(mBillerAdapter);
            mlstvwBillers.setTextFilterEnabled(true);

            // Only the name is passed on, and BillersPayActivity looks the biller up again by that
            // name.
            mlstvwBillers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // l_billers is the list this call built, so a tap reads from the same copy the
                    // adapter was given.
                    Billers bi = l_billers.get(position);

                    intent = new Intent(mContext,BillersPayActivity.class);
                    intent.putExtra("biller_name",bi.name);
                    startActivity(intent);

                }
            });
        }




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {

            // Sync needs a connection, so offline mode only shows a notice; otherwise the user
            // must confirm before SyncBillers starts.
            case R.id.action_sync:
                if(Epinoyload.isOffline(mContext))
                {
                    Epinoyload.showAlert(mContext,"Not Available",  "This feature is not available in offline mode.");
                }
                else
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setTitle("Sync data");
                    alertDialog.setMessage("This will sync all Company Billers. Make sure you have a good internet connection.\n\nAre you sure you want to proceed?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SyncBillers syncBillers = new SyncBillers(mContext,new SyncInterface(){
                                @Override
                                public void onComplete() {
                                    // Rebuilds the list from the store once the sync has finished,
                                    // so newly synced billers appear without reopening the screen.
                                    getBillerList();
                                }
                            });

                            syncBillers.execute();
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.show();
                }

                break;

            case R.id.searchbillers:
                intent = new Intent(this, BillersSearchesActivity.class);
                startActivity(intent);

                break;

            case R.id.needhelp:
                intent = new Intent(this, DocumentationActivity.class);
                intent.putExtra("helpinfo", 5);
                startActivity(intent);

                break;

            // Home finishes and returns true so the event is consumed; the other cases break and
            // still reach the superclass call.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.billscateg, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the help overlay until the user has closed it once. When the flag stored under
     * showcasebillspay is false, the WebView gets the HTML guide and the close button hides the
     * overlay and stores true, so the next onCreate takes the else branch and hides the views at
     * once. Leaving the screen without tapping Close leaves the flag false, so the overlay shows
     * again next time.
     */
    private void viewShowCase(){

        mlnrlyoutOverlay = (RelativeLayout) findViewById(R.id.lnrlyoutOverlay);
        mdocumentat = (WebView)findViewById(R.id.documentat);
        mbtnClose = (Button) findViewById(R.id.btnClose);

        boolean first_time = Epinoyload.getShowcase(mContext,"showcasebillspay");

        if(first_time == false)
        {

            // With all three backgrounds cleared, these views draw only the guide's white text and
            // the button.
            mdocumentat.setBackgroundColor(Color.TRANSPARENT);
            mlnrlyoutOverlay.setBackgroundColor(Color.TRANSPARENT);
            mbtnClose.setBackgroundColor(Color.TRANSPARENT);

            String summary = "<html>\n" +
                    "<body><font color='white'>\n" +
                    "<br>\n" +
                    "<br>\n" +
                    "<h2>Bills Pay Page</h2>\n" +
                    "\n" +
                    "<p> <b>How to pay bills using Paylane?</b><br>\n" +
                    "<br>\n" +
                    "1. If using the online app make sure that you have a good and stable internet connection. <br><br>\n" +
                    "2. From your Home page or Dashboard. Click the Bills Pay button <br><br>\n" +
                    "3. From billers list select the desired biller suited for your transaction <br><br>\n" +
                    "4. Enter the Field Number (Account , Policy , Reference Number etc.) <br><br>\n" +

                    "5. Enter the Amount to be paid must be in decimal form.<br><br>\n" +

                    "6. Input the First Name of the payee<br><br>\n" +

                    "7. Input the Surname or Last Name of the payee<br><br>\n" +

                    "8. Input the email address of the payee<br><br>\n" +

                    "9. Input the contact number of the payee<br><br>\n" +

                    "10. Verify all the above data before clicking the submit button<br><br>\n" +
                    "<br>\n" +
                    "<br>\n" +
                    "</p></font>\n" +
                    "</body>\n" +
                    "</html>\n";

           mdocumentat.loadData(summary, "text/html", "UTF-8");

            mbtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mlnrlyoutOverlay.setVisibility(View.GONE);
                    mdocumentat.setVisibility(View.GONE);
                    mbtnClose.setVisibility(View.GONE);

                    Epinoyload.setShowcase(mContext,"showcasebillspay",true);

                }
            });


        }
        else
        {

            mlnrlyoutOverlay.setVisibility(View.GONE);
            mdocumentat.setVisibility(View.GONE);
            mbtnClose.setVisibility(View.GONE);

        }

    }
}
