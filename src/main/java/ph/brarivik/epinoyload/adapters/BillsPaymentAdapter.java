/*
 * Shows each bills payment in the platform's two-line row: biller and account number on top,
 * outcome and age below.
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
import ph.brarivik.epinoyload.models.BillsPay;

public class BillsPaymentAdapter extends ArrayAdapter<BillsPay> {

	public BillsPaymentAdapter(Context context, List<BillsPay> billsPays) {
		super(context, android.R.layout.simple_list_item_2, billsPays);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflated only for a new row; a reused row has both of its lines overwritten below.
			row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		BillsPay bp = getItem(position);

		// Example: a successful payment made two days ago reads "Successful · 2 days ago"; with no
		// date, only "Successful" shows.
		String result = bp.isSuccessful ? "Successful" : "Failed";
		if (bp.createdDate != null) {
			result += " · " + new PrettyDate(bp.createdDate).toString();
		}

		((TextView) row.findViewById(android.R.id.text1)).setText(bp.billername + " - " + bp.accountno);
		((TextView) row.findViewById(android.R.id.text2)).setText(result);
		return row;
	}
}
