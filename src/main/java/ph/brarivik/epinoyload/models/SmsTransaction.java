/*
 * Sends a plain-text SMS from the SIM chosen in settings. send resolves that SIM to an SmsManager,
 * falling back to the default one, and getDestination picks the recipient. In "GSM MODEM" mode the
 * recipient is the gateway modem heard from most recently on the phone's own network, from
 * GSMNumbers; otherwise it is ACCESS_NUMBER.
 */
package ph.brarivik.epinoyload.models;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.util.Log;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.receivers.SmsListener;

/** A plain-text SMS to the gateway, sent from the SIM chosen for SMS. */
public class SmsTransaction {

	/** The gateway's access number. */
	public static final String ACCESS_NUMBER = "21581361";

	private final Context mContext;
	private final String mMessage;
	private final String mSmsProvider;

	public SmsTransaction(Context context, String message, String smsProvider) {
		mContext = context;
		mMessage = message;
		mSmsProvider = smsProvider;
	}

	/** True when the SMS was handed to the phone. */
	public boolean send() {
		try {
			// When the selected slot yields no SubscriptionInfo, the platform's default SMS
			// subscription is used instead.
			SubscriptionInfo sim = Epinoyload.getSimInfo(mContext, Epinoyload.getSelectedSimSlot(mContext));
			SmsManager smsManager = sim == null ? SmsManager.getDefault()
					: SmsManager.getSmsManagerForSubscriptionId(sim.getSubscriptionId());
			// No sent or delivery intents are passed, so a true result only means the platform
			// accepted the message, not that it arrived.
			smsManager.sendTextMessage(getDestination(), null, mMessage, null, null);
			return true;
		} catch (Exception e) {
			Log.e("smstransaction", "SMS not sent: " + e);
			return false;
		}
	}

	/** In GSM mode the gateway modem heard from last, else the access number. */
	private String getDestination() {
		if ("GSM MODEM".equals(mSmsProvider)) {
			// The network is derived from this phone's own number, so the modem chosen shares its
			// network when one is known.
			String network = new SmsListener().getSimProvider(Epinoyload.getMobNumber(mContext));
			GSMNumbers modem = GSMNumbers.getLastHeard(network);
			if (modem != null) {
				return modem.name;
			}
		}
		// Reached in the default mode, or in GSM mode when no modem has been recorded.
		return ACCESS_NUMBER;
	}
}
