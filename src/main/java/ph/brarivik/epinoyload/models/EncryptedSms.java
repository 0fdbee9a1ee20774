/*
 * Wraps an SMS exchanged in encrypted form with the gateway. The four-argument constructor
 * encrypts the text with SmsEncryption, keyed by Epinoyload.getMobNumber, and records that
 * instance's timestampMod. For a received SMS, the caller stores the ciphertext with
 * setEncryptedMessage and then calls decryptMessage, which takes the timestampMod from the parsed
 * text. send hands the ciphertext to SmsTransaction. The context and the provider are not columns,
 * so a row loaded from the table has neither and cannot decrypt or send.
 */
package ph.brarivik.epinoyload.models;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.encryption.SmsEncryption;

/**
 * An encrypted SMS to or from the gateway, keyed by the number of the SIM chosen for SMS. A sent one
 * is kept so that its reply (same timestampMod) can be told apart from a message not sent here.
 */
@Table(name = "EncryptedSms")
public class EncryptedSms extends Model {

	@Column(name = "message")
	public String message;

	@Column(name = "timestampMod")
	public String timestampMod;

	/** 51 top-up, 52 balance, 53 bills balance. */
	@Column(name = "type")
	public int type;

	/**
	 * Stays null for rows that ActiveAndroid builds through the no-argument constructor.
	 */
	private Context mContext;
	private String mSmsProvider;

	public EncryptedSms() {
	}

	public EncryptedSms(Context context) {
		mContext = context;
	}

	public EncryptedSms(Context context, String message, int type) {
		// With a null provider, SmsTransaction sends to its access number and never looks up a
		// gateway modem.
		this(context, message, null, type);
	}

	public EncryptedSms(Context context, String message, String smsProvider, int type) {
		mContext = context;
		mSmsProvider = smsProvider;
		this.type = type;
		SmsEncryption encryption = new SmsEncryption(Epinoyload.getMobNumber(context));
		this.message = encryption.makeEncryption(message);
		// Read from the same SmsEncryption instance after makeEncryption, so it belongs to this
		// message.
		timestampMod = encryption.getTimeStampMod();
	}

	public void setEncryptedMessage(String message) {
		this.message = message;
	}

	public String decryptMessage() throws Exception {
		SmsEncryption encryption = new SmsEncryption(Epinoyload.getMobNumber(mContext));
		// If parse throws, the exception propagates and timestampMod keeps its previous value.
		String decrypted = encryption.parse(message);
		timestampMod = encryption.getTimeStampMod();
		return decrypted;
	}

	public boolean send() {
		return new SmsTransaction(mContext, message, mSmsProvider).send();
	}
}
