/*
 * Robolectric tests that drive bill payment, the bills payment logs, retailer management and pasa
 * credits through the app's activities against a PartnerServer started before each test and
 * stopped after it. Each test reaches its screen through the dashboard or the menu items, types
 * and clicks as a user would, and checks views, alert dialogs, stored rows and logged requests.
 * call and get reach the server directly to set up data the way another client would. Navigation
 * and waiting use the statically imported TestSupport helpers.
 */
package ph.brarivik.epinoyload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ph.brarivik.epinoyload.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import partner.PartnerServer;
import ph.brarivik.epinoyload.activities.*;
import ph.brarivik.epinoyload.models.BillsPay;

/** Bills payment, the payment logs, retailers and pasa credits, online against the partner server. */
@RunWith(RobolectricTestRunner.class)
public class BillsAndRetailersTest {

	/**
	 * A fresh server for every test, so counters such as reference and transaction numbers start
	 * over each time.
	 */
	private PartnerServer server;

	@Before
	public void start() throws Exception {
		server = startServer();
		Epinoyload.setDashboard(app(), "Cellphone Load"); // the load dashboard; a new phone shows the bills one
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Clicks an options-menu item and returns the activity it started, cast to whatever type the
	 * caller expects.
	 */
	private static <T extends Activity> T menu(Activity from, int item) {
		shadowOf(from).clickMenuItem(item);
		return next(from);
	}

	private static void tap(ListView list, int row) {
		// Passes a null view and id 0, so the item listener under test must rely only on the
		// parent and the position, as TransactionItemClickListener does.
		list.performItemClick(null, row, 0);
	}

	private static MainActivity login() {
		return next(logIn("retailer", "secret123", false));
	}

	/** The dashboard shows the stored balance at once, the server's after its refresh. */
	private static void assertBalance(String expected, Activity dashboard) {
		TextView view = (TextView) dashboard.findViewById(R.id.balanceTextView);
		// Waits for the refresh first, so the assertion that follows reports the actual text if
		// the expected one never appears.
		waitFor(() -> text(view).equals(expected));
		assertEquals(expected, text(view));
	}

	/** A call to the server as the app makes it: a session, then the signed request. */
	private JsonObject call(String path, String query) throws Exception {
		// A new session is fetched for every call. The password parameter is the SHA-1 of the
		// session followed by the username and the password, here "retailer" and "secret123".
		String session = get("session.php?username=retailer").get("session").getAsString();
		return get(path + "?username=retailer&session=" + session + "&password="
				+ EpinoyloadApi.sha1(session + "retailersecret123") + "&" + query);
	}

	private JsonObject get(String path) throws Exception {
		// The path is resolved under /partners/pos/ on the server's base, the reader is closed by
		// try-with-resources, and the body must be a JSON object or parsing throws.
		try (InputStreamReader in = new InputStreamReader(new URL(server.base() + "/partners/pos/" + path).openStream())) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	@Test
	public void billersSyncSearchAndPayABill() throws Exception {
		// On the bills dashboard, the transact button opens the billers screen rather than the
		// load brands.
		Epinoyload.setDashboard(app(), "Bills Pay");
		MainActivity main = login();
		click(main, R.id.transactButton);
		BillersCategoryActivity billers = next(main);
		// No billers are stored yet, so the empty-state layout shows until a sync is confirmed.
		assertEquals(View.VISIBLE, billers.findViewById(R.id.noBrandsLinearLayout).getVisibility());

		shadowOf(billers).clickMenuItem(R.id.action_sync);
		clickOk(alert("Sync data"));
		ListView list = (ListView) billers.findViewById(R.id.lstvwBillers);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(View.GONE, billers.findViewById(R.id.noBrandsLinearLayout).getVisibility());
		// The server lists three billers, and the rows follow Billers.get's name order.
		assertEquals(3, list.getAdapter().getCount());
		tap(list, 1);
		assertEquals("Meralco", ((BillersPayActivity) next(billers)).getSupportActionBar().getTitle());

		BillersSearchesActivity search = menu(billers, R.id.searchbillers);
		((EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.searchNow)).setText("water MAN");
		ListView found = (ListView) search.findViewById(R.id.searchSkuList);
		assertEquals(1, found.getAdapter().getCount());
		tap(found, 0);
		BillersPayActivity pay = next(search);
		// The account field's label comes from the biller's stored field value.
		assertEquals("Contract Account No.", text((TextView) pay.findViewById(R.id.txtvwFieldName)));

		// Submitting with every field empty marks all six inputs with the red background instead
		// of calling the server.
		click(pay, R.id.btnSubmit);
		for (int id : new int[] { R.id.edtxtAccNumber, R.id.edtxtAmount, R.id.edtxtFirstName, R.id.edtxtLastName,
				R.id.edtxtEmail, R.id.edtxtcontactnum }) {
			assertEquals(R.drawable.edittext_red_rounded,
					shadowOf(pay.findViewById(id).getBackground()).getCreatedFromResId());
		}
		type(pay, R.id.edtxtAccNumber, "1234-5678");
		type(pay, R.id.edtxtAmount, "100");
		type(pay, R.id.edtxtFirstName, "Juan");
		type(pay, R.id.edtxtLastName, "Cruz");
		type(pay, R.id.edtxtcontactnum, "09171234567");
		type(pay, R.id.edtxtEmail, "juan@mail");
		// Remembers the latest dialog so the check below can show that a malformed email is
		// reported only in the field's hint and opens no new dialog.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		click(pay, R.id.btnSubmit);
		assertEquals("Invalid Email Format", ((EditText) pay.findViewById(R.id.edtxtEmail)).getHint().toString());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

		type(pay, R.id.edtxtEmail, "juan@mail.com");
		// After the 100 payment the balance is PHP 400, so the account starts at 500; 600 exceeds
		// it, and the server's refusal is shown as a failure.
		type(pay, R.id.edtxtAmount, "600");
		click(pay, R.id.btnSubmit);
		clickOk(alert("Please Confirm"));
		assertEquals("Transaction Failed: insufficient bills balance", message(shown = alert("Failed")));
		shown.cancel();
		type(pay, R.id.edtxtAmount, "100");
		click(pay, R.id.btnSubmit);
		clickOk(alert("Please Confirm"));
		assertTrue(message(shown = alert("Success")).endsWith("Reference No.: BP000001"));
		List<BillsPay> saved = new BillsPay().getTransactions(); // the failed payment saved nothing
		assertEquals(1, saved.size());
		assertEquals("Manila Water BP000001", saved.get(0).billername + " " + saved.get(0).telcorefno);
		clickOk(shown);
		MainActivity dashboard = next(pay);
		assertBalance("PHP 400", dashboard);
		ListView recent = (ListView) dashboard.findViewById(R.id.recentTransactionsListView);
		// Waits for a row with a billspayid, the server's copy that replaces the local one through
		// the unique telcorefno, because the receipt screen opens by that id.
		waitFor(() -> recent.getCount() == 1 && ((BillsPay) recent.getItemAtPosition(0)).billspayid != null);
		tap(recent, 0);
		assertEquals("BP000001", text((TextView) next(dashboard).findViewById(R.id.edtxtreferenceno)));

		setOffline();
		// The sync is started on the earlier billers screen, which is still there, after going
		// offline, and is refused with a "Not Available" alert.
		shadowOf(billers).clickMenuItem(R.id.action_sync);
		alert("Not Available");
	}

	/**
	 * Makes payments of 1 directly on the server, one per account number from "from" to "to"
	 * inclusive, so each row can be identified later.
	 */
	private void pay(int from, int to) throws Exception {
		for (int i = from; i <= to; i++) {
			call("billspay.php", "biller=PLDT6&account_no=" + i + "&amount=1&first_name=A&last_name=B&email=a@b.c&contact_no=1");
		}
	}

	/** A finger drag on the list by dy pixels (negative shows later rows), lifted where it stopped or left down. */
	private static void drag(ListView list, int dy, boolean lift) {
		// A negative dy starts at the bottom edge so the finger can travel a full list height
		// upward. The ten moves each cover a tenth of dy, and the last reaches exactly y + dy.
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = dy < 0 ? list.getHeight() - 1 : 1;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		// Without ACTION_UP the gesture stays in progress, as if the finger were resting on the
		// list.
		if (lift) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
		}
	}

	/** Requests for a page of the logs so far, after a second in which the answers came in. */
	private static long pagesAsked() throws InterruptedException {
		// Fifty 20 ms sleeps, each followed by a pass of waitFor, give background answers about a
		// second to reach the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			waitFor(() -> true);
		}
		// Counts every billspay.list.php request logged so far in the test, not only those since
		// the previous call.
		return ShadowLog.getLogsForTag("epinoyloadapi").stream().filter(l -> l.msg.endsWith("billspay.list.php")).count();
	}

