/*
 * Draws each biller as one row that shows its name, reusing recycled rows.
 */
package ph.brarivik.epinoyload.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.models.Billers;

public class BillersAdapter extends ArrayAdapter<Billers> {

	/**
	 * The same layout serves every row and is used whenever a fresh row is inflated.
	 */
	private int mLayoutId;

	// Both callers pass true; the flag changes nothing in the rows.
	public BillersAdapter(Context context, int layoutId, ArrayList<Billers> billers, boolean flag) {
		super(context, layoutId, billers);
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A new row is inflated only when none is offered for reuse. Either way the name is set
		// fresh below, so no stale text shows.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
		}
		((TextView) row.findViewById(R.id.txtvwBillerName)).setText(getItem(position).name);
		return row;
	}
}
