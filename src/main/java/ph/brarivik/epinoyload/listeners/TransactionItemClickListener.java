/*
 * Reacts to a tap on a list row according to the type of the object the adapter holds at that
 * position. A BillsPay row starts BillersTransactionActivity with its billspayid in the
 * "billspayid" extra. A Transaction row shows its product, number, reference and result in an
 * alert through Epinoyload.showAlert. Any other row is ignored, so one listener can serve lists
 * that mix both kinds.
 */
package ph.brarivik.epinoyload.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.activities.BillersTransactionActivity;
import ph.brarivik.epinoyload.models.BillsPay;
import ph.brarivik.epinoyload.models.Transaction;

/**
 * A BillsPay row opens its details; a Transaction row shows its summary in a dialog.
 */
public class TransactionItemClickListener implements AdapterView.OnItemClickListener {

	public TransactionItemClickListener() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The context is taken from the list being tapped, which is why the constructor needs
		// none.
		Context context = parent.getContext();
		Object item = parent.getItemAtPosition(position);

		if (item instanceof BillsPay) {
			Intent intent = new Intent(context, BillersTransactionActivity.class);
			intent.putExtra("billspayid", ((BillsPay) item).billspayid);
			context.startActivity(intent);
		} else if (item instanceof Transaction) {
			Transaction t = (Transaction) item;
			// A null reference is shown as an empty field rather than the text "null".
			String reference = t.referenceNo != null ? t.referenceNo : "";
			// result() checks the pending SMS status before the success flag, so a top-up still
			// waiting for its reply reads "Pending".
			Epinoyload.showAlert(context, "Transaction",
					"Product: " + t.product + "\nNumber: " + t.mobileNumber
					+ "\nReference: " + reference + "\nResult: " + t.result());
		}
	}
}