	@Test
	public void paymentLogsPageOnAtTheEndAndOpenAPayment() throws Exception {
		// Three payments exist before the logs are opened for the first time.
		pay(1, 3);
		MainActivity main = login();
		ListView few = (ListView) menu(main, R.id.action_bills_logs).findViewById(R.id.transactionsListView);
		waitFor(() -> few.getCount() > 0);
		assertEquals(1, pagesAsked()); // all 3 rows fit on the screen

		// Ten more make 13 in all, more than one page of ten.
		pay(4, 13);
		BillersPaymentLogsActivity logs = menu(main, R.id.action_bills_logs);
		ListView list = (ListView) logs.findViewById(R.id.transactionsListView);
		waitFor(() -> list.getCount() > 0);
		assertEquals(10, list.getCount());
		storeLogin("retailer", "changed"); // the password no longer matches the server's: page 2 fails
		// Dragging a full height upward reaches the end of the list and asks for page 2, which
		// fails with the changed password.
		drag(list, -list.getHeight(), true);
		assertEquals("Invalid login", message(alert("Error")));
		storeLogin("retailer", "secret123");
		drag(list, list.getHeight(), true);
		drag(list, -list.getHeight(), true); // page 2 asked again
		drag(list, list.getHeight(), true); // the end reached again while the next page loads
		drag(list, -list.getHeight(), true);
		waitFor(() -> list.getCount() > 10);
		// 13 = the ten rows of page 1 plus the three of page 2.
		assertEquals(13, list.getCount());
		drag(list, -list.getHeight(), false); // page 3, empty, comes while the finger rests at the end
		// Five requests: one from the first logs screen, page 1 of the second, the failed page 2,
		// the retried page 2, and the empty page 3. Reaching the end again while page 2 was still
		// loading added none.
		assertEquals(5, pagesAsked());
		// Rows are newest first, so the last of the 13 is the first payment, account 1, with
		// reference BP000001.
		BillsPay first = (BillsPay) list.getItemAtPosition(12);
		assertEquals("PLDT - 1", first.billername + " - " + first.accountno);
		tap(list, 12);
		BillersTransactionActivity payment = next(logs);
		assertEquals("BP000001", text((TextView) payment.findViewById(R.id.edtxtreferenceno)));
	}

