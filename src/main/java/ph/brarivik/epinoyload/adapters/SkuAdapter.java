/*
 * Lists SKUs as two-line rows, with the name above and the currency and formatted price below.
 */
package ph.brarivik.epinoyload.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import ph.brarivik.epinoyload.models.Sku;

public class SkuAdapter extends ArrayAdapter<Sku> {

	/**
	 * Groups thousands and keeps at most two decimals, with no trailing zeros: 1500.5 shows as
	 * "1,500.5", 20.0 as "20" and 1234567.891 as "1,234,567.89".
	 */
	private DecimalFormat mFormat = new DecimalFormat("###,###.##");

	public SkuAdapter(Context context, List<Sku> skus) {
		super(context, android.R.layout.simple_list_item_2, skus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Sku sku = getItem(position);

		((TextView) row.findViewById(android.R.id.text1)).setText(sku.name);
		((TextView) row.findViewById(android.R.id.text2)).setText(sku.currency + " " + mFormat.format(sku.srp));
		return row;
	}
}
