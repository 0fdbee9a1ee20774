/*
 * Stores cellphone load top-ups in the Transactions table. A row is either saved by the app when a
 * top-up is made (by SMS, with status SMS_REPLY_PENDING, until the reply arrives) or parsed from a
 * server list row. The unique referenceNo lets the server's copy replace the local one. result
 * turns status and isSuccessful into the label the lists and dialogs show, and the two queries
 * feed the recent list and a number picker for each category.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A cellphone load top-up: one made here (online, or by SMS and waiting for the reply) or one
 * listed by the server.
 */
@Table(name = "Transactions")
public class Transaction extends Model {

	@Column(name = "topupId")
	public Integer topupId;

	@Column(name = "mobileNumber")
	public String mobileNumber;

	@Column(name = "timestampMod")
	public String timestampMod;

	/** Unique: the server's row of a top-up made here replaces the row saved when it was made. */
	@Column(name = "referenceNo", unique = true)
	public String referenceNo;

	@Column(name = "response")
	public String response;

	@Column(name = "createdDate")
	public Date createdDate;

	@Column(name = "timeSent")
	public String timeSent;

	@Column(name = "timeSentMax")
	public String timeSentMax;

	@Column(name = "dateSent")
	public String dateSent;

	@Column(name = "product")
	public String product;

	@Column(name = "productCode")
	public String productCode;

	@Column(name = "brands")
	public String brands;

	@Column(name = "isSuccessful")
	public boolean isSuccessful;

	@Column(name = "status")
	public int status;

	/** The status of a top-up sent by SMS while its reply is awaited, as TopUpActivity saves it. */
	public static final int SMS_REPLY_PENDING = 80;

	public Transaction() {
	}

	/** A row of topup.list.php. */
	public Transaction(JsonObject row) {
		// Every key must be present and non-null, or the chained get(...).getAs... call throws and
		// the row is not built.
		topupId = row.get("id").getAsInt();
		mobileNumber = row.get("mobile").getAsString();
		product = row.get("product").getAsString();
		productCode = row.get("product_code").getAsString();
		// The server's "category" becomes brands, which is what getMobileNumbers filters on.
		brands = row.get("category").getAsString();
		referenceNo = row.get("ref").getAsString();
		response = row.get("message").getAsString();
		isSuccessful = row.get("success").getAsBoolean();
		createdDate = parseDate(row.get("date").getAsString());
	}

	/**
	 * Package-private so that BillsPay parses its dates the same way. A new formatter is built per
	 * call. Locale.US keeps the digits readable whatever the device locale is. Text that does not
	 * start with a date of this shape gives null, not an exception.
	 */
	static Date parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** "Pending" while an SMS reply is awaited, else "Successful" or "Failed". */
	public String result() {
		// Status is checked first, so a top-up still waiting for its SMS reply reads "Pending"
		// even if isSuccessful is set.
		if (status == SMS_REPLY_PENDING) {
			return "Pending";
		}
		return isSuccessful ? "Successful" : "Failed";
	}

	/** The ten most recent top-ups. */
	public List<Transaction> getTransactions() {
		// Newest first; undated rows sort after dated ones under SQLite's DESC ordering.
		return new Select().from(Transaction.class).orderBy("createdDate DESC").limit(10).execute();
	}

	/** One top-up for each number loaded with a product of this category. */
	public List<Transaction> getMobileNumbers(String brands) {
		// Sorted newest first, so the first top-up kept for each number is its most recent one.
		List<Transaction> transactions = new Select().from(Transaction.class).where("brands = ?", brands)
				.orderBy("createdDate DESC").execute();
		List<Transaction> numbers = new ArrayList<Transaction>();
		Set<String> seen = new HashSet<String>();
		for (Transaction transaction : transactions) {
			// Set.add returns false for a number already seen. For numbers A, B, A in date order,
			// the list keeps the newest A and then B. At most one row with a null number survives.
			if (seen.add(transaction.mobileNumber)) {
				numbers.add(transaction);
			}
		}
		return numbers;
	}
}
