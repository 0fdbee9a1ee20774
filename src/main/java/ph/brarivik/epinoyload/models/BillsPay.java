/*
 * Holds bill payments in the BillsPay table. A row comes either from the no-argument constructor,
 * filled in by the app when a payment is made, or from a server list row parsed by the JsonObject
 * constructor. The unique telcorefno lets the server's copy of a payment replace the local one.
 * Readers take the ten newest payments or look one up by billspayid.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

/** A bills payment: one made here or one listed by the server. */
@Table(name = "BillsPay")
public class BillsPay extends Model {

	@Column(name = "billspayid")
	public String billspayid;

	@Column(name = "accountno")
	public String accountno;

	@Column(name = "amount")
	public String amount;

	@Column(name = "firstname")
	public String firstname;

	@Column(name = "lastname")
	public String lastname;

	@Column(name = "email")
	public String email;

	@Column(name = "contactno")
	public String contactno;

	/** Unique: the server's row of a payment made here replaces the row saved when it was made. */
	@Column(name = "telcorefno", unique = true)
	public String telcorefno;

	@Column(name = "response")
	public String response;

	@Column(name = "billername")
	public String billername;

	@Column(name = "createdDate")
	public Date createdDate;

	@Column(name = "isSuccessful")
	public boolean isSuccessful;

	public BillsPay() {
	}

	/** A row of billspay.list.php. */
	public BillsPay(JsonObject row) {
		// Every key must be present and non-null. A missing key makes get return null and the
		// chained call throw, so one incomplete row fails the whole constructor.
		billspayid = row.get("id").getAsString();
		billername = row.get("biller").getAsString();
		accountno = row.get("account_no").getAsString();
		amount = row.get("amount").getAsString();
		firstname = row.get("first_name").getAsString();
		lastname = row.get("last_name").getAsString();
		email = row.get("email").getAsString();
		contactno = row.get("contact_no").getAsString();
		telcorefno = row.get("ref").getAsString();
		response = row.get("message").getAsString();
		// The server sends success as a JSON boolean, which is read with getAsBoolean rather than
		// as text.
		isSuccessful = row.get("success").getAsBoolean();
		// Shares Transaction's "yyyy-MM-dd HH:mm:ss" parser; an unreadable date leaves createdDate
		// null instead of throwing.
		createdDate = Transaction.parseDate(row.get("date").getAsString());
	}

	/** The ten most recent payments. */
	public List<BillsPay> getTransactions() {
		// Newest first by createdDate; rows whose date is null sort after dated rows under
		// SQLite's DESC ordering.
		return new Select().from(BillsPay.class).orderBy("createdDate DESC").limit(10).execute();
	}

	public BillsPay getByBillspayid(String billspayid) {
		// Returns null when no payment has that server id.
		return new Select().from(BillsPay.class).where("billspayid = ?", billspayid).executeSingle();
	}
}
