/*
 * Drives the app's start-up through Robolectric: an offline login into MainActivity, the choice
 * between the two dashboard fragments, the dashboards' refresh timers, sign-out and the encrypted
 * SMS that EncryptedSms sends. Each test sets its own state first through TestSupport helpers and
 * the static Epinoyload setters (network off, stored login, balance, dashboard setting, SIM
 * numbers). It then starts activities from intents and reads the result from the fragment in
 * content_frame, the views, the next started intent, the live Timer threads or the last SMS the
 * shadow SmsManager recorded.
 */
package ph.brarivik.epinoyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.brarivik.epinoyload.TestSupport.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ph.brarivik.epinoyload.activities.LoginActivity;
import ph.brarivik.epinoyload.activities.MainActivity;
import ph.brarivik.epinoyload.activities.SettingsActivity;
import ph.brarivik.epinoyload.fragments.HomeFragment;
import ph.brarivik.epinoyload.fragments.MainFragment;
import ph.brarivik.epinoyload.models.EncryptedSms;
import ph.brarivik.epinoyload.models.GSMNumbers;

/** The start: logging in, the dashboard it opens, and the encrypted SMS the dashboards send. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * setup() takes the activity through create, start, resume and visible, so the dashboard
	 * fragment is already in place when the caller looks for it.
	 */
	static MainActivity openDashboard(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * The dashboard is whichever fragment sits in content_frame: HomeFragment for the load
	 * dashboard, MainFragment for bills.
	 */
	private static Fragment dashboard(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void offlineLoginOpensTheLoadDashboardWithTheStoredBalance() {
		// The test rests on the offline path: no active network and a login stored on the device
		// by the helper below.
		setOffline();
		storeLogin("retailer", "secret123");
		// The test expects 1234.5 under the "balance" key to show as "NPC 1,234.5", with a
		// grouping comma and one decimal; stamping the update just before opening gives "just
		// now".
		Epinoyload.setBalance(app(), 1234.5f, "balance");
		Epinoyload.setBalanceLastUpdate(app());
		// With no isBiller extra in the intent, this setting alone must pick HomeFragment.
		Epinoyload.setDashboard(app(), "Cellphone Load");

		LoginActivity login = logIn("retailer", "secret123", false);

		// getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
		// only activities started after this one.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = openDashboard(next);
		assertTrue(dashboard(main) instanceof HomeFragment);
		assertEquals("NPC 1,234.5", text((TextView) main.findViewById(R.id.balanceTextView)));
		assertEquals("just now", text((TextView) main.findViewById(R.id.balanceUpdateTextView)));
	}

	@Test
	public void wrongOfflinePasswordAndEmptyFieldsAreRefused() {
		setOffline();
		storeLogin("retailer", "secret123");

		// A wrong password must raise the "Login failed" alert and start no activity.
		LoginActivity login = logIn("retailer", "wrong", false);
		assertEquals("Invalid username or password", message(alert("Login failed")));
		assertNull(shadowOf(login).getNextStartedActivity());

		// A password of one space counts as empty, so blank input gets the "Error" alert instead
		// of a login attempt.
		login = logIn("retailer", " ", false);
		assertEquals("Please enter your username and password", message(alert("Error")));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theIsBillerExtraWinsOverTheDashboardSetting() {
		// The first half runs with no dashboard stored; the second half stores "Cellphone Load"
		// and checks that the extra still overrides it the other way.
		setOffline();
		// A new phone shows the dashboard that Settings shows, and a visit to Settings that changes nothing keeps it.
		assertTrue(dashboard(openDashboard(new Intent(app(), MainActivity.class))) instanceof MainFragment);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertEquals("Bills Pay", ((Spinner) settings.get().findViewById(R.id.spinnerinfo)).getSelectedItem());
		// Pausing and stopping Settings without touching the spinner must leave "Bills Pay" stored
		// under the dsdashboard key, which the next line reads back.
		settings.pause().stop();
		assertEquals("Bills Pay", Epinoyload.getDashboard(app(), "dsdashboard"));
		assertTrue(dashboard(openDashboard(new Intent(app(), MainActivity.class))) instanceof MainFragment);
		// isBiller=false forces the load dashboard although the setting says Bills Pay.
		Intent load = new Intent(app(), MainActivity.class).putExtra("isBiller", false);
		assertTrue(dashboard(openDashboard(load)) instanceof HomeFragment);

		Epinoyload.setDashboard(app(), "Cellphone Load");
		assertTrue(dashboard(openDashboard(new Intent(app(), MainActivity.class))) instanceof HomeFragment);
		Intent bills = new Intent(app(), MainActivity.class).putExtra("isBiller", true);
		assertTrue(dashboard(openDashboard(bills)) instanceof MainFragment);
	}

	@Test
	public void eachDashboardStopsItsRefreshTimerWithItsView() {
		setOffline();
		// Each kind of dashboard is run once: the load one (false) and the bills one (true).
		for (boolean biller : new boolean[] { false, true }) {
			long before = timers();
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
					new Intent(app(), MainActivity.class).putExtra("isBiller", biller)).setup();
			// Opening one dashboard must add exactly one java.util.Timer thread; comparing with
			// the count taken just before means timers left by other code do not matter.
			assertEquals(before + 1, timers());
			main.pause().stop().destroy();
			// A cancelled Timer thread ends on its own thread a little later, so the count is
			// polled; waitFor returns quietly at its deadline and the next assert then fails.
			waitFor(() -> timers() == before);
			assertEquals(before, timers());
		}
	}

	private static long timers() {
		// java.util.Timer names its threads "Timer-" plus a serial number, so this counts every
		// live Timer thread in the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void signingOutGoesBackToTheLoginScreenWithTheTaskCleared() {
		setOffline();
		MainActivity main = openDashboard(new Intent(app(), MainActivity.class));
		// clickMenuItem goes through the activity's options-menu handling, as a tap on Sign out
		// would.
		shadowOf(main).clickMenuItem(R.id.action_sign_out);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK empties the back stack, so Back from the login screen cannot
		// return to the dashboard.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void encryptedSmsGoesToTheGatewayAndDecryptsBack() throws Exception {
		// The Smart SIM number is the key that the encryption and, below, the modem choice both
		// use.
		Epinoyload.setMobileNumber(app(), "639181234567"); // a Smart number
		EncryptedSms sms = new EncryptedSms(app(), "RBAL", "OFFLINE", 52);
		sms.save();
		assertTrue(sms.send());
		// In OFFLINE mode the message goes to this fixed gateway number, whatever modems are
		// stored.
		assertEquals("21581361", lastSms().getDestinationAddress());
		assertTrue(lastSms().getText().startsWith("PBUY @"));

		// A second EncryptedSms reads the sent text back the way the app reads a gateway SMS; the
		// plain text comes back lowercased, and the timestampMod is recovered from the message.
		EncryptedSms received = new EncryptedSms(app());
		received.setEncryptedMessage(lastSms().getText());
		assertTrue(received.decryptMessage().startsWith("rbal "));
		assertEquals(sms.timestampMod, received.timestampMod);

		// In GSM mode: the modem heard from last, on the network of the SIM's number when there is one.
		saveModem("639181111111", "SMART", "12-01-2026 10:00:00");
		saveModem("639261111111", "GLOBE", "12-01-2026 09:00:00");
		saveModem("639271111111", "GLOBE", "12-01-2026 11:00:00");
		assertTrue(new EncryptedSms(app(), "RBAL", "GSM MODEM", 52).send());
		assertEquals("639181111111", lastSms().getDestinationAddress());
		// After the SIM switches to Globe, the later of the two Globe modems (11:00 over 09:00) is
		// chosen.
		Epinoyload.setMobNumber(app(), "639171234567"); // a Globe number
		assertTrue(new EncryptedSms(app(), "RBAL", "GSM MODEM", 52).send());
		assertEquals("639271111111", lastSms().getDestinationAddress());
	}

	/**
	 * name holds the modem's own number, which becomes the SMS destination, and date_updated holds
	 * the time it was last heard, which orders modems of one network.
	 */
	private static void saveModem(String number, String network, String heard) {
		GSMNumbers modem = new GSMNumbers();
		modem.name = number;
		modem.sim_provider = network;
		modem.date_updated = heard;
		modem.save();
	}
}
