/*
 * Runs the app's SMS paths under Robolectric: registering the phone's SIMs, sending encrypted
 * top-up and balance requests in offline mode, sending them in GSM mode to the modem that replied
 * last, and sending deposit, retailer and pasa credit requests as plain SMS. Gateway replies and
 * telco texts are then fed back through receiveSms, and the test reads the stored Transaction,
 * balance, notification or toast they produce. Sent and received messages are matched by
 * timestampMod, or by date and time for telco texts, so a reply must reuse the values of a message
 * the app saved. Only the GSM test starts a partner server.
 */
package ph.brarivik.epinoyload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ph.brarivik.epinoyload.TestSupport.*;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import partner.PartnerServer;
import ph.brarivik.epinoyload.activities.*;
import ph.brarivik.epinoyload.models.*;

/** Offline and GSM mode: the jobs sent by SMS, and the SMS replies that complete them. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

	/**
	 * Registered as the phone's own number in most tests and sent back in gateway replies; with it
	 * registered, the top-up confirmation is titled SMART.
	 */
	private static final String SMART = "639181234567";
	private PartnerServer server;

	@Before
	public void chooseTheLoadDashboard() {
		Epinoyload.setDashboard(app(), "Cellphone Load"); // the load dashboard; a new phone shows the bills one
	}

	@After
	public void stopServer() {
		// Null for every test except the GSM one, which is the only one that starts a server.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void onlineRegistrationFromSettingsRefusesAShortNumberAndStores63() throws Exception {
		MobileNumberActivity m = next(click(Robolectric.setupActivity(SettingsActivity.class), R.id.settingsMobileNumberLinearLayout));
		// Nine digits are refused; ten digits are stored with 63 in front, so 9171234567 becomes
		// 639171234567.
		type(m, R.id.mobileNumberEditText, "917123456");
		click(m, R.id.saveMobileNumberButton);
		assertEquals("Please enter a valid mobile number", message(alert("Error")));
		type(m, R.id.mobileNumberEditText, "9171234567");
		click(m, R.id.saveMobileNumberButton);
		assertTrue(message(alert("Confirmation")).contains("\n639171234567\n"));
		ok("Confirmation");
		assertEquals("639171234567", Epinoyload.getMobileNumber(app()));
		assertTrue(m.isFinishing());
	}

	@Test
	public void offlineRegistrationSavesTheReadySimsThatTheSimSpinnersList() throws Exception {
		setOffline();
		// One active SIM: the carrier is shown upper-cased, the second SIM row stays hidden, and
		// the number field is filled with the ten digits that follow +63.
		sims("+639171234567", "Globe");
		MobileNumberActivity m = next(login(false));
		assertEquals("GLOBE", text((TextView) m.findViewById(R.id.txtvwSimOne)));
		assertEquals(View.GONE, m.findViewById(R.id.llSim02).getVisibility());
		assertEquals("9171234567", text((TextView) m.findViewById(R.id.mobileNumberEditText)));
		click(m, R.id.saveMobileNumberButton);
		ok("Confirmation");
		// Rows print as number, provider and slot; the first save keeps the carrier name as the
		// SIM reports it.
		assertEquals("[639171234567 Globe 0]", rows());
		m = Robolectric.setupActivity(MobileNumberActivity.class);
		type(m, R.id.mobileNumberEditText, "917123");
		click(m, R.id.saveMobileNumberButton);
		alert("Error");
		// A refused number leaves the stored rows as they were.
		assertEquals("[639171234567 Globe 0]", rows()); // a short number replaces no stored row

		sims("+639171234567", "Globe", "09181234567", "Smart");
		m = Robolectric.setupActivity(MobileNumberActivity.class);
		assertEquals("SMART", text((TextView) m.findViewById(R.id.txtvwSimTwo)));
		assertEquals(View.VISIBLE, m.findViewById(R.id.llSim02).getVisibility());
		type(m, R.id.mobileNumber2EditText, "918123");
		click(m, R.id.saveMobileNumberButton);
		alert("Error");
		assertEquals("[639171234567 Globe 0]", rows());
		type(m, R.id.mobileNumber2EditText, "9181234567");
		click(m, R.id.saveMobileNumberButton);
		ok("Confirmation");
		// With two SIMs, both rows are written again with upper-cased providers and slots 0 and 1,
		// and the second SIM's 09181234567 is stored as 639181234567.
		assertEquals("[639171234567 GLOBE 0, 639181234567 SMART 1]", rows());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Activity[] screens = { Robolectric.setupActivity(MainActivity.class), Robolectric.setupActivity(PasaCreditsActivity.class),
				Robolectric.setupActivity(RetailerAddActivity.class), Robolectric.setupActivity(DepositActivity.class),
				next(click(login, R.id.forgotPasswordTextView)) };
		for (Activity screen : screens) {
			// Cleared first so the assertion proves the spinner selection is what sets it.
			Epinoyload.setMobNumber(app(), "");
			View found = screen.findViewById(R.id.spnr_provideronly);
			// Some screens name the SIM spinner spnr_provideronly and others spnr_provider.
			Spinner sims = (Spinner) (found != null ? found : screen.findViewById(R.id.spnr_provider));
			assertEquals(2, sims.getAdapter().getCount());
			sims.setSelection(1);
			// The main looper is idled so the selection listener runs before the stored values are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(SMART + " SMART 1", Epinoyload.getMobNumber(app()) + " "
					+ Epinoyload.getSMSProvider(app(), "dbSMSProvider") + " " + Epinoyload.getSelectedSimSlot(app()));
		}
	}

	@Test
	public void offlineTopUpFromTheDashboardSendsCloadAndItsReplyCompletesIt() throws Exception {
		setOffline();
		Epinoyload.setMobileNumber(app(), SMART);
		catalogue();
		Activity brands = next(click(login(false), R.id.transactButton));
		((ListView) brands.findViewById(R.id.brand_list_view)).performItemClick(null, 1, 0);
		Activity skus = next(brands);
		((ListView) skus.findViewById(R.id.brand_result_list_view)).performItemClick(null, 0, 0);
		TopUpActivity topUp = next(skus);
		Transaction t = topUp(topUp, "Please Confirm SMART User ");
		assertEquals("21581361", lastSms().getDestinationAddress());
		// The encrypted text decrypts to a lowercase cload command with the SKU code and the
		// number in 63 form.
		assertTrue(decrypt(lastSms().getText()).startsWith("cload sm50 639171234567 "));
		// The top-up is saved before any reply, with status 80 and not successful.
		assertEquals("639171234567 SM50 80 false", t.mobileNumber + " " + t.productCode + " " + t.status + " " + t.isSuccessful);
		alert("Success");
		topUp.onBackPressed();
		// Leaving while a reply is still awaited asks for confirmation first.
		assertEquals("Are you sure you want to stop waiting for the SMS reply?", message(alert("Confirmation")));

		String reply = gatewayReply(SMART, t.timestampMod, "{\"i\":1,\"b\":\"950.00\",\"r\":\"tu000001\",\"m\":\"ok\"}");
		// The reply is split after 30 characters, and the two parts complete the top-up as one
		// message.
		receiveSms("21581361", reply.substring(0, 30), reply.substring(30)); // a long reply arrives in two parts
		t = reload(t);
		assertEquals("tu000001 81 true", t.referenceNo + " " + t.status + " " + t.isSuccessful);
		// The b field of the reply becomes the load balance.
		assertEquals(950f, Epinoyload.getBalance(app(), "balance"), 0);
		assertEquals("EPinoy: Balance Status", notificationTitle());
	}

	@Test
	public void gsmModeSendsToTheModemHeardLastAndRecordsTheModems() throws Exception {
		server = startServer();
		Epinoyload.setMobileNumber(app(), SMART);
		MainActivity main = login(true);
		EncryptedSms rbal = balanceInquiry(main);
		assertEquals("21581361", lastSms().getDestinationAddress());
		// A load dashboard inquiry is saved as type 52; the bills one below is type 53.
		assertEquals(52, rbal.type);
		// The reply comes from a modem's number instead of the gateway's, and the app stores that
		// number with the SMART provider as a GSMNumbers row.
		receiveSms("639181111111", gatewayReply(SMART, rbal.timestampMod, "{\"i\":1,\"b\":\"700.00\"}"));
		// The balance text is updated asynchronously, so the test waits for it.
		waitFor(() -> text((TextView) main.findViewById(R.id.balanceTextView)).equals("NPC 700"));
		assertEquals("NPC 700", text((TextView) main.findViewById(R.id.balanceTextView)));
		GSMNumbers modem = new Select().from(GSMNumbers.class).executeSingle();
		assertEquals("639181111111 SMART", modem.name + " " + modem.sim_provider);

		// Later inquiries and top-ups go to the modem heard last.
		balanceInquiry(main);
		assertEquals("639181111111", lastSms().getDestinationAddress());
		Transaction t = topUp(topUpScreen(), "Please Confirm SMART User ");
		assertEquals("639181111111", lastSms().getDestinationAddress());

		// A stale timestamp shows that the next reply from the same modem updates the row and does
		// not add a second one.
		modem.date_updated = "01-01-2020 00:00:00";
		modem.save();
		receiveSms("639181111111", gatewayReply(SMART, t.timestampMod, "{\"i\":0,\"m\":\"failed\"}"));
		List<GSMNumbers> modems = new Select().from(GSMNumbers.class).execute();
		assertEquals(1, modems.size());
		assertNotEquals("01-01-2020 00:00:00", modems.get(0).date_updated);
		// A reply with i set to 0 marks the top-up status 81 and unsuccessful, and toasts its m
		// text.
		assertEquals("81 false", reload(t).status + " " + reload(t).isSuccessful);
		assertTrue(ShadowToast.showedToast("SMS request unsuccessful: failed"));
	}

	@Test
	public void offlineBalanceInquiriesOfBothDashboardsAndTheirReplies() throws Exception {
		setOffline();
		Epinoyload.setMobileNumber(app(), SMART);
		Epinoyload.setDashboard(app(), "Bills Pay");
		MainActivity bills = login(false);
		EncryptedSms rbal = balanceInquiry(bills);
		assertEquals(53, rbal.type);
		assertTrue(decrypt(lastSms().getText()).startsWith("rbal php "));
		receiveSms("21581361", gatewayReply(SMART, rbal.timestampMod, "{\"i\":1,\"b\":\"480.50\"}"));
		// The bills balance drops the trailing zero, 480.50 showing as 480.5 with the PHP prefix.
		waitFor(() -> text((TextView) bills.findViewById(R.id.balanceTextView)).equals("PHP 480.5"));
		assertEquals("PHP 480.5", text((TextView) bills.findViewById(R.id.balanceTextView)));

		// isBiller false opens the load dashboard in the same session.
		MainActivity load = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isBiller", false)).setup().get();
		rbal = balanceInquiry(load);
		assertTrue(decrypt(lastSms().getText()).startsWith("rbal "));
		receiveSms("21581361", gatewayReply(SMART, rbal.timestampMod, "{\"i\":1,\"b\":\"1,250.00\"}"));
		waitFor(() -> text((TextView) load.findViewById(R.id.balanceTextView)).equals("NPC 1,250"));
		assertEquals("NPC 1,250", text((TextView) load.findViewById(R.id.balanceTextView)));
		// The load reply leaves the bills balance alone because each is stored under its own key.
		assertEquals(480.5f, Epinoyload.getBalance(app(), "billsbalance"), 0);
	}

	@Test
	public void topUpConfirmationNamesTheNetworkAndRefusesAShortRegisteredNumber() throws Exception {
		setOffline();
		TopUpActivity topUp = topUpScreen();
		String[] numbers = { "639171234567", "639221234567", "917123456" };
		// The title depends on the registered number: 63917 gives GLOBE, 63922 gives SUN, and a
		// number too short gives the invalid title.
		String[] titles = { "Please Confirm GLOBE User", "Please Confirm SUN User", "Invalid Mobile Number !!" };
		for (int i = 0; i < 3; i++) {
			Epinoyload.setMobileNumber(app(), numbers[i]);
			type(topUp, R.id.topUpMobileNumberCEditText, "9171234567");
			click(topUp, R.id.loading_submit_btn);
			alert(titles[i]).dismiss();
		}
	}

	@Test
	public void aReplyToNoMessageSentHereIsRefused() {
		Epinoyload.setMobileNumber(app(), SMART);
		// Built but never saved, so its timestampMod matches no sent message; the reply is refused
		// and the balance stays 0.
		String notSaved = new EncryptedSms(app(), "RBAL", 52).timestampMod;
		receiveSms("21581361", gatewayReply(SMART, notSaved, "{\"i\":1,\"b\":\"5.00\"}"));
		assertEquals("You did not send this message", ShadowToast.getTextOfLatestToast());
		assertEquals(0f, Epinoyload.getBalance(app(), "balance"), 0);
	}

	@Test
	public void telcoTextsFrom4483UpdateTheBalanceAndThePendingTopUp() throws Exception {
		setOffline();
		Epinoyload.setMobileNumber(app(), SMART);
		while (new SimpleDateFormat("HH:mm").format(new Date()).equals("23:59")) {
			Thread.sleep(1000); // the app's reply window (timeSent to timeSentMax) cannot cross midnight
		}
		Transaction t = topUp(topUpScreen(), "Please Confirm SMART User ");
		// Telco texts identify the top-up by the date and time it was sent.
		String when = t.dateSent + " " + t.timeSent;
		Epinoyload.setBalance(app(), 900f, "balance");
		receiveSms("4483", "Possible duplicate sms. If this is a valid transaction, please resend. " + when);
		// Only the first sentence of the text is stored as the response, and the top-up is marked
		// failed.
		assertEquals("Possible duplicate sms. 81 false", reload(t).response + " " + reload(t).status + " " + reload(t).isSuccessful);
		assertEquals("EPinoy: Transaction Failed ", notificationTitle());
		receiveSms("4483", "CLOAD " + when + " SM50 Error: INVALID MOBILE NUMBER. Please check the number you loaded and try again.");
		// The response is the first sentence after Error:, and the notification ends with the
		// balance stored above.
		assertEquals("INVALID MOBILE NUMBER.", reload(t).response);
		assertTrue(notificationText().endsWith(" is 900.0"));
		receiveSms("4483", "RBAL " + when + " Your current balance is 880.50");
		assertEquals(880.5f, Epinoyload.getBalance(app(), "balance"), 0);
		assertEquals("EPinoy: Balance Status", notificationTitle());

		// This error text also carries a balance, so the P 20.00 at its end replaces the stored
		// balance.
		receiveSms("4483", "CLOAD " + when + " SM50 Error: INSUFFICIENT BALANCE. Your load of SM50 failed. Your balance as of "
				+ when + " is P 20.00");
		t = reload(t);
		assertEquals("INSUFFICIENT BALANCE. 81 false", t.response + " " + t.status + " " + t.isSuccessful);
		assertEquals(20f, Epinoyload.getBalance(app(), "balance"), 0);
		assertEquals("EPinoy: Transaction Failed ", notificationTitle());
		// A later success text overrides the earlier failures: the reference is read from Ref# and
		// the new balance from its end.
		receiveSms("4483", "CLOAD " + when + " You have successfully loaded SM50 to 639171234567. Telco Ref#ABC123 New balance is 950.00");
		t = reload(t);
		assertEquals("ABC123 true", t.referenceNo + " " + t.isSuccessful);
		assertEquals(950f, Epinoyload.getBalance(app(), "balance"), 0);
	}

	@Test
	public void offlinePasaCreditsRetailerAddAndDepositSendPlainSms() throws Exception {
		setOffline();
		MainActivity main = login(false);
		shadowOf(main).clickMenuItem(R.id.action_pasa_credits);
		Activity pasa = next(main);
		type(pasa, R.id.rloadMobileNumberEditText, "9091234567");
		type(pasa, R.id.rloadAmountEditText, "50");
		click(pasa, R.id.rloadSubmitButton);
		// Plain text, not encrypted, with the ten-digit number given a leading 0.
		sent("RLOAD 50 09091234567");

		shadowOf(main).clickMenuItem(R.id.action_retailers);
		Activity retailers = next(main);
		shadowOf(retailers).clickMenuItem(R.id.action_retailer_add);
		Activity retailerAdd = next(retailers);
		type(retailerAdd, R.id.retailerMobileNumberCEditText, "09091234567");
		click(retailerAdd, R.id.retailerAddButton);
		sent("RETADD 09091234567");

		shadowOf(main).clickMenuItem(R.id.action_deposit);
		DepositActivity deposit = next(main);
		click(deposit, R.id.date_container);
		// Tapping the date opens a picker fragment tagged datepicker, whose callbacks the test
		// then calls directly.
		assertNotNull(deposit.getSupportFragmentManager().findFragmentByTag("datepicker"));
		// The month argument is zero-based, so the sent date shows it one higher, and the time is
		// sent as two-digit hours and minutes.
		deposit.onDateSet(null, 2026, 11, 15);
		deposit.onTimeSet(null, 9, 5);
		((Spinner) deposit.findViewById(R.id.spinner_bank)).setSelection(2);
		type(deposit, R.id.branchEditText, "Makati");
		type(deposit, R.id.amountEditText, "500");
		type(deposit, R.id.referenceEditText, "REF1");
		click(deposit, R.id.depositSubmitButton);
		// With the deposit type left at its default, the form is refused.
		ok("Alert");
		assertEquals("Please make sure all fields have been filled up.", message(alert("Error")));
		((Spinner) deposit.findViewById(R.id.spinner_type)).setSelection(2);
		// A reference of only a space counts as empty and is refused too.
		type(deposit, R.id.referenceEditText, " ");
		click(deposit, R.id.depositSubmitButton);
		ok("Alert");
		assertEquals("Please make sure all fields have been filled up.", message(alert("Error")));
		type(deposit, R.id.referenceEditText, "REF1");
		click(deposit, R.id.depositSubmitButton);
		// Bank position 2 and type position 2 show up in the sent text as BPI and SMONEY.
		sent("PBUY DEP SMONEY/BPI/Makati/500/12-15-2026/09:05/REF1");
	}

	@Test
	public void forgotPasswordWithNoRegisteredNumberOpensTheNumberScreen() throws Exception {
		Activity forgot = next(click(Robolectric.setupActivity(LoginActivity.class), R.id.forgotPasswordTextView));
		// With no number registered, forgot password closes itself and opens the number screen.
		assertTrue(forgot.isFinishing());
		assertTrue(next(forgot) instanceof MobileNumberActivity);
	}

	// helpers

	private static void sent(String text) {
		// Confirms the send dialog, checks the last SMS went unencrypted to the gateway number,
		// then expects the sent alert.
		ok("Alert");
		assertEquals("21581361 " + text, lastSms().getDestinationAddress() + " " + lastSms().getText());
		alert("SMS Sent");
	}

	private static Transaction reload(Transaction t) {
		// Read again by id so the row shows what the app stored after the reply.
		return Transaction.load(Transaction.class, t.getId());
	}

	private static TopUpActivity topUpScreen() {
		// The id of the newly saved SKU is passed as sku_id so the top-up screen has a product.
		Intent intent = new Intent(app(), TopUpActivity.class).putExtra("sku_id", catalogue());
		return Robolectric.buildActivity(TopUpActivity.class, intent).setup().get();
	}

	private static EncryptedSms balanceInquiry(Activity dashboard) {
		click(dashboard, R.id.balanceRelativeLayout);
		ok("Inquire Balance");
		alert("Success");
		List<EncryptedSms> sent = new Select().from(EncryptedSms.class).execute();
		// The last saved EncryptedSms is the inquiry just sent.
		return sent.get(sent.size() - 1);
	}

	private static String notificationTitle() {
		return notification("android.title");
	}

	private static String notificationText() {
		return notification("android.text");
	}

	private static String notification(String extra) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<android.app.Notification> all = shadowOf(manager).getAllNotifications();
		// The string concatenation turns a missing extra into the text null.
		return "" + all.get(all.size() - 1).extras.get(extra);
	}

	private static String decrypt(String text) throws Exception {
		EncryptedSms sms = new EncryptedSms(app());
		sms.setEncryptedMessage(text);
		// The app's own EncryptedSms is used to read what was sent.
		return sms.decryptMessage();
	}

	private static Transaction topUp(Activity topUp, String title) {
		type(topUp, R.id.topUpMobileNumberCEditText, "9171234567");
		click(topUp, R.id.loading_submit_btn);
		ok(title);
		// Each test sends one top-up, so the first stored transaction is the one just made.
		return new Transaction().getTransactions().get(0);
	}

	private static long catalogue() {
		Category category = new Category();
		category.name = "Smart";
		category.save();
		Brand brand = new Brand();
		brand.alias = "Smart Regular";
		brand.category = category;
		brand.save();
		Sku sku = new Sku();
		sku.name = "Regular 50";
		sku.srp = 50;
		sku.type = "Mobile Nos";
		sku.mobileCode = "SM50";
		sku.brand = brand;
		return sku.save();
	}

	private static String rows() {
		StringBuilder out = new StringBuilder();
		for (SimProvider sim : new SimProvider().getSimProvider()) {
			out.append(out.length() == 0 ? "[" : ", ").append(sim.mMobileNumber + " " + sim.providerInfo + " " + sim.simSlotId);
		}
		return out + "]";
	}

	private static void sims(String... numberAndCarrier) {
		// Arguments come in number and carrier pairs; pair i becomes subscription id i + 1 in slot
		// i.
		SubscriptionInfo[] infos = new SubscriptionInfo[numberAndCarrier.length / 2];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(i).setNumber(numberAndCarrier[2 * i])
					.setCarrierName(numberAndCarrier[2 * i + 1]).buildSubscriptionInfo();
		}
		shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(infos);
	}

	private static MainActivity login(boolean gsm) {
		// The credentials are stored first so that logging in with them succeeds.
		storeLogin("retailer", "secret123");
		return next(logIn("retailer", "secret123", gsm));
	}

	private static void ok(String title) {
		clickOk(alert(title));
	}
}
