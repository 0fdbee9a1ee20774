/*
 * Asks the server for the biller list and, when the reply's id is 1, deletes every stored biller
 * and saves the received ones inside one database transaction, then tells the SyncInterface. Any
 * failure, whether from the network or a non-1 id, only shows its message as a toast. The listener
 * then hears nothing, and the stored billers stay as they were.
 */
package ph.brarivik.epinoyload.libs.syncdata;

import android.content.Context;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.models.Billers;

/**
 * Replaces the stored billers with the server's list.
 */
public class SyncBillers {

	private Context mContext;
	private SyncInterface mSyncInterface;

	public SyncBillers(Context context, SyncInterface syncInterface) {
		mContext = context;
		mSyncInterface = syncInterface;
	}

	public void execute() {
		new EpinoyloadApi(mContext).load(EpinoyloadApi.URL_BILLERS, null, new EpinoyloadApi.EpinoyloadApiCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(JsonObject result) {
				if (result.get("id").getAsInt() != 1) {
					onError(result.get("message").getAsString());
					return;
				}
				JsonArray billersArray = result.getAsJsonArray("billers");
				// If a row lacks a field, the get call throws, setTransactionSuccessful is skipped
				// and endTransaction rolls back, so the deletions are undone as well.
				ActiveAndroid.beginTransaction();
				try {
					for (Billers old : new Billers().get()) {
						old.delete();
					}
					for (int i = 0; i < billersArray.size(); i++) {
						JsonObject row = billersArray.get(i).getAsJsonObject();
						Billers biller = new Billers();
						biller.name = row.get("name").getAsString();
						biller.field = row.get("field").getAsString();
						biller.bilcode = row.get("code").getAsString();
						biller.save();
					}
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}
				mSyncInterface.onComplete();
			}

			@Override
			public void onError(String message) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
