/*
 * Lists retailers as one-line rows that show only each retailer's mobile number.
 */
package ph.brarivik.epinoyload.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ph.brarivik.epinoyload.models.Retailer;

public class RetailerAdapter extends ArrayAdapter<Retailer> {

	public RetailerAdapter(Context context, List<Retailer> retailers) {
		// The platform's one-line layout is a bare TextView, which is why getView casts the row
		// straight to TextView.
		super(context, android.R.layout.simple_list_item_1, retailers);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		// Every bound row has its text reset, so a recycled row never shows its earlier number.
		row.setText(getItem(position).mobileNumber);
		return row;
	}
}
