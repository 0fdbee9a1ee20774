/*
 * Lists transactions as two-line rows: product and mobile number on top, the transaction's
 * result() text and its age below.
 */
package ph.brarivik.epinoyload.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ph.brarivik.epinoyload.libs.prettydate.PrettyDate;
import ph.brarivik.epinoyload.models.Transaction;

public class TransactionAdapter extends ArrayAdapter<Transaction> {

	public TransactionAdapter(Context context, List<Transaction> transactions) {
		super(context, android.R.layout.simple_list_item_2, transactions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A row is inflated only when none is offered for reuse; both lines are rewritten below
		// either way.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Transaction t = getItem(position);

		String result = t.result();
		// Without a date only the result text shows; otherwise text such as " · 5 minutes ago" is
		// appended to it.
		if (t.createdDate != null) {
			result += " · " + new PrettyDate(t.createdDate).toString();
		}

		((TextView) row.findViewById(android.R.id.text1)).setText(t.product + " - " + t.mobileNumber);
		((TextView) row.findViewById(android.R.id.text2)).setText(result);
		return row;
	}
}
