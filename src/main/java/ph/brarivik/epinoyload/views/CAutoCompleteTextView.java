/*
 * Makes an AutoCompleteTextView whose adapter rows are maps fill in only the row's "number" value
 * when a suggestion is picked, instead of the map's toString.
 */
package ph.brarivik.epinoyload.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

/**
 * Suggests numbers from a SimpleAdapter of {"number": ...} rows; a picked row fills in its number.
 */
public class CAutoCompleteTextView extends AutoCompleteTextView {

	public CAutoCompleteTextView(Context context) {
		super(context);
	}

	public CAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// Every adapter item must be a HashMap; any other item type throws ClassCastException, and
		// a row without a "number" key fills in null.
		HashMap<String, String> row = (HashMap<String, String>) selectedItem;
		return row.get("number");
	}
}