	@Test
	public void addARetailerAndTransferToIt() throws Exception {
		MainActivity main = login();
		RetailersActivity retailers = menu(main, R.id.action_retailers);
		// With no retailers stored, the empty-state layout is visible.
		assertEquals(View.VISIBLE, retailers.findViewById(R.id.noRetailersLinearLayout).getVisibility());
		RetailerAddActivity add = menu(retailers, R.id.action_retailer_add);
		// Adding with an empty number is refused before any server call.
		click(add, R.id.retailerAddButton);
		assertEquals("Please enter a mobile number", message(alert("Error")));
		type(add, R.id.retailerMobileNumberCEditText, "09181234567");
		click(add, R.id.retailerAddButton);
		AlertDialog done = alert("Success");
		assertTrue(message(done).endsWith("Transaction ID: 1"));
		clickOk(done);
		next(add);

		retailers = menu(main, R.id.action_retailers);
		ListView list = (ListView) retailers.findViewById(R.id.retailersListView);
		assertEquals(View.GONE, retailers.findViewById(R.id.noRetailersLinearLayout).getVisibility());
		// The list shows the new retailer's mobile number as its row text.
		assertEquals("09181234567", text((TextView) list.getAdapter().getView(0, null, list)));
		add = menu(retailers, R.id.action_retailer_add);
		AutoCompleteTextView number = (AutoCompleteTextView) add.findViewById(R.id.retailerMobileNumberCEditText);
		// The number field's suggestions are {number=...} maps, the shape that
		// CAutoCompleteTextView reads when a suggestion is picked.
		assertEquals("{number=09181234567}", number.getAdapter().getItem(0).toString());
		// The number without its leading 0 still matches the stored retailer, so it is refused as
		// a duplicate.
		type(add, R.id.retailerMobileNumberCEditText, "9181234567");
		click(add, R.id.retailerAddButton);
		assertEquals("Already a retailer", message(alert("Error")));

		tap(list, 0);
		RetailerLoadActivity load = next(retailers);
		// Empty, zero, negative and lone-dot amounts are each refused. The dialogs are reset every
		// round so alert finds that round's error and not an older one.
		for (String amount : new String[] { "", "0", "-5", "." }) {
			ShadowAlertDialog.reset();
			type(load, R.id.retailerLoadAmountEditText, amount);
			click(load, R.id.retailerLoadButton);
			assertEquals("Please enter a valid amount", message(alert("Error")));
		}
		type(load, R.id.retailerLoadAmountEditText, "150");
		click(load, R.id.retailerLoadButton);
		assertEquals("You have successfully transferred P150 credits to 09181234567.\n\nRetailer's balance is now: 150.0\n\nTransaction ID: 2",
				message(alert("Success")));
		// 1,000 minus the 150 transferred leaves NPC 850, read on a newly built dashboard.
		assertBalance("NPC 850", Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	@Test
	public void pasaCreditsToARetailer() throws Exception {
		// Registers the retailer directly on the server; that call takes reference 1, so the
		// transfer below gets 2.
		call("retadd.php", "destination=09181234567");
		PasaCreditsActivity pasa = menu(login(), R.id.action_pasa_credits);
		// An empty number is refused before the amount is checked.
		click(pasa, R.id.rloadSubmitButton);
		assertEquals("Please enter a valid mobile number", message(alert("Error")));
		type(pasa, R.id.rloadMobileNumberEditText, "9181234567");
		click(pasa, R.id.rloadSubmitButton);
		assertEquals("Please enter a valid amount", message(alert("Error")));
		ShadowAlertDialog.reset();
		type(pasa, R.id.rloadAmountEditText, ".");
		click(pasa, R.id.rloadSubmitButton);
		assertEquals("Please enter a valid amount", message(alert("Error")));
		type(pasa, R.id.rloadAmountEditText, "50");
		click(pasa, R.id.rloadSubmitButton);
		// The number typed without its 0 is sent in international form with the 63 prefix, and the
		// amount is shown with one decimal.
		assertEquals("You have successfully transferred P50.0 to 639181234567.\n\nYour reference no. is: 2",
				message(alert("Success!")));
		// A number that is not registered as a retailer is refused by the server, and its message
		// is shown.
		type(pasa, R.id.rloadMobileNumberEditText, "9170000000");
		click(pasa, R.id.rloadSubmitButton);
		assertEquals("Not a retailer", message(alert("Error")));
	}
}
