/*
 * Sets up the ActiveAndroid store when the process starts and offers static helpers that every
 * screen calls with its own Context. Settings are read and written straight through one private
 * SharedPreferences file, and each write is committed at once, so a value set on one screen is
 * seen by the next read anywhere. SIM and network questions go to the system services on every
 * call, and nothing is cached here.
 */
package ph.brarivik.epinoyload;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.activeandroid.ActiveAndroid;

import java.util.Date;

import ph.brarivik.epinoyload.libs.prettydate.PrettyDate;

/**
 * The application: opens the store, and holds the helpers the screens share (settings kept in the
 * preferences file that models.User uses, the phone's SIMs and network, alerts).
 */
public class Epinoyload extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process before any activity starts, so every screen finds the store ready
		// for its model queries.
		ActiveAndroid.initialize(this);
	}

	private static SharedPreferences prefs(Context ctx) {
		// Every helper goes through this one file name, so a key written by any setter is the key
		// the matching getter reads.
		return ctx.getSharedPreferences("ph.brarivik.epinoyload", Context.MODE_PRIVATE);
	}

	private static String getString(Context ctx, String key) {
		// A missing key comes back as "", never null, so callers can test length() without a null
		// check.
		return prefs(ctx).getString(key, "");
	}

	private static void putString(Context ctx, String key, String value) {
		// commit() writes synchronously before returning, so a getter called right after sees the
		// new value; its boolean result is ignored.
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static float getBalance(Context ctx, String key) {
		// A balance never stored reads as 0. The caller picks the key, so several balances can be
		// kept side by side.
		return prefs(ctx).getFloat(key, 0);
	}

	public static void setBalance(Context ctx, float balance, String key) {
		prefs(ctx).edit().putFloat(key, balance).commit();
	}

	public static void setBalanceLastUpdate(Context ctx) {
		// Stores wall-clock milliseconds; getBalanceLastUpdatePretty treats 0 as never set.
		prefs(ctx).edit().putLong("balancelastupdate", System.currentTimeMillis()).commit();
	}

	/** How long ago a balance was stored, or "" while none was. */
	public static String getBalanceLastUpdatePretty(Context ctx) {
		long lastUpdate = prefs(ctx).getLong("balancelastupdate", 0);
		return lastUpdate == 0 ? "" : new PrettyDate(new Date(lastUpdate)).toString();
	}

	public static boolean getShowcase(Context ctx, String key) {
		return prefs(ctx).getBoolean(key, false);
	}

	public static void setShowcase(Context ctx, String key, boolean shown) {
		prefs(ctx).edit().putBoolean(key, shown).commit();
	}

	/** The number of the SIM chosen for SMS; the registered number while none was chosen. */
	public static String getMobNumber(Context ctx) {
		String number = getString(ctx, "mobnumber");
		// An empty chosen number falls back to whatever setMobileNumber stored, which is itself ""
		// when neither was set.
		return number.length() > 0 ? number : getMobileNumber(ctx);
	}

	public static void setMobNumber(Context ctx, String number) {
		putString(ctx, "mobnumber", number);
	}

	public static String getMobileNumber(Context ctx) {
		return getString(ctx, "mobilenumber");
	}

	public static void setMobileNumber(Context ctx, String number) {
		putString(ctx, "mobilenumber", number);
	}

	public static String getSMSProvider(Context ctx, String key) {
		// Reads whatever key it is given, while setSMSProvider always writes "dbSMSProvider", so
		// only that key reads back what was set.
		return getString(ctx, key);
	}

	public static void setSMSProvider(Context ctx, String provider) {
		putString(ctx, "dbSMSProvider", provider);
	}

	public static int getSelectedSimSlot(Context ctx) {
		// Slot 0 until a slot is chosen.
		return prefs(ctx).getInt("simslot", 0);
	}

	public static void setSelectedSimSlot(Context ctx, int slot) {
		prefs(ctx).edit().putInt("simslot", slot).commit();
	}

	public static String getDashboard(Context ctx, String key) {
		// Reads any key; setDashboard always writes "dsdashboard", the key MainActivity passes.
		return getString(ctx, key);
	}

	public static void setDashboard(Context ctx, String dashboard) {
		putString(ctx, "dsdashboard", dashboard);
	}

	public static String getBrandsPointer(Context ctx, String key) {
		// Reads back what setBrandsPointer stored only when called with "dbrand".
		return getString(ctx, key);
	}

	public static void setBrandsPointer(Context ctx, String brands) {
		putString(ctx, "dbrand", brands);
	}

	public static String getProvider(Context ctx, String key) {
		return getString(ctx, key);
	}

	public static void setProvider(Context ctx, String key, String provider) {
		putString(ctx, key, provider);
	}

	public static String getSimMobileNumber(Context ctx, String key) {
		return getString(ctx, key);
	}

	public static void setLineNumber1(Context ctx, String key, String number) {
		putString(ctx, key, number);
	}

	public static void setLineNumber2(Context ctx, String key, String number) {
		putString(ctx, key, number);
	}

	public static boolean getGSMSupport(Context ctx) {
		return prefs(ctx).getBoolean("gsmsupport", false);
	}

	public static void setGSMSupport(Context ctx, boolean support) {
		prefs(ctx).edit().putBoolean("gsmsupport", support).commit();
	}

	public static boolean isOffline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, as with no Wi-Fi or data, and a network that is not yet connected
		// both count as offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network == null || !network.isConnected();
	}

	public static boolean isDualSim(Context ctx) {
		// Counts the slots the device supports, not the SIMs inserted, so a two-slot phone with
		// one SIM still reports true.
		return SubscriptionManager.from(ctx).getActiveSubscriptionInfoCountMax() > 1;
	}

	/** The SIM in a slot (0 or 1), or null when the slot is empty. */
	public static SubscriptionInfo getSimInfo(Context ctx, int slot) {
		return SubscriptionManager.from(ctx).getActiveSubscriptionInfoForSimSlotIndex(slot);
	}

	public static int getSimState(Context ctx, int slot) {
		// Only two states come out: READY when the slot has an active subscription and ABSENT
		// otherwise.
		return getSimInfo(ctx, slot) != null ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT;
	}

	public static String getLineNumber(Context ctx, int slot) {
		SubscriptionInfo sim = getSimInfo(ctx, slot);
		// The SIM may not report its number; an empty slot and a null number both give "".
		return sim == null || sim.getNumber() == null ? "" : sim.getNumber();
	}

	public static String getNetworkOperatorName(Context ctx, int slot) {
		SubscriptionInfo sim = getSimInfo(ctx, slot);
		// The carrier name as plain text, or "" for an empty slot or when no name is known.
		return sim == null || sim.getCarrierName() == null ? "" : sim.getCarrierName().toString();
	}

	/** A typed amount; text that is no number, such as ".", counts as 0 and is refused as zero is. */
	public static double parseAmount(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void showAlert(Context ctx, String title, String message) {
		showAlert(ctx, title, message, null);
	}

	public static void showAlert(Context ctx, String title, String message, DialogInterface.OnClickListener okListener) {
		showAlert(ctx, title, message, okListener, null);
	}

	/** OK runs okListener (or just closes); a Cancel button is shown when cancelListener is given. */
	public static void showAlert(Context ctx, String title, String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// A new dialog is built on every call, tied to the given Context, which has to be an
		// Activity able to show windows.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton("OK", okListener);
		if (cancelListener != null) {
			builder.setNegativeButton("Cancel", cancelListener);
		}
		builder.show();
	}
}
