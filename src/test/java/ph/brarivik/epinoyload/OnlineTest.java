/*
 * Robolectric tests of logging in, the load and bills dashboards, the product sync, search and
 * top-ups, and the API client's error paths, all against a PartnerServer started for each test.
 * Most tests work through activities and check views, dialogs, stored rows and log lines. Some
 * call EpinoyloadApi.load directly, collecting answers through callback into a list, and wait
 * until that list grows. The TestSupport helpers supply login, navigation and waiting.
 */
package ph.brarivik.epinoyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.brarivik.epinoyload.TestSupport.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import partner.PartnerServer;
import ph.brarivik.epinoyload.activities.BillersTransactionActivity;
import ph.brarivik.epinoyload.activities.BrandsActivity;
import ph.brarivik.epinoyload.activities.LoginActivity;
import ph.brarivik.epinoyload.activities.MainActivity;
import ph.brarivik.epinoyload.activities.SearchActivity;
import ph.brarivik.epinoyload.activities.SkuActivity;
import ph.brarivik.epinoyload.activities.TopUpActivity;
import ph.brarivik.epinoyload.models.Sku;
import ph.brarivik.epinoyload.models.Transaction;
import ph.brarivik.epinoyload.models.User;

/** Logging in, the dashboards and cellphone load, online against the partner server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	private PartnerServer server;

	@Before
	public void start() throws Exception {
		server = startServer();
		Epinoyload.setDashboard(app(), "Cellphone Load"); // the load dashboard; a new phone shows the bills one
		Epinoyload.setShowcase(app(), "showcasedashboard", true);
		Epinoyload.setShowcase(app(), "showcasecellphonel", true);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Returns the text after waiting, so a caller's assertEquals shows what was actually displayed
	 * if the wait times out.
	 */
	private static String waitForText(Activity activity, int id, String expected) {
		TextView view = (TextView) activity.findViewById(id);
		waitFor(() -> text(view).equals(expected));
		return text(view);
	}

	/**
	 * Clicks the first row that matches the label by Sku name, by a substring of the item's text,
	 * or by Brand alias, and fails the test when no row matches.
	 */
	private static void clickRow(Activity activity, int listId, String label) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			String name = item instanceof Sku ? ((Sku) item).name : String.valueOf(item);
			if (name.equals(label) || item.toString().contains(label) || label.equals(alias(item))) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static String alias(Object item) {
		return item instanceof ph.brarivik.epinoyload.models.Brand ? ((ph.brarivik.epinoyload.models.Brand) item).alias : null;
	}

	/** Also the start command of the README: it prints what the dashboard shows after logging in. */
	@Test
	public void logInOnlineShowsTheLoadDashboard() {
		// The brand-new balance of 1,000 appears once the server's answer arrives.
		MainActivity main = next(logIn("retailer", "secret123", false));
		String balance = waitForText(main, R.id.balanceTextView, "NPC 1,000");
		ListView recent = (ListView) main.findViewById(R.id.recentTransactionsListView);
		System.out.println("Load dashboard: balance " + balance + ", updated "
				+ text((TextView) main.findViewById(R.id.balanceUpdateTextView)) + ", recent transactions: "
				+ recent.getCount());
		assertEquals("NPC 1,000", balance);
		// Checks the logged URL to show that logging in went through the authenticate endpoint.
		assertTrue(ShadowLog.getLogsForTag("epinoyloadapi").stream()
				.anyMatch(l -> l.msg.equals("Calling URL: https://www.loadpartner.example/partners/pos/authenticate.php")));
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() {
		// The server's refusal is shown as the dialog message.
		LoginActivity login = logIn("retailer", "wrong", false);
		assertEquals("Invalid login", message(alert("Login failed")));
		// The stored password is still the earlier working one, so a failed login does not
		// overwrite stored credentials.
		assertEquals("secret123", new User(app()).getPassword());
		// No activity is started after a refused login.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void productsSyncThenATopUpLowersTheBalanceAndShowsOnTheDashboard() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.transactButton);
		BrandsActivity brands = next(main);
		ListView brandList = (ListView) brands.findViewById(R.id.brand_list_view);
		waitFor(() -> brandList.getCount() == 6); // listed once the sync on opening has stored the catalogue
		assertEquals(View.GONE, brands.findViewById(R.id.noBrandsLinearLayout).getVisibility());
		shadowOf(brands).clickMenuItem(R.id.action_sync);
		clickOk(alert("Sync data"));
		// Waits until the sync's progress dialog has closed; the count of six afterwards shows
		// that syncing again does not duplicate brands.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, brandList.getCount());

		clickRow(brands, R.id.brand_list_view, "Smart Regular");
		SkuActivity skus = next(brands);
		// The brand has two products.
		assertEquals(2, ((ListView) skus.findViewById(R.id.brand_result_list_view)).getCount());
		clickRow(skus, R.id.brand_result_list_view, "Regular 50");
		TopUpActivity topUp = next(skus);

		EditText number = (EditText) topUp.findViewById(R.id.topUpMobileNumberCEditText);
		// Nine digits are too few for a mobile number, so the top-up is refused before
		// confirmation.
		number.setText("918123456");
		topUp.findViewById(R.id.loading_submit_btn).performClick();
		assertEquals("Please enter a valid mobile number", message(alert("Invalid input")));

		// Dashes and spaces are stripped and the 63 prefix added, giving 639181234567 in the
		// confirmation.
		number.setText("918-123 4567");
		topUp.findViewById(R.id.loading_submit_btn).performClick();
		assertTrue(message(alert("Please Confirm")).contains("639181234567"));
		clickOk(alert("Please Confirm"));
		String success = message(alert("Success"));
		assertTrue(success, success.contains("Reference No.: TU000001"));
		Transaction saved = new Transaction().getTransactions().get(0);
		assertEquals("639181234567", saved.mobileNumber);
		assertTrue(saved.isSuccessful);

		clickOk(alert("Success"));
		MainActivity after = next(topUp);
		// 1,000 minus the 50 top-up leaves NPC 950.
		assertEquals("NPC 950", waitForText(after, R.id.balanceTextView, "NPC 950"));
		ListView recent = (ListView) after.findViewById(R.id.recentTransactionsListView);
		// Tapping the recent row goes through TransactionItemClickListener, which shows the
		// "Transaction" dialog.
		recent.performItemClick(null, 0, 0);
		assertTrue(message(alert("Transaction")).contains("Reference: TU000001"));

		// A top-up made straight through the API does not show until the refresh icon reloads the
		// list, taking it from one row to two.
		assertEquals(1, recent.getCount());
		HashMap<String, String> another = new HashMap<String, String>();
		another.put("denom", "SMART100");
		another.put("mobile", "639181234567");
		List<JsonObject> answers = new ArrayList<JsonObject>();
		new EpinoyloadApi(app()).load(EpinoyloadApi.URL_TOPUP, another, callback(answers));
		waitFor(() -> answers.size() == 1);
		((ImageView) after.findViewById(R.id.refreshImageView)).performClick();
		waitFor(() -> recent.getCount() == 2);
	}

	@Test
	public void theServersMessageShowsForAnUnknownOrUnaffordableProduct() throws Exception {
		syncedBrands();
		// The broadband product costs more than the starting balance, so the server refuses it.
		Sku broadband = new com.activeandroid.query.Select().from(Sku.class).where("sku = ?", "GLOBEBB5000").executeSingle();
		assertEquals("Insufficient load balance", topUpError(broadband, "1234567"));
		// Changing the stored code makes the server reject the product as unknown, and that
		// message is shown as is.
		broadband.sku = "NOPE";
		broadband.save();
		assertEquals("Unknown denomination", topUpError(broadband, "1234567"));

		// A second server that never returns a reference, to check the warning shown when a
		// top-up's outcome is unclear.
		HttpServer noRef = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers every call without a ref
		noRef.createContext("/", exchange -> {
			byte[] body = "{\"id\":1,\"session\":\"s\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		noRef.start();
		useServer("http://127.0.0.1:" + noRef.getAddress().getPort());
		String error = topUpError(broadband, "1234567");
		// Stopped as soon as the error has been read.
		noRef.stop(0);
		assertTrue(error, error.endsWith(" - Please wait and check Transaction List before another attempt..."));
	}

	/** The products screen, once the sync it starts on opening has stored and listed the catalogue, and the sync of that listing ended. */
	private static BrandsActivity syncedBrands() {
		// Opening the brands screen starts a sync on its own; the wait covers both the listing and
		// the closing of its dialog.
		BrandsActivity brands = Robolectric.buildActivity(BrandsActivity.class).setup().get();
		ListView list = (ListView) brands.findViewById(R.id.brand_list_view);
		waitFor(() -> list.getCount() == 6 && !ShadowDialog.getLatestDialog().isShowing());
		return brands;
	}

	private static String topUpError(Sku sku, String account) {
		// TopUpActivity finds its product by the sku_id extra, the product's row id.
		Intent intent = new Intent(app(), TopUpActivity.class).putExtra("sku_id", sku.getId());
		TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class, intent).setup().get();
		((EditText) topUp.findViewById(R.id.topUpAccountNumberEditText)).setText(account);
		topUp.findViewById(R.id.loading_submit_btn).performClick();
		clickOk(alert("Please Confirm"));
		return message(alert("Error"));
	}

	@Test
	public void searchListsTheProductsHoldingEveryTypedWord() {
		BrandsActivity brands = syncedBrands();
		shadowOf(brands).clickMenuItem(R.id.searchsku);
		SearchActivity search = next(brands);
		ListView results = (ListView) search.findViewById(R.id.searchSkuList);
		// With nothing typed, all six products are listed.
		assertEquals(6, results.getCount());
		EditText words = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.searchNow);
		// Only a product whose text holds both "smart" and "50" is kept.
		words.setText("smart 50");
		assertEquals(1, results.getCount());
		assertEquals("Regular 50", ((Sku) results.getItemAtPosition(0)).name);
	}

	@Test
	public void aFailedSyncEndsAndSyncIsRefusedOffline() {
		// The connection is refused, yet the sync still ends with its progress dialog closed.
		useServer("http://127.0.0.1:1"); // nothing listens there
		Robolectric.buildActivity(BrandsActivity.class).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		setOffline();
		BrandsActivity brands = Robolectric.buildActivity(BrandsActivity.class).setup().get();
		// The failed sync stored nothing, so the empty-state layout shows.
		assertEquals(View.VISIBLE, brands.findViewById(R.id.noBrandsLinearLayout).getVisibility());
		shadowOf(brands).clickMenuItem(R.id.action_sync);
		assertEquals("This feature is not available in offline mode.", message(alert("Not Available")));
	}

	@Test
	public void theBillsDashboardShowsTheBillsBalanceAndRecentPayments() {
		// A 120 payment made through the API lowers the bills balance from 500 to PHP 380.
		HashMap<String, String> payment = new HashMap<String, String>();
		payment.put("biller", "MECOR");
		payment.put("account_no", "1234");
		payment.put("amount", "120");
		payment.put("first_name", "Ana");
		payment.put("last_name", "Cruz");
		payment.put("email", "ana@mail.example");
		payment.put("contact_no", "09171234567");
		List<JsonObject> answers = new ArrayList<JsonObject>();
		new EpinoyloadApi(app()).load(EpinoyloadApi.URL_BILLSPAY, payment, callback(answers));
		waitFor(() -> answers.size() == 1);

		// The isBiller extra opens the bills dashboard instead of the load one.
		Intent bills = new Intent(app(), MainActivity.class).putExtra("isBiller", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, bills).setup().get();
		assertEquals("PHP 380", waitForText(main, R.id.balanceTextView, "PHP 380"));
		ListView recent = (ListView) main.findViewById(R.id.recentTransactionsListView);
		waitFor(() -> recent.getCount() == 1);
		recent.performItemClick(null, 0, 0);
		BillersTransactionActivity receipt = next(main);
		assertEquals("1234", text((TextView) receipt.findViewById(R.id.edtxtAccountNumber)));
		assertEquals("BP000001", text((TextView) receipt.findViewById(R.id.edtxtreferenceno)));
		assertEquals("Ana", text((TextView) receipt.findViewById(R.id.edtxtFirstName)));
	}

	@Test
	public void apiCallsFailWithoutLoginOnABadHandshakeAndOnAnHttpError() {
		List<String> errors = new ArrayList<String>();
		// Expected errors: none with empty credentials, a failed handshake for an unknown user,
		// and an HTTP 404 for the balance call on this server.
		storeLogin("", "");
		new EpinoyloadApi(app()).load(EpinoyloadApi.URL_AUTHENTICATE, null, callback(errors));
		storeLogin("nobody", "secret123");
		new EpinoyloadApi(app()).load(EpinoyloadApi.URL_AUTHENTICATE, null, callback(errors));
		waitFor(() -> errors.size() == 2);
		storeLogin("retailer", "secret123");
		new EpinoyloadApi(app()).load(EpinoyloadApi.URL_BALANCE, null, callback(errors));
		waitFor(() -> errors.size() == 3);
		assertEquals("[You are not authenticated, Handshake failed., Error 404 - Not Found]", errors.toString());
	}

	@SuppressWarnings("unchecked")
	private static EpinoyloadApi.EpinoyloadApiCallback callback(List<?> into) {
		List<Object> results = (List<Object>) into;
		return new EpinoyloadApi.EpinoyloadApiCallback() {
			public void onError(String message) {
				results.add(message);
			}

			public void onSuccess(JsonObject result) {
				results.add(result);
			}

			public void onStart() {
			}

			public void onFinish() {
			}
		};
	}
}
