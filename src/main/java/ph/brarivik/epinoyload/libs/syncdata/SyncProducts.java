/*
 * Fetches categories with their brands, then SKUs, in two requests run one after the other, and
 * replaces the whole stored catalogue in one transaction only when both succeed. The categories
 * from the first reply are held in loadSkus's closure until the second reply arrives. onError
 * follows a network failure or an id other than 1 at either step, and onComplete follows storing.
 * The stored rows are untouched until storing starts.
 */
package ph.brarivik.epinoyload.libs.syncdata;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.models.Brand;
import ph.brarivik.epinoyload.models.Category;
import ph.brarivik.epinoyload.models.Sku;

/**
 * Replaces the stored categories, brands and SKUs with the server's catalogue.
 * execute() or execute(false): online; execute(true, number): offline, the stored catalogue stays.
 */
public class SyncProducts {

	private Context mContext;
	private SyncInterfaceProducts mSyncInterface;

	public SyncProducts(Context context, SyncInterfaceProducts syncInterface) {
		mContext = context;
		mSyncInterface = syncInterface;
	}

	public void execute(Object... params) {
		// Only a Boolean TRUE first argument skips the network; execute(), execute(false) or any
		// other value syncs. When skipped, onComplete runs at once on the caller's thread.
		if (params.length > 0 && Boolean.TRUE.equals(params[0])) {
			mSyncInterface.onComplete();
			return;
		}
		new EpinoyloadApi(mContext).load(EpinoyloadApi.URL_BRANDS, null, new Callback() {
			@Override
			public void onSuccess(JsonObject result) {
				if (result.get("id").getAsInt() != 1) {
					mSyncInterface.onError();
					return;
				}
				// SKUs are fetched only after the brands succeed, because they are linked to
				// brands by the server's brand ids.
				loadSkus(result.getAsJsonArray("categories"));
			}
		});
	}

	private void loadSkus(final JsonArray categories) {
		new EpinoyloadApi(mContext).load(EpinoyloadApi.URL_SKUS, null, new Callback() {
			@Override
			public void onSuccess(JsonObject result) {
				if (result.get("id").getAsInt() != 1) {
					mSyncInterface.onError();
					return;
				}
				store(categories, result.getAsJsonArray("skus"));
				mSyncInterface.onComplete();
			}
		});
	}

	private void store(JsonArray categories, JsonArray skus) {
		ActiveAndroid.beginTransaction();
		try {
			// SKUs point at brands and brands at categories, so each kind is deleted before the
			// rows it points to.
			List<Sku> oldSkus = new Select().from(Sku.class).execute();
			for (Sku sku : oldSkus) {
				sku.delete();
			}
			List<Brand> oldBrands = new Select().from(Brand.class).execute();
			for (Brand brand : oldBrands) {
				brand.delete();
			}
			List<Category> oldCategories = new Select().from(Category.class).execute();
			for (Category category : oldCategories) {
				category.delete();
			}

			// Maps each server brand id to its saved Brand, so that SKUs, which arrive separately,
			// can be linked to it. A brand_id not found in this map leaves that SKU's brand null.
			HashMap<String, Brand> brandsById = new HashMap<String, Brand>();
			for (int i = 0; i < categories.size(); i++) {
				JsonObject categoryObject = categories.get(i).getAsJsonObject();
				Category category = new Category();
				category.name = categoryObject.get("name").getAsString();
				category.save();

				JsonArray brands = categoryObject.getAsJsonArray("brands");
				for (int j = 0; j < brands.size(); j++) {
					JsonObject brandObject = brands.get(j).getAsJsonObject();
					Brand brand = new Brand();
					brand.alias = brandObject.get("alias").getAsString();
					brand.category = category;
					brand.save();
					brandsById.put(brandObject.get("id").getAsString(), brand);
				}
			}

			for (int i = 0; i < skus.size(); i++) {
				JsonObject skuObject = skus.get(i).getAsJsonObject();
				Sku sku = new Sku();
				sku.name = skuObject.get("name").getAsString();
				sku.currency = skuObject.get("currency").getAsString();
				sku.srp = skuObject.get("srp").getAsDouble();
				sku.type = skuObject.get("type").getAsString();
				sku.sku = skuObject.get("sku").getAsString();
				sku.mobileCode = skuObject.get("mobile_code").getAsString();
				sku.brand = brandsById.get(skuObject.get("brand_id").getAsString());
				sku.save();
			}
			// Reached only if every row saved. An exception from a missing field skips this line,
			// endTransaction rolls everything back, the old catalogue stays and the listener is
			// not called.
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Turns every failure reported with a message into the bare onError the listener takes; the
	 * message itself is dropped.
	 */
	private abstract class Callback implements EpinoyloadApi.EpinoyloadApiCallback {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onError(String message) {
			mSyncInterface.onError();
		}
	}
}
