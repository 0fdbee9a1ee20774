/*
 * Helpers that every test in this package calls: the Robolectric application context, main-looper
 * driving, alert-dialog lookup, UI input, offline network, stored login and server setting, the
 * partner server, and SMS in both directions. waitFor is the base that alert and next build on: it
 * pumps the main looper while background threads finish. Outgoing SMS are read from the shadow
 * SmsManager. Incoming ones are built as raw PDUs and sent as an SMS_RECEIVED broadcast.
 * gatewayReply encrypts a reply keyed the same way as EncryptedSms's messages.
 */
package ph.brarivik.epinoyload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import partner.PartnerServer;
import ph.brarivik.epinoyload.activities.LoginActivity;
import ph.brarivik.epinoyload.encryption.SmsEncryption;
import ph.brarivik.epinoyload.models.User;

/** What the tests share: the app, the phone's network and SMS, dialogs, and the partner server. */
public final class TestSupport {

	private TestSupport() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done holds, for at most 10 seconds. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline lies 30_000_000_000 nanoseconds, i.e. 30 seconds, ahead of the call.
		long deadline = System.nanoTime() + 30_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < deadline) {
			// idle runs the tasks posted to the main looper, and the sleep gives background
			// threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One last idle runs whatever the final check's work posted; waitFor never throws on
		// timeout, so each caller asserts afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert shown last, once one with this title is up. */
	public static AlertDialog alert(String title) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checked again after the wait, because waitFor returns silently on timeout; the error
		// names the last alert's title and message, which helps when the wrong one came up.
		if (dialog == null || !title.equals(shadowOf(dialog).getTitle().toString())) {
			throw new AssertionError("no alert \"" + title + "\"; last: "
					+ (dialog == null ? "none" : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()));
		}
		return dialog;
	}

	public static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	public static void clickOk(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's handler may post work to the main looper; idling runs it before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that this one started, once it did, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// peek leaves the intent queued so that getNextStartedActivity below takes it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The class is looked up from the intent's component, so the caller's T must match it
			// or the cast fails at the caller.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A new login screen with this login typed and GSM support ticked or not, after Login was pressed. */
	public static LoginActivity logIn(String username, String password, boolean gsm) {
		// Every call builds a fresh LoginActivity, so an earlier failed attempt's state does not
		// carry over.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameEditText, username);
		type(login, R.id.passwordEditText, password);
		((CheckBox) login.findViewById(R.id.gsmSupportCheckBox)).setChecked(gsm);
		// click idles the main looper, so the login's posted work has run before the caller checks
		// alerts or started intents.
		click(login, R.id.loginButton);
		return login;
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static Activity click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	public static String text(TextView view) {
		return view.getText().toString();
	}

	public static void setOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo is what ConnectivityManager.getActiveNetworkInfo then returns,
		// which is how the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static void storeLogin(String username, String password) {
		// Only the User setters are called; nothing else is saved, so they must store the login
		// themselves for it to be found later.
		User user = new User(app());
		user.setUsername(username);
		user.setPassword(password);
	}

	/** Starts the partner server and points the app at it, with its seeded user's login stored. */
	public static PartnerServer startServer() throws Exception {
		// start comes before useServer because base() gives the address the app must be pointed
		// at.
		PartnerServer server = new PartnerServer(0);
		server.start();
		useServer(server.base());
		storeLogin("retailer", "secret123");
		return server;
	}

	/** Points the app's "server" setting at this base, e.g. http://127.0.0.1:8080. */
	public static void useServer(String base) {
		// commit writes synchronously, so the app reads the new server at once.
		app().getSharedPreferences("ph.brarivik.epinoyload", Context.MODE_PRIVATE).edit().putString("server", base).commit();
	}

	public static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The gateway's encrypted reply to a message sent with this timestampMod, keyed by the SIM's number. */
	public static String gatewayReply(String simNumber, String timestampMod, String json) {
		// formod is the sum of the character codes of the sha1 string of the first 14 characters
		// of timestampMod followed by the SIM number.
		int formod = 0;
		for (char c : EpinoyloadApi.sha1(timestampMod.substring(0, 14) + simNumber).toCharArray()) {
			formod += c;
		}
		// The reply reads "PBUY @", then the encrypted json with formod appended after a space,
		// then the timestampMod, the same shape as the sent SMS checked in StartTest.
		return "PBUY @" + new SmsEncryption(simNumber).encrypt(json + " " + formod, formod) + " " + timestampMod;
	}

	/** Delivers an SMS to the app as the phone would: an SMS_RECEIVED broadcast with a PDU for each part. */
	public static void receiveSms(String from, String... parts) {
		// Each part becomes its own PDU, so a long reply can arrive as a multipart message.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(from, parts[i]);
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		// The broadcast reaches receivers registered for SMS_RECEIVED, and idling delivers it
		// before the method returns.
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds an SMS-DELIVER PDU in the 3GPP layout: an empty service-centre field, the first
	 * octet, the sender's address, protocol and coding bytes of zero (the 7-bit default alphabet),
	 * seven fixed timestamp bytes, then the packed text.
	 */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		// The address length counts digits, not bytes: 12 for "639181234567".
		out.write(from.length());
		out.write(0x81);
		// Digits are stored two per byte with the nibbles swapped, padded with F when the count is
		// odd; "639181234567" gives 0x36 0x19 0x18 0x32 0x54 0x76.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00);
		out.write(0x00);
		out.write(new byte[] { 0x62, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00 }, 0, 7);
		ByteArrayOutputStream septets = new ByteArrayOutputStream();
		for (char c : body.toCharArray()) {
			// {, }, [ and ] need the escape septet 0x1B and a second septet each, so each one
			// counts twice in the length.
			int escaped = "{}[]".indexOf(c);
			if (escaped >= 0) {
				septets.write(0x1B);
				septets.write(new int[] { 0x28, 0x29, 0x3C, 0x3E }[escaped]);
			} else {
				// '@', '$' and '_' sit elsewhere in the GSM alphabet, so they are mapped; every
				// other character is written as its own code.
				septets.write(c == '@' ? 0x00 : c == '$' ? 0x02 : c == '_' ? 0x11 : c);
			}
		}
		byte[] s = septets.toByteArray();
		// The length written is the number of septets, escapes included, not the number of packed
		// bytes.
		out.write(s.length);
		// Septets take 7 bits each, rounded up to whole bytes: 10 septets are 70 bits, which is
		// (70 + 7) / 8 = 9 bytes.
		byte[] packed = new byte[(s.length * 7 + 7) / 8];
		for (int i = 0; i < s.length; i++) {
			for (int bit = 0; bit < 7; bit++) {
				if ((s[i] >> bit & 1) != 0) {
					// Bits are laid end to end from the low bit up: bit 1 of septet 1 is bit 8
					// overall, so it goes to bit 0 of packed[1].
					int at = i * 7 + bit;
					packed[at / 8] |= 1 << (at % 8);
				}
			}
		}
		out.write(packed, 0, packed.length);
		return out.toByteArray();
	}
}
