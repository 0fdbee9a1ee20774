/*
 * Lays out a flat list in which Category rows act as section headers and the Brand rows after them
 * are the entries. The order of the given list is the order shown.
 */
package ph.brarivik.epinoyload.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ph.brarivik.epinoyload.models.Brand;
import ph.brarivik.epinoyload.models.Category;
import ph.brarivik.epinoyload.models.Item;

/**
 * Rows of category headers, each followed by its brands. The list holds Items, so rows are read
 * from mItems, never through getItem's Brand type.
 */
public class BrandAdapter extends ArrayAdapter<Brand> {

	private static final int TYPE_CATEGORY = 0;
	private static final int TYPE_BRAND = 1;

	private List<Item> mItems;

	@SuppressWarnings("unchecked")
	public BrandAdapter(Context context, List<Item> items) {
		// The double cast lets ArrayAdapter hold the mixed list and report its count.
		super(context, android.R.layout.simple_list_item_1, (List<Brand>) (List<?>) items);
		mItems = items;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, the ListView hands getView only a recycled row of the same kind, which
		// is why header styling set at inflation stays with header rows.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).isBrand() ? TYPE_BRAND : TYPE_CATEGORY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = mItems.get(position);
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			// Styling is applied only here, at inflation. It needs no reset on reuse only because
			// recycled rows always come from the same view type.
			if (!item.isBrand()) {
				row.setTypeface(row.getTypeface(), Typeface.BOLD);
				row.setBackgroundColor(Color.LTGRAY);
			}
		}
		row.setText(item.isBrand() ? ((Brand) item).alias : ((Category) item).name);
		return row;
	}
}
