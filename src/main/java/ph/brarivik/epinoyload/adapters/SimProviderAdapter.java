/*
 * Shows each SIM provider as "provider info - number", using the same row layout for a spinner's
 * closed view and for its drop-down list.
 */
package ph.brarivik.epinoyload.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.models.SimProvider;

public class SimProviderAdapter extends ArrayAdapter<SimProvider> {

	private int mLayoutId;

	public SimProviderAdapter(Context context, int layoutId, List<SimProvider> simProviders) {
		super(context, layoutId, simProviders);
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	/**
	 * Both views share this method, so the selected item and the open list always look alike. The
	 * layout passed in must contain txtvwSimProvider.
	 */
	private View getRow(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
		}
		SimProvider sim = getItem(position);
		((TextView) row.findViewById(R.id.txtvwSimProvider)).setText(sim.providerInfo + " - " + sim.mMobileNumber);
		return row;
	}
}
