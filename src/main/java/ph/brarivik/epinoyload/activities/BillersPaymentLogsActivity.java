/*
 * Pages through the user's bills-pay transactions from the server into a LoadMoreListView, ten per
 * request. onCreate shows a blocking progress dialog and asks for the first page; later pages are
 * asked for by the list's load-more callback. Each successful reply appends its transactions to
 * mBillsPayList, which the adapter displays, and also saves them to the local database in one
 * transaction.
 */
package ph.brarivik.epinoyload.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.ActiveAndroid;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.adapters.BillsPaymentAdapter;
import ph.brarivik.epinoyload.libs.loadmore.LoadMoreListView;
import ph.brarivik.epinoyload.listeners.TransactionItemClickListener;
import ph.brarivik.epinoyload.models.BillsPay;

public class BillersPaymentLogsActivity extends SherlockActivity {


    private Context mContext;
    private ArrayList<BillsPay> mBillsPayList;
    private LoadMoreListView mLoadMoreListView;
    private BillsPaymentAdapter mBillsPayAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * page starts at 1 and advances in onSuccess, so a page that failed is asked again. The first
     * request asks for page=1&limit=10, and the next asks for page=2.
     */
    private int page = 1;
    /**
     * Page size sent as limit with every request.
     */
    private int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        mContext = this;

        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_list));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Transactions");

        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.transactionsListView);
        mBillsPayList = new ArrayList<BillsPay>();
        mBillsPayAdapter = new BillsPaymentAdapter(mContext, mBillsPayList);

        mLoadMoreListView.setAdapter(mBillsPayAdapter);
        mLoadMoreListView.setOnItemClickListener(new TransactionItemClickListener());
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            public void onLoadMore() {
                // Load the next page when the end of the list is reached
                populateTransactions();
            }
        });
        // The dialog is shown only for the first load; onFinish dismisses it after every request,
        // which has nothing left to hide after the first.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading ...");
        mProgressDialog.show();
        populateTransactions();
    }

    private void populateTransactions() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page+"");
        params.put("limit", limit+"");

        EpinoyloadApi ep = new EpinoyloadApi(mContext);
        ep.load(
                "https://www.paylane.example/partners/pos/billspay.list.php",
                params,
                new EpinoyloadApi.EpinoyloadApiCallback() {
                    @Override
                    public void onStart() {
                        // do nothing
                    }

                    @Override
                    public void onFinish() {
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        // A reply whose id is not 1 goes through onError, so page is not advanced
                        // and the same page is asked for on the next load-more.
                        if (result.get("id").getAsInt() != 1) {
                            onError(result.get("message").getAsString());
                            return;
                        }
                        // The counter advances before parsing, so an empty transactions array
                        // still moves on to the next page.
                        page++;
                        ArrayList<BillsPay> billsPays = new ArrayList<BillsPay>();
                        JsonArray transactionsArray = result.getAsJsonArray("transactions");
                        // The saves are grouped in one ActiveAndroid transaction that is marked
                        // successful only after every row is saved; endTransaction in finally ends
                        // it either way, so an exception in the loop commits no row of this page,
                        // though entries already added to mBillsPayList stay.
                        ActiveAndroid.beginTransaction();
                        try {
                            for(int i = 0; i < transactionsArray.size(); i++) {
                                JsonObject transactionObject = transactionsArray.get(i).getAsJsonObject();
                                // Two separate BillsPay objects are built from each JSON object:
                                // one goes into the displayed list and the other is saved.
                                mBillsPayList.add(new BillsPay(transactionObject));
                                BillsPay bp = new BillsPay(transactionObject);
                                bp.save();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        }finally {
                            ActiveAndroid.endTransaction();
                        }
                        mBillsPayAdapter.notifyDataSetChanged();
                        // Called on success and on error, so the list's load-more state is reset
                        // once the request ends.
                        mLoadMoreListView.onLoadMoreComplete();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // The error text comes either from the request itself or from a reply
                        // whose id is not 1.
                        mLoadMoreListView.onLoadMoreComplete();
                        Epinoyload.showAlert(mContext, "Error", errorMessage);
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
